/*
 * An activity that lets the user pick a year, month and day on three wheels and returns the choice
 * to the caller. onCreate first sets the three wheel indexes to today, then lets a valid old_date
 * replace them, and only then binds the views and builds the wheels, because setupWheels reads the
 * indexes as starting positions. The year and month wheels report changes to onChanged, which
 * rebuilds the day wheel for the new month length. Confirm turns the wheel positions back into a
 * calendar date.
 */
package com.peltelio.yidaocar.ui.widget.timepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.peltelio.yidaocar.R;

import java.util.Calendar;

/**
 * Picks a date (year, month, day) such as a birthday. "old_date" ("yyyy-MM-dd") preselects it, and
 * "back_time" returns the picked day at 00:00 as milliseconds.
 */
public class WheelViewDialog extends Activity implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Index 0 of the year wheel is this year, so a year y sits at index y - START_YEAR.
     */
    private static final int START_YEAR = 1900;

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    private Button confirmButton;
    private Button cancelButton;

    /**
     * The current year, which is the last year-wheel entry and the upper bound for old_date.
     */
    private int endYear;
    /**
     * Zero-based positions: yearIndex counts from START_YEAR, monthIndex is 0..11 like
     * Calendar.MONTH, and dayIndex 0 is day 1.
     */
    private int yearIndex;
    private int monthIndex;
    private int dayIndex;

    private int wheelTextSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_data_wheel_dg_date);

        // Converts 20 density-independent pixels to device pixels; a density of 3 gives 60.
        wheelTextSize = (int) (1 * 20 * getResources().getDisplayMetrics().density);

        Calendar today = Calendar.getInstance();
        // Must be set before parseOldDate, which rejects any year above it.
        endYear = today.get(Calendar.YEAR);
        // Without an old date the wheels open on today.
        yearIndex = endYear - START_YEAR;
        monthIndex = today.get(Calendar.MONTH);
        dayIndex = today.get(Calendar.DAY_OF_MONTH) - 1;

        String oldDate = getIntent().getStringExtra("old_date");
        if (!TextUtils.isEmpty(oldDate)) {
            parseOldDate(oldDate);
        }

        bindViews();
        setupWheels();
    }

    private void bindViews() {
        yearWheel = (WheelView) findViewById(R.id.year);
        monthWheel = (WheelView) findViewById(R.id.month);
        dayWheel = (WheelView) findViewById(R.id.day);

        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);
    }

    // Expects "yyyy-MM-dd"; anything else keeps today.
    private void parseOldDate(String oldDate) {
        // Only the text before the first space is used, so a trailing time such as HH:mm is
        // dropped; the rest must split into exactly three dash-separated parts.
        String[] parts = oldDate.trim().split(" ")[0].split("-");
        if (parts.length != 3) {
            return;
        }
        try {
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            // Any out-of-range value leaves all three indexes at today, because none of them
            // changes until every check passes.
            if (year < START_YEAR || year > endYear || month < 1 || month > 12 || day < 1) {
                return;
            }
            yearIndex = year - START_YEAR;
            monthIndex = month - 1;
            // A day past the month's end is clamped to its last day: day 31 in a 30-day month
            // gives dayIndex 29.
            dayIndex = Math.min(day, daysInMonth(year, month - 1)) - 1;
        } catch (NumberFormatException e) {
        }
    }

    private void setupWheels() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The year wheel runs from START_YEAR to the current year and does not wrap, while the
        // month and day wheels wrap around.
        yearWheel.setAdapter(new NumericWheelAdapter(START_YEAR, endYear, "%d年"));
        yearWheel.setCurrentItem(yearIndex);
        yearWheel.setCyclic(false);
        yearWheel.addChangingListener(this);
        yearWheel.textSize = wheelTextSize;

        monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d月"));
        monthWheel.setCurrentItem(monthIndex);
        monthWheel.setCyclic(true);
        monthWheel.addChangingListener(this);
        monthWheel.textSize = wheelTextSize;

        // The day count follows the starting year and month, for example 29 entries for February
        // of a leap year.
        dayWheel.setAdapter(new NumericWheelAdapter(1, daysInMonth(START_YEAR + yearIndex, monthIndex), "%02d日"));
        dayWheel.setCurrentItem(dayIndex);
        dayWheel.setCyclic(true);
        // The day wheel gets no change listener, because only year and month changes alter the
        // month length.
        dayWheel.textSize = wheelTextSize;
    }

    /**
     * month is zero-based as in Calendar; clear() drops the current time fields, so only the given
     * year and month decide getActualMaximum.
     */
    private static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A new year or month changes the number of days; the day is kept when it still exists.
        int days = daysInMonth(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem());
        // Example: day index 30 (the 31st) followed by a switch to a 28-day February gives min(30,
        // 27) = 27, the 28th.
        int day = Math.min(dayWheel.getCurrentItem(), days - 1);
        // A new adapter is needed because the item count changes, and the position is set again
        // afterwards.
        dayWheel.setAdapter(new NumericWheelAdapter(1, days, "%02d日"));
        dayWheel.setCurrentItem(day);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                Calendar calendar = Calendar.getInstance();
                // clear() zeroes the time fields, so the returned value is midnight of the picked
                // day in the default time zone.
                calendar.clear();
                calendar.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(),
                        dayWheel.getCurrentItem() + 1);

                Intent intent = new Intent();
                intent.putExtra("back_time", calendar.getTimeInMillis());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.cancel:
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
                break;
            default:
                break;
        }
    }
}
