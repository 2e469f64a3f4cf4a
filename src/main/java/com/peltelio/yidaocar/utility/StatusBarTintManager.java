/*
 * Colors an activity's status bar from a color resource, but only once tinting is enabled and only
 * on Lollipop or later. setStatusBarTintEnabled(true) must be called before
 * setStatusBarTintResource; otherwise the color call does nothing.
 */
package com.peltelio.yidaocar.utility;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色
 */
public class StatusBarTintManager {

    private final Activity activity;
    private boolean enabled;

    public StatusBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStatusBarTintResource(int colorRes) {
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag is cleared and system bar background drawing is switched on;
            // setStatusBarColor shows no effect without both.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }
}
