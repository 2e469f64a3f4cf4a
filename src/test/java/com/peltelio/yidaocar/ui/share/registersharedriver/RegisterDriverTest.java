/*
 * Checks driver registration: a fresh process and a newly built form for each test. type fills an
 * EditText, and submit presses register and returns the toast it left. The full path supplies six
 * photos through PhotoActivity replies, fills the person and the car, then reads the server's user
 * record. The validation test walks the refusals in the order the form checks them.
 */
package com.peltelio.yidaocar.ui.share.registersharedriver;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;
import com.peltelio.yidaocar.server.YiDaoServer;
import com.peltelio.yidaocar.ui.setting.PhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.peltelio.yidaocar.ui.courier.CourierTest.login;
import static com.peltelio.yidaocar.ui.share.ShareCarTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RegisterDriverActivity as the driver tab's "join" opens it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterDriverTest {
    private RegisterDriverActivity form;

    @Before
    public void freshProcess() throws Exception {
        TestHost.freshProcess();
        form = Robolectric.buildActivity(RegisterDriverActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private String submit() {
        form.findViewById(R.id.btn_register).performClick();
        return TestHost.toast();
    }

    @Test
    public void sixUploadedPhotosAndTheCarGoToTheServerForReview() throws Exception {
        YiDaoServer server = TestHost.server();
        login(server, "13900000070");
        File photo = new File(form.getCacheDir(), "card.jpg");
        // A real 60×66 JPEG in the cache, so every picker reply names a file that can be loaded.
        ImageIO.write(new BufferedImage(60, 66, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ShadowActivity screen = shadowOf(form);
        for (int id : new int[]{R.id.iv_id_card_face, R.id.iv_id_card_back, R.id.iv_jiazhao_card_face,
                R.id.iv_jiazhao_card_back, R.id.iv_drive_card_face, R.id.iv_drive_card_back}) {
            form.findViewById(id).performClick();
            // Each photo slot opens PhotoActivity for a result; the reply gives the saved path
            // under intent_key_return_save_path.
            Intent picker = screen.getNextStartedActivityForResult().intent;
            assertEquals(PhotoActivity.class.getName(), picker.getComponent().getClassName());
            screen.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("intent_key_return_save_path", photo.getPath()));
            ImageView slot = form.findViewById(id);
            // Waits until the slot shows the image before moving to the next slot.
            TestHost.waitFor(() -> slot.getDrawable() != null);
        }
        type(R.id.et_user_name, "张三");
        type(R.id.et_user_card, "11010519491231002X");
        form.findViewById(R.id.tv_car_short).performClick();
        // Row 0 of the plate-prefix sheet; the server stores prefix and number together, as the
        // "京A12345" check below shows.
        choose(0);
        type(R.id.et_car_num, "A12345");
        type(R.id.tv_car_name, "大众朗逸");
        submit();
        TestHost.waitFor(form::isFinishing);

        YiDaoServer.User driver = server.user("13900000070");
        synchronized (server) {
            // 1 after submission, while Trips.driver uses 2 for an approved driver.
            assertEquals(1, driver.iscert);
            assertEquals("京A12345", driver.carcard);
            assertNotNull(server.upload(driver.cardfontpic));
            // drivercard holds two comma-separated values.
            assertEquals(2, driver.drivercard.split(",").length);
        }
        assertEquals(RegistingDriverActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nameMustBeCleanIdNumberValidAndPhotosUploaded() {
        assertEquals("请正确输入你的姓名", submit());
        type(R.id.et_user_name, "张三<>");
        assertEquals("请正确输入你的姓名", submit());
        type(R.id.et_user_name, "张三");
        // Each malformed number must be refused; the assertion message names the one that was not.
        // The last has only 17 characters.
        for (String wrong : new String[]{"110105194912310021", "110105194902300020", "110105209912310029", "11010519491231002"}) {
            type(R.id.et_user_card, wrong);
            assertEquals(wrong, "请输入合法的身份证号码！", submit());
        }
        // A lowercase x as the last character is accepted, so the next refusal is about the
        // photos.
        type(R.id.et_user_card, "11010519491231002x");
        assertEquals("请上传你的身份证照片", submit());
        assertTrue(!form.isFinishing());
    }
}
