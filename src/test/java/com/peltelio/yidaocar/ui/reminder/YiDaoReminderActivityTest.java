/*
 * Each test starts YiDaoReminderActivity with one reminder action and its extras. It then reads
 * the dialog ShadowDialog showed last, clicks the dialog's buttons, and checks prefs, started
 * activities and the process. The @Before stores a signed-in session, so the banned and kicked
 * paths have a session to clear. The last test instead goes through MainActivity's update button
 * and the test server, and checks that a small release is not offered.
 */
package com.peltelio.yidaocar.ui.reminder;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reminder dialogs, each started by its action as launchAction / UpgradeManager send it. */
@RunWith(RobolectricTestRunner.class)
public class YiDaoReminderActivityTest {

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
        AppState.prefsHelper.putString("key.account.uid", "10001");
        AppState.prefsHelper.putString("key.account.login.name", "13800000501");
        AppState.prefsHelper.putString("key.account.login.pwd", "saved");
        AppState.prefsHelper.putString("key.lps.ip", "127.0.0.1");
    }

    private YiDaoReminderActivity remind(Intent intent) {
        // setFlags replaces any flags the caller's intent had with FLAG_ACTIVITY_NEW_TASK alone.
        return Robolectric.buildActivity(YiDaoReminderActivity.class, intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
    }

    private static Dialog dialog() {
        // Only the most recently shown dialog is returned, so the helpers always read the dialog
        // of the last remind call.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }


    /**
     * Pops the next queued activity start, or returns null when nothing was started.
     */
    private static Intent next() {
        return shadowOf(TestHost.app()).getNextStartedActivity();
    }

    @Test
    public void publicNoticeShowsItsTitleAndTextUntilClosed() {
        // The notice text is split at the colon: "停运通知" becomes the title and the rest becomes the
        // message, with "<br>" turned into "\r\n".
        YiDaoReminderActivity notice = remind(new Intent("action.slyysbt.remind.public.notice")
                .putExtra("key.notice.text", "停运通知:今晚22点起暂停服务<br>明早恢复"));
        assertEquals("停运通知", text(R.id.dialog_title));
        assertEquals("今晚22点起暂停服务\r\n明早恢复", text(R.id.dialog_message));
        dialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void aBannedUserLosesTheSessionAndCloseLogsOut() {
        YiDaoReminderActivity banned = remind(new Intent("action.slyysbt.remind.banned.user"));
        assertEquals("账号已被限制登录", text(R.id.dialog_title));
        // The saved password and "key.lps.ip" are cleared as soon as the dialog shows. The uid is
        // cleared only when the dialog is closed.
        assertNull(AppState.prefsHelper.getString("key.account.login.pwd", null));
        assertNull(AppState.prefsHelper.getString("key.lps.ip", null));
        dialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(banned.isFinishing());
        assertNull(AppState.prefsHelper.getString("key.account.uid", null));
    }

    @Test
    public void aKickedUserIsToldLoggedOutAndSentHome() {
        YiDaoReminderActivity kicked = remind(new Intent("action.slyysbt.remind.kicked.user"));
        // A kicked user gets only a toast, with no dialog. The activity finishes at once and
        // starts MainActivity.
        assertEquals("您的账号已在其他设备登录，您已被迫下线", ShadowToast.getTextOfLatestToast());
        assertTrue(kicked.isFinishing());
        assertNull(AppState.prefsHelper.getString("key.account.uid", null));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void systemCallDialsTheNumberOnContinue() {
        remind(new Intent("action.slyysbt.remind.system.call").putExtra("key.mobile.number", "13800000101"));
        assertEquals("拨打电话", text(R.id.dialog_title));
        dialog().findViewById(R.id.dialog_positive).performClick();
        Intent call = next();
        // Continue starts ACTION_CALL with a tel: URI built from the "key.mobile.number" extra.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000101", call.getDataString());
    }

    @Test
    public void upgradeAsksForStorageThenOpensTheDownloadOnceInFiveMinutes() {
        Intent upgrade = new Intent("action.slyysbt.remind.upgrade").putExtra("key.upgrade.new.ver", "1.0.1")
                .putExtra("key.upgrade.filesize", 1L).putExtra("key.upgrade.url", "http://127.0.0.1:8686/download/yidaocar-1.0.1.apk");
        YiDaoReminderActivity first = remind(upgrade);
        assertEquals("发现新版本", text(R.id.dialog_title));
        dialog().findViewById(R.id.dialog_positive).performClick();
        // Granting the storage permission is what lets the upgrade go on to start
        // UpdateAPKActivity.
        TestHost.answerPermissionRequest(true);
        Intent download = next();
        assertEquals(UpdateAPKActivity.class.getName(), download.getComponent().getClassName());
        // The read defaults to true, so this check proves the screen put an explicit false in
        // "isForce".
        assertFalse(download.getBooleanExtra("isForce", true));
        assertEquals(1L, download.getLongExtra("fileSize", 0));
        assertTrue(first.isFinishing());

        // A second offer soon after the first only shows the "upgrading" toast and starts nothing.
        remind(upgrade);
        dialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("正在升级中...", TestHost.toast());
        assertNull(next());
    }

    @Test
    public void forcedUpgradeCannotBeDismissedAndCancelExitsTheApp() {
        remind(new Intent("action.slyysbt.remind.force.upgrade").putExtra("key.upgrade.filesize", 1L)
                .putExtra("key.upgrade.url", "http://127.0.0.1:8686/download/yidaocar-1.0.1.apk"));
        // The forced-upgrade dialog cannot be cancelled, so back or an outside tap cannot dismiss
        // it.
        assertFalse(shadowOf(dialog()).isCancelable());
        dialog().findViewById(R.id.dialog_negative).performClick();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aNewerReleaseUnderOneMiBIsNotOffered() throws Exception {
        // The package is signed and the server's release is set to one byte under 1 MiB.
        TestHost.signPackage();
        TestHost.server().setReleaseSize(1024 * 1024 - 1);
        // an install from before the server's release
        shadowOf(TestHost.app().getPackageManager()).getInternalMutablePackageInfo(TestHost.app().getPackageName()).versionCode = 20170101;
        // The installed versionCode is older than the release, yet the update button still reports
        // that the app is up to date.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(TestHost.app(), MainActivity.class)).setup().get();
        main.findViewById(R.id.btn_update).performClick();
        TestHost.waitFor(() -> "当前已是最新版本".equals(TestHost.toast()));
        assertEquals("当前已是最新版本", TestHost.toast());
        // Drains every queued start, so no upgrade reminder can hide behind another activity
        // start.
        for (Intent i; (i = next()) != null; ) {
            assertNotEquals("action.slyysbt.remind.upgrade", i.getAction());
        }
    }
}
