/*
 * Needs no timer or animator: each onDraw paints the frame from the current angle, advances it,
 * and asks for the next frame.
 */
package com.peltelio.yidaocar.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 首页地图中心的雷达扫描动画
 *
 * Three concentric rings with a sweeping sector that turns a few degrees per frame. The next frame
 * is requested from onDraw, so the sweep runs only while the view is actually drawn and shown.
 */
public class RadarView extends View {

    /**
     * With a 6-degree step a full turn takes 60 frames, about 2.4 seconds.
     */
    private static final int FRAME_DELAY = 40; // ms，约25帧每秒
    private static final int SWEEP_STEP = 6; // 每帧转过的角度

    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int angle = 0;

    public RadarView(Context context) {
        super(context);
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2);
        ringPaint.setColor(Color.parseColor("#661E88E5"));
        sweepPaint.setStyle(Paint.Style.FILL);
        sweepPaint.setColor(Color.parseColor("#331E88E5"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracts the stroke width so the outer ring's stroke stays inside the view.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        // A view too small or not yet laid out draws nothing. Returning here also skips
        // scheduling, so the sweep waits until something else invalidates the view.
        if (radius <= 0) {
            return;
        }
        for (int i = 1; i <= 3; i++) {
            // The radii are one, two and three thirds of the radius; e.g. 90 gives 30, 60 and 90.
            canvas.drawCircle(cx, cy, radius * i / 3f, ringPaint);
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // useCenter true draws a 60-degree pie wedge from the center, starting at angle degrees
        // clockwise from the 3 o'clock direction.
        canvas.drawArc(oval, angle, 60, true, sweepPaint);

        // Wraps at 360, so the angle always stays between 0 and 354.
        angle = (angle + SWEEP_STEP) % 360;
        if (isShown()) {
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
