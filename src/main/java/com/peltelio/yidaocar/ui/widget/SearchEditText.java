/*
 * The icon is captured once from the layout in init. After each text change updateClearButton puts
 * it in, or takes it out of, compound drawable slot 2. onTouchEvent consumes an ACTION_UP that
 * lands in the icon's span and passes every other event to the normal EditText handling.
 */
package com.peltelio.yidaocar.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 搜索输入框
 *
 * A single-line EditText whose right-hand drawable (set in the layout with drawableRight) is a
 * clear button: it shows only while there is text, and tapping it empties the box.
 */
public class SearchEditText extends EditText {

    /**
     * Held here because updateClearButton removes it from the compound drawables while the box is
     * empty. Null means the layout gave no right drawable, and the clear feature stays off.
     */
    private Drawable clearDrawable;

    public SearchEditText(Context context) {
        super(context);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        Drawable[] drawables = getCompoundDrawables();
        clearDrawable = drawables[2];
        // setCompoundDrawables does not size a drawable, so an unsized one gets its intrinsic
        // size; otherwise it would draw nothing and its touch span would be zero wide.
        if (clearDrawable != null && clearDrawable.getBounds().isEmpty()) {
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        // Run once at construction so the icon starts hidden when the initial text is empty.
        updateClearButton();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
    }

    private void updateClearButton() {
        if (clearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables pass through unchanged.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reads the current slot rather than clearDrawable, so taps are ignored while the icon is
        // hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // 点击在清除按钮范围内时清空输入
            int right = getWidth() - getPaddingRight();
            // Only x is tested; e.g. width 300, right padding 10 and a 40-pixel icon give a hit
            // span from 250 to 290 at any height.
            if (event.getX() >= right - clearDrawable.getBounds().width() && event.getX() <= right) {
                // Emptying the text fires afterTextChanged, which hides the icon again.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
