/* Stand-in for the APICloud engine (com.uzmap.pkg, not served; only the com.uzmap files in the tree use it):
 * where widgets are loaded from and where each widget keeps its files (paths end in a separator). */
package com.uzmap.pkg.uzapp;

import android.content.Context;

import java.io.File;

public class UZFileSystem {

    private static volatile UZFileSystem instance;

    private final File root;

    private UZFileSystem(File root) {
        this.root = root;
    }

    /** Set up by the engine host. */
    public static void init(Context context) {
        instance = new UZFileSystem(new File(context.getFilesDir(), "uzmap"));
    }

    public static UZFileSystem get() {
        UZFileSystem fs = instance;
        if (fs == null) {
            throw new IllegalStateException("no UZEngine has been set up");
        }
        return fs;
    }

    public String getWidgetLoadPath() {
        return dir(new File(root, "widget"));
    }

    public String getWidgetRootPath(String widgetId) {
        return dir(new File(new File(root, "fs"), widgetId));
    }

    private static String dir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
