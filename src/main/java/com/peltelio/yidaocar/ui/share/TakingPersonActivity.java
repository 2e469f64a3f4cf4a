/*
 * Shows the trip while a passenger is carried to the destination. onCreate reads the order and an
 * optional current location from the Intent, fills the texts, and asks the AMap route search for a
 * driving route from that location, or the pickup point, to the order's end point.
 * onDriveRouteSearched draws the first path and the estimated arrival time. The arrive button
 * sends order state 3 through nKit. Only a 200 reply to that request opens PriceOrderActivity and
 * closes this screen. The MapView receives each lifecycle call it needs.
 */
package com.peltelio.yidaocar.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.DateUtils;
import com.peltelio.yidaocar.utility.GeoUtils;
import com.peltelio.yidaocar.utility.route.DriveRouteOverlay;

/**
 * 顺风车-送乘客页（乘客已上车）：显示订单和去目的地的路线，到达后结束行程（订单状态3），打开确认订单页
 */
public class TakingPersonActivity extends BaseNetActivity implements View.OnClickListener,
        RouteSearch.OnRouteSearchListener {
    private ComTitleLayout titleLayout;
    private TextView titleText;

    private MapView mapView;
    private AMap aMap;
    //我的位置，由Intent传入
    private LatLonPoint myLocation;
    private OrderDetailsBean order;

    private Button backPositionButton;
    private TextView timeText;//预计到达时间
    private TextView moneyText;//价格
    private TextView startText;
    private TextView endText;
    private TextView userLocationText;//送乘客去XX
    private Button arrivedButton;//到达目的地

    /**
     * The same tag is passed to the state request and to its progress dialog.
     */
    private String arriveOrderTag = "arrivecarorder";

    @Override
    protected boolean useComTitleLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            Intent intent = getIntent();
            order = (OrderDetailsBean) intent.getSerializableExtra("order");
            myLocation = intent.getParcelableExtra("mylocation");
        }
        // Without an order nothing can be filled in, so the activity closes before any layout or
        // map is created. This is why the lifecycle methods check mapView for null.
        if (AppState.context == null || order == null) {
            finish();
            return;
        }
        setContentView(R.layout.pick_up_person_activity);
        initViews();
        // The route is requested here but arrives later through the listener, after loadOrderInfo
        // has filled the texts.
        initMap(savedInstanceState);
        loadOrderInfo();
    }

    private void initViews() {
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleText = titleLayout.getMiddleText();
        titleLayout.getReturnBtn().setVisibility(View.VISIBLE);
        mapView = (MapView) findViewById(R.id.mMapView);
        backPositionButton = (Button) findViewById(R.id.backPositionBtn);
        arrivedButton = (Button) findViewById(R.id.btn_grab_passenger);
        startText = (TextView) findViewById(R.id.tv_start);
        endText = (TextView) findViewById(R.id.tv_end);
        moneyText = (TextView) findViewById(R.id.tv_money);
        userLocationText = (TextView) findViewById(R.id.tv_user_location);
        timeText = (TextView) findViewById(R.id.tv_time);
        // 送乘客途中不再联系乘客
        findViewById(R.id.iv_tel).setVisibility(View.GONE);
        backPositionButton.setOnClickListener(this);
        arrivedButton.setOnClickListener(this);
    }

    private void initMap(Bundle savedInstanceState) {
        // MapView must receive onCreate with the saved state before getMap is used. The later
        // lifecycle methods forward the rest.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScaleControlsEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);

        // 路线从我的位置（没有时用上车点）到目的地
        LatLonPoint from = getRouteStart();
        // Without a start or end point no route is requested, so the map shows no path and the
        // time text stays as laid out.
        if (from == null || TextUtils.isEmpty(order.getEndxy()))
            return;
        RouteSearch search = new RouteSearch(this);
        search.setRouteSearchListener(this);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(from, GeoUtils.parseLatLonPoint(order.getEndxy()));
        // Uses the default driving strategy with no waypoints, avoid areas or avoided road. The
        // result comes back in onDriveRouteSearched.
        search.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, ""));
    }

    private LatLonPoint getRouteStart() {
        // The location passed in wins and the order's start coordinates are the fallback. Null is
        // returned when neither exists.
        if (myLocation != null)
            return myLocation;
        return TextUtils.isEmpty(order.getStartxy()) ? null : GeoUtils.parseLatLonPoint(order.getStartxy());
    }

    private void loadOrderInfo() {
        titleText.setText("送乘客");
        startText.setText(order.getStartaddr());
        endText.setText(order.getEndaddr());
        // The price is shown exactly as the order holds it, without formatting.
        moneyText.setText(order.getPay());
        userLocationText.setText("送乘客去" + order.getEndaddr());
        arrivedButton.setText("到达目的地");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backPositionBtn:
                // Moves the map centre to the route's start point and keeps the zoom. Nothing
                // happens when there is no point.
                LatLonPoint center = getRouteStart();
                if (center != null)
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(GeoUtils.toLatLng(center)));
                break;
            case R.id.btn_grab_passenger://到达目的地，结束行程
                // The progress dialog is shown only when updateOrderState returns true.
                if (nKit.updateOrderState(order.getOid(), "3", arriveOrderTag, this)) {
                    showProgressDialog("", arriveOrderTag, TypeKit.NETROID);
                }
                break;
        }
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType aType, ResultBean<?> resultBean, String tag) {
        // Other request types and non-200 codes are ignored, so the screen stays open and the
        // button can be pressed again.
        if (aType == HttpApi.AType.CHANGE_ORDER_STATE && resultBean.getCode() == 200) {
            CommonUtils.showMessage("已送达，行程结束");
            // The order is handed on under the same "order" key it arrived with.
            startActivity(new Intent(this, PriceOrderActivity.class).putExtra("order", order));
            finish();
        }
    }

    @Override
    public void onHttpSuccess(HttpApi.AType aType, ResultBean<?> resultBean, Object tag) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Any error or an empty path list leaves the map without a route. The other route
        // callbacks are empty because only a driving route is requested.
        if (errorCode != AMapException.CODE_AMAP_SUCCESS || result == null
                || result.getPaths() == null || result.getPaths().size() == 0) {
            return;
        }
        // Only the first path is drawn and timed.
        DrivePath drivePath = result.getPaths().get(0);
        DriveRouteOverlay overlay = new DriveRouteOverlay(this, aMap, drivePath,
                result.getStartPos(), result.getTargetPos(), null);
        overlay.setNodeIconVisibility(false);
        overlay.addToMap();
        // Fits the camera to the whole route.
        overlay.zoomToSpan();
        // getDuration is in seconds, so it is turned into milliseconds and added to now: an
        // 1800-second drive gives a time 30 minutes from now.
        timeText.setText("预计" + DateUtils.formatTime(drivePath.getDuration() * 1000L + System.currentTimeMillis()) + "到达");
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // mapView is null when onCreate finished early, so every forwarded call checks it.
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }
}
