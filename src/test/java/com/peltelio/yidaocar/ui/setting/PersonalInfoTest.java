/*
 * Runs the profile screen against the test server with a user signed in before each test. Tests
 * wait for the key.last.get.personal.info.long timestamp that a fetch leaves behind, edit fields
 * through a dialog and through screens started for a result and answered by answer(), then check
 * both the server's user record and the locally kept PersonalInfo row. Other tests cover the
 * five-minute refetch rule, a profile not yet stored on this install, avatar upload followed by a
 * refetch, and where the certification button leads for each iscert value.
 */
package com.peltelio.yidaocar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.account.PersonalInfoManager;
import com.peltelio.yidaocar.db.helper.AreaDbHelper;
import com.peltelio.yidaocar.entity.PersonalInfo;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.modules.selectarea.FindPlaceActivity;
import com.peltelio.yidaocar.ui.setting.certification.CertificationUserActivity;
import com.peltelio.yidaocar.ui.setting.certification.CertificationingUserActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.ui.widget.timepicker.WheelViewDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen (from the drawer or Settings): refresh rule, edits, avatar and the certification entry. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {
    /**
     * Tests change or read its users directly, always inside synchronized (server).
     */
    private YiDaoServer server;
    private YiDaoServer.User user;

    @Before
    public void signIn() throws Exception {
        TestHost.freshProcess();
        server = TestHost.server();
        user = SignedIn.user();
    }

    private PersonalInfoActivity open() {
        return Robolectric.buildActivity(PersonalInfoActivity.class, new Intent(TestHost.app(), PersonalInfoActivity.class)).setup().get();
    }

    private static long lastFetch() {
        // Zero until the screen has fetched the profile at least once; the waits below poll for it
        // to change.
        return AppState.prefsHelper.get("key.last.get.personal.info.long", 0L);
    }

    /** The screen the app started for a result answers OK with this data, as Android hands it back. */
    private static void answer(Activity screen, Intent data) {
        // Consumes the pending started-for-result intent and delivers RESULT_OK with the given
        // data to the screen's onActivityResult.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    @Test
    public void editsAreSentToTheServerAndKeptLocally() throws Exception {
        PersonalInfoActivity screen = open();
        TestHost.waitFor(() -> lastFetch() != 0);
        ((EditText) screen.findViewById(R.id.user_name)).setText("王小明");

        screen.findViewById(R.id.sex_layout).performClick();
        // The sex picker is a dialog whose content holds a ListView as its first child; item 0
        // later shows up as sex "0" on the server and 0 in the local row.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) sheet.getChildAt(0)).performItemClick(null, 0, 0);

        screen.findViewById(R.id.birthday_layout).performClick();
        // A birthday one day ahead is refused with a toast, so the picker has to be opened again
        // before a valid date is answered.
        answer(screen, new Intent().putExtra("back_time", System.currentTimeMillis() + 86400000L));
        assertEquals("a birthday in the future is refused", "时空穿越了哦", TestHost.toast());
        screen.findViewById(R.id.birthday_layout).performClick();
        assertEquals(WheelViewDialog.class.getName(), shadowOf(screen).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // GregorianCalendar months count from zero, so month 4 is May and the server receives
        // 1990-05-20.
        answer(screen, new Intent().putExtra("back_time", new GregorianCalendar(1990, 4, 20).getTimeInMillis()));

        screen.findViewById(R.id.place_province_layout).performClick();
        assertEquals(FindPlaceActivity.class.getName(), shadowOf(screen).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // The place found for this area code and the street typed below combine into the address
        // asserted later: the area names, a space, then the street.
        answer(screen, new Intent().putExtra("place", new AreaDbHelper(screen).getPlaceByCode("110105")));

        ((EditText) screen.findViewById(R.id.now_address)).setText("建国路1号");
        ((ComTitleLayout) screen.findViewById(R.id.comTitleId)).getRighterTv().performClick();
        // Saving goes through the title bar's right text; the success toast marks the end of the
        // save round trip.
        TestHost.waitFor(() -> "资料已修改".equals(TestHost.toast()));

        synchronized (server) {
            assertEquals("王小明", user.name);
            assertEquals("0", user.sex);
            assertEquals("1990-05-20", user.age);
            assertEquals("北京市-朝阳区 建国路1号", user.addr);
        }
        PersonalInfo row = PersonalInfoManager.getInstance().getPersonalInfoByUid(user.id);
        assertEquals("王小明", row.name);
        assertEquals(0, row.sex);
        assertEquals("北京市-朝阳区 建国路1号", row.live_place);
    }

    @Test
    public void profileIsFetchedAgainOnlyWhenTheLastFetchIsOverFiveMinutesOld() throws Exception {
        open();
        TestHost.waitFor(() -> lastFetch() != 0);
        synchronized (server) {
            user.name = "李四";
        }
        long fetched = lastFetch();
        PersonalInfoActivity cached = open();
        Thread.sleep(1000);
        TestHost.idle();
        // Within five minutes of the last fetch, a new screen fetches nothing: the timestamp is
        // unchanged and the name field stays empty, even though the server's name changed.
        assertEquals(fetched, lastFetch());
        assertEquals("", ((EditText) cached.findViewById(R.id.user_name)).getText().toString());

        // Moving the last fetch 1 ms beyond five minutes ago makes the next open fetch again and
        // show the new name.
        AppState.prefsHelper.put("key.last.get.personal.info.long", System.currentTimeMillis() - 5 * 60 * 1000 - 1);
        EditText name = open().findViewById(R.id.user_name);
        TestHost.waitFor(() -> name.getText().toString().equals("李四"));
        assertEquals("李四", name.getText().toString());
    }

    @Test
    public void aProfileNotYetKeptOnThisInstallIsFetchedAndShown() throws Exception {
        YiDaoServer.User fresh = server.createUser("13900009901", "abc123");
        synchronized (server) {
            fresh.name = "李雷";
        }
        // Points the session at a user with no local PersonalInfo row, so the name can only come
        // from a fetch.
        AppState.prefsHelper.putString("key.account.uid", fresh.id);
        EditText name = open().findViewById(R.id.user_name);
        TestHost.waitFor(() -> lastFetch() != 0);
        assertEquals("李雷", name.getText().toString());
    }

    @Test
    public void avatarIsUploadedThenTheProfileIsFetchedAgain() throws Exception {
        PersonalInfoActivity screen = open();
        TestHost.waitFor(() -> lastFetch() != 0);
        screen.findViewById(R.id.user_photo).performClick();
        assertEquals(PhotoActivity.class.getName(), shadowOf(screen).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        File picture = new File(TestHost.app().getCacheDir(), "avatar.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // The returned path stands for what PhotoActivity hands back; the screen then uploads the
        // file and fetches the profile again.
        answer(screen, new Intent().putExtra("intent_key_return_save_path", picture.getPath()));

        // After the refetch, the local picture becomes a full URL that ends with the server's
        // relative path, so this waits until that value is stored.
        TestHost.waitFor(() -> String.valueOf(PersonalInfoManager.getInstance().getPersonalInfoByUid(user.id).pic).endsWith(".jpg"));
        synchronized (server) {
            assertTrue(user.pic.startsWith("uploads/avatar/"));
            assertTrue("fetched again", PersonalInfoManager.getInstance().getPersonalInfoByUid(user.id).pic.endsWith("/" + user.pic));
            assertEquals(picture.length(), server.upload(user.pic).length);
        }
        String url = PersonalInfoManager.getInstance().getPersonalInfoByUid(user.id).pic;
        assertArrayEquals("the app's picture URL is on the server address", server.upload(user.pic), new URL(url).openStream().readAllBytes());
    }

    @Test
    public void certificationButtonOpensTheFormOrTheStatusPage() throws Exception {
        PersonalInfoActivity screen = open();
        // Each click reaches its outcome only after asynchronous work, hence a wait after each
        // one; while iscert is unchanged, the form opens.
        Button cert = screen.findViewById(R.id.btn_user_certification);
        cert.performClick();
        TestHost.waitFor(() -> shadowOf(TestHost.app()).peekNextStartedActivity() != null);
        assertEquals(CertificationUserActivity.class.getName(), shadowOf(TestHost.app()).getNextStartedActivity().getComponent().getClassName());

        synchronized (server) {
            // With iscert 4, the status page opens and receives the value as its state extra.
            user.iscert = 4;
        }
        cert.performClick();
        TestHost.waitFor(() -> shadowOf(TestHost.app()).peekNextStartedActivity() != null);
        Intent status = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(CertificationingUserActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(4, status.getIntExtra("state", 0));

        synchronized (server) {
            user.iscert = 3;
        }
        cert.performClick();
        TestHost.waitFor(() -> AppState.prefsHelper.getInt("key.is.regi", 0) == 3);
        TextView button = open().findViewById(R.id.btn_user_certification);
        assertEquals("已认证", button.getText().toString());
        assertFalse(button.isEnabled());
    }
}
