/*
 * Reads the screen size in pixels and loads drawables through the application context held in
 * AppState.
 */
package com.peltelio.yidaocar.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.peltelio.yidaocar.system.AppState;

/**
 * 屏幕尺寸与资源工具
 */
public class ScreenUtil {

    /** 屏幕宽高（像素）：{width, height} */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Values come from the context's current display metrics.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** 按资源 id 取图片，使用应用上下文 */
    public static Drawable getDrawable(int resId) {
        // AppState.context must be set before the first call.
        return ContextCompat.getDrawable(AppState.context, resId);
    }
}
