/*
 * Callbacks for the start and the end of a wheel's scrolling.
 */
package com.peltelio.yidaocar.ui.widget.timepicker;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
