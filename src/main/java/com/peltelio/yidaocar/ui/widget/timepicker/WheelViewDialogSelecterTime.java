/*
 * Lets the user pick an hour and a ten-minute step, and returns them to the caller as "HH:mm"
 * under "back_time". A previous "old_date" value, unless it is empty or "选择时间", sets the starting
 * positions through parseOldTime before setupWheels builds the wheels. Both adapters start at
 * zero, so a wheel position equals the hour or the minute in tens.
 */
package com.peltelio.yidaocar.ui.widget.timepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.peltelio.yidaocar.R;

public class WheelViewDialogSelecterTime extends Activity implements View.OnClickListener, OnWheelChangedListener {

    private WheelView hourWheel;
    private WheelView minuteWheel;

    private Button confirmButton;
    private Button cancelButton;

    String selectedHour;
    String selectedMinute;


    private int hourIndex;
    private int minuteIndex;

    private int wheelTextSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_data_wheel_dg_seltime);

        // 20 dp converted to pixels, applied to both wheels.
        wheelTextSize = (int) (1 * 20 * getResources().getDisplayMetrics().density);

        String startTime = null;

        try {
            startTime = getIntent().getStringExtra("old_date");
        } catch (Exception e) {
        }

        bindViews();

        if (!TextUtils.isEmpty(startTime) && !startTime.equals("选择时间")) {
            parseOldTime(startTime);
        }

        setupWheels();


    }

    private void bindViews() {
        hourWheel = (WheelView) findViewById(R.id.hour);
        minuteWheel = (WheelView) findViewById(R.id.minute);

        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);
    }

    // Expects a time formatted as "HH:mm"
    private void parseOldTime(String startTime) {
        String hourPart = startTime.substring(0, 2);
        String minutePart = startTime.substring(3, 5);

        // "07:45" gives hourIndex 7 and minuteIndex 4, while "25:45" resets hourIndex to 0 below.
        hourIndex = Integer.parseInt(hourPart);
        if (hourIndex < 0 || hourIndex > 23) {
            hourIndex = 0;
        }

        minuteIndex = Integer.parseInt(minutePart) / 10;
        if (minuteIndex < 0 || minuteIndex > 5) {
            minuteIndex = 0;
        }
    }

    private void setupWheels() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Hour items use type "1" over 0 to 23, and minute items use type "2" over 0 to 5, which
        // is 0 to 50 minutes.
        hourWheel.setAdapter(new SelecterTimeAdapter(0, 23, "1"));
        hourWheel.setCurrentItem(hourIndex);
        hourWheel.setCyclic(false);
        hourWheel.addChangingListener(this);
        hourWheel.textSize = wheelTextSize;

        minuteWheel.setAdapter(new SelecterTimeAdapter(0, 5, "2"));
        minuteWheel.setCurrentItem(minuteIndex);
        minuteWheel.setCyclic(false);
        minuteWheel.addChangingListener(this);
        minuteWheel.textSize = wheelTextSize;
    }


    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        switch (wheel.getId()) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:

                selectedHour = hourWheel.getAdapter().getItem(hourWheel.getCurrentItem());
                selectedMinute = minuteWheel.getAdapter().getItem(minuteWheel.getCurrentItem());

                // Both labels are padded to two digits plus a suffix, so the first two characters
                // are the number: "07点" and "50分" give "07:50".
                String selectedTime = selectedHour.substring(0, 2) + ":" + selectedMinute.substring(0, 2);

                Intent intent = new Intent();
                intent.putExtra("back_time", selectedTime);
                setResult(RESULT_OK, intent);
                finish();

                break;
            case R.id.cancel:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The type text picks the label: "1" gives hours with "点", and "2" gives tens of minutes with
     * "分". It keeps its own range fields, and all three overridden methods read them.
     */
    public class SelecterTimeAdapter extends NumericWheelAdapter {
        private int minValue;
        private int maxValue;
        private String type;

        public SelecterTimeAdapter(int minValue, int maxValue, String type) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.type = type;
        }

        @Override
        public String getItem(int index) {
            String value = null;
            if (index >= 0 && index < getItemsCount()) {
                int itemValue = minValue + index;
                int selecterType = Integer.parseInt(type);
                switch (selecterType) {
                    case 1:
                        value = Integer.toString(itemValue) + "点";
                        // A single digit plus the suffix is two characters, so it gains a leading
                        // zero: 7 becomes "07点".
                        if (value.length() < 3) {
                            value = "0" + value;
                        }
                        break;
                    case 2:
                        value = Integer.toString(itemValue * 10) + "分";
                        // Only step 0 yields "0分" here, padded to "00分"; every other step already
                        // has two digits.
                        if (value.length() < 3) {
                            value = "0" + value;
                        }
                        break;
                    default:
                        break;
                }
            }
            // An unknown type or an out-of-range index returns null.
            return value;
        }

        @Override
        public int getItemsCount() {
            return maxValue - minValue + 1;
        }

        @Override
        public int getItemsWidth() {
            int length = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
            // Digit count plus 5, or plus 6 with a negative minimum: 0 to 23 gives 7, and 0 to 5
            // gives 6.
            return minValue < 0 ? length + 6 : length + 5;
        }

    }

}
