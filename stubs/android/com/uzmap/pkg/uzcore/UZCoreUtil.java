/* Stand-in for the APICloud engine (com.uzmap.pkg, not served; only the com.uzmap files in the tree use it):
 * engine, device and app facts for the pages. */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public final class UZCoreUtil {

    /** The version of this engine stand-in. */
    private static final String ENGINE_VERSION = "1.0.0";

    private static volatile Context appContext;

    private UZCoreUtil() {
    }

    static void attach(Context context) {
        appContext = context;
    }

    private static Context context() {
        Context context = appContext;
        if (context == null) {
            throw new IllegalStateException("no UZEngine has been set up");
        }
        return context;
    }

    public static String getUzVersion() {
        // Always this fixed value here; APICloud's getUzVersion reports the version of the engine
        // actually running.
        return ENGINE_VERSION;
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAppName() {
        Context context = context();
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    public static String getAppVersionName() {
        Context context = context();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
