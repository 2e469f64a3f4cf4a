/*
 * A lazily created singleton that records the screen size when it is created and derives the
 * scanner's framing rectangle from it. get() creates the instance from AppState.context when init
 * was never called. getFramingRect computes the rectangle once and then returns the cached one.
 */
package com.peltelio.yidaocar.ui.widget.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.peltelio.yidaocar.system.AppState;

/**
 * 扫描相机管理（单例）。相机是设备，这里只给出取景框：屏幕中央的正方形，边长为屏幕短边的 3/4。
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Point screenResolution;
    private Rect framingRect;

    private CameraManager(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Read only once, so a later rotation does not change the rectangle.
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** 以给定的上下文初始化单例 */
    public static synchronized void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    /** 未初始化时以应用上下文初始化 */
    public static synchronized CameraManager get() {
        if (cameraManager == null && AppState.context != null) {
            init(AppState.context);
        }
        // Still null when init has not run and AppState.context is not set.
        return cameraManager;
    }

    /**
     * 取景框在屏幕坐标中的位置；屏幕尺寸未知时为 null。
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            if (screenResolution.x <= 0 || screenResolution.y <= 0) {
                return null;
            }
            // Example: a 1080x1920 screen gives side 810, left 135 and top 555, so the rectangle
            // runs from 135,555 to 945,1365.
            int side = Math.min(screenResolution.x, screenResolution.y) * 3 / 4;
            int left = (screenResolution.x - side) / 2;
            int top = (screenResolution.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }
}
