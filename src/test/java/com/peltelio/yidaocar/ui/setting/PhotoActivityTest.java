/*
 * Exercises PhotoActivity set up by intent extras: a temp directory, cropping at 1 to 1.1, and
 * compression to at most 600 px. Each test answers the gallery or camera request with an image
 * written by ImageIO. It then reads the saved path from the result intent and decodes only the
 * bounds of the saved file to check its size.
 */
package com.peltelio.yidaocar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PhotoActivity with the extras RegisterDriverActivity sends for a card photo (crop 1 : 1.1, at most 600 px). */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    private PhotoActivity sheet;
    private File dir;

    @Before
    public void openTheSheet() throws Exception {
        TestHost.freshProcess();
        // Saved files must land directly in this directory; savedSize() compares it with the
        // parent of the returned path.
        dir = new File(TestHost.app().getExternalCacheDir(), "PelteLioUser/temp/facecard");
        sheet = Robolectric.buildActivity(PhotoActivity.class, new Intent()
                .putExtra("intent_key_photo_tmp_path_dir", dir.getPath()).putExtra("intent_key_can_cut_photo", true)
                .putExtra("intent_key_cut_photo_aspectX", 1).putExtra("intent_key_cut_photo_aspectY", 1.1)
                .putExtra("intent_key_compress_photo", true).putExtra("intent_key_enable_cuscompress", true)
                .putExtra("intent_key_compress_photo_maxpixel", 600)).setup().get();
    }

    private BitmapFactory.Options savedSize() {
        String path = shadowOf(sheet).getResultIntent().getStringExtra("intent_key_return_save_path");
        assertEquals(dir, new File(path).getParentFile());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the width and height, without decoding pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        return size;
    }

    @Test
    public void aPickedPhotoIsCroppedScaledAndSaved() throws Exception {
        sheet.findViewById(R.id.photo_pick).performClick();
        ShadowActivity screen = shadowOf(sheet);
        Intent gallery = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(sheet.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", picked);
        screen.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertTrue(sheet.isFinishing());
        BitmapFactory.Options size = savedSize();
        // The crop keeps the 1200 px height with a width of 1200 / 1.1 ≈ 1091. Scaling the longer
        // side down to 600 gives a width near 545, so the ratio is checked with a tolerance.
        assertEquals(600, size.outHeight);
        assertEquals(1.1, (double) size.outHeight / size.outWidth, 0.01);
    }

    @Test
    public void theCameraNeedsItsPermissionThenItsPhotoIsSaved() throws Exception {
        sheet.findViewById(R.id.photo_take).performClick();
        // The first request is denied, which shows the no-permission toast and starts nothing; the
        // second click is granted.
        TestHost.answerPermissionRequest(false);
        assertEquals(sheet.getString(R.string.share_photo_no_camera_permission), TestHost.toast());

        sheet.findViewById(R.id.photo_take).performClick();
        TestHost.answerPermissionRequest(true);
        ShadowActivity screen = shadowOf(sheet);
        Intent camera = screen.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the app's FileProvider maps it into its cache
        // Fakes the camera's output by writing a 300 by 200 JPEG at the cache file that the output
        // URI names.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", new File(sheet.getCacheDir(), output.getLastPathSegment()));
        screen.receiveResult(camera, Activity.RESULT_OK, null);
        BitmapFactory.Options size = savedSize();
        // Cropping 300 by 200 at 1 : 1.1 keeps the 200 px height and gives a width of 200 / 1.1 ≈
        // 181.8, rounded to 182; both sides are under 600, so no scaling follows.
        assertEquals(200, size.outHeight);
        assertEquals(182, size.outWidth);
    }
}
