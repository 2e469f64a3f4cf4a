/*
 * Drives a real login through LoginActivity and checks that it stores the push server address and
 * arms two repeating alarms: a heartbeat after two minutes and a location update after one. Firing
 * the heartbeat should re-arm it and send the push client a ping message without fetching the
 * profile again. Logging out from the settings screen should then clear every alarm and send the
 * push client its disconnect message. The checks depend on the order login, then fire, then
 * logout, because each step reads the alarm list left by the one before it.
 */
package com.peltelio.yidaocar.system;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.widget.EditText;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.daemon.FpsDaemonService;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.ui.login.LoginActivity;
import com.peltelio.yidaocar.ui.setting.SettingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The heartbeat and location alarm chains a login starts and a logout stops, and the push client they ping (FPS). */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatReceiverTest {

    /**
     * Returns the first scheduled alarm whose PendingIntent holds an intent with the given action.
     * A missing action fails the test with an AssertionError that names it.
     */
    private static ScheduledAlarm alarm(List<ScheduledAlarm> alarms, String action) {
        for (ScheduledAlarm alarm : alarms) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        throw new AssertionError("no alarm for " + action);
    }

    /**
     * Returns the newest message the push client recorded. It throws IndexOutOfBoundsException if
     * none has arrived yet.
     */
    private static Message lastFpsMessage() {
        List<Message> received = FpsDaemonService.received();
        return received.get(received.size() - 1);
    }

    @Test
    public void loginStartsTheChainsWhichFetchTheProfileAndPingThePushClientUntilLogout() throws Exception {
        YiDaoServer server = TestHost.server();
        // The account must exist on the test server before the login form is submitted.
        server.createUser("13800000601", "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(TestHost.app(), LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.name)).setText("13800000601");
        ((EditText) login.findViewById(R.id.pwd)).setText("abc123");
        // Login runs asynchronously. Because it stores the push server port, a non-zero port in
        // prefs marks the point where login has finished.
        login.findViewById(R.id.bnt_login).performClick();
        TestHost.waitFor(() -> AppState.prefsHelper.getInt("key.lps.port", 0) != 0);

        assertEquals("127.0.0.1", AppState.prefsHelper.getString("key.lps.ip", null));
        assertEquals(8688, AppState.prefsHelper.getInt("key.lps.port", 0));
        AlarmManager alarms = (AlarmManager) TestHost.app().getSystemService(Context.ALARM_SERVICE);
        // The time is read after login, so each trigger time is compared with a tolerance of 1000
        // ms.
        long now = SystemClock.elapsedRealtime();
        ScheduledAlarm heartbeat = alarm(shadowOf(alarms).getScheduledAlarms(), "action.ydycsbt.heartbeat");
        // Two minutes is 120,000 ms. The location alarm on the next line expects 60,000 ms.
        assertEquals(now + 2 * 60 * 1000, heartbeat.getTriggerAtMs(), 1000);
        assertEquals(now + 60 * 1000, alarm(shadowOf(alarms).getScheduledAlarms(), "action.ydycsbt.update.location").getTriggerAtMs(), 1000);

        // two minutes on: the heartbeat re-arms itself and pings the push client; the profile waits for tomorrow
        shadowOf(alarms).fireAlarm(heartbeat);
        // Runs the work the heartbeat receiver queued when its alarm fired.
        TestHost.idle();
        // 8006 is the same code that ProcessReciverTest expects for the ping action.
        assertEquals(8006, lastFpsMessage().what);
        // The profile was fetched once at login, and the heartbeat does not fetch it again.
        assertEquals(1, server.calls("profile"));
        // Two alarms remain: the re-armed heartbeat and the still-pending location update.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class, new Intent(TestHost.app(), SettingMainActivity.class)).setup().get();
        settings.findViewById(R.id.btn_logout).performClick();
        // Logout only happens after the confirmation dialog's positive button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        TestHost.idle();
        // Logout cancels both alarm chains.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(8005, lastFpsMessage().what);
    }
}
