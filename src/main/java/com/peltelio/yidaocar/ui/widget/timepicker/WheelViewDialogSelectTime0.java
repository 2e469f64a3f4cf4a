/*
 * Shows day, hour and minute fields, each of which opens a drop-down popup holding a list wheel;
 * picking an entry writes its text back into that field. initViews must run before
 * bindClickListeners, because the listeners are set on the views it looks up. The day popup
 * reports to the activity's own onItemSelected, while the hour and minute popups use inner
 * listeners over their own lists. Confirm and cancel both only close the activity and set no
 * result.
 */
package com.peltelio.yidaocar.ui.widget.timepicker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.ui.widget.popup.DropDownPopup;
import com.peltelio.yidaocar.ui.widget.popup.ListWheelView;

import java.util.ArrayList;
import java.util.List;

public class WheelViewDialogSelectTime0 extends Activity implements View.OnClickListener, ListWheelView.OnItemSelectedListener {
    private TextView dayText;
    private TextView hourText;
    private TextView minuteText;

    private Button confirmButton;
    private Button cancelButton;

    List dayList;
    List hourList;
    List minuteList;
    ListWheelView dayWheel;
    ListWheelView hourWheel;
    ListWheelView minuteWheel;

    DropDownPopup dayPopup;
    DropDownPopup hourPopup;
    DropDownPopup minutePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_data_wheel_dg_seltime0);

        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        dayText.setOnClickListener(this);
        hourText.setOnClickListener(this);
        minuteText.setOnClickListener(this);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    private void initViews() {
        dayText = (TextView) findViewById(R.id.tv_day);
        hourText = (TextView) findViewById(R.id.tv_hour);
        minuteText = (TextView) findViewById(R.id.tv_minute);

        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);

        // Day choices are three fixed labels, so day positions run from 0 to 2.
        dayList = new ArrayList();
        dayList.add("今天");
        dayList.add("明天");
        dayList.add("后天");

        // Hour labels run from "0点" to "23点" without zero padding, so a position equals its hour.
        hourList = new ArrayList();
        for (int i = 0; i < 24; i++) {
            hourList.add(i + "点");
        }

        // Minute labels step by ten: position 3 gives "30分", and there are six entries in all.
        minuteList = new ArrayList();
        for (int i = 0; i < 6; i++) {
            minuteList.add(i * 10 + "分");
        }

        dayWheel = new ListWheelView(this, dayList);
        hourWheel = new ListWheelView(this, dayList);
        minuteWheel = new ListWheelView(this, dayList);

        // setData is handed each wheel's own list, with 0 as the start position.
        dayWheel.setData(dayList, 0);
        hourWheel.setData(hourList, 0);
        minuteWheel.setData(minuteList, 0);

        dayPopup = new DropDownPopup(this);
        hourPopup = new DropDownPopup(this);
        minutePopup = new DropDownPopup(this);

        dayPopup.setWheelView(dayWheel);
        hourPopup.setWheelView(hourWheel);
        minutePopup.setWheelView(minuteWheel);

        // The day popup reports to this activity's onItemSelected, which is defined at the end of
        // the class.
        dayPopup.setOnItemSelectedListener(this);

        hourPopup.setOnItemSelectedListener(new ListWheelView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {
                // The lists are raw, so the entry is cast to String before it is shown in the hour
                // field.
                if (position >= 0 && position <= hourList.size()) {
                    String content = (String) hourList.get(position);
                    hourText.setText(content.toString());
                }

            }
        });

        minutePopup.setOnItemSelectedListener(new ListWheelView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {
                if (position >= 0 && position <= minuteList.size()) {
                    String content = (String) minuteList.get(position);
                    minuteText.setText(content.toString());
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // A tap on one of the three fields gives that field's popup the field's current width and
        // anchors the popup to the field.
        switch (v.getId()) {
            case R.id.tv_day:
                dayPopup.setWidth(this.dayText.getWidth());
                dayPopup.showAsDropDown(this.dayText);
                break;
            case R.id.tv_hour:
                hourPopup.setWidth(this.hourText.getWidth());
                hourPopup.showAsDropDown(this.hourText);
                break;
            case R.id.tv_minute:
                minutePopup.setWidth(this.minuteText.getWidth());
                minutePopup.showAsDropDown(this.minuteText);
                break;
            // Confirm sets no result, so the caller cannot tell it apart from cancel.
            case R.id.confirm:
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
     * Handles the day popup's selection: the chosen label from dayList replaces the day field's
     * text.
     */
    @Override
    public void onItemSelected(int position) {
        if (position >= 0 && position <= dayList.size()) {
            String content = (String) dayList.get(position);
            dayText.setText(content.toString());
        }
    }
}
