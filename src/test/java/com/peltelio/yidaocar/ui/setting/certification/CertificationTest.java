/*
 * Exercises the real-name certification form against the in-process test server. Each test starts
 * from a fresh process with one signed-in user and the form already created. takePhoto feeds a
 * generated picture back through the picker result and waits for the form to show it. fill types
 * the name and ID number and presses submit. Results are read from toasts, from started activities
 * and from the server-side user fields, which are touched only under the server's lock.
 */
package com.peltelio.yidaocar.ui.setting.certification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.ui.setting.SignedIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name certification (PersonalInfoActivity's button with iscert 0) and its status page. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
    /**
     * A valid ID number. The refusal test reuses it with only the last character changed.
     */
    private static final String ID_NUMBER = "11010519491231002X";
    private YiDaoServer server;
    private YiDaoServer.User user;
    private CertificationUserActivity form;

    @Before
    public void openTheForm() throws Exception {
        TestHost.freshProcess();
        server = TestHost.server();
        user = SignedIn.user();
        form = Robolectric.buildActivity(CertificationUserActivity.class,
                new Intent(TestHost.app(), CertificationUserActivity.class)).setup().get();
    }

    /** Taps a card picture, returns a photo from the picker as PhotoActivity does and waits for the upload. */
    private void takePhoto(int card, String name) throws Exception {
        ImageView view = form.findViewById(card);
        // Kept so the wait below can tell when the form has replaced the picture.
        Drawable before = view.getDrawable();
        view.performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        File photo = new File(TestHost.app().getCacheDir(), name);
        // Writes an 8 by 8 JPEG to the cache dir. The first test checks that the server stored a
        // non-empty file for each side.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("intent_key_return_save_path", photo.getPath()));
        // Compares by identity, so any new drawable counts and the method returns once the form
        // has swapped the picture.
        TestHost.waitFor(() -> view.getDrawable() != before);
    }

    /**
     * Types both fields and presses submit; each call overwrites what the previous call typed.
     */
    private void fill(String name, String id) {
        ((EditText) form.findViewById(R.id.user_name)).setText(name);
        ((EditText) form.findViewById(R.id.user_id_card)).setText(id);
        form.findViewById(R.id.btn_submint).performClick();
    }

    @Test
    public void submittedCertificationWaitsForReview() throws Exception {
        takePhoto(R.id.iv_id_card_face, "face.jpg");
        takePhoto(R.id.iv_id_card_back, "back.jpg");
        fill("张三", ID_NUMBER);
        TestHost.waitFor(form::isFinishing);
        assertEquals("提交成功，请等待审核", TestHost.toast());
        Intent status = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(CertificationingUserActivity.class.getName(), status.getComponent().getClassName());
        synchronized (server) {
            // After a submission the server sets iscert to 4. The last test presets 3, which the
            // server treats as already approved.
            assertEquals(4, user.iscert);
            assertEquals(ID_NUMBER, user.cardid);
            assertTrue(server.upload(user.cardfontpic).length > 0 && server.upload(user.cardbackpic).length > 0);
        }
        // The page is built from the very intent the form started, so it shows the state the form
        // passed along.
        CertificationingUserActivity page = Robolectric.buildActivity(CertificationingUserActivity.class, status).setup().get();
        assertEquals("已提交，请等待审核...", ((TextView) page.findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void formRefusesABadNameIdNumberOrMissingPhoto() throws Exception {
        takePhoto(R.id.iv_id_card_face, "face.jpg");
        // Checks run in order: name, then ID number, then photos. With only the face photo taken,
        // each fill here fails one step further along.
        fill("张三$", ID_NUMBER);
        assertEquals("请正确输入你的姓名", TestHost.toast());
        fill("张三", "110105194912310021");
        assertEquals("请输入合法的身份证号码！", TestHost.toast());
        // Both fields now pass, so the missing back photo is what gets refused, and iscert stays 0
        // below.
        fill("张三", ID_NUMBER);
        assertEquals("请上传你的身份证背面照片", TestHost.toast());
        assertFalse(form.isFinishing());
        synchronized (server) {
            assertEquals(0, user.iscert);
        }
    }

    @Test
    public void approvedUserIsRefusedByTheServerAndTheStatusPageSaysApproved() throws Exception {
        synchronized (server) {
            user.iscert = 3;
        }
        takePhoto(R.id.iv_id_card_face, "face.jpg");
        takePhoto(R.id.iv_id_card_back, "back.jpg");
        fill("张三", ID_NUMBER);
        // The refusal comes back from the server after a delay, so the test waits for its toast
        // while the form stays open.
        TestHost.waitFor(() -> "您已通过认证".equals(TestHost.toast()));
        assertEquals("您已通过认证", TestHost.toast());
        assertFalse(form.isFinishing());

        // Built directly with state 3, without going through the form, to check the page's
        // approved text.
        CertificationingUserActivity page = Robolectric.buildActivity(CertificationingUserActivity.class,
                new Intent(TestHost.app(), CertificationingUserActivity.class).putExtra("state", 3)).setup().get();
        assertEquals("审核成功", ((TextView) page.findViewById(R.id.tv_state)).getText().toString());
    }
}
