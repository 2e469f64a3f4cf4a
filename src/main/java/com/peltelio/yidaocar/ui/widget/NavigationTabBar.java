/*
 * Keeps a row of equal-width TextView tabs in step with a TabModel list and, optionally, a
 * ViewPager. setModels rebuilds every tab view and selects the first tab. Tab clicks go through
 * setModelIndex, which restyles the tabs and moves the pager. Pager swipes come back through
 * pageListener into selectTab only, so the two never drive each other in a loop. selectTab assumes
 * child i is a TextView whose model is models.get(i), so tabs must only be created through
 * setModels.
 */
package com.peltelio.yidaocar.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向标签栏：每个标签显示标题（有图标时显示在标题上方），选中的标签用它自己的颜色标出。
 * 点击标签或翻动绑定的 ViewPager，两者的选中项保持一致。
 */
public class NavigationTabBar extends LinearLayout {

    /**
     * Text color for unselected tabs; the selected tab uses its own model color.
     */
    private static final int NORMAL_TEXT_COLOR = Color.parseColor("#666666");

    private final List<TabModel> models = new ArrayList<TabModel>();
    private ViewPager viewPager;
    /**
     * -1 means no tab is selected; setModels resets it, and an empty list leaves it at -1.
     */
    private int modelIndex = -1;

    /**
     * Kept in a field so the same instance can be removed when another pager is bound. It calls
     * selectTab rather than setModelIndex, which would set the pager's current item again.
     */
    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public NavigationTabBar(Context context) {
        this(context, null);
    }

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public List<TabModel> getModels() {
        // Returns the live list; editing it without calling setModels leaves the tab views out of
        // step.
        return models;
    }

    /**
     * 设置全部标签，第一个标签为选中项
     */
    public void setModels(List<TabModel> tabModels) {
        // Copies into the internal list, so later changes to the caller's list don't reach the
        // bar; null removes every tab.
        models.clear();
        if (tabModels != null) {
            models.addAll(tabModels);
        }
        removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            // Final copy so each click listener keeps its own position.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setText(models.get(i).getTitle());
            Drawable icon = models.get(i).getIcon();
            if (icon != null) {
                tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setModelIndex(index);
                }
            });
            // Width 0 with weight 1 splits the bar evenly; e.g. four tabs each take a quarter.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Selects tab 0, or -1 for an empty list, which leaves every tab unstyled; the pager is
        // not moved here.
        modelIndex = -1;
        selectTab(models.isEmpty() ? -1 : 0);
    }

    /**
     * 绑定 ViewPager（可为 null）并选中第 index 个标签
     */
    public void setViewPager(ViewPager pager, int index) {
        // Detaches from the previous pager so it no longer drives this bar.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
        }
        // setModelIndex ignores an out-of-range index, so the pager is still bound but the
        // selection stays as it was.
        setModelIndex(index);
    }

    public int getModelIndex() {
        return modelIndex;
    }

    /**
     * 选中第 index 个标签；绑定了 ViewPager 时同时翻到对应页
     */
    public void setModelIndex(int index) {
        // Unlike selectTab, this rejects -1, so callers cannot clear the selection this way.
        if (index < 0 || index >= models.size()) {
            return;
        }
        selectTab(index);
        // The pager moves only if its adapter has that page and it isn't already showing it; e.g.
        // with 4 tabs and 3 pages, tapping tab 3 highlights it but leaves the pager where it is.
        if (viewPager != null && viewPager.getAdapter() != null
                && index < viewPager.getAdapter().getCount() && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Records the index and restyles the tabs without touching the pager.
     */
    private void selectTab(int index) {
        // -1 is allowed and means no selection; any other out-of-range value, such as a pager page
        // past the last tab, leaves the state unchanged.
        if (index < -1 || index >= models.size()) {
            return;
        }
        modelIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == index;
            tab.setSelected(selected);
            // The model color is read only for the selected tab.
            tab.setTextColor(selected ? models.get(i).getColor() : NORMAL_TEXT_COLOR);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /**
     * 一个标签：图标、选中颜色、标题
     */
    public static class TabModel {
        private final Drawable icon;
        private final int color;
        private final String title;

        TabModel(TabModelBuilder builder) {
            this.icon = builder.icon;
            this.color = builder.color;
            this.title = builder.title;
        }

        public Drawable getIcon() {
            return icon;
        }

        public int getColor() {
            return color;
        }

        public String getTitle() {
            return title;
        }

        /**
         * The icon and color are fixed at construction; the title is an empty string unless
         * title() is called.
         */
        public static class TabModelBuilder {
            private final Drawable icon;
            private final int color;
            private String title = "";

            public TabModelBuilder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public TabModelBuilder title(String title) {
                this.title = title;
                return this;
            }

            public TabModel build() {
                return new TabModel(this);
            }
        }
    }
}
