/*
 * Signs in by writing the prefs LoginManager would leave, including a hash of the password typed
 * at login under "key_login_password_setting". Each test then fills the three password fields of
 * ModfiyLoginPwdActivity and clicks confirm. The tests cover the server accepting a change, the
 * server rejecting a wrong old password when no hash was kept, and the screen refusing a
 * mismatched old password itself before sending anything.
 */
package com.peltelio.yidaocar.ui.setting;

import android.content.Intent;
import android.widget.EditText;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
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
import static org.junit.Assert.assertNotEquals;

/** ModfiyLoginPwdActivity as the settings screen opens it, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
    }

    /** Signs in as LoginManager does (the login screen keeps only a digest of the password typed at login). */
    private ModfiyLoginPwdActivity signedIn(String phone, String typedAtLogin) {
        // The server account's password is always "old123". typedAtLogin only decides which digest
        // is stored on the device.
        YiDaoServer.User user = TestHost.server().createUser(phone, "old123");
        AppState.prefsHelper.putString("key.account.uid", user.id);
        AppState.prefsHelper.putString("key.account.login.name", phone);
        AppState.prefsHelper.putString("key.account.login.pwd", "saved");
        // An empty typedAtLogin stores an empty digest. The second test relies on this so that its
        // old password reaches the server's own check.
        AppState.prefsHelper.putString("key_login_password_setting", typedAtLogin.isEmpty() ? "" : CommonUtils.hashPassword(phone, typedAtLogin));
        return Robolectric.buildActivity(ModfiyLoginPwdActivity.class, new Intent(TestHost.app(), ModfiyLoginPwdActivity.class)).setup().get();
    }

    /**
     * The new password goes into both pwd_two and pwd_three, so the confirmation always matches
     * and only the old password can be refused.
     */
    private static void change(ModfiyLoginPwdActivity screen, String oldPwd, String newPwd) {
        ((EditText) screen.findViewById(R.id.pwd_one)).setText(oldPwd);
        ((EditText) screen.findViewById(R.id.pwd_two)).setText(newPwd);
        ((EditText) screen.findViewById(R.id.pwd_three)).setText(newPwd);
        screen.findViewById(R.id.confirm_bt).performClick();
    }


    @Test
    public void theServerAcceptsTheNewPasswordAndTheAppKeepsIt() throws Exception {
        ModfiyLoginPwdActivity screen = signedIn("13800000401", "old123");
        change(screen, "old123", "new456");
        // The change request is asynchronous, so the test waits for the screen to finish.
        TestHost.waitFor(screen::isFinishing);
        assertEquals("修改登录密码成功！", TestHost.toast());
        // Neither stored value equals the new password as it was typed.
        assertNotEquals("not kept as typed", "new456", AppState.prefsHelper.getString("key_login_password_setting", null));
        assertNotEquals("new456", AppState.prefsHelper.getString("key.account.login.pwd", null));
        // A fresh screen given "old123" is now refused locally. This shows the stored digest was
        // replaced with one for the new password.
        change(Robolectric.buildActivity(ModfiyLoginPwdActivity.class, new Intent(TestHost.app(), ModfiyLoginPwdActivity.class)).setup().get(), "old123", "new789");
        assertEquals("the new password is the one checked next", "旧密码输入有误", TestHost.toast());
    }

    @Test
    public void aWrongOldPasswordShowsTheServersMessageAndKeepsTheSavedOne() throws Exception {
        ModfiyLoginPwdActivity screen = signedIn("13800000402", "");
        change(screen, "bad123", "new456");
        // A refusal leaves the screen open, so the test waits for any toast to appear.
        TestHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("原密码错误", TestHost.toast());
        // The saved login password is unchanged after a failed change.
        assertEquals("saved", AppState.prefsHelper.getString("key.account.login.pwd", null));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anOldPasswordOtherThanTheOneTypedAtLoginIsRefusedBeforeSending() {
        ModfiyLoginPwdActivity screen = signedIn("13800000403", "old123");
        change(screen, "bad123", "new456");
        // The toast is already there right after the click, with no wait. The mismatch is refused
        // on the device before any request is sent.
        assertEquals("旧密码输入有误", TestHost.toast());
        assertFalse(screen.isFinishing());
    }
}
