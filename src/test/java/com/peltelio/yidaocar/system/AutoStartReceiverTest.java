/*
 * Sends the boot broadcast to the manifest's auto-start receiver and checks its log line, then
 * runs BroadcastProcessService with the start action and checks that it stops itself once its work
 * is done.
 */
package com.peltelio.yidaocar.system;

import android.content.Intent;

import com.peltelio.yidaocar.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manifest's auto-start receiver and BroadcastProcessService, each run from its Intent. */
@RunWith(RobolectricTestRunner.class)
public class AutoStartReceiverTest {

    @Test
    public void theBootBroadcastIsLoggedAndTheBroadcastServiceHandlesItsIntentAndStops() {
        TestHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestHost.idle();
        // The receiver logs the action it received under its tag, and that first entry must be the
        // boot action.
        assertEquals(Intent.ACTION_BOOT_COMPLETED, ShadowLog.getLogsForTag("SlyShAutoStartReceiver").get(0).msg);

        ServiceController<BroadcastProcessService> service = Robolectric.buildService(BroadcastProcessService.class,
                new Intent(TestHost.app(), BroadcastProcessService.class).setAction("action.ydycsbt.start")).create().startCommand(0, 1);
        // The service's work is posted, so the loopers must run before it can stop itself.
        TestHost.idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
