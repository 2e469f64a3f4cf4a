/*
 * Supplies wheel items for an inclusive integer range from minValue to maxValue, as plain digits
 * or through String.format when a format is given. The no-argument form covers 0 to 9, and an
 * index outside the range yields null.
 */
package com.peltelio.yidaocar.ui.widget.timepicker;

public class NumericWheelAdapter implements WheelAdapter {

    private int minValue;
    private int maxValue;
    private String format;

    public NumericWheelAdapter() {
        this(0, 9);
    }

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int getItemsWidth() {
        // The width is the digit count of the larger magnitude, plus one for a minus sign: min -5
        // and max 12 give "12", two digits, so 3.
        int length = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
        return minValue < 0 ? length + 1 : length;
    }

}
