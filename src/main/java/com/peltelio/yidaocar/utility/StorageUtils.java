/*
 * Reports on the primary external storage directory: its path, and whether its file system has
 * free space.
 */
package com.peltelio.yidaocar.utility;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    public static boolean hasAvailableSpace() {
        boolean flag = false;
        File externalStorage = getExternalStorageDir();
        if (externalStorage != null) {
            StatFs fs = new StatFs(externalStorage.getAbsolutePath());
            // Free space means more than one available block, so a single free block still counts
            // as full.
            if (fs.getAvailableBlocks() > 1) {
                flag = true;
            }
        }
        return flag;
    }

    public static String getExternalStoragePath() {
        return getExternalStorageDir().toString();
    }

    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

}
