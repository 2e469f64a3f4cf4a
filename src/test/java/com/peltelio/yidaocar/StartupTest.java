/*
 * Checks app start-up under Robolectric: the Application's setup of the process state and push
 * registration, the LoaderService it starts, and when that service broadcasts its load-completed
 * action. The first test relies on the Application Robolectric created for it. The second test
 * resets the singletons with TestHost.freshProcess, then starts the service twice, once with the
 * start action and once without.
 */
package com.peltelio.yidaocar;

import android.app.Application;
import android.content.Intent;

import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.system.CrashHandler;
import com.peltelio.yidaocar.system.LoaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start: YiDaoApp.onCreate and the LoaderService it starts. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void appStartSetsUpTheProcessAndStartsTheLoader() {
        // Robolectric has already run the Application's onCreate by the time this returns, so all
        // the state checked below comes from that start.
        Application app = TestHost.app();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertNotNull(AppState.prefsHelper);
        assertNotNull("main process gets the HTTP client", AppState.httpClient);
        assertNotNull("main process gets the API client", AppState.apiClient);
        assertTrue(JPushInterface.getRegistrationID(app).length() > 0);

        // Started services are taken in order; intents addressed only by an action have no
        // component and are skipped until the loader's intent appears.
        Intent loader = shadowOf(app).getNextStartedService();
        while (loader.getComponent() == null) loader = shadowOf(app).getNextStartedService(); // the FPS service, bound by action
        assertEquals(LoaderService.class.getName(), loader.getComponent().getClassName());
        // The start action is what marks the service as started by the app, and the second test
        // depends on that.
        assertEquals("action.ydycsbt.start", loader.getAction());
    }

    @Test
    public void loaderAnnouncesLoadCompletedOnlyWhenNotStartedByTheApp() throws Exception {
        TestHost.freshProcess();
        Application app = TestHost.app();
        // Started with the app's action, the service sends no load-completed broadcast.
        Robolectric.buildService(LoaderService.class, new Intent(app, LoaderService.class).setAction("action.ydycsbt.start")).create().startCommand(0, 1);
        TestHost.idle();
        assertTrue(loadCompletedBroadcasts(app).isEmpty());

        // Without an action it sends exactly one, and the earlier start must not have added one.
        Robolectric.buildService(LoaderService.class, new Intent(app, LoaderService.class)).create().startCommand(0, 2);
        TestHost.idle();
        assertEquals(1, loadCompletedBroadcasts(app).size());
    }

    private static List<Intent> loadCompletedBroadcasts(Application app) {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        // Keeps only the load-completed intents out of every broadcast the Application has sent so
        // far.
        all.removeIf(i -> !"action.ydycsbt.load.completed".equals(i.getAction()));
        return all;
    }
}
