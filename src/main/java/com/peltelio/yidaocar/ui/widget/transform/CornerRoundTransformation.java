/*
 * A Glide bitmap transformation that redraws an image with a separate radius at each corner. The
 * constructor stores the radii in the layout Path.addRoundRect expects. transform fills a
 * rounded-rectangle path with a shader of the source bitmap, and getId adds the radii to the cache
 * key.
 */
package com.peltelio.yidaocar.ui.widget.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 四个角分别给定圆角半径（像素）的图片
 */
public class CornerRoundTransformation extends BitmapTransformation {

    private final float[] radii;

    public CornerRoundTransformation(Context context, int topLeft, int topRight, int bottomLeft, int bottomRight) {
        super(context);
        // Each corner takes two values, an x radius and a y radius, going clockwise from top-left;
        // this is why bottom-right comes before bottom-left.
        radii = new float[] {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output keeps the source size; outWidth and outHeight are not read.
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // A reused pool bitmap may be returned; a new one is created only when the pool has none
        // of this size.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    @Override
    public String getId() {
        // The radii must be part of the id so that Glide caches differently rounded results
        // separately.
        return getClass().getName() + java.util.Arrays.toString(radii);
    }
}
