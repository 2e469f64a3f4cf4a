/*
 * Seeds a signed-in account and a push alias, opens a second screen and the settings screen, then
 * clicks logout and confirms in the dialog. After idling, it expects the uid and the saved
 * password to be gone while the login phone is kept, the push alias to be cleared, three
 * broadcasts to have been sent, both open screens to be finishing, and the home screen to be the
 * next activity started.
 */
package com.peltelio.yidaocar.ui.setting;

import android.content.Intent;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.push.jiguang.JPushHelper;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen's logout button: SessionManager.logoutAndNotify, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutClearsTheSessionAndClosesEveryScreen() {
        AppState.prefsHelper.putString("key.account.uid", "10001");
        AppState.prefsHelper.putString("key.account.login.name", "13800000501");
        AppState.prefsHelper.putString("key.account.login.pwd", "saved");
        JPushHelper.getInstance(TestHost.app()).setAlias("10001", 2);
        // Idles so that the alias set on the line above is stored before the screens open; the
        // alias check further down relies on it having been there first.
        TestHost.idle();
        // Opened first and never touched again, so it shows that logout also closes screens other
        // than the one where it was triggered.
        ModfiyLoginPwdActivity other = Robolectric.buildActivity(ModfiyLoginPwdActivity.class).setup().get();
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class, new Intent(TestHost.app(), SettingMainActivity.class)).setup().get();

        settings.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Runs the main-looper work that the confirm click queued; every check below reads its
        // results.
        TestHost.idle();

        assertFalse(LoginManager.hasSavedCredentials());
        assertNull(AppState.prefsHelper.getString("key.account.uid", null));
        assertEquals("the phone stays for the next login", "13800000501", AppState.prefsHelper.getString("key.account.login.name", null));
        assertNull(TestHost.app().getSharedPreferences("cn.jpush.android.standin", 0).getString("alias", null));
        // Collects the action of every broadcast the app sent; containsAll means extra broadcasts,
        // or a different order, do not fail the test.
        List<String> sent = shadowOf(TestHost.app()).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
        assertTrue(sent.containsAll(List.of("action.ydycsbt.cross.fps.disconnect", "action.ydycsbt.heartbeat", "action.ydycsbt.update.location")));
        assertTrue(other.isFinishing() && settings.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(TestHost.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
