/*
 * Wheel state is currentItem plus scrollOffset, the pixel shift of the drawn rows from rest.
 * doScroll moves currentItem by whole items as the offset crosses item boundaries. Drags feed
 * doScroll directly through the GestureDetector. Flings, taps and snapping run a Scroller whose
 * positions computeScroll turns into deltas for doScroll. When motion stops, justify animates the
 * leftover offset to zero, and the scrolling flag brackets the whole sequence with one start and
 * one finish callback. Every change of currentItem, from touch or setCurrentItem, is reported
 * through notifyChangingListeners.
 */
package com.peltelio.yidaocar.ui.widget.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖向拖动或快速滑动换项，停下后对齐到最近一项；中间一行为当前项。
 * 项目来自 WheelAdapter，当前项变化时通知 OnWheelChangedListener。
 */
public class WheelView extends View {

    /** 文字大小（像素），由使用方按需设置 */
    public int textSize = 40;

    /**
     * Rows that the measured height allows for; onDraw paints as many rows as the real height
     * fits.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Length in ms of snap and tap animations.
     */
    private static final int JUSTIFY_DURATION = 300;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean cyclic = false;

    /**
     * A positive value moves the rows down, bringing earlier items toward the centre. After each
     * doScroll it lies strictly within one item height of zero.
     */
    private float scrollOffset = 0;
    /**
     * The last Scroller y seen by computeScroll; reset to 0 before each run, since every run
     * starts at y 0.
     */
    private int lastScrollY;
    /**
     * True from the first drag, fling or tap move until finishScrolling, so start and finish
     * callbacks fire once per gesture.
     */
    private boolean scrolling;
    /**
     * True while the scroller runs a snap or tap animation rather than a fling. doScroll does not
     * stop such a run at a bound, and computeScroll's idle branch does not snap during it.
     */
    private boolean justifying;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureDetector gestureDetector;
    private Scroller scroller;

    /**
     * Listeners are called over copies, so one may add or remove listeners inside a callback.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#1E88E5"));
        linePaint.setStrokeWidth(2);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch during a fling or snap stops it where it is; the offset stays and is
                // snapped after release.
                if (scrolling) {
                    scroller.forceFinished(true);
                    justifying = false;
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the old y minus the new y, so it is negated to give the downward
                // movement doScroll expects.
                doScroll(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                // The fling starts at y 0 with unbounded limits; doScroll may cut it short at a
                // non-cyclic end.
                lastScrollY = 0;
                justifying = false;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                invalidate();
                return true;
            }
        });
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The offset is cleared but currentItem is kept, so setCurrentItem should follow if the
        // old index may not exist in the new adapter.
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (cyclic) {
                // Negative indexes wrap too; e.g. count 10 and index -3 give ((-3 % 10) + 10) % 10
                // = 7.
                index = ((index % count) + count) % count;
            } else {
                return;
            }
        }
        // Setting the same index does nothing, and any partial scroll offset stays.
        if (index != currentItem) {
            scrollOffset = 0;
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        // Each row is twice the text size; e.g. textSize 40 gives 80-pixel rows. The minimum of 1
        // keeps later divisions by this value safe from zero.
        return Math.max(1, textSize * 2);
    }

    /**
     * Returns null for rows past either end of a non-cyclic wheel, and onDraw skips them.
     */
    private String getItemText(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        return adapter.getItem(index);
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /** 按像素移动：正数向下（靠前的项进入中间） */
    private void doScroll(float delta) {
        int count = getItemsCount();
        if (count == 0) {
            scrollOffset = 0;
            return;
        }
        int itemHeight = getItemHeight();
        scrollOffset += delta;
        // The cast truncates toward zero, so only whole items count; e.g. 80-pixel rows and offset
        // 170 give steps 2 and 10 pixels left over.
        int steps = (int) (scrollOffset / itemHeight);
        // A positive offset means the rows moved down, so currentItem moves toward the start.
        int pos = currentItem - steps;
        boolean atBound = false;
        if (cyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            // At the first item, steps becomes the number of items that can really be passed. E.g.
            // currentItem 1, offset 250, rows of 80: steps 3 becomes 1, pos 0, offset 170, later
            // capped at 40.
            steps = currentItem;
            pos = 0;
            atBound = true;
        } else if (pos >= count) {
            steps = currentItem - count + 1;
            pos = count - 1;
            atBound = true;
        }
        // The part of the offset not used up by whole items.
        float offset = scrollOffset - steps * itemHeight;
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            notifyChangingListeners(old, currentItem);
        }
        // On a non-cyclic wheel the end rows can be pulled at most half an item past the centre,
        // e.g. 40 pixels for 80-pixel rows.
        if (!cyclic) {
            // 两端最多越出半项
            if (currentItem == 0 && offset > itemHeight / 2f) {
                offset = itemHeight / 2f;
                atBound = true;
            } else if (currentItem == count - 1 && offset < -itemHeight / 2f) {
                offset = -itemHeight / 2f;
                atBound = true;
            }
        }
        scrollOffset = offset;
        // Hitting an end stops a fling at once, while a snap animation runs on.
        if (atBound && !justifying && !scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        invalidate();
    }

    /** 对齐到最近的一项 */
    private void justify() {
        int itemHeight = getItemHeight();
        float target;
        int count = getItemsCount();
        // At a non-cyclic end with the offset pointing past it there is no neighbour to move to,
        // so the wheel always snaps back.
        boolean edge = !cyclic && ((currentItem == 0 && scrollOffset > 0)
                || (currentItem == count - 1 && scrollOffset < 0));
        // Less than half an item returns to the current row; otherwise the wheel moves one row on.
        // E.g. offset 50 with 80-pixel rows gives target 30, and doScroll then advances
        // currentItem.
        if (edge || Math.abs(scrollOffset) < itemHeight / 2f) {
            target = -scrollOffset;
        } else {
            target = scrollOffset > 0 ? itemHeight - scrollOffset : -itemHeight - scrollOffset;
        }
        // An offset under a pixel is settled at once instead of animated, which ends the scroll.
        if (Math.abs(target) < 1) {
            scrollOffset = 0;
            justifying = false;
            invalidate();
            finishScrolling();
            return;
        }
        justifying = true;
        lastScrollY = 0;
        // Starts at 0 to match lastScrollY, so the deltas in computeScroll add up to the target.
        scroller.startScroll(0, 0, 0, Math.round(target), JUSTIFY_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the scroller's movement since the last frame through doScroll and
        // keeps drawing until the run ends.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (scroller.isFinished()) {
                onScrollerStopped();
            } else {
                postInvalidate();
            }
        } else if (scrolling && !justifying && scroller.isFinished() && !touching) {
            onScrollerStopped();
        }
    }

    private void onScrollerStopped() {
        // When a snap ends, an offset under a pixel finishes scrolling; otherwise, as after a
        // fling, justify runs again.
        if (justifying) {
            justifying = false;
            if (Math.abs(scrollOffset) < 1) {
                scrollOffset = 0;
                invalidate();
                finishScrolling();
                return;
            }
        }
        justify();
    }

    /**
     * True from ACTION_DOWN until release, so computeScroll doesn't snap while the finger still
     * holds the wheel.
     */
    private boolean touching;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled or empty, touches are consumed and do nothing.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // A fling started during this release ends in computeScroll, which snaps. Otherwise a
            // drag is snapped now, and a plain tap selects a row.
            if (scroller.isFinished()) {
                if (scrolling) {
                    justify();
                } else if (action == MotionEvent.ACTION_UP) {
                    selectTapped(event.getY());
                }
            }
        }
        return true;
    }

    /** 点击中间以外的行时，把该行转到中间 */
    private void selectTapped(float y) {
        int itemHeight = getItemHeight();
        // Rows from the centre, rounded; e.g. a 400-pixel view with 80-pixel rows and a tap at y
        // 330 gives (330 - 200) / 80 = 1.625, so 2 rows below.
        int steps = Math.round((y - getHeight() / 2f) / itemHeight);
        if (steps != 0) {
            int target = currentItem + steps;
            if (cyclic || (target >= 0 && target < getItemsCount())) {
                startScrolling();
                justifying = true;
                lastScrollY = 0;
                // A row below gives a negative distance because moving up brings later items to
                // the centre. It is marked justifying so an end bound doesn't cut it short, and it
                // snaps when done.
                scroller.startScroll(0, 0, 0, -steps * itemHeight, JUSTIFY_DURATION);
                invalidate();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(textSize);
        float width = 0;
        int count = getItemsCount();
        if (adapter != null) {
            // Starts from the adapter's width hint in digit widths, then widens to the widest
            // actual item text.
            width = adapter.getItemsWidth() * textPaint.measureText("0");
            for (int i = 0; i < count; i++) {
                String text = adapter.getItem(i);
                if (text != null) {
                    width = Math.max(width, textPaint.measureText(text));
                }
            }
        }
        // textSize is added as extra horizontal margin.
        int desiredWidth = (int) width + getPaddingLeft() + getPaddingRight() + textSize;
        // E.g. textSize 40: 80 times 5 gives 400 pixels plus vertical padding.
        int desiredHeight = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        // resolveSize applies the parent's exact or at-most limit to the desired size.
        setMeasuredDimension(resolveSize(Math.max(desiredWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(desiredHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;

        // The two lines frame the centre row.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves the baseline so the text sits vertically centred on the row's y.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        // Covers the height with one extra row per side for partial rows; e.g. 400 / 80 / 2 + 1 =
        // 3, so rows -3 to 3 are drawn.
        int half = getHeight() / itemHeight / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getItemText(currentItem + i);
            if (text == null) {
                continue;
            }
            // Every row is shifted by scrollOffset, so the rows move smoothly between whole-item
            // changes.
            float y = centerY + i * itemHeight + scrollOffset;
            float distance = Math.abs(y - centerY) / itemHeight;
            // Within half a row of the centre the text is dark and bold. Rows further out fade by
            // 70 alpha per row, down to 60; e.g. one row away gives 185.
            if (distance < 0.5f) {
                textPaint.setColor(Color.parseColor("#222222"));
                textPaint.setFakeBoldText(true);
            } else {
                int alpha = (int) Math.max(60, 255 - distance * 70);
                textPaint.setColor(Color.argb(alpha, 0x66, 0x66, 0x66));
                textPaint.setFakeBoldText(false);
            }
            canvas.drawText(text, centerX, y + baselineShift, textPaint);
        }
    }
}
