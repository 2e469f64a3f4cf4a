/*
 * The content is a vertical LinearLayout with a confirm button; setWheelView inserts the wheel
 * above it at index 0 and replaces any earlier wheel. The listener is called only from the confirm
 * button, with the wheel's current item at that moment. Scrolling the wheel, or closing the popup
 * with an outside tap, reports nothing.
 */
package com.peltelio.yidaocar.ui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 在某个控件下方弹出的滚轮选择框，点“确定”后回调所选位置并关闭
 */
public class DropDownPopup extends PopupWindow {

    private LinearLayout content;
    private ListWheelView wheelView;
    /**
     * Called only on confirm; if null, confirm just closes the popup.
     */
    private ListWheelView.OnItemSelectedListener listener;

    public DropDownPopup(Context context) {
        super(context);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        TextView okView = new TextView(context);
        okView.setText("确定");
        okView.setTextColor(Color.parseColor("#1E88E5"));
        okView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        okView.setGravity(Gravity.CENTER);
        // 10dp converted to pixels for the current display density.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        okView.setPadding(pad, pad, pad, pad);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both; without a wheel, confirm only closes the popup.
                if (listener != null && wheelView != null) {
                    listener.onItemSelected(wheelView.getCurrentItem());
                }
                dismiss();
            }
        });
        content.addView(okView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so a tap outside the popup closes it and nothing is
        // reported.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * wheelView must be non-null, since getParent is called on it.
     */
    public void setWheelView(ListWheelView wheelView) {
        if (this.wheelView != null) {
            content.removeView(this.wheelView);
        }
        this.wheelView = wheelView;
        // A view can have only one parent, so it is detached first; addView would throw otherwise.
        if (wheelView.getParent() instanceof ViewGroup) {
            ((ViewGroup) wheelView.getParent()).removeView(wheelView);
        }
        content.addView(wheelView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnItemSelectedListener(ListWheelView.OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
