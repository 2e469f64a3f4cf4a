/* Stand-in for the AMap 3D map SDK's MapView (served jar renders through native libraries): a plain
 * FrameLayout. It draws no tiles; it shows the map's lines as views drawing their segments, its markers
 * as ImageViews, its texts as TextViews and the shown info window at their screen positions, turns drags
 * into camera moves and taps into map or marker clicks, reports map-loaded after its first layout, and
 * keeps the lifecycle state the map's own-position updates follow. */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TextOptions;

import java.util.HashMap;
import java.util.Map;

public class MapView extends FrameLayout {

    private final AMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;

    private boolean created;
    private boolean paused;
    private boolean destroyed;
    private boolean loadScheduled;

    private final Map<Marker, View> markerViews = new HashMap<Marker, View>();

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new AMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AMap getMap() {
        return map;
    }

    // ---------------------------------------------------------------- lifecycle

    /** Restores the camera saved by onSaveInstanceState, if any; the map loads after the next layout. */
    public void onCreate(Bundle savedInstanceState) {
        created = true;
        destroyed = false;
        if (savedInstanceState != null) {
            map.restoreState(savedInstanceState);
        }
        requestLayout();
        scheduleLoadIfReady();
        map.updateMyLocation();
    }

    public void onResume() {
        paused = false;
        map.updateMyLocation();
    }

    public void onPause() {
        paused = true;
        map.updateMyLocation();
    }

    public void onDestroy() {
        destroyed = true;
        map.updateMyLocation();
        map.destroy();
        handler.removeCallbacksAndMessages(null);
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            map.saveState(outState);
        }
    }

    boolean isCreated() {
        return created;
    }

    boolean isPaused() {
        return paused;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    private void scheduleLoadIfReady() {
        if (created && !destroyed && !loadScheduled && getWidth() > 0 && getHeight() > 0) {
            loadScheduled = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        map.mapLoaded();
                    }
                }
            });
        }
    }

    // ---------------------------------------------------------------- overlays

    /** Rebuilds the child views from the map's markers, texts and info window. */
    void overlaysChanged() {
        removeAllViews();
        markerViews.clear();
        for (final PolylineOptions options : map.polylines()) {
            View line = new View(getContext()) {
                private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                @Override
                protected void onDraw(Canvas canvas) {
                    paint.setColor(options.getColor());
                    paint.setStrokeWidth(options.getWidth());
                    for (int i = 1; i < options.getPoints().size(); i++) {
                        PointF a = map.toScreen(options.getPoints().get(i - 1));
                        PointF b = map.toScreen(options.getPoints().get(i));
                        canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                    }
                }
            };
            line.setTag(options);
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (Map.Entry<Marker, MarkerOptions> entry : map.markers().entrySet()) {
            final Marker marker = entry.getKey();
            MarkerOptions options = entry.getValue();
            if (!options.isVisible() || options.getPosition() == null) {
                continue;
            }
            ImageView icon = new ImageView(getContext());
            if (options.getIcon() != null) {
                icon.setImageResource(options.getIcon().getResourceId());
            }
            icon.setTag(options);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.markerTapped(marker);
                }
            });
            markerViews.put(marker, icon);
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        for (TextOptions options : map.texts()) {
            if (options.getPosition() == null) {
                continue;
            }
            TextView label = new TextView(getContext());
            label.setText(options.getText());
            label.setTextColor(options.getFontColor());
            label.setBackgroundColor(options.getBackgroundColor());
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, options.getFontSize());
            label.setTypeface(options.getTypeface());
            label.setTag(options);
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        final Marker infoMarker = map.infoWindowMarker();
        View window = map.infoWindowView();
        if (infoMarker != null && window != null) {
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            window.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.infoWindowTapped(infoMarker);
                }
            });
            window.setTag(infoMarker);
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (tag instanceof PolylineOptions) {
                child.layout(0, 0, right - left, bottom - top);
                child.invalidate();
            } else if (tag instanceof MarkerOptions) {
                MarkerOptions options = (MarkerOptions) tag;
                PointF p = map.toScreen(options.getPosition());
                int x = Math.round(p.x - options.getAnchorU() * w);
                int y = Math.round(p.y - options.getAnchorV() * h);
                child.layout(x, y, x + w, y + h);
            } else if (tag instanceof TextOptions) {
                TextOptions options = (TextOptions) tag;
                PointF p = map.toScreen(options.getPosition());
                float x = options.getAlignX() == 1 ? p.x : options.getAlignX() == 2 ? p.x - w : p.x - w / 2f;
                float y = options.getAlignY() == 8 ? p.y : options.getAlignY() == 16 ? p.y - h : p.y - h / 2f;
                child.layout(Math.round(x), Math.round(y), Math.round(x) + w, Math.round(y) + h);
            } else if (tag instanceof Marker) {
                // The info window sits centred above its marker's icon.
                MarkerOptions options = map.markers().get(tag);
                View icon = markerViews.get(tag);
                if (options != null && options.getPosition() != null) {
                    PointF p = map.toScreen(options.getPosition());
                    float iconTop = p.y - (icon == null ? 0 : options.getAnchorV() * icon.getMeasuredHeight());
                    int x = Math.round(p.x - w / 2f);
                    int y = Math.round(iconTop - h);
                    child.layout(x, y, x + w, y + h);
                }
            }
        }
        scheduleLoadIfReady();
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        map.touched(event);
        return super.dispatchTouchEvent(event);
    }

    /** Takes the gesture from a marker or info window once it becomes a drag. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    // The pan continues from the down point with the next move.
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    if (dx != 0 || dy != 0) {
                        map.panBy(dx, dy);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.finishPan();
                } else {
                    map.tapped(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.finishPan();
                }
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        lastX = downX;
        lastY = downY;
        dragging = false;
    }
}
