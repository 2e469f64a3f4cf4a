/*
 * Drives registration through the real login screen against the local test server. open() clicks
 * the login screen's register button and builds whatever activity the started intent names.
 * register() fills in the phone, the SMS code, a password and the agreement box, submits, and
 * waits until the screen finishes or a toast appears. Each test then checks the server's user
 * records, the stored "key.account.uid" pref and the toast shown. freshProcess runs before every
 * test, so accounts, prefs and toasts never carry over between tests.
 */
package com.peltelio.yidaocar.ui.login;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.ComWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RegisterSecondActivity as the login screen's register button opens it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Kept in a field so a test can check that a successful registration also finishes the login
     * screen, not only the register screen.
     */
    private LoginActivity login;

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
        // Called here so the server is running before any screen sends its first request.
        TestHost.server();
    }

    private RegisterSecondActivity open() {
        login = Robolectric.buildActivity(LoginActivity.class, new Intent(TestHost.app(), LoginActivity.class)).setup().get();
        login.findViewById(R.id.bnt_registerr).performClick();
        // This pops the intent the register click started. Building the register screen from it
        // tests the extras the login screen really passes, not ones the test made up.
        Intent intent = shadowOf(TestHost.app()).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterSecondActivity.class, intent).setup().get();
    }

    /** Asks for a code for the phone, then registers with the code the SMS brought or another one. */
    private RegisterSecondActivity register(String phone, boolean rightCode) throws Exception {
        RegisterSecondActivity reg = open();
        ((EditText) reg.findViewById(R.id.name)).setText(phone);
        // The code request finishes off the main thread. The helper polls the server until it has
        // recorded an SMS for this phone, then idles the main looper so the screen handles the
        // reply.
        reg.findViewById(R.id.bnt_get_verify).performClick();
        TestHost.waitFor(() -> TestHost.server().lastSmsCode(phone) != null);
        TestHost.idle();
        // The wrong code always differs from the one sent: a sent "000000" is replaced by
        // "111111", and any other code by "000000".
        String code = TestHost.server().lastSmsCode(phone);
        ((EditText) reg.findViewById(R.id.verifycodeet)).setText(rightCode ? code : code.equals("000000") ? "111111" : "000000");
        ((EditText) reg.findViewById(R.id.pwd)).setText("pass1234");
        ((CheckBox) reg.findViewById(R.id.cb_reg)).setChecked(true);
        reg.findViewById(R.id.bnt_register_ok).performClick();
        // Submitting asks for a permission first. Granting it is what lets the register request go
        // out.
        TestHost.answerPermissionRequest(true);
        // The helper waits for either outcome, so the same helper serves both the success tests
        // and the refusal tests.
        TestHost.waitFor(() -> reg.isFinishing() || ShadowToast.getLatestToast() != null);
        return reg;
    }

    @Test
    public void registeringWithTheSmsCodeCreatesTheAccountAndLogsIn() throws Exception {
        RegisterSecondActivity reg = register("13800000201", true);
        YiDaoServer.User user = TestHost.server().user("13800000201");
        assertEquals(user.id, AppState.prefsHelper.getString("key.account.uid", null));
        assertTrue(reg.isFinishing());
        assertTrue("the login screen closes too", login.isFinishing());
        // The code button is still unclickable after registering, which shows the countdown
        // started by the code request outlives the registration.
        assertFalse("the code button waits out its countdown", reg.findViewById(R.id.bnt_get_verify).isClickable());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        RegisterSecondActivity reg = register("13800000202", false);
        assertEquals("验证码错误", TestHost.toast());
        // No account exists for the phone, so the refusal happened before any account was created.
        assertNull(TestHost.server().user("13800000202"));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void aTakenPhoneIsRefused() throws Exception {
        // Creating the account before register() makes the phone number already taken by the time
        // the screen asks for a code.
        TestHost.server().createUser("13800000203", "abc123");
        register("13800000203", true);
        assertEquals("该手机号已注册", TestHost.toast());
        // No uid is stored, so the refused registration logged nobody in.
        assertNull(AppState.prefsHelper.getString("key.account.uid", null));
    }

    @Test
    public void theAgreementLinkShowsTheServersAgreementPage() throws Exception {
        open().findViewById(R.id.tv_cb_reg).performClick();
        Intent intent = shadowOf(TestHost.app()).getNextStartedActivity();
        String url = intent.getStringExtra(ComWebViewActivity.EXTRA_URL);
        assertEquals("http://127.0.0.1:8686/agreement/register.html", url);
        ComWebViewActivity page = Robolectric.buildActivity(ComWebViewActivity.class, intent).setup().get();
        // The shadow records the last URL the web view loaded, which proves the page loaded
        // exactly the URL passed in EXTRA_URL.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue("with the title bar", page.findViewById(R.id.comTitleId) != null);
        // This fetches the same URL over HTTP to check that the server really serves an HTML page
        // there, not only that the app points at it.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, http.getResponseCode());
        assertTrue(http.getContentType().startsWith("text/html"));
    }

    @Test
    public void theFirstRegisterStepRestoresThePhoneAndRefusesAMalformedOne() {
        // A phone left under "key.temp.reg.name" must reappear in the first step's name field when
        // that step opens.
        AppState.prefsHelper.putString("key.temp.reg.name", "13800000204");
        RegisterFirstActivity first = Robolectric.buildActivity(RegisterFirstActivity.class, new Intent(TestHost.app(), RegisterFirstActivity.class)).setup().get();
        EditText name = first.findViewById(R.id.name);
        assertEquals("13800000204", name.getText().toString());
        // A number beginning with 12 is refused with the format-error toast, and the screen does
        // not move on.
        name.setText("12800000204");
        first.findViewById(R.id.bnt_register).performClick();
        assertEquals(first.getString(R.string.register_prompt_name_format_error), TestHost.toast());
    }
}
