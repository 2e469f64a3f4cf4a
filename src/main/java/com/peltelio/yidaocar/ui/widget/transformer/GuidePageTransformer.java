/*
 * A ViewPager page transformer that shrinks and fades pages as they move away from the center.
 */
package com.peltelio.yidaocar.ui.widget.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 引导页切换动画：离开的页面缩小并淡出
 */
public class GuidePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Pages off screen are only hidden; their scale keeps whatever value it last had.
            page.setAlpha(0f);
        } else {
            // Scale and alpha both fall from 1 at the center to MIN_SCALE at an offset of 0.15:
            // position 0.1 gives 0.9, and 0.5 gives 0.85.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(scale);
        }
    }
}
