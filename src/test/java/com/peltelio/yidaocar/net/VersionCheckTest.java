/*
 * Checks the drawer's update row: the request to the replacement server and whether the app opens
 * the upgrade reminder with the release's details. askForUpdate taps the row and polls until a
 * reminder starts or a new toast shows. The test first keeps the home screen's own daily check
 * quiet. It then asks with the shipped version code, and again after lowering that code below the
 * server's release.
 */
package com.peltelio.yidaocar.net;

import android.content.Intent;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's "检查更新": ApiClient.checkUpdate answered by the server, UpgradeManager deciding on the upgrade reminder. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /** Taps the drawer's update row; returns the upgrade reminder, or null once the screen has answered without one. */
    private static Intent askForUpdate(MainActivity main) throws Exception {
        // The toast count from before the tap lets a toast shown in reply count as an answer
        // without a reminder.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.btn_update).performClick();
        Intent[] upgrade = new Intent[1];
        TestHost.waitFor(() -> {
            // Drains all activities started since the last poll, so an earlier reminder is not
            // picked up by a later call.
            for (Intent i; (i = shadowOf(TestHost.app()).getNextStartedActivity()) != null; ) {
                if ("action.slyysbt.remind.upgrade".equals(i.getAction())) upgrade[0] = i;
            }
            return upgrade[0] != null || ShadowToast.shownToastCount() > toasts;
        });
        return upgrade[0];
    }

    @Test
    public void onlyAnInstallOlderThanTheServersReleaseIsOfferedIt() throws Exception {
        // The package gets a signature before the screen starts, and the server is started so the
        // check has something to answer it.
        TestHost.signPackage();
        TestHost.server();
        // checked earlier today: the home screen's own daily check stays quiet, only the taps ask
        AppState.prefsHelper.putLong("key.last.check.upgrade.time", System.currentTimeMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(TestHost.app(), MainActivity.class)).setup().get();

        assertNull("the shipped build (20180601) is newer than the release (2017-06-01)", askForUpdate(main));
        // After an answer that offers no upgrade the stored check time is reset to 0.
        assertEquals("the next start checks again", 0L, AppState.prefsHelper.getLong("key.last.check.upgrade.time", -1L));

        // a user with an install from before the server's release
        shadowOf(TestHost.app().getPackageManager()).getInternalMutablePackageInfo(TestHost.app().getPackageName()).versionCode = 20170101;
        Intent remind = askForUpdate(main);
        assertNotNull("the upgrade reminder opens", remind);
        assertEquals("1.0.1", remind.getStringExtra("key.upgrade.new.ver"));
        assertEquals("修复已知问题，优化叫车体验。", remind.getStringExtra("key.upgrade.desc"));
        // The extras come from the server's release entry, including its file size and download
        // address.
        assertEquals(1L, remind.getLongExtra("key.upgrade.filesize", 0));
        assertEquals("the APK at the app's server address", "http://127.0.0.1:8686/download/yidaocar-1.0.1.apk",
                remind.getStringExtra("key.upgrade.url"));
    }
}
