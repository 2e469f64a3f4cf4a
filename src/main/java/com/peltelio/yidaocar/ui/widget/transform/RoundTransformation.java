/*
 * A Glide transformation that crops an image to a centered square, draws it as a circle and,
 * optionally, strokes a colored ring on the edge. The border color and its width are resolved once
 * in the constructor. A resource id of 0 or less switches the border off.
 */
package com.peltelio.yidaocar.ui.widget.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆形头像，外圈为给定颜色的边框
 */
public class RoundTransformation extends BitmapTransformation {

    private final int borderColor;
    private final float borderWidth;

    public RoundTransformation(Context context, int borderColorRes) {
        super(context);
        // A borderColorRes of 0 or less leaves the width at 0, and transform checks the width to
        // decide whether to draw the ring.
        borderColor = borderColorRes > 0 ? ContextCompat.getColor(context, borderColorRes) : 0;
        // 2dp in pixels, for example 6 at density 3.
        borderWidth = borderColorRes > 0 ? 2 * context.getResources().getDisplayMetrics().density : 0;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        // Center-crop offsets: a 300x200 source gives size 200, x 50 and y 0.
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader draws the cropped square, so the circle of radius size/2 centered at (r, r)
        // shows its middle.
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(borderColor);
            border.setStrokeWidth(borderWidth);
            // A stroke is centered on its path, so the radius shrinks by half the width to keep
            // the whole ring inside the bitmap.
            canvas.drawCircle(r, r, r - borderWidth / 2, border);
        }
        return result;
    }

    @Override
    public String getId() {
        // The id holds only the border color, not the border width.
        return getClass().getName() + borderColor;
    }
}
