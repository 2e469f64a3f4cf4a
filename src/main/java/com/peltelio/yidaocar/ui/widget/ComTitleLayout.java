/*
 * Builds a title bar in code: a back icon on the left, a centred title and a right-hand text
 * button, all children of this RelativeLayout. Screens reach these views through the getters to
 * set text, visibility or their own click handlers.
 */
package com.peltelio.yidaocar.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelio.yidaocar.R;

/**
 * 通用标题栏：左侧返回按钮（默认关闭当前界面）、中间标题、右侧文字按钮
 */
public class ComTitleLayout extends RelativeLayout {

    private ImageView returnBtn;
    private TextView middleText;
    private TextView righterTv;

    public ComTitleLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 12dp to pixels for this screen's density. The value is shared by the back icon
        // and the right text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        returnBtn = new ImageView(context);
        returnBtn.setImageResource(R.drawable.ic_title_back);
        returnBtn.setPadding(padding, padding, padding, padding);
        // By default the back icon finishes the hosting activity, and does nothing when the
        // context is not an Activity. A screen can replace this through getReturnBtn.
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(returnBtn, lp);

        middleText = new TextView(context);
        middleText.setTextColor(getResources().getColor(R.color.white));
        middleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred on the whole bar, whatever the widths of the side views.
        lp.addRule(CENTER_IN_PARENT);
        addView(middleText, lp);

        righterTv = new TextView(context);
        righterTv.setTextColor(getResources().getColor(R.color.white));
        righterTv.setGravity(Gravity.CENTER);
        righterTv.setPadding(padding, 0, padding, 0);
        // Full bar height with horizontal padding only gives the right text a tall touch area. It
        // has no text by default.
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(righterTv, lp);
    }

    public ImageView getReturnBtn() {
        return returnBtn;
    }

    public TextView getMiddleText() {
        return middleText;
    }

    public TextView getRighterTv() {
        return righterTv;
    }
}
