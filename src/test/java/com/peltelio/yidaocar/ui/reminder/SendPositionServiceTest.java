/*
 * Starts SendPositionService the way the home screen does, with the device location fixed through
 * MainActivityTest.deviceIsAt. The test watches three outputs: the "key.my.latlonpoint" pref,
 * broadcasts with the action "action_update_curr_location", and the user's loc field on the test
 * server. TestHost.wait advances time, so the 10-second period can be checked to the second. A
 * second startCommand checks that a restart reschedules the reports rather than adding a second
 * schedule.
 */
package com.peltelio.yidaocar.ui.reminder;

import android.content.Intent;

import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.MainActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The position reports the home screen starts: a fix every 10 s, kept, broadcast and sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class SendPositionServiceTest {
    private YiDaoServer server;

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
        server = TestHost.server();
        // The location is fixed before the service starts, so the very first fix reports
        // 30.27,120.15.
        MainActivityTest.deviceIsAt(30.27, 120.15);
    }

    private ServiceController<SendPositionService> start() {
        // Calls create and then startCommand with start id 1, the order in which the system starts
        // a service.
        ServiceController<SendPositionService> service = Robolectric.buildService(SendPositionService.class,
                new Intent(TestHost.app(), SendPositionService.class)).create().startCommand(0, 1);
        // Idling runs the first fix before the test asserts anything.
        TestHost.idle();
        return service;
    }

    private List<Intent> reports() {
        List<Intent> all = shadowOf(TestHost.app()).getBroadcastIntents();
        // Keeps only the location reports, whatever other broadcasts the app sent.
        all.removeIf(i -> !"action_update_curr_location".equals(i.getAction()));
        return all;
    }

    private String serverLoc(YiDaoServer.User user) {
        // loc is written by the server's request thread, so the test reads it while holding the
        // server's lock.
        synchronized (server) {
            return user.loc;
        }
    }

    @Test
    public void aLoggedInUsersPositionReachesTheServerEveryTenSeconds() throws Exception {
        YiDaoServer.User user = server.createUser("13900000002", "abc123");
        // Storing the uid makes the service treat the user as logged in. Only then does it send
        // positions to the server.
        AppState.prefsHelper.putString("key.account.uid", user.id);
        start();
        assertEquals("30.27,120.15", AppState.prefsHelper.getString("key.my.latlonpoint", null));
        assertEquals("30.27,120.15", reports().get(0).getParcelableExtra("mylocation").toString());
        // The upload to the server runs asynchronously, so the test polls until the server holds a
        // location.
        TestHost.waitFor(() -> !serverLoc(user).isEmpty());
        assertEquals("30.27,120.15", serverLoc(user));

        MainActivityTest.deviceIsAt(30.28, 120.16);
        // At 9 s only the first report exists, and at 10 s the second one arrives. This pins the
        // period at exactly 10 s.
        TestHost.wait(Duration.ofSeconds(9));
        assertEquals(1, reports().size());
        TestHost.wait(Duration.ofSeconds(1));
        assertEquals(2, reports().size());
        assertEquals("30.28,120.16", AppState.prefsHelper.getString("key.my.latlonpoint", null));
        TestHost.waitFor(() -> serverLoc(user).equals("30.28,120.16"));
        assertEquals("30.28,120.16", serverLoc(user));
    }

    @Test
    public void loggedOutThePositionStaysOnTheDevice() throws Exception {
        start();
        assertEquals("30.27,120.15", AppState.prefsHelper.getString("key.my.latlonpoint", null));
        // A real one-second sleep plus an idle gives any background work time to run. A logged-out
        // user must not be sent to any screen.
        Thread.sleep(1000);
        TestHost.idle();
        assertNull(shadowOf(TestHost.app()).getNextStartedActivity());
    }

    @Test
    public void startedAgainItStillReportsOnceEveryTenSeconds() {
        ServiceController<SendPositionService> service = start();
        TestHost.wait(Duration.ofSeconds(5));
        service.startCommand(0, 2); // the home screen is created again
        TestHost.wait(Duration.ofSeconds(10));
        assertEquals(3, reports().size()); // at 0 s, at the new start (5 s) and 10 s later
    }
}
