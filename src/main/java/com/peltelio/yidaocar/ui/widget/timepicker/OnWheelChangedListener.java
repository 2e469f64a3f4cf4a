/*
 * Callback through which a wheel reports a move from oldValue to newValue.
 */
package com.peltelio.yidaocar.ui.widget.timepicker;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
