/*
 * Adapts any list to WheelView. Each setData turns every element into a String once, and an
 * anonymous WheelAdapter serves those strings. OnItemSelectedListener is never called here;
 * DropDownPopup calls it with getCurrentItem.
 */
package com.peltelio.yidaocar.ui.widget.popup;

import android.content.Context;

import com.peltelio.yidaocar.ui.widget.timepicker.WheelAdapter;
import com.peltelio.yidaocar.ui.widget.timepicker.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 以列表为数据的滚轮，用在下拉弹框里
 */
public class ListWheelView extends WheelView {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private List<String> items = new ArrayList<String>();

    public ListWheelView(Context context, List data) {
        super(context);
        // 18sp in pixels, set before setData so measuring already uses it.
        textSize = (int) (18 * context.getResources().getDisplayMetrics().scaledDensity);
        setData(data, 0);
    }

    /** 换一组数据并停在 selected 项 */
    public void setData(List data, int selected) {
        // Null data gives an empty wheel.
        items = new ArrayList<String>();
        if (data != null) {
            for (Object item : data) {
                // String.valueOf turns a null element into "null".
                items.add(String.valueOf(item));
            }
        }
        setAdapter(new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return items.size();
            }

            @Override
            public String getItem(int index) {
                return index >= 0 && index < items.size() ? items.get(index) : null;
            }

            @Override
            public int getItemsWidth() {
                // The longest item's length in characters; WheelView multiplies it by the width of
                // "0".
                int width = 0;
                for (String item : items) {
                    width = Math.max(width, item.length());
                }
                return width;
            }
        });
        // On a non-cyclic wheel an out-of-range selected is ignored and currentItem keeps its old
        // value.
        setCurrentItem(selected);
    }
}
