/*
 * Contract a wheel reads for its item count, item text and width.
 */
package com.peltelio.yidaocar.ui.widget.timepicker;

public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    int getItemsWidth();

}
