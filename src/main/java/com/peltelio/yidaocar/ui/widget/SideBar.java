/*
 * The 27 entries of letters each get height/27 pixels. onDraw centres each letter in its slot and
 * highlights the one at choose. dispatchTouchEvent maps the touch y to a slot and stores a new
 * slot in choose before notifying, so the listener, the overlay and the highlight change only when
 * the finger crosses into another letter. choose is the one piece of state that drawing and touch
 * handling share.
 */
package com.peltelio.yidaocar.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 城市列表右侧的字母索引条
 *
 * Letters A-Z and # are laid out top to bottom in equal slots. Touching or sliding over a letter
 * reports it once to the listener and shows it in the overlay TextView; releasing hides the
 * overlay again.
 */
public class SideBar extends View {

    /**
     * Public and static, so every SideBar shares this array; both onDraw and the touch index read
     * its length.
     */
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * -1 means no highlight; it is reset on every release or cancel.
     */
    private int choose = -1;// 选中的字母
    private Paint paint = new Paint();
    private TextView textDialog;// 中间显示的字母

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置中间显示选中字母的TextView
     */
    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        if (height == 0) {
            return;
        }
        // Integer division can leave spare pixels at the bottom; e.g. 550 pixels gives 20-pixel
        // slots and 10 unused.
        int singleHeight = height / letters.length;
        // Text is capped at 12sp and shrinks to 80% of a slot on a short bar.
        float textSize = Math.min(singleHeight * 0.8f,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        for (int i = 0; i < letters.length; i++) {
            // Reset on each pass because the color changes from letter to letter.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(i == choose ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
            float xPos = width / 2f - paint.measureText(letters[i]) / 2f;
            // Adding half the text size places the glyph roughly at the middle of its slot.
            float yPos = singleHeight * i + singleHeight / 2f + textSize / 2f;
            canvas.drawText(letters[i], xPos, yPos, paint);
        }
    }

    /**
     * Overridden at dispatch level without calling super, and it always returns true, so the bar
     * keeps the whole gesture and neither onTouchEvent nor an OnTouchListener runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // For example, y 545 on a 550-pixel bar gives (int)(545 / 550 * 27) = 26, the "#".
        int height = getHeight();
        // 点击y坐标所占总高度的比例 * letters数组的长度 = 点击的字母位置
        int index = height > 0 ? (int) (y / height * letters.length) : -1;

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel clears the tint, the highlight and the overlay without calling
                // the listener.
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                if (textDialog != null) {
                    textDialog.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                setBackgroundColor(Color.parseColor("#22000000"));
                // Down and move events land here. Touches well above or below the bar give indexes
                // out of range and are ignored, so the last letter stays chosen.
                if (oldChoose != index && index >= 0 && index < letters.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
                    }
                    if (textDialog != null) {
                        textDialog.setText(letters[index]);
                        textDialog.setVisibility(View.VISIBLE);
                    }
                    choose = index;
                    invalidate();
                }
                break;
        }
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    /**
     * 触摸字母变化的回调
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
