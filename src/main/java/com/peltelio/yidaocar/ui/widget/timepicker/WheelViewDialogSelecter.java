/*
 * Lets the user pick a day, hour and minute, and returns the text to the caller under "back_time".
 * onCreate reads the previous choice from "old_date", sets the clock-based fields in
 * initDateFields, restores that choice through parseOldDate, and then builds the wheels. The hour
 * and minute wheels are rebuilt on each day or hour change, so the first day starts at the
 * earliest selectable hour and ten-minute step. Confirm runs the chosen text through parseOldDate
 * again and returns "选择时间" if it fails.
 */
package com.peltelio.yidaocar.ui.widget.timepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.utility.DateUtils;

import java.util.Date;

public class WheelViewDialogSelecter extends Activity implements View.OnClickListener, OnWheelChangedListener {

    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    private Button confirmButton;
    private Button cancelButton;

    private TextView hourText;
    private TextView minuteText;

    String selectedDay;
    String selectedHour;
    String selectedMinute;

    private String[] longMonths = new String[] { "1", "3", "5", "7", "8", "10", "12" };

    private String[] shortMonths = new String[] { "4", "6", "9", "11" };

    /**
     * Positions restored from old_date: dayIndex runs from 0 to 2, hourIndex is the hour, and
     * minuteIndex is the minute in tens.
     */
    private int dayIndex;
    private int hourIndex;
    private int minuteIndex;
    /**
     * Date strings for now and for 40 minutes ahead; when the two differ, every day label shifts
     * one day forward.
     */
    private String today;
    private String targetDate;
    private String dateText;
    private boolean timeUnavailable;
    private String dayAfterTomorrow;

    /**
     * Hour and minute of the earliest selectable time, where the first day's wheels begin.
     */
    private int currentHour;
    private int currentMinute;

    private int wheelTextSize;

    private static int minYear = 1900;
    private static int maxYear = 2100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_data_wheel_dg_se);

        // 20 dp converted to pixels, e.g. 40 at density 2.0.
        wheelTextSize = (int) (1 * 20 * getResources().getDisplayMetrics().density);

        String originTime = null;

        try {
            originTime = getIntent().getStringExtra("old_date");
        } catch (Exception e) {

        }

        bindViews();
        // Must precede parseOldDate, which compares targetDate with today, and setupWheels, which
        // reads currentHour and currentMinute.
        initDateFields(System.currentTimeMillis());

        if (!TextUtils.isEmpty(originTime) && !originTime.equals("选择时间")) {
            parseOldDate(originTime);
        }

        setupWheels();


    }

    private void bindViews() {
        dayWheel = (WheelView) findViewById(R.id.day);
        hourWheel = (WheelView) findViewById(R.id.hour);
        minuteWheel = (WheelView) findViewById(R.id.minute);

        hourText = (TextView) findViewById(R.id.tv_hour);
        minuteText = (TextView) findViewById(R.id.tv_minute);

        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);

    }

    /**
     * Reads "day H:mm" into wheel positions. Because the labels shift when targetDate differs from
     * today, "明天" sits at position 1 normally but at 0 after a shift, and "后天" sits at 2 or at 1.
     * Any other day text is taken as the dayAfterTomorrow date string at position 2.
     */
    private void parseOldDate(String oldTime) {

        timeUnavailable = false;
        StringBuffer dateTime = new StringBuffer();
        String[] dates = oldTime.split(" ");

        if (dates[0].equals("今天")) {
            dateText = DateUtils.formatDate(+System.currentTimeMillis());
            dayIndex = 0;
        } else if (dates[0].equals("明天")) {
            dateText = DateUtils.formatDate(System.currentTimeMillis() + 24 * 3600 * 1000);
            dayIndex = targetDate.equals(today) ? 1 : 0;
        } else if (dates[0].equals("后天")) {
            dateText = DateUtils.formatDate(+System.currentTimeMillis() + 48 * 3600 * 1000);
            dayIndex = targetDate.equals(today) ? 2 : 1;
        } else {
            dateText = DateUtils.formatDate(+System.currentTimeMillis() + 72 * 3600 * 1000);
            dayIndex = 2;
        }

        // Minutes floor to tens: "明天 9:35" gives hourIndex 9 and minuteIndex 3.
        hourIndex = Integer.parseInt(dates[1].split(":")[0]);
        minuteIndex = Integer.parseInt(dates[1].split(":")[1]) / 10;

        Date chosenTime = DateUtils.parseDateTime(dateTime.append(dateText).append(" ").append(dates[1]).toString());

        // Times less than 30 minutes from now are rejected and the wheels reset
        if (chosenTime.getTime() < System.currentTimeMillis() + 1800 * 1000) {
            dayIndex = 0;
            hourIndex = 0;
            minuteIndex = 0;
            timeUnavailable = true;
        }
    }

    // The earliest selectable time lies 40 minutes after the given time
    private void initDateFields(long now) {
        today = DateUtils.formatDate(now);
        targetDate = DateUtils.formatDate(now + 2400 * 1000);
        dayAfterTomorrow = DateUtils.formatDate(72 * 3600 * 1000 + now);
        // Hour and minute come from the last five characters: a string ending in "14:27" gives
        // currentHour 14 and currentMinute 27.
        String currentTimes = DateUtils.formatDateTime(now + 40 * 60 * 1000);
        currentHour = Integer.parseInt(currentTimes.substring(currentTimes.length() - 5,
                currentTimes.length() - 3));
        currentMinute = Integer.parseInt(currentTimes.substring(currentTimes.length() - 2,
                currentTimes.length()));
    }

    private void setupWheels() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        dayWheel.setAdapter(new SelecterDateAdapter(0, 2, "1"));
        // Set before updateHourWheel and the hour offset below read the day position.
        dayWheel.setCurrentItem(dayIndex);
        dayWheel.setCyclic(false);
        dayWheel.addChangingListener(this);
        dayWheel.textSize = wheelTextSize;

        updateHourWheel();
        // On the first day, hour items start at currentHour, so with currentHour 14 an hourIndex
        // of 16 selects item 2, "16点".
        hourWheel.setCurrentItem(hourIndex - ((dayWheel.getCurrentItem() == 0) ? currentHour : 0));
        hourWheel.setCyclic(false);
        hourWheel.addChangingListener(this);
        hourWheel.textSize = wheelTextSize;

        updateMinuteWheel();
        // minuteIndex counts tens from zero. When the first day's hour wheel is on its first item,
        // the minute wheel starts at currentMinute / 10.
        minuteWheel
                .setCurrentItem(minuteIndex - ((hourWheel.getCurrentItem() == 0 && dayWheel.getCurrentItem() == 0) ? currentMinute / 10 : 0));
        minuteWheel.setCyclic(false);
        minuteWheel.addChangingListener(this);
        minuteWheel.textSize = wheelTextSize;
    }

    /**
     * Only the first hour of the first day is limited: currentMinute 27 offers "20分" to "50分",
     * four items, and a position of 4 or more falls back to 0. Every other pair gets all six
     * steps.
     */
    private void updateMinuteWheel() {

        if (hourWheel.getCurrentItem() == 0 && dayWheel.getCurrentItem() == 0) {
            minuteWheel.setAdapter(new SelecterDateAdapter(currentMinute / 10, 5, "3"));
            if (minuteWheel.getCurrentItem() >= 5 - currentMinute / 10 + 1) {
                minuteWheel.setCurrentItem(0);
            }
        } else {
            minuteWheel.setAdapter(new SelecterDateAdapter(0, 5, "3"));
        }

    }

    /**
     * On the first day, hours run from currentHour to 23; currentHour 14 leaves 10 items, so a
     * position of 10 or more returns to 0. Other days show 0 to 23.
     */
    private void updateHourWheel() {

        if (dayWheel.getCurrentItem() == 0) {
            hourWheel.setAdapter(new SelecterDateAdapter(currentHour, 23, "2"));
            if (hourWheel.getCurrentItem() >= 23 - currentHour + 1) {
                hourWheel.setCurrentItem(0);
            }
        } else {
            hourWheel.setAdapter(new SelecterDateAdapter(0, 23, "2"));
        }

    }

    /**
     * Hours are rebuilt before minutes, since updateMinuteWheel reads the hour position that
     * updateHourWheel may reset.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        switch (wheel.getId()) {
            case R.id.day:
                updateHourWheel();
                updateMinuteWheel();
                break;
            case R.id.hour:
                updateMinuteWheel();
                break;
            case R.id.minute:

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:

                selectedDay = dayWheel.getAdapter().getItem(dayWheel.getCurrentItem());
                selectedHour = hourWheel.getAdapter().getItem(hourWheel.getCurrentItem());
                selectedMinute = minuteWheel.getAdapter().getItem(minuteWheel.getCurrentItem());
                // Keeps two minute digits, so the result reads "9:00" rather than "9:0".
                selectedMinute = selectedMinute.equals("0分") ? "00分" : selectedMinute;

                // Each label loses its last character: "今天", "9点" and "00分" give "今天 9:00", the
                // form parseOldDate reads.
                String selectedTime = selectedDay
                        + " "
                        + selectedHour.substring(0, selectedHour.length() - 1)
                        + ":"
                        + selectedMinute.substring(0, selectedMinute.length() - 1);

                // Checks the choice against the clock at confirm time and sets timeUnavailable
                // when it fails.
                parseOldDate(selectedTime);

                String backTime = timeUnavailable ? "选择时间" : selectedTime;

                Intent intent = new Intent();
                intent.putExtra("back_time", backTime);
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
     * The type text picks the labels: "1" gives day labels, "2" gives hours with "点", and "3"
     * gives tens of minutes with "分". Its own range fields drive all three overridden methods, so
     * the superclass defaults of 0 to 9 play no part.
     */
    public class SelecterDateAdapter extends NumericWheelAdapter {
        private int minValue;
        private int maxValue;
        private String type;

        public SelecterDateAdapter(int minValue, int maxValue, String type) {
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
                        value = dayLabel(itemValue);
                        break;
                    case 2:
                        value = Integer.toString(itemValue) + "点";
                        break;
                    case 3:
                        value = Integer.toString(itemValue * 10) + "分";
                        break;
                    default:
                        break;
                }

                return value;
            }

            return null;
        }

        /**
         * Maps 0 to 2 to day labels; after a shift, item 2 shows the dayAfterTomorrow date string.
         * Other values give null.
         */
        private String dayLabel(int itemValue) {
            String label = null;
            switch (itemValue) {
                case 0:
                    label = targetDate.equals(today) ? "今天" : "明天";
                    break;
                case 1:
                    label = targetDate.equals(today) ? "明天" : "后天";
                    break;
                case 2:
                    label = targetDate.equals(today) ? "后天" : dayAfterTomorrow;
                    break;
                default:
                    break;
            }
            return label;
        }

        @Override
        public int getItemsCount() {
            return maxValue - minValue + 1;
        }

        @Override
        public int getItemsWidth() {
            int length = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
            // Digit count plus 7, or plus 8 with a negative minimum: the range 0 to 23 gives 9.
            return minValue < 0 ? length + 8 : length + 7;
        }

    }

}
