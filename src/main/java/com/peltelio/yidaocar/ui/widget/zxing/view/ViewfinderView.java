/*
 * Draws the camera scanning overlay: a mask around the framing rectangle from CameraManager,
 * corner brackets, a sweeping scan line, a hint text and dots for candidate points. Points arrive
 * through addPossibleResultPoint into a set that onDraw swaps out on each draw, painting the new
 * set as large dots and the previous set as small ones. While no result bitmap is set, each draw
 * schedules another redraw of the frame area, which keeps the line moving. With a bitmap set, the
 * mask takes the result colour, the bitmap covers the frame and the loop stops.
 */
package com.peltelio.yidaocar.ui.widget.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.ui.widget.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 扫描界面
 */
public final class ViewfinderView extends View {

    /**
     * Shared by all instances and overwritten by each constructor; scales the corner length, the
     * text size and the text offset.
     */
    private static float density;

    /**
     * Length of each corner bracket arm in pixels, 20dp, so 40px at density 2; the bracket
     * thickness is a fixed 10px.
     */
    private int cornerLength;
    private final int maskColor;
    private final int resultColor;
    private final int possibleResultColor;

    private Paint paint;
    private Bitmap resultBitmap;
    /**
     * Points gathered since the last draw; onDraw replaces this set with a new one and keeps the
     * old one as lastPossibleResults.
     */
    private Collection<ResultPoint> possibleResultPoints;
    private Collection<ResultPoint> lastPossibleResults;
    /**
     * Vertical position of the scan line in canvas pixels, moved down 5px on each draw.
     */
    private int scanLineY;
    /**
     * Stays false until the first draw that has a framing rect, which starts the line at the frame
     * top.
     */
    boolean scanStarted;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = context.getResources().getDisplayMetrics().density;
        cornerLength = (int) (density * 20);

        this.paint = new Paint();
        Resources resources = this.getResources();
        this.maskColor = resources.getColor(R.color.viewfinder_mask);
        this.resultColor = resources.getColor(R.color.result_view);
        this.possibleResultColor = resources.getColor(R.color.possible_result_points);
        this.possibleResultPoints = new HashSet(5);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        // Without a framing rect nothing is drawn and no further redraw is scheduled.
        if (frame == null) {
            return;
        }
        if (!scanStarted) {
            scanStarted = true;
            scanLineY = frame.top;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Draw the exterior (i.e. outside the framing rect) darkened
        this.paint.setColor(this.resultBitmap != null ? this.resultColor : this.maskColor);
        // Four strips cover everything outside the frame; the +1 on the right and bottom strips
        // leaves the frame's last column and row unmasked.
        canvas.drawRect(0.0F, 0.0F, width, frame.top, this.paint);
        canvas.drawRect(0.0F, frame.top, frame.left, frame.bottom + 1, this.paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, this.paint);
        canvas.drawRect(0.0F, frame.bottom + 1, width, height, this.paint);
        Collection currentPossible;
        if (this.resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            this.paint.setAlpha(255);
            canvas.drawBitmap(this.resultBitmap, frame.left, frame.top, this.paint);
        } else {
            this.paint.setColor(getResources().getColor(R.color.colorPrimary));
            canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + 10, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + 10, frame.top + cornerLength, paint);
            canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + 10, paint);
            canvas.drawRect(frame.right - 10, frame.top, frame.right, frame.top + cornerLength, paint);
            canvas.drawRect(frame.left, frame.bottom - 10, frame.left + cornerLength, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + 10, frame.bottom, paint);
            canvas.drawRect(frame.right - cornerLength, frame.bottom - 10, frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - 10, frame.bottom - cornerLength, frame.right, frame.bottom, paint);
            //画扫描线
            scanLineY += 5;
            if (scanLineY >= frame.bottom) {
                scanLineY = frame.top;
            }
            canvas.drawRect(frame.left + 5, scanLineY - 3, frame.right - 5, scanLineY + 3, paint);
            this.paint.setColor(Color.WHITE);
            this.paint.setTextSize(density * 14);
            this.paint.setAlpha(64);
            this.paint.setTypeface(Typeface.create("System", Typeface.BOLD));
            // The hint is centred horizontally on the frame and drawn 50dp below its bottom edge.
            int textWidth = (int) paint.measureText(getResources().getString(R.string.scan_text));
            canvas.drawText(getResources().getString(R.string.scan_text), (frame.left + frame.right - textWidth) / 2, frame.bottom + (50 * density), paint);
            //draw the probaized result points
            int frameLeft = frame.left;
            int top = frame.top;
            currentPossible = this.possibleResultPoints;
            Collection<ResultPoint> currentLast = this.lastPossibleResults;
            if (currentPossible.isEmpty()) {
                this.lastPossibleResults = null;
            } else {
                // Swapping in a fresh set before drawing lets new points collect while this batch
                // is painted; the batch drawn now becomes the small-dot set on the next draw.
                this.possibleResultPoints = new HashSet(5);
                this.lastPossibleResults = currentPossible;
                this.paint.setAlpha(255);
                this.paint.setColor(this.possibleResultColor);
                ResultPoint point;
                synchronized (currentPossible) {
                    // Point coordinates are offset by the frame's top-left corner, and current
                    // points get radius 6.
                    for (Iterator i = currentPossible.iterator(); i.hasNext(); canvas.drawCircle(frameLeft + point.getX(), top + point.getY(), 6.0F, this.paint)) {
                        point = (ResultPoint) i.next();
                    }
                }
            }
            // Points from the previous draw are painted again with radius 3, so each batch appears
            // on two consecutive draws.
            if (currentLast != null) {
                this.paint.setAlpha(127);
                this.paint.setColor(this.possibleResultColor);
                ResultPoint point;
                synchronized (currentLast) {
                    for (Iterator i = currentLast.iterator(); i.hasNext(); canvas.drawCircle(frameLeft + point.getX(), top + point.getY(), 3.0F, this.paint)) {
                        point = (ResultPoint) i.next();
                    }
                }
            }
            // Request another update at the animation interval, but only
            // repaint the laser line,
            // not the entire viewfinder mask.
            this.postInvalidateDelayed(2L, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /**
     * Dropping the bitmap and invalidating makes the next draw use the mask colour again and
     * restart the redraw loop.
     */
    public void clearResultBitmap() {
        this.resultBitmap = null;
        this.invalidate();
    }

    /**
     * Points are only collected here, on the decoder's thread; they appear on the next onDraw,
     * which reads each set under the same lock.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        // The field is read once, so the lock and the add act on the same set even if onDraw swaps
        // the field in between.
        Collection<ResultPoint> points = this.possibleResultPoints;
        synchronized (points) {
            points.add(point);
        }
    }
}
