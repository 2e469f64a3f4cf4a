/*
 * Signs in through LoginActivity against the TestHost server. typeAndLogin builds the screen,
 * types phone and password and taps login. Each test then observes the outcome through broadcasts,
 * toasts, prefsHelper and PersonalInfoManager. The success case checks what a login leaves behind,
 * the wrong-password case that no uid is stored, and the short-password case that the form refuses
 * before any request.
 */
package com.peltelio.yidaocar.ui.login;

import android.content.Intent;
import android.widget.EditText;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.account.PersonalInfoManager;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.utility.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginActivity as LoginActivity.launch opens it: phone + password against the server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    private LoginActivity typeAndLogin(String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(TestHost.app(), LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.name)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd)).setText(pwd);
        // The click only starts the login; callers wait for a broadcast or toast when the server
        // must answer, while a format error is toasted at once.
        login.findViewById(R.id.bnt_login).performClick();
        return login;
    }


    @Test
    public void rightPasswordSignsInAndClosesTheScreen() throws Exception {
        YiDaoServer.User user = TestHost.server().createUser("13800000101", "abc123");
        LoginActivity login = typeAndLogin("13800000101", "abc123");
        // The login-ok broadcast is the signal to check the results, so every assertion below
        // waits for it.
        TestHost.waitFor(() -> shadowOf(TestHost.app()).getBroadcastIntents().stream().anyMatch(i -> "action.ydycsbt.login.ok.sync.ui".equals(i.getAction())));
        assertNotNull("the profile fetched after login is kept", PersonalInfoManager.getInstance().getPersonalInfoByUid(user.id));
        assertTrue(login.isFinishing());
        assertEquals(user.id, AppState.prefsHelper.getString("key.account.uid", null));
        assertTrue(LoginManager.hasSavedCredentials());
        // The stored password must equal CommonUtils.hashPassword of phone and password, not the
        // typed text.
        assertEquals("a digest, not the password", CommonUtils.hashPassword("13800000101", "abc123"), AppState.prefsHelper.getString("key_login_password_setting", null));
        // The push alias is read from a shared preferences file and must be the uid; the
        // registration ID must be the user's regid.
        assertEquals(user.id, TestHost.app().getSharedPreferences("cn.jpush.android.standin", 0).getString("alias", null));
        assertEquals(user.regid, cn.jpush.android.api.JPushInterface.getRegistrationID(TestHost.app()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        TestHost.server().createUser("13800000102", "abc123");
        LoginActivity login = typeAndLogin("13800000102", "abc999");
        // Any toast means the server's reply arrived; it must carry the server's message, and no
        // uid may be stored.
        TestHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("账号或密码错误", TestHost.toast());
        assertFalse(login.isFinishing());
        assertNull(AppState.prefsHelper.getString("key.account.uid", null));
    }

    @Test
    public void shortPasswordIsRefusedBeforeSending() {
        LoginActivity login = typeAndLogin("13800000103", "ab12");
        // Four characters fail the password format check with no server user involved, so the
        // toast is there without waiting.
        assertEquals(login.getString(R.string.login_prompt_pwd_format_error), TestHost.toast());
        assertFalse(login.isFinishing());
    }
}
