/*
 * Collects a named shared-car route (departure time, start place and end place) and submits it to
 * the server. The start and end fields can each be filled from a search screen or from a map
 * picker. Each launch uses its own request code, which onActivityResult uses to put the returned
 * text and coordinates into the matching view and point field. The time field is filled from a
 * wheel time picker. Tapping release checks the four texts and, when all are present, posts the
 * line; a 200 response to that request closes the screen.
 */
package com.peltelio.yidaocar.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.ui.SearchActivity;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.courier.MapSelectActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.ui.widget.timepicker.WheelViewDialogSelecterTime;
import com.peltelio.yidaocar.utility.CommonUtils;

public class ReleaseShareCarLineActivity extends BaseNetActivity implements View.OnClickListener {
    /**
     * 标题
     */
    private ComTitleLayout titleLayout;
    private EditText lineNameEdit;
    private TextView timeView;
    private TextView startView;
    private TextView endView;
    private ImageView startSelectIcon;
    private ImageView endSelectIcon;
    private TextView releaseTripView;
    /**
     * 起点经纬度
     */
    private LatLonPoint startPoint;
    /**
     * 终点经纬度
     */
    private LatLonPoint endPoint;
    /**
     * Used both as the request tag for the publish call and as the tag of its progress dialog, so
     * the two refer to the same request.
     */
    private final String requestTag = "releasesharecarline";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up views, and bindClicks needs the
        // fields that initViews assigns, so these three calls must stay in this order.
        setContentView(R.layout.activity_release_share_car_line);
        initViews();
        bindClicks();
    }

    private void initViews() {
        //title
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleLayout.getMiddleText().setText("添加线路");

        lineNameEdit = (EditText) findViewById(R.id.et_line_name);
        timeView = (TextView) findViewById(R.id.tv_line_time);
        startView = (TextView) findViewById(R.id.tv_line_start);
        endView = (TextView) findViewById(R.id.tv_line_end);
        startSelectIcon = (ImageView) findViewById(R.id.iv_start_select);
        endSelectIcon = (ImageView) findViewById(R.id.iv_end_select);
        releaseTripView = (TextView) findViewById(R.id.tv_release_trip);
    }

    private void bindClicks() {
        timeView.setOnClickListener(this);
        releaseTripView.setOnClickListener(this);
        startSelectIcon.setOnClickListener(this);
        endSelectIcon.setOnClickListener(this);
        startView.setOnClickListener(this);
        endView.setOnClickListener(this);
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> result, String tag) {
        switch (type) {
            case RELEASE_SHARE_CAR_LINE:
                // Any other code leaves the screen open with everything the user entered still in
                // place.
                if (result.getCode() == 200) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result, Object tag) {

    }

    @Override
    public void onClick(View v) {
        // Request codes used here must match the cases in onActivityResult: 1 is start by search,
        // 2 is start by map, 3 is end by search, 4 is end by map and 5 is time.
        switch (v.getId()) {
            case R.id.iv_start_select:
                Intent startMapIntent = new Intent(this, MapSelectActivity.class);
                startActivityForResult(startMapIntent, 2);
                break;
            case R.id.iv_end_select:
                Intent endMapIntent = new Intent(this, MapSelectActivity.class);
                startActivityForResult(endMapIntent, 4);
                break;
            case R.id.tv_line_time:
                String oldTime = timeView.getText().toString().trim();
                Intent timeSelectIntent = new Intent(this,WheelViewDialogSelecterTime.class);
                // Passes the current time text, which is empty before the first pick, to the
                // picker under the key old_date.
                timeSelectIntent.putExtra("old_date",oldTime);
                startActivityForResult(timeSelectIntent, 5);
                break;
            case R.id.tv_line_start:
                Intent startIntent = new Intent(this, SearchActivity.class);
                startActivityForResult(startIntent, 1);
                break;
            case R.id.tv_line_end:
                Intent endIntent = new Intent(this, SearchActivity.class);
                startActivityForResult(endIntent, 3);
                break;
            case R.id.tv_release_trip:
                String lineName = lineNameEdit.getText().toString().trim();
                String timeTrip = timeView.getText().toString().trim();
                String startSite = startView.getText().toString().trim();
                String endSite = endView.getText().toString().trim();
                // Checks run in the order name, time, start, end, and the first empty one shows
                // its prompt and returns, so one tap shows at most one message. Because of trim,
                // text made only of spaces counts as empty.
                if (TextUtils.isEmpty(lineName)){
                    CommonUtils.showMessage("请给线路起个名字");
                    return;
                }
                if (TextUtils.isEmpty(timeTrip)){
                    CommonUtils.showMessage("请选择时间");
                    return;
                }
                if (TextUtils.isEmpty(startSite)){
                    CommonUtils.showMessage("请选择起点");
                    return;
                }
                if (TextUtils.isEmpty(endSite)){
                    CommonUtils.showMessage("请选择终点");
                    return;
                }
                // Coordinates are sent as the text form of each LatLonPoint. The progress dialog
                // opens only when the call returns true and carries requestTag, the same tag the
                // request was sent with.
                if (nKit.publishShareCarLine(lineName,
                        startPoint.toString(),
                        endPoint.toString(),
                        startSite, endSite, timeTrip,
                        requestTag, this)) {
                    showProgressDialog("", requestTag, TypeKit.NETROID);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data leaves the views and the stored points
        // unchanged.
        if (resultCode == Activity.RESULT_OK

                && data != null) {

            switch (requestCode) {

                case 1:{
                    // The search screen returns the place under location, while the map picker
                    // returns it under address. Both set the point and show "city place" in the
                    // view; for example, city A and location B display as "A B".
                    String location = data.getStringExtra("location");
                    startPoint = data.getParcelableExtra("latlng");
                    String city = data.getStringExtra("city");
                    startView.setText(city + " " + location);
                }
                break;

                case 2:
                    // Map result for the start: the same point field and view as case 1, but the
                    // place text is read from the address extra.
                    String startAddress = data.getStringExtra("address");
                    String startAddressCity = data.getStringExtra("city");
                    startPoint = data.getParcelableExtra("latlng");
                    startView.setText(startAddressCity + " " + startAddress);
                    break;
                case 3:
                    // Search result for the end point, written to endPoint and endView the same
                    // way case 1 writes the start.
                    String endLocation = data.getStringExtra("location");
                    endPoint = data.getParcelableExtra("latlng");
                    String endLocationCity = data.getStringExtra("city");
                    endView.setText(endLocationCity + " " + endLocation);
                    break;
                case 4:
                    String endAddress = data.getStringExtra("address");
                    String endAddressCity = data.getStringExtra("city");
                    endPoint = data.getParcelableExtra("latlng");
                    endView.setText(endAddressCity + " " + endAddress);
                    break;
                case 5:
                    // The returned time text is shown as is, and the release check later sends
                    // that same text as timeTrip.
                    String backTime = data.getStringExtra("back_time");
                    timeView.setText(backTime);
                    break;
            }

        }

    }
}
