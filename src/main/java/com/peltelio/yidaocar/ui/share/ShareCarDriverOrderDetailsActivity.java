/*
 * Shows one pending shared-ride order to a driver and lets the driver call the passenger or grab
 * the order. onCreate reads the order and line beans from the Intent extras, then calls initViews,
 * initMap, bindClickListeners and fillOrderInfo in that order, because each later step uses the
 * views found in initViews. The map gets start and end labels at once, and the route is drawn when
 * the asynchronous driving search returns in onDriveRouteSearched. The passenger-profile and grab
 * requests go through nKit, and their replies come back in onNetroidSuccess, which switches on
 * HttpApi.AType. The activity forwards its own lifecycle callbacks to the MapView.
 */
package com.peltelio.yidaocar.ui.share;

import android.Manifest;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.services.core.AMapException;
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
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.entity.DriverBean;
import com.peltelio.yidaocar.entity.ShareCarDriverLineListBean;
import com.peltelio.yidaocar.entity.SharecarOrderListBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.net.UrlConfig;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.login.LoginActivity;
import com.peltelio.yidaocar.ui.widget.ComHeaderView;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.ui.widget.ListDialog;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.DateUtils;
import com.peltelio.yidaocar.utility.GeoUtils;
import com.peltelio.yidaocar.utility.PhoneUtils;
import com.peltelio.yidaocar.utility.route.DriveRouteOverlay;
import com.peltelio.yidaocar.utility.route.RouteFormatUtil;

import java.util.List;

/**
 * The activity is its own click, map-loaded and route-search listener, so it passes this to each
 * registration.
 */
public class ShareCarDriverOrderDetailsActivity extends BaseNetActivity implements View.OnClickListener, AMap.OnMapLoadedListener, RouteSearch.OnRouteSearchListener {
    private ComTitleLayout titleLayout;
    private TextView titleText;
    private final int requestCode = 0x1001;
    private MapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    private TextView timeText;
    private Button backPositionButton;
    private Button confirmButton;
    private ComHeaderView headerView;
    private TextView nameText;
    private TextView sexText;
    private ImageView telImage;
    private TextView startText;
    private TextView endText;
    private TextView priceText;
    private TextView seatNumText;
    private TextView descText;
    /**
     * Order from the "order" extra. It stays null when the Intent had no extras, and then field
     * filling, map drawing and every click action are skipped.
     */
    private SharecarOrderListBean.SharecarOrderDetailsBean orderDetails;
    /**
     * Action tags passed with the network calls. The passenger one also keys the progress dialog
     * shown while the profile loads.
     */
    private String grabOrderAction="grabuserorder";
    private String passengerInfoAction="getpassengersinfo";
    /**
     * Line from the "line" extra. It is read only in initMap's guard that decides whether labels
     * and route are drawn.
     */
    private ShareCarDriverLineListBean.ShareCarDriverLineInfoBean lineInfo;

    @Override
    protected boolean useComTitleLayout() {
        // Returns false; the title bar used here is the ComTitleLayout inside this activity's own
        // layout, looked up in initViews.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extras bundle leaves both beans null, and the later null checks then skip
        // their work.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            orderDetails=(SharecarOrderListBean.SharecarOrderDetailsBean) extras.getSerializable("order");
            lineInfo=(ShareCarDriverLineListBean.ShareCarDriverLineInfoBean) extras.getSerializable("line");
        }
        // Without AppState.context the activity finishes before inflating a layout, so no views
        // and no map are created.
        if (null == AppState.context) {
            finish();
        } else {
            setContentView(R.layout.share_car_driver_order_details_activity);
            initViews();
            initMap(savedInstanceState);
            bindClickListeners();
            fillOrderInfo();
        }
    }

    private void initMap(Bundle savedInstanceState) {
        // The saved state must reach the MapView before getMap is used. The other MapView
        // lifecycle calls are forwarded from onPause, onResume, onSaveInstanceState and onDestroy
        // below.
        mapView.onCreate(savedInstanceState);

        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setOnMapLoadedListener(this);
        uiSettings = aMap.getUiSettings();
        // 隐藏定位按钮
        uiSettings.setMyLocationButtonEnabled(false);
        // 自定义 Location Style
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Location is enabled below, but this style keeps the own-location marker hidden.
        myLocationStyle.showMyLocation(false);
        // 设置 logo 位置
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);

        // 设置定位样式
        aMap.setMyLocationStyle(myLocationStyle);
        // 显示我所在位置
        aMap.setMyLocationEnabled(true);
        // 是否显示比例尺
        uiSettings.setScaleControlsEnabled(false);
        //隐藏缩放按钮
        uiSettings.setZoomControlsEnabled(false);
        // Labels and route are drawn only when both beans came with the Intent and all six strings
        // are non-empty. The line's coordinates are only tested here; the route itself runs
        // between the order's own start and end.
        if (orderDetails != null && lineInfo != null && !TextUtils.isEmpty(orderDetails.getStartxy())&&!TextUtils.isEmpty(orderDetails.getEndxy())
                &&!TextUtils.isEmpty(orderDetails.getStartaddr())&&!TextUtils.isEmpty(orderDetails.getEndaddr())
                &&!TextUtils.isEmpty(lineInfo.getStartxy())&&!TextUtils.isEmpty(lineInfo.getEndxy())){
            // Labels go on the map straight away, at points parsed from the xy strings. The route
            // line is only added once the search result arrives.
            aMap.addText(new TextOptions().position(GeoUtils.parseLatLng(orderDetails.getStartxy())).text(orderDetails.getStartaddr())
                    .fontColor(Color.BLACK).backgroundColor(Color.TRANSPARENT).fontSize(30).align(1, 32)
                    .typeface(Typeface.DEFAULT_BOLD))  ;
            aMap.addText(new TextOptions().position(GeoUtils.parseLatLng(orderDetails.getEndxy())).text(orderDetails.getEndaddr())
                    .fontColor(Color.BLACK).backgroundColor(Color.TRANSPARENT).fontSize(30).align(1, 32)
                    .typeface(Typeface.DEFAULT_BOLD));
            RouteSearch routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
            // The same xy strings are parsed again, this time as LatLonPoint, which is the point
            // type the route search takes. The labels used LatLng instead.
            final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(GeoUtils.parseLatLonPoint(orderDetails.getStartxy()), GeoUtils.parseLatLonPoint(orderDetails.getEndxy()));
            // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null,
                    null, "");
            // This activity was registered as listener just above, so the result is delivered to
            // onDriveRouteSearched.
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }

    }

    private void bindClickListeners() {
        telImage.setOnClickListener(this);
        backPositionButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }


    private void fillOrderInfo() {
        //后台数据填充
        if (orderDetails!=null) {
            // book_time is in seconds, and appending "000" to the text makes milliseconds before
            // parsing, e.g. "1500" becomes 1500000. A value that is not numeric makes
            // Long.parseLong throw NumberFormatException.
            timeText.setText(DateUtils.formatDateTime(Long.parseLong(orderDetails.getBook_time() + "000")));
            startText.setText(orderDetails.getStartaddr());
            endText.setText(orderDetails.getEndaddr());
            descText.setText(orderDetails.getRemark());
            priceText.setText(orderDetails.getPay() + "元");
            seatNumText.setText(orderDetails.getPnum() + "人");
            // The progress dialog appears only when getDriverInfo returns true. The profile is
            // requested by the order's uid, and onNetroidSuccess fills the header, name and sex
            // fields from a GET_PERSON_INFO result.
            if (nKit.getDriverInfo(orderDetails.getUid(), passengerInfoAction, this)) {
                showProgressDialog("", passengerInfoAction, TypeKit.NETROID);
            }
        }

    }

    private void initViews() {
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        // The title bar's middle text is fixed to the pending-confirmation label, and its back
        // button is forced visible.
        titleText = titleLayout.getMiddleText();
        titleText.setText("待确认");
        titleLayout.getReturnBtn().setVisibility(View.VISIBLE);
        mapView = (MapView) findViewById(R.id.mMapView);
        backPositionButton = (Button) findViewById(R.id.backPositionBtn);
        confirmButton = (Button) findViewById(R.id.btn_order_confirm);
        headerView= (ComHeaderView) findViewById(R.id.mnc_rbimg);
        nameText= (TextView) findViewById(R.id.tv_name);
        sexText= (TextView) findViewById(R.id.tv_sex);
        telImage= (ImageView) findViewById(R.id.iv_tel);
        timeText= (TextView) findViewById(R.id.tv_time);
        startText= (TextView) findViewById(R.id.tv_start);
        endText= (TextView) findViewById(R.id.tv_end);
        priceText= (TextView) findViewById(R.id.tv_price);
        seatNumText= (TextView) findViewById(R.id.tv_pnum);
        descText= (TextView) findViewById(R.id.tv_desc);
    }


    @Override
    protected void onPause() {
        super.onPause();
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
        // mapView stays null when onCreate finished early, and this check keeps onDestroy from
        // calling into it then.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
        // Only a success code leads to drawing; any other rCode is shown to the user as a bare
        // number. A null result or null path list shows the no-data toast, while an empty list
        // draws nothing.
        if (rCode == AMapException.CODE_AMAP_SUCCESS){// 驾车路径规划成功
            if (driveRouteResult != null && driveRouteResult.getPaths()!= null) {
                if (driveRouteResult.getPaths().size() > 0) {
                    // Only the first returned path is drawn; any alternatives are ignored.
                    final DrivePath drivePath = driveRouteResult.getPaths().get(0);
                    // The overlay's start and end come from the search result, and no through
                    // points are passed.
                    DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(
                            ShareCarDriverOrderDetailsActivity.this, aMap,
                            drivePath,
                            driveRouteResult.getStartPos(),
                            driveRouteResult.getTargetPos(), null);
                    // Icons for through points and route nodes are turned off before addToMap, so
                    // they are never placed.
                    drivingRouteOverlay.setThroughPointIconVisibility(false);
                    drivingRouteOverlay.setNodeIconVisibility(false);
                    drivingRouteOverlay.addToMap();
                    // The camera moves to fit the whole route, which replaces the default view set
                    // up in initMap.
                    drivingRouteOverlay.zoomToSpan();
                    drivingRouteOverlay.refreshRoute();
                    int dis = (int) drivePath.getDistance();
                    int dur = (int) drivePath.getDuration();
                    String des = RouteFormatUtil.formatDuration(dur) + "("
                            + RouteFormatUtil.formatDistance(dis) + ")";
                    int taxiCost = (int) driveRouteResult.getTaxiCost();
                } else if (driveRouteResult != null && driveRouteResult.getPaths() == null) {
                    CommonUtils.showMessage("对不起，没有搜索到相关数据！");
                }
            } else {
                CommonUtils.showMessage("对不起，没有搜索到相关数据！");
            }
        } else {
            CommonUtils.showMessage(rCode+"");
        }
    }

    /**
     * Only driving searches are started here, so the bus, walk and ride callbacks of the listener
     * stay empty.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * Registered in initMap, but nothing happens when the map finishes loading.
     */
    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onClick(View v) {
        // Each action needs orderDetails and does nothing when it is null.
        switch (v.getId()) {
            case R.id.backPositionBtn:
                if (orderDetails!=null)
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(GeoUtils.parseLatLng(orderDetails.getStartxy()), 15));
                break;
            case R.id.iv_tel:
                if (orderDetails!=null)
                callPassenger(orderDetails);
                break;
            case R.id.btn_order_confirm:
                if (orderDetails!=null)
                grabOrder(orderDetails);
                break;
            default:
                break;
        }

    }

    /**
     * phonenum is comma-separated. With two or more entries the first two are offered in an action
     * sheet as passenger and booking numbers, e.g. "111,222" lists both. A single entry such as
     * "111" is dialled directly, and any entries after the second are never offered.
     */
    private void callPassenger(SharecarOrderListBean.SharecarOrderDetailsBean orderBean){
       if (null!=orderBean){
           final String[] phones;
           phones = orderBean.getPhonenum().split(",");
           String[] items=new String[2];
           if (phones != null && phones.length > 1) {
               items[0]=phones[0] + "（乘客电话）";
               items[1]=phones[1] + "（预约电话）";
               final ListDialog.ActionSheetBuilder builder = new ListDialog.ActionSheetBuilder(ShareCarDriverOrderDetailsActivity.this);
               builder.setItems(items, new AdapterView.OnItemClickListener(){

                   @Override
                   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                       // Sheet row positions match array indices: row 0 dials the first number and
                       // row 1 the second.
                       if (0 == position) {
                           dialPhone(phones[0]);
                       } else if (1 == position) {
                           dialPhone(phones[1]);
                       }
                   }
               });
               builder.create().show();
           } else {
              dialPhone(phones[0]);
           }
       }
    }
    /**
     * Empty numbers are dropped. From Android M upward the call is made only after Acp gets
     * CALL_PHONE granted, and a denial does nothing. Older versions call at once, relying on the
     * install-time permission.
     */
    private void dialPhone(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Acp.getInstance(ShareCarDriverOrderDetailsActivity.this)
                    .request(new AcpOptions.Builder().setPermissions(Manifest.permission.CALL_PHONE).build(), new AcpListener() {
                        @Override
                        public void onGranted() {
                            PhoneUtils.callPhone(ShareCarDriverOrderDetailsActivity.this, phone);
                        }

                        @Override
                        public void onDenied(List<String> list) {

                        }
                    });
        } else {
            PhoneUtils.callPhone(ShareCarDriverOrderDetailsActivity.this, phone);
        }
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType aType, ResultBean<?> resultBean, String tag) {
        switch (aType) {
            case GRAB_ORDER:
                // Only code 200 gives feedback; any other grab reply is passed over silently.
                if (200==resultBean.getCode()){
                    CommonUtils.showMessage("抢单成功");
                }
                break;
            case GET_PERSON_INFO:
                if (200==resultBean.getCode()&&null!=resultBean.getResult()){
                    // The profile arrives as a DriverBean. Its pic path is appended to the base
                    // URL for the header image, with icon_user_headerview_def as the default.
                    DriverBean passenger = (DriverBean) resultBean.getResult();
                    AppState.apiClient.loadHeaderImage(headerView, UrlConfig.buildBaseUrl() + "/" + passenger.pic, R.mipmap.icon_user_headerview_def, -1,
                            R.color.head_border_light_gray, 2, R.color.head_border_white, 1);
                    nameText.setText(passenger.name);
                    // A sex of "0" shows 女 and any other value shows 男. A null sex makes equals
                    // throw.
                    sexText.setText(passenger.sex.equals("0")?"女":"男");
                }
            default:
                break;
        }
    }

    @Override
    public void onHttpSuccess(HttpApi.AType aType, ResultBean<?> resultBean, Object tag) {

    }

    private void grabOrder(SharecarOrderListBean.SharecarOrderDetailsBean orderBean){
        LoginManager loginManager=LoginManager.getInstance();
        // Without saved credentials the login screen opens instead of the request being sent.
        // onNetroidSuccess toasts success for a GRAB_ORDER reply with code 200.
        if (LoginManager.hasSavedCredentials()){
            nKit.acceptOrder(orderBean.getId(), grabOrderAction, this);
        }else {
            LoginActivity.launch(this);
        }
    }
}
