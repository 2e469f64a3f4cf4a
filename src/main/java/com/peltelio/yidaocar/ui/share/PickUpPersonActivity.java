/*
 * Shows the driver's way to the passenger's pickup point and lets the driver confirm the pickup.
 * onCreate reads the order and the starting position from the Intent, then builds the views, the
 * map and the click handlers, and sends the passenger-info request, in that order. The map
 * requests a driving route from the driver's position to the order's start point;
 * onDriveRouteSearched draws that route and sets the arrival deadline. Location fixes move the car
 * marker and, while cameraFollowMode is 0, the camera; dragging the map sets it to 1. When the
 * pickup button's state change succeeds, the activity opens TakingPersonActivity with the order
 * and the latest position, and finishes itself.
 */
package com.peltelio.yidaocar.ui.share;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.DriverBean;
import com.peltelio.yidaocar.entity.OrderDetailsBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.net.UrlConfig;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.widget.ComHeaderView;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.ui.widget.ListDialog;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.DateUtils;
import com.peltelio.yidaocar.utility.GeoUtils;
import com.peltelio.yidaocar.utility.PhoneUtils;
import com.peltelio.yidaocar.utility.navigation.MapNavigator;
import com.peltelio.yidaocar.utility.route.DriveRouteOverlay;
import com.peltelio.yidaocar.utility.route.RouteFormatUtil;

import java.util.List;

/**
 * 顺风车-去接乘客页（去接人模式中）
 */
public class PickUpPersonActivity extends BaseNetActivity implements View.OnClickListener,
        AMap.OnMapLoadedListener, AMap.OnMapTouchListener, AMap.OnMyLocationChangeListener,
        RouteSearch.OnRouteSearchListener {
    /**
     * Holds the layout's own title bar, since useComTitleLayout returns false; its middle text and
     * right-hand text are set up in initViews.
     */
    private ComTitleLayout titleLayout;
    private TextView titleText;

    private MapView mapView;
    /**
     * Holds the single car marker; onMyLocationChange removes it before adding a new one, so only
     * one is on the map at a time.
     */
    private Marker myLocationMarker;
    //地图层
    private AMap aMap;
    private UiSettings uiSettings;
    //自定义定位按钮
    private Button backPositionButton;
    /**
     * Holds the camera zoom read after the last location fix that moved the camera; the
     * back-to-position button animates back to this zoom.
     */
    private float zoomLevel;
    /**
     * 地图模式（0：地图跟随模式，1：手势滑动模式）
     */
    private int cameraFollowMode = 0;
    //我的位置，由Intent传入，随定位更新
    private LatLonPoint myLocation;

    /**
     * Comes from the "order" Intent extra. drawRoute and the click handlers read it without a null
     * check; only loadOrderInfo and the phone click check it.
     */
    private OrderDetailsBean order;
    /**
     * Holds the driving time in seconds of the first route path, set in onDriveRouteSearched.
     */
    private int durationSeconds;

    private TextView timeText;//请在XX前到达
    private TextView moneyText;//价格
    private Button grabPassengerButton;//接到乘客
    //乘客信息
    private ComHeaderView headerView;
    private ImageView phoneIcon;
    private TextView startText;
    private TextView endText;
    private TextView userLocationText;//去XX接乘客
    private DriverBean passenger;

    /**
     * Tags passed to nKit and showProgressDialog so that each request and its progress dialog can
     * be told apart.
     */
    private String submitOrderTag = "submitcarorders1";
    private String submitStartPositionTag = "submitstartposition";
    private String passengerInfoTag = "getpassengersinfo";

    @Override
    protected boolean useComTitleLayout() {
        // Returns false because pick_up_person_activity supplies its own ComTitleLayout
        // (comTitleId).
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both Intent extras are read before the AppState.context check, so they are in place
        // before any view or map setup.
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            Intent intent = getIntent();
            order = (OrderDetailsBean) intent.getSerializableExtra("order");
            myLocation = intent.getParcelableExtra("mylocation");
        }
        // With no app context the screen closes at once and none of the setup below runs.
        if (AppState.context == null) {
            finish();
            return;
        } else {
            //初始化UI视图
            setContentView(R.layout.pick_up_person_activity);
            // Must run before initMap, which uses mapView, and before bindClickListeners and
            // loadOrderInfo, which use the views found here.
            initViews();
            //初始化地图
            initMap(savedInstanceState);
            //绑定各控件的点击监听
            bindClickListeners();
            //加载订单方法
            loadOrderInfo();
        }
    }

    //地图初始化
    private void initMap(Bundle savedInstanceState) {
        // MapView must receive the same lifecycle calls as the activity; this one pairs with
        // onResume, onPause, onSaveInstanceState and onDestroy below.
        mapView.onCreate(savedInstanceState);
        // 初始化地图控制器对象
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnMapTouchListener(this);
        //获取UiSettings实例
        uiSettings = aMap.getUiSettings();
        // The built-in location button is hidden; backPositionButton does this job and also turns
        // camera following back on.
        uiSettings.setMyLocationButtonEnabled(false);//不显示默认的“我的位置”按钮
        uiSettings.setScaleControlsEnabled(false);//控制左下角比例尺控件是否显示
        uiSettings.setZoomControlsEnabled(false);//设置地图是否显示缩放按钮
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);//设置logo位置

        // 设置自定义小蓝点图标样式
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The library's own location dot is hidden; onMyLocationChange draws a car marker at each
        // fix instead.
        myLocationStyle.showMyLocation(false);
        // Type 5 keeps locating without moving the camera; onMyLocationChange follows the car
        // itself while cameraFollowMode is 0.
        myLocationStyle.myLocationType(5);//设置定位模式
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.setMyLocationEnabled(true);//启动定位

        //画路线
        drawRoute(order, myLocation);
    }

    /**
     * Draws pickup and driver markers, then starts an asynchronous driving-route search from start
     * to the order's start point; the result arrives in onDriveRouteSearched. Nothing is drawn
     * unless both coordinate strings and both address strings are non-empty.
     */
    private void drawRoute(OrderDetailsBean order, LatLonPoint start) {
        if (TextUtils.isEmpty(order.getStartxy()) || TextUtils.isEmpty(order.getEndxy()))
            return;
        if (TextUtils.isEmpty(order.getStartaddr()) || TextUtils.isEmpty(order.getEndaddr()))
            return;

        // The order's start point, where the passenger waits, is the end of this route, so it gets
        // the end icon. An anchor of (0.5, 1) puts the icon's bottom centre on the point.
        aMap.addMarker(new MarkerOptions()
                .position(GeoUtils.parseLatLng(order.getStartxy()))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.end))
                .anchor(0.5f, 1));
        // The driver's starting position gets the start icon.
        aMap.addMarker(new MarkerOptions()
                .position(GeoUtils.toLatLng(start))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.start))
                .anchor(0.5f, 1));

        RouteSearch search = new RouteSearch(this);
        search.setRouteSearchListener(this);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, GeoUtils
                .parseLatLonPoint(order.getStartxy()));
        // Asks for the default driving strategy, with no waypoints and no avoid areas.
        RouteSearch.DriveRouteQuery driveRouteQuery = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, "");
        search.calculateDriveRouteAsyn(driveRouteQuery);
    }

    private void bindClickListeners() {
        phoneIcon.setOnClickListener(this);
        backPositionButton.setOnClickListener(this);
        grabPassengerButton.setOnClickListener(this);
    }

    /**
     * Fills the order's texts, then asks for the passenger's details by order.getUid(). The
     * progress dialog opens only when getDriverInfo returns true; the reply is handled in
     * onNetroidSuccess as GET_PERSON_INFO.
     */
    private void loadOrderInfo() {
        if (order == null)
            return;
        startText.setText(order.getStartaddr());
        endText.setText(order.getEndaddr());
        moneyText.setText(order.getPay());
        titleText.setText("去接乘客");
        userLocationText.setText("去" + order.getStartaddr() + "接乘客");
        grabPassengerButton.setText("接到乘客");
        if (nKit.getDriverInfo(order.getUid(), passengerInfoTag, this)) {
            showProgressDialog("", passengerInfoTag, TypeKit.NETROID);
        }
    }

    private void initViews() {
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleText = titleLayout.getMiddleText();
        ImageView backImage = titleLayout.getReturnBtn();
        backImage.setVisibility(View.VISIBLE);
        TextView righterTv = titleLayout.getRighterTv();
        righterTv.setVisibility(View.VISIBLE);
        righterTv.setText("导航");
        // Opens external navigation to the passenger's pickup point. The first installed app
        // checked is used; if neither is installed, navigateWithoutApp is used. Each branch does
        // nothing when the order has no start coordinates.
        righterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MapNavigator.isAppInstalled("com.autonavi.minimap")) {
                    if (order.getStartxy() != null)
                        MapNavigator.navigate(PickUpPersonActivity.this,"amap",order.getStartaddr(),
                                GeoUtils.parseLatLonPoint(order.getStartxy()).getLatitude()+"",
                                GeoUtils.parseLatLonPoint(order.getStartxy()).getLongitude()+"",
                                "1","0");
                } else if (MapNavigator.isAppInstalled("com.baidu.BaiduMap")) {
                    if (order.getStartxy() != null) {
                        // The second app takes BD-09 coordinates, so the GCJ-02 pickup point is
                        // converted first; the result is {latitude, longitude}.
                        double[] bdll= gcj02ToBd09(GeoUtils.parseLatLonPoint(order.getStartxy()).getLatitude(),
                                GeoUtils.parseLatLonPoint(order.getStartxy()).getLongitude());
                        String bdLat = String.valueOf(bdll[0]);
                        String bdLon = String.valueOf(bdll[1]);
                        MapNavigator.navigateWithBaidu(PickUpPersonActivity.this,"sampleapp", order.getStartaddr(), bdLat, bdLon);
                    }
                } else {
                    if (order.getStartxy() != null)
                        MapNavigator.navigateWithoutApp(PickUpPersonActivity.this,order.getStartaddr(),
                               GeoUtils.parseLatLonPoint(order.getStartxy()).getLatitude()+"",
                                GeoUtils.parseLatLonPoint(order.getStartxy()).getLongitude()+"");
                }
            }
        });
        mapView = (MapView) findViewById(R.id.mMapView);
        backPositionButton = (Button) findViewById(R.id.backPositionBtn);
        grabPassengerButton = (Button) findViewById(R.id.btn_grab_passenger);
        headerView = (ComHeaderView) findViewById(R.id.mnc_rbimg);
        phoneIcon = (ImageView) findViewById(R.id.iv_tel);
        startText = (TextView) findViewById(R.id.tv_start);
        endText = (TextView) findViewById(R.id.tv_end);
        moneyText = (TextView) findViewById(R.id.tv_money);
        userLocationText = (TextView) findViewById(R.id.tv_user_location);
        timeText = (TextView) findViewById(R.id.tv_time);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the map; without it the map keeps rendering in the background.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mapView is null when onCreate finished early because there was no app context, so it is
        // checked here.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map save its own state into the same bundle that onCreate later passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backPositionBtn://返回中心点
                // Turns camera following back on, so later location fixes move the camera again.
                // The map is then animated to the last known position at the zoom recorded by
                // onMyLocationChange.
                cameraFollowMode = 0;
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(GeoUtils.toLatLng(myLocation), zoomLevel));
                break;
            case R.id.iv_tel:
                if (order != null)
                    showPhoneChooser(order);
                break;
            // Requires a location fix. It sends order state "2" and the current position as two
            // separate requests. Only the state-change reply is acted on: a 200 code opens the
            // next screen.
            case R.id.btn_grab_passenger://点完提交订单状态，跳到接人页面
                if (myLocation != null) {
                    nKit.updateOrderState(order.getOid(), "2", submitOrderTag, this);
                    nKit.updateLocation(myLocation.toString(), submitStartPositionTag, this);
                }
                break;
        }
    }

    /**
     * Splits getPhonenum() on commas. For "a,b" it shows a two-item sheet: item 0 is the passenger
     * number and item 1 the booking number, and any entries after the second are ignored. With a
     * single number it dials directly. An empty string splits to one empty entry, which callPhone
     * then skips.
     */
    private void showPhoneChooser(OrderDetailsBean order) {
        if (order == null)
            return;
        final String phones[] = order.getPhonenum().split(",");
        String[] phonesHint = new String[2];
        if(phones!=null&&phones.length>1) {
            phonesHint[0] = phones[0] + "（乘客电话）";
            phonesHint[1] = phones[1] + "（预约电话）";
            ListDialog.ActionSheetBuilder builder = new ListDialog.ActionSheetBuilder(this);
            builder.setItems(phonesHint, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        callPhone(phones[0]);
                    } else if (position == 1) {
                        callPhone(phones[1]);
                    }
                }
            });
            builder.create().show();
        }
        else{
            callPhone(phones[0]);
        }
    }

    /**
     * Does nothing for an empty number. On Android 6.0 and above, the CALL_PHONE permission is
     * requested at runtime, and the call is placed only when it is granted; a denial is ignored.
     * Older versions grant the permission at install time, so they call directly.
     */
    private void callPhone(final String phone) {
        if (!TextUtils.isEmpty(phone)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Acp.getInstance(this)
                        .request(new AcpOptions
                                        .Builder()
                                        .setPermissions(Manifest.permission.CALL_PHONE)
                                        .build()
                                , new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        PhoneUtils.callPhone(PickUpPersonActivity.this, phone);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                    }
                                });
            } else {
                PhoneUtils.callPhone(PickUpPersonActivity.this, phone);
            }
        }
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType aType, ResultBean<?> resultBean, String tag) {
        // After a 200 reply to the state change, TakingPersonActivity receives the order and the
        // latest myLocation, then this screen finishes. Any other code leaves the user here.
        if (aType == HttpApi.AType.CHANGE_ORDER_STATE) {
            if (resultBean.getCode() == 200) {
                Intent intent = new Intent(PickUpPersonActivity.this, TakingPersonActivity.class);
                intent.putExtra("order", order);
                intent.putExtra("mylocation", myLocation);
                startActivity(intent);
                finish();
            }
        } else if (aType == HttpApi.AType.GET_PERSON_INFO) {
            if (200 == resultBean.getCode() && resultBean.getResult() != null) {
                passenger = (DriverBean) resultBean.getResult();
                // The avatar URL is built as base URL + "/" + the passenger's pic path. The
                // default icon shows until the image loads, or if it fails.
                AppState.apiClient.loadHeaderImage(headerView, UrlConfig.buildBaseUrl() + "/" + passenger.pic,
                        R.mipmap.icon_user_headerview_def, -1,
                        R.color.head_border_light_gray, 2, R.color.head_border_white, 1);
            }
        }
    }

    @Override
    public void onHttpSuccess(HttpApi.AType aType, ResultBean<?> resultBean, Object tag) {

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
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // A failed search shows the numeric error code as a message. A successful search with no
        // result, or with a null path list, shows the no-data message. An empty path list shows
        // nothing.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // Only the first path is drawn and used for the time text.
                    final DrivePath drivePath = result.getPaths()
                            .get(0);
                    DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(
                            this, aMap, drivePath,
                            result.getStartPos(),
                            result.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);
                    drivingRouteOverlay.setLineWidth(10);
                    drivingRouteOverlay.setArrowVisible(false);
                    drivingRouteOverlay.addToMap();
                    // Moves the camera to fit the whole route. A later location fix in follow mode
                    // re-centres it on the car.
                    drivingRouteOverlay.zoomToSpan();
                    drivingRouteOverlay.refreshRoute();
                    int distance = (int) drivePath.getDistance();
                    durationSeconds = (int) drivePath.getDuration();
                    // The deadline is now plus the driving time. For example, 900 seconds becomes
                    // 900000 ms added to the current time, then formatted by DateUtils.formatTime.
                    String date = DateUtils.formatTime(durationSeconds * 1000L + System.currentTimeMillis());
                    timeText.setText("请在" + date + "前到达");
                    String des = RouteFormatUtil.formatDuration(durationSeconds)
                            + "(" + RouteFormatUtil.formatDistance(distance) + ")";
                    int taxiCost = (int) result.getTaxiCost();
                } else if (result != null && result.getPaths() == null) {
                    CommonUtils.showMessage("对不起，没有搜索到相关数据！");
                }
            } else {
                CommonUtils.showMessage("对不起，没有搜索到相关数据！");
            }
        } else {
            CommonUtils.showMessage(errorCode + "");
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Every fix replaces myLocation, so the back-to-position button and the pickup request use
        // the newest position.
        myLocation = new LatLonPoint(location.getLatitude(), location.getLongitude());
        if (myLocationMarker != null) {
            myLocationMarker.remove();
        }
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(GeoUtils.toLatLng(myLocation)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_car)).anchor(0.5f, 0.5f);
        markerOption.visible(true);
        myLocationMarker = aMap.addMarker(markerOption);
        // The camera follows the car only in mode 0. The zoom is read after each follow step so
        // that the back-to-position button restores it.
        if (cameraFollowMode == 0) {
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(GeoUtils.toLatLng(myLocation)));
            zoomLevel = aMap.getCameraPosition().zoom;
        }
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Any drag (ACTION_MOVE) stops camera following until backPositionButton is pressed. Taps
        // alone, seen as DOWN and UP, leave the mode unchanged.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                //手势滑动地图，需要切换地图模式
                cameraFollowMode = 1;
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                break;
        }
    }

    public static double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 火星坐标系 (GCJ-02) 与百度坐标系 (BD-09) 的转换
     * 即谷歌、高德 转 百度
     *
     * @return 百度坐标 {纬度, 经度}
     */
    public static double[] gcj02ToBd09(double gg_lat, double gg_lon) {
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new double[]{bd_lat, bd_lon};
    }
}
