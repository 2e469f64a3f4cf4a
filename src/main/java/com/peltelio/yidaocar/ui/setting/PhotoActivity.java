/*
 * Runs as a bottom sheet that lets the user take or pick a photo, then turns it into a saved JPEG
 * and returns its path. Extras are read once in onCreate. A click starts the camera, after the
 * CAMERA permission, or a picker. onActivityResult then resolves the source Uri and runs
 * processPhoto, which decodes with sampling, optionally crops and scales, and writes the file.
 * cameraFile is the only state carried from launching the camera to its result, so it is kept in
 * the instance state. A cancelled or failed pick leaves the sheet open.
 */
package com.peltelio.yidaocar.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Bottom sheet that takes a photo with the camera or picks one from the gallery, then crops it to
 * the requested aspect ratio, scales it down, saves it as a JPEG in the requested directory and
 * returns the file path under "intent_key_return_save_path".
 * <p>
 * Extras: "intent_key_photo_tmp_path_dir" (String, where the result is saved),
 * "intent_key_can_cut_photo" (boolean, crop to aspectX:aspectY, centred),
 * "intent_key_cut_photo_aspectX" (int) and "intent_key_cut_photo_aspectY" (double, so 1 : 1.1 can be
 * asked for), "intent_key_compress_photo" (boolean, scale down and save at a lower quality),
 * "intent_key_enable_cuscompress" (boolean, use "intent_key_compress_photo_maxpixel" (int) as the
 * longest side instead of the default).
 */
public class PhotoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "PhotoActivity";

    public static final String KEY_TMP_PATH_DIR = "intent_key_photo_tmp_path_dir";
    public static final String KEY_CAN_CUT = "intent_key_can_cut_photo";
    public static final String KEY_ASPECT_X = "intent_key_cut_photo_aspectX";
    public static final String KEY_ASPECT_Y = "intent_key_cut_photo_aspectY";
    public static final String KEY_COMPRESS = "intent_key_compress_photo";
    public static final String KEY_CUS_COMPRESS = "intent_key_enable_cuscompress";
    public static final String KEY_MAX_PIXEL = "intent_key_compress_photo_maxpixel";
    public static final String KEY_RETURN_SAVE_PATH = "intent_key_return_save_path";

    /**
     * These request codes let onActivityResult tell a camera result from a picker result.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTO = 2;
    /** Longest side after compressing when no custom size is enabled. */
    private static final int DEFAULT_MAX_PIXEL = 1280;
    private static final String STATE_CAMERA_FILE = "state_camera_file";

    private String saveDir;
    private boolean canCut;
    private int aspectX;
    private double aspectY;
    private boolean compress;
    private int maxPixel;
    /** File the camera app writes to; kept across a restart of this activity. */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_select_layout);
        // Anchors the window at the bottom at full width so the activity looks like a sheet.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Intent intent = getIntent();
        saveDir = intent.getStringExtra(KEY_TMP_PATH_DIR);
        canCut = intent.getBooleanExtra(KEY_CAN_CUT, false);
        aspectX = intent.getIntExtra(KEY_ASPECT_X, 1);
        aspectY = intent.getDoubleExtra(KEY_ASPECT_Y, 1);
        compress = intent.getBooleanExtra(KEY_COMPRESS, false);
        // KEY_MAX_PIXEL is honoured only when KEY_CUS_COMPRESS is true. Otherwise maxPixel is 1280
        // even if a size was passed.
        maxPixel = intent.getBooleanExtra(KEY_CUS_COMPRESS, false)
                ? intent.getIntExtra(KEY_MAX_PIXEL, DEFAULT_MAX_PIXEL) : DEFAULT_MAX_PIXEL;
        // The system may destroy this activity while the camera app is in front. Restoring the
        // path lets onActivityResult still find the captured picture.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_CAMERA_FILE) != null) {
            cameraFile = new File(savedInstanceState.getString(STATE_CAMERA_FILE));
        }

        findViewById(R.id.photo_take).setOnClickListener(this);
        findViewById(R.id.photo_pick).setOnClickListener(this);
        findViewById(R.id.photo_cancel).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a started capture needs saving, and cameraFile is null before that.
        if (cameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_take:
                takePhoto();
                break;
            case R.id.photo_pick:
                pickPhoto();
                break;
            case R.id.photo_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    private void takePhoto() {
        // The manifest declares CAMERA, so the capture intent needs it granted at run time.
        Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA).build(), new AcpListener() {
            @Override
            public void onGranted() {
                startCamera();
            }

            @Override
            public void onDenied(List<String> permissions) {
                CommonUtils.showMessage(getString(R.string.share_photo_no_camera_permission));
            }
        });
    }

    private void startCamera() {
        // The camera app writes the full-size picture into a cache file shared through the
        // FileProvider declared in the manifest.
        cameraFile = new File(getCacheDir(), "photo_camera_" + System.currentTimeMillis() + ".jpg");
        // The authority must match the FileProvider declared in the manifest, and the cache
        // directory must be one of its configured paths, or getUriForFile throws.
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // These grant flags let the camera app read and write the content Uri for this one
        // request.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showMessage(getString(R.string.share_photo_no_camera));
        }
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_PICK_PHOTO);
        } catch (ActivityNotFoundException e) {
            // Some systems have no document picker, only the gallery.
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_PHOTO);
            } catch (ActivityNotFoundException e2) {
                CommonUtils.showMessage(getString(R.string.share_photo_no_album));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery leaves the sheet open for another choice.
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri source = null;
        // cameraFile is checked too, because a camera result is only usable through the path set
        // in startCamera or restored from the instance state.
        if (requestCode == REQUEST_TAKE_PHOTO && cameraFile != null) {
            source = Uri.fromFile(cameraFile);
        } else if (requestCode == REQUEST_PICK_PHOTO && data != null) {
            source = data.getData();
        }
        String savePath = source == null ? null : processPhoto(source);
        if (TextUtils.isEmpty(savePath)) {
            CommonUtils.showMessage(getString(R.string.share_photo_read_failed));
            return;
        }
        // Runs only after a successful save, so a capture is kept on failure. Whichever source was
        // used, any leftover capture file is deleted here.
        if (cameraFile != null) {
            cameraFile.delete();
        }
        Intent result = new Intent();
        result.putExtra(KEY_RETURN_SAVE_PATH, savePath);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Decodes the picture, crops and scales it as the extras ask and saves it. Returns the saved
     * file's path, or null when the picture cannot be read or written.
     */
    private String processPhoto(Uri source) {
        Bitmap bitmap = decode(source);
        if (bitmap == null) {
            return null;
        }
        // Cropping is skipped for non-positive aspect values. The ratio passed is height over
        // width: aspectX 1 and aspectY 1.1 give 1.1.
        if (canCut && aspectX > 0 && aspectY > 0) {
            bitmap = cropCenter(bitmap, aspectY / aspectX);
        }
        if (compress) {
            bitmap = scaleDown(bitmap, maxPixel);
        }
        // Without a save directory the cache directory is used. mkdirs runs only when the
        // directory is missing, and if it fails the cache directory is used instead.
        File dir = TextUtils.isEmpty(saveDir) ? getCacheDir() : new File(saveDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.error(TAG, "cannot create " + dir + ", saving into the cache directory");
            dir = getCacheDir();
        }
        // The timestamp in the name keeps earlier results from being overwritten.
        File out = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            // Output is written at quality 80 when compressing and at 100 otherwise. A false
            // return from compress counts as a failure, so null is returned.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? 80 : 100, stream)) {
                return null;
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            Logger.error(TAG, "cannot save photo: " + e.getMessage());
            return null;
        } finally {
            // Runs on every path, including the early returns, so the stream is always closed.
            closeQuietly(stream);
        }
    }

    /** Reads the picture, sampling large ones down while decoding so they fit in memory. */
    private Bitmap decode(Uri source) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels. The stream is opened
        // again afterwards because this read has consumed it.
        bounds.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(source);
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException e) {
            Logger.error(TAG, "cannot open " + source + ": " + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
        }
        // Non-positive sizes mean the decoder could not read the data as an image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sample to about twice the wanted size; the exact scaling happens after the crop.
        int wanted = 2 * (compress ? maxPixel : DEFAULT_MAX_PIXEL);
        int sample = 1;
        // Doubles the power-of-two sample while the next step would still leave the longest side
        // at least wanted. With a 6000-pixel side and wanted 2560: 6000/2 = 3000 ≥ 2560, so sample
        // becomes 2; 6000/4 = 1500 < 2560, so it stops and decodes at 3000.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= wanted) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        try {
            in = getContentResolver().openInputStream(source);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Logger.error(TAG, "cannot read " + source + ": " + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Cuts the largest centred part whose height is ratio times its width. */
    private static Bitmap cropCenter(Bitmap bitmap, double ratio) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        // Starts from the full width. If that needs more height than the picture has, the height
        // is fixed instead. For example, ratio 1.1 on 1000x800 gives 1100 > 800, so the crop
        // becomes 727x800 (800/1.1 rounded), starting at x 136.
        int cropHeight = (int) Math.round(width * ratio);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) Math.round(height / ratio);
        }
        // When nothing would be cut, the same bitmap is returned without copying.
        if (cropWidth == width && cropHeight == height) {
            return bitmap;
        }
        // The offsets centre the crop. Math.max keeps both sides at least 1 for extreme ratios,
        // because createBitmap rejects a zero size.
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
    }

    /** Scales the bitmap so that its longest side is at most maxSide pixels. */
    private static Bitmap scaleDown(Bitmap bitmap, int maxSide) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A non-positive maxSide turns scaling off, and pictures already small enough are returned
        // as they are.
        if (maxSide <= 0 || longest <= maxSide) {
            return bitmap;
        }
        // Both sides use one factor, which keeps the aspect ratio. For 3000x2000 with maxSide 1280
        // the factor is 0.4267, giving 1280x853.
        float scale = (float) maxSide / longest;
        // The final true turns on filtering for a smoother downscale.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Closes the stream if there is one and ignores close failures, so cleanup in a finally block
     * never replaces the method's result.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
