/*
 * Follows a password reset from LoginActivity's forgot-password link through ForgetPwdActivity and
 * back to a new login screen. The SMS code is read from the TestHost server and the new password
 * submitted. The login screen started afterwards is built from the queued intent. Logging in there
 * with the new password, and finding the created user's uid stored, shows the server took the
 * change.
 */
package com.peltelio.yidaocar.ui.login;

import android.content.Intent;
import android.widget.EditText;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.system.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ForgetPwdActivity as the login screen's "forgot password" link opens it. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {

    @Test
    public void theSmsCodeSetsANewPasswordAndTheLoginScreenTakesIt() throws Exception {
        YiDaoServer.User user = TestHost.server().createUser("13800000301", "old123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(TestHost.app(), LoginActivity.class)).setup().get();
        login.findViewById(R.id.forgetpwd).performClick();
        // The forget screen is built from the intent the link actually started, so any extras
        // LoginActivity adds reach it.
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, shadowOf(TestHost.app()).getNextStartedActivity()).setup().get();

        ((EditText) forget.findViewById(R.id.name)).setText("13800000301");
        forget.findViewById(R.id.bnt_get_verify).performClick();
        // The code button turning unclickable is how the countdown is observed; waitFor polls
        // until it happens.
        TestHost.waitFor(() -> !forget.findViewById(R.id.bnt_get_verify).isClickable());
        assertFalse("the code button counts down", forget.findViewById(R.id.bnt_get_verify).isClickable());
        ((EditText) forget.findViewById(R.id.inputverifycodeet)).setText(TestHost.server().lastSmsCode("13800000301"));
        ((EditText) forget.findViewById(R.id.pwd)).setText("new456");
        forget.findViewById(R.id.bnt_pwd_ok).performClick();
        // Some activity being queued marks the reset as done: both screens finish and the phone is
        // saved as the login name.
        TestHost.waitFor(() -> shadowOf(TestHost.app()).peekNextStartedActivity() != null);
        assertTrue(forget.isFinishing() && login.isFinishing());
        assertEquals("13800000301", AppState.prefsHelper.getString("key.account.login.name", null));

        Intent next = shadowOf(TestHost.app()).getNextStartedActivity();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The new login screen prefills the phone from that saved name.
        assertEquals("13800000301", ((EditText) again.findViewById(R.id.name)).getText().toString());
        ((EditText) again.findViewById(R.id.pwd)).setText("new456");
        again.findViewById(R.id.bnt_login).performClick();
        TestHost.waitFor(again::isFinishing);
        // Logging in with the new password stores the same uid as the user created at the start.
        assertEquals(user.id, AppState.prefsHelper.getString("key.account.uid", null));
    }
}
