/*
 * Runs the home screen of a ride-request app on an AMap map. It turns the user's position, or the
 * map centre, into a start place through reverse geocoding and a follow-up POI keyword search, and
 * lets the user pick a city, a carpool line, a start and an end through other activities before
 * launching CallCarActivity. Location fixes go to onMyLocationChange, which in mapMode 0
 * reverse-geocodes them into onRegeocodeSearched. That calls searchPoiNearby, which ends in
 * showDestinationMarker and showAddress, and messageHandler then shows the chosen name. Dragging
 * the map sets mapMode to 2, so onCameraChangeFinish reverse-geocodes the new centre through the
 * same path. The fields currentPoint, currentAddress, currentCityName, currentCity, carType and
 * selectedLine carry the chosen start and mode into the search and call screens.
 */
package com.peltelio.yidaocar.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.nineoldandroids.view.ViewHelper;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.account.PersonalInfoManager;
import com.peltelio.yidaocar.entity.LineListBean;
import com.peltelio.yidaocar.entity.PersonalInfo;
import com.peltelio.yidaocar.entity.StoreClientBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.courier.CourierActivity;
import com.peltelio.yidaocar.ui.fmanor.ChooseOtherCityActivity;
import com.peltelio.yidaocar.ui.reminder.SendPositionService;
import com.peltelio.yidaocar.ui.share.ShareCarActivity;
import com.peltelio.yidaocar.ui.widget.ComHeaderView;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.ui.widget.RadarView;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.GeoUtils;
import com.peltelio.yidaocar.utility.LocationHelper;
import com.peltelio.yidaocar.utility.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 主界面
 */
public class MainActivity extends BaseNetActivity implements View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnInfoWindowClickListener,
        AMap.OnMapClickListener, AMap.OnMapLoadedListener, AMap.OnMapTouchListener, AMap.OnMarkerClickListener, AMap.OnMyLocationChangeListener
        , GeocodeSearch.OnGeocodeSearchListener, LocationHelper.LocationCallback {
    private static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    // 检查更新的TAG
    private final String checkUpdateTag = "check_update_main";

    private String rushOrderTag = "TAG_GET_USER_RUSHORDER";
    private String rushOrderCancelTag = "TAG_GET_USER_RUSHORDER_CANCLE";

    // 抽屉布局
    private DrawerLayout drawerLayout;
    // 抽屉左菜单
    private MainQMenuLeft leftMenu;
    private ComTitleLayout titleLayout;
    private ComHeaderView headerView;
    // 标题文字
    private TextView titleText;

    private MapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    /**
     * Captured from the map in locationSource.activate.
     */
    private LocationSource.OnLocationChangedListener listener;
    private TextView startLocationText;// 起点位置输入框
    private TextView endLocationText;// 终点位置输入框
    private TextView selectLineText; // 选择的线路
    private ImageView positionMarkView; // 水滴
    private RadarView radarView; // 扫雷
    private LinearLayout lineSelectLayout; // 选择线路布局

    /**
     * Own-position marker, replaced on every fix and re-added after each aMap.clear(), which would
     * otherwise remove it.
     */
    private Marker myMarker;
    private MarkerOptions myPositionOptions; // 我的位置
    /**
     * Last tapped marker, whose info window onMapClick hides.
     */
    private Marker clickedMarker;
    /**
     * Created lazily and reused for reverse geocoding by both onMyLocationChange and
     * onCameraChangeFinish, with this activity as its listener, so both paths end in
     * onRegeocodeSearched.
     */
    private GeocodeSearch geocodeSearch;
    private Button backPositionButton;
    private PoiSearch poiSearch;// poi 搜索

    /**
     * Time of the last back press that showed the exit hint; a second press within 1000 ms reaches
     * the default back handling.
     */
    private long lastBackPressTime = 0;//按下时间
    /**
     * Set on each fix and null before the first one, which is why the back-to-position button
     * checks it.
     */
    private LatLng myLatLng; // 当前位置经纬度
    /**
     * City from reverse geocoding; sent to the city chooser and to SearchActivity, and compared
     * with a carpool line's start city.
     */
    private String currentCityName; // 当前位置所在的城市名
    /**
     * Starts equal to currentCityName but is replaced by the city returned from the start search;
     * sent as start_city to the call screen.
     */
    private String currentCity; // 当前位置或选择的位置所在的城市

    /**
     * Start place name; cleared while the map is dragged, and the end-location tap does nothing
     * while it is null.
     */
    private String currentAddress; // 当前位置的详细地址
    /**
     * Start coordinate, set from a fix, from the map centre, from the chosen POI or from the start
     * search result.
     */
    private LatLonPoint currentPoint; // 当前位置的LantLon

    /**
     * Set once a start address has been shown; until then map drags do not change mapMode.
     */
    private boolean hasAddress = false;
    private int locateState = 0;
    /**
     * Value 2 is also used: drags, a city or line choice and the back-to-position button set it,
     * and then onCameraChangeFinish reverse-geocodes the map centre. Value 1 is set after a start
     * is picked in SearchActivity, so neither fixes nor camera stops overwrite that start until
     * the next drag.
     */
    private int mapMode = 0; // 0 初始化状态， 1 选点状态，

    private RadioGroup tabGroup;
    private RadioButton tabAllButton;//综合
    private RadioButton tabLineButton;//
    private RadioButton tabDriverButton;//
    private RadioButton tabCourierButton;//
    /**
     * 1 for the combined tab, 2 for carpool; in carpool mode the start and end taps require a line
     * and use its cities.
     */
    private int carType;

    /**
     * Set only by the line chooser result (request code 3), so it is null until a line is chosen.
     */
    private LineListBean.LineInfoBean selectedLine;// 选中的拼车线路

    // 定位源，通过LocationHelper开始和停止定位
    private LocationSource locationSource = new LocationSource() {

        @Override
        public void deactivate() {
            LocationHelper.getInstance(MainActivity.this).stopLocation();
        }

        @Override
        public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
            // Keeps the map's listener, then registers this activity as LocationHelper's callback
            // before starting location.
            listener = onLocationChangedListener;
            LocationHelper.getInstance(MainActivity.this).setLocationListener(MainActivity.this);
            LocationHelper.getInstance(MainActivity.this).startLocation();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes before any setup when AppState.context is null, since later steps read
        // AppState.context and AppState.prefsHelper.
        if (AppState.context == null) {
            finish();
            return;
        }
        setContentView(R.layout.main_activity);
        getSignatureSha1(AppState.context);
        handleIntent(getIntent());
        // initViews has to run before initMap and initListeners, which use the mapView,
        // drawerLayout and text views it looks up.
        initViews();
        initMap(savedInstanceState);
        initServiceAndDrawer();
        initListeners();
        // Storing 0 makes the check in onStart see more than a day since the last check (now minus
        // 0 exceeds 86,400,000 ms), so an update check runs on the first start after each create.
        AppState.prefsHelper.putLong("key.last.check.upgrade.time", 0L);
    }

    /**
     * 初始化AMap对象
     */
    private void initMap(Bundle savedInstanceState) {
        // Gets the saved bundle so map state stored in onSaveInstanceState is restored; getMap is
        // only used after this call.
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        uiSettings = aMap.getUiSettings();
        // Initial zoom level 15, the same level onMyLocationChange uses when it centres on a fix.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnMapTouchListener(this);

        if (null != myLatLng) {
        }

        /*
         * 设置有关地图交互的东西
         */
        uiSettings.setMyLocationButtonEnabled(false);
        MyLocationStyle myLocationStyle = new MyLocationStyle();// 我的位置设置
        // Interval between location fixes, in milliseconds (20 s).
        myLocationStyle.interval(20000);
        // With the built-in dot hidden, onMyLocationChange draws its own icon_home_myposition
        // marker instead.
        myLocationStyle.showMyLocation(false); // 不显示地图自带的自己位置

        myLocationStyle.myLocationType(5);
        aMap.setMyLocationStyle(myLocationStyle);
        // Enabling my-location makes the map deliver fixes to onMyLocationChange using the style
        // above.
        aMap.setMyLocationEnabled(true);

        uiSettings.setScaleControlsEnabled(false); // 隐藏比例尺
        uiSettings.setZoomControlsEnabled(false); // 隐藏缩放图标
        uiSettings.setGestureScaleByMapCenter(true); // 设置是否以地图中心点为缩放支点
    }

    @Override
    protected boolean useComTitleLayout() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, but checkAppUpdate only sends the request once a day has passed
        // since the stored time.
        checkAppUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // 选择打开上次模块
        int tagview = AppState.prefsHelper.getInt("key.last.tab.tagview", 1);
        selectTab(tagview);
        // Refreshed on each resume so login changes made on other screens show up in the header.
        refreshUserHeader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
            // 清除上次选择模块标记
            AppState.prefsHelper.putInt("key.last.tab.tagview", 1);
        }
        if (messageHandler != null) {
            // Drops pending address messages so handleMessage does not touch views after destroy.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs the same intent handling as onCreate for intents delivered to the running activity.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent.getAction() == null) {
        }
    }

    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
        // 禁止手动作滑动，需要手动打开抽屉
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        leftMenu = (MainQMenuLeft) this.getSupportFragmentManager().findFragmentById(R.id.id_left_menu);
        headerView = (ComHeaderView) this.findViewById(R.id.mnc_rbimg);

        /**
         * 个人中心
         */
        headerView.getHeaderView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDrawer();
            }
        });
        titleLayout = (ComTitleLayout) this.findViewById(R.id.comTitleId);
        titleText = titleLayout.getMiddleText();
        final Drawable nav_down = getResources().getDrawable(R.mipmap.icon_arrow_down_grey);
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
        // arrow would have zero size.
        nav_down.setBounds(0, 0, nav_down.getMinimumWidth(), nav_down.getMinimumHeight());
        titleText.setCompoundDrawables(null, null, nav_down, null);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ChooseOtherCityActivity.class);
                intent.putExtra("city", currentCityName);
                // Request code 0 is handled as a city choice in onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
        titleLayout.getReturnBtn().setVisibility(View.GONE);
        mapView = (MapView) this.findViewById(R.id.mMapView);
        startLocationText = (TextView) this.findViewById(R.id.tv_startlocation);
        endLocationText = (TextView) this.findViewById(R.id.tv_endlocation);
        positionMarkView = (ImageView) this.findViewById(R.id.iv_position_mark);
        radarView = (RadarView) this.findViewById(R.id.radarView);
        backPositionButton = (Button) this.findViewById(R.id.backPositionBtn);
        tabGroup = (RadioGroup) findViewById(R.id.mnc_rg);
        tabAllButton = (RadioButton) findViewById(R.id.mnc_rbnt_one);
        tabLineButton = (RadioButton) findViewById(R.id.mnc_rbnt_two);
        tabDriverButton = (RadioButton) findViewById(R.id.mnc_rbnt_three);
        tabCourierButton = (RadioButton) findViewById(R.id.mnc_rbnt_four);

        // 选择线路界面
        lineSelectLayout = (LinearLayout) findViewById(R.id.ll_select_line);
        selectLineText = (TextView) findViewById(R.id.tv_select_line);
    }

    private void initServiceAndDrawer() {
        // 延迟关闭抽屉
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
            }
        }, 50);
        // 开启发送位置信息的service
        Intent sendPositionService = new Intent(this, SendPositionService.class);
        // Started on every create; starting a service that is already running delivers another
        // start to the same instance.
        startService(sendPositionService);
    }

    private void initListeners() {
        /**
         * 系统顶部对抽屉的监听
         */
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.str_bnt_confirm, R.string.str_bnt_cancel) {
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Moves the content view along with the drawer as it slides.
                layoutOffect(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Re-locks the right drawer each time a drawer closes, so it cannot be swiped
                // open; the left drawer is not locked.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }
        };
        drawerLayout.setDrawerListener(mDrawerToggle);

        startLocationText.setOnClickListener(this);
        endLocationText.setOnClickListener(this);
        backPositionButton.setOnClickListener(this);
        tabAllButton.setOnClickListener(this);
        tabLineButton.setOnClickListener(this);
        tabDriverButton.setOnClickListener(this);
        tabCourierButton.setOnClickListener(this);
        selectLineText.setOnClickListener(this);

    }

    /**
     * 个人中心界面布局偏移
     */
    private void layoutOffect(View drawerView, float slideOffset) {
        final View mContentView = drawerLayout.getChildAt(0);
        float offset = 1 - slideOffset;

        if (drawerView.getTag().equals("LEFT")) {
            float newMarginL = drawerView.getMeasuredWidth() * (1 - offset) * (float) 0.1;
            ViewHelper.setTranslationX(mContentView, newMarginL);
            ViewHelper.setPivotX(mContentView, 0);
            ViewHelper.setPivotY(mContentView, mContentView.getMeasuredHeight() / 2);
            mContentView.invalidate();
        } else {
            float newMarginR = -drawerView.getMeasuredWidth() * slideOffset;
            ViewHelper.setTranslationX(mContentView, newMarginR);
            ViewHelper.setPivotX(mContentView, mContentView.getMeasuredWidth());
            ViewHelper.setPivotY(mContentView, mContentView.getMeasuredHeight() / 2);
            mContentView.invalidate();
        }
    }

    /**
     * 刷新用户头像
     */
    public void refreshUserHeader() {
        // Three cases: logged out, or logged in without cached info for the saved uid, shows the
        // default image without borders; logged in with info shows the user's picture with
        // borders.
        if (!LoginManager.getInstance().hasSavedCredentials()) {
            AppState.apiClient.loadHeaderImage(headerView, null, R.mipmap.icon_user_headerview_def, -1, 0, 0, 0, 0);
        } else {
            String uid = AppState.prefsHelper.getString("key.account.uid", null);
            PersonalInfo personalInfo = PersonalInfoManager.getInstance().getPersonalInfoByUid(uid);

            if (personalInfo != null) {
                AppState.apiClient.loadHeaderImage(headerView, personalInfo.getPic(), R.mipmap.icon_user_headerview_def, -1,
                        R.color.head_border_light_gray, 2, R.color.head_border_white, 1);
            } else {
                AppState.apiClient.loadHeaderImage(headerView, null, R.mipmap.icon_user_headerview_def, -1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * 检查更新版本
     */
    private void checkAppUpdate() {
        boolean checkMainUpdate = false;
        long now = System.currentTimeMillis();
        long last = AppState.prefsHelper.getLong("key.last.check.upgrade.time", 0L);
        // 24*60*60*1000 is 86,400,000 ms, so a check runs only when more than a day has passed
        // since the stored time.
        if ((now - last) > 24 * 60 * 60 * 1000) {
            checkMainUpdate = true;
        }
        if (checkMainUpdate) {
            // Failures of this request are kept away from the base class by
            // processResponseErrorCode.
            nKit.checkUpdate(checkUpdateTag, this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first key-down of a back press is handled here; repeats and key-ups go straight
        // to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // 按两次退出系统
            if (closeDrawerIfOpen()) {
                return true;
            }
            // Example: a press at t=0 shows the hint and is consumed, and a press at t=800 ms
            // reaches super and leaves; a press at t=1500 ms would show the hint again instead.
            if ((System.currentTimeMillis() - lastBackPressTime) > 1000) {
                lastBackPressTime = System.currentTimeMillis();
                CommonUtils.showMessage("再按一次退出程序");
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * 关闭抽屉
     */
    public boolean closeDrawerIfOpen() {
        if ((drawerLayout != null) && (drawerLayout.isDrawerOpen(Gravity.LEFT) || drawerLayout.isDrawerOpen(Gravity.RIGHT))) {
            drawerLayout.closeDrawers();
            return true;
        }
        return false;
    }

    @Override
    protected void processResponseErrorCode(HttpApi.AType type, int errorCode, String description) {
        // 检查更新的错误不交给父类处理
        if (type != HttpApi.AType.CHECK_UPGROUND) {
            super.processResponseErrorCode(type, errorCode, description);
        }
    }

    @Override
    public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result, Object tag) {

    }

    @Override
    public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> result, String requestId) {
        switch (type) {
            case CHECK_UPGROUND:// app升级更新
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetroidErrorListener(int errorCode, String description, String requestId) {
        super.onNetroidErrorListener(errorCode, description, requestId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // 暂停地图的绘制
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState); // 保存地图当前的状态
    }


    /**
     * 返回定位信息
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

    }

    @Override
    public void onMyLocationChange(Location location) {// 定位信息更新监听
        // Each fix replaces the own-position marker, in any map mode.
        myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (myMarker != null) {
            myMarker.remove();
        }
        myPositionOptions = new MarkerOptions();
        myPositionOptions.position(myLatLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_home_myposition)).anchor(0.5f, 0.5f);
        myPositionOptions.visible(true);
        myMarker = aMap.addMarker(myPositionOptions);

        // Only in mode 0 does a fix move the start: the camera re-centres at zoom 15 every fix
        // until a drag, city, line or start choice changes the mode.
        if (mapMode == 0) {
            // Set from the fix at once, so the start search has a position before the geocoder
            // replies.
            currentPoint = GeoUtils.toLatLonPoint(myLatLng);
            startLocationText.setText("正在获取你的位置1...");
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15f));
            if (geocodeSearch == null) {
                geocodeSearch = new GeocodeSearch(this);
            }
            // Searches within 20 m of the fix, compared with 200 m for the map-centre lookup in
            // onCameraChangeFinish.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(location.getLatitude(), location.getLongitude()), 20f, GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query);
            geocodeSearch.setOnGeocodeSearchListener(this);
        }
    }

    /**
     * 响应逆地理编码
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Codes other than AMap's success code only show a toast and leave the start text as it
        // was.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // Both reverse-geocode paths (a fix and a camera stop) arrive here, and both replace
            // currentCityName and currentCity.
            if ((result != null) && (result.getRegeocodeAddress() != null)) {
                currentCityName = result.getRegeocodeAddress().getCity();
                currentCity = currentCityName;
                if ((result.getRegeocodeAddress().getPois() == null) || (result.getRegeocodeAddress().getPois().size() <= 0)) {
                    // With no POIs the map is cleared, which drops any earlier destination marker
                    // and label, and the own marker is re-added. The start becomes the literal
                    // "current location" text while currentPoint stays as it was.
                    aMap.clear();
                    myMarker = aMap.addMarker(new MarkerOptions().position(myLatLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_home_myposition)).anchor(0.5f, 0.5f));
                    startLocationText.setText("当前位置");
                    startLocationText.setTextColor(getResources().getColor(R.color.ctv_black_2));
                    currentAddress = "当前位置";
                    hasAddress = true;
                } else {
                    List<PoiItem> poiList = result.getRegeocodeAddress().getPois();
                    // Picks the POI with the smallest reported distance from the query point; with
                    // distances 120, 45 and 80 the 45 one wins, and on ties the earlier one is
                    // kept.
                    PoiItem shortDistancePoi = poiList.get(0);
                    for (PoiItem poiItem : poiList) {
                        if (shortDistancePoi.getDistance() > poiItem.getDistance()) {
                            shortDistancePoi = poiItem;
                        }
                    }
                    String add = shortDistancePoi.getTitle();
                    startLocationText.setText(add.toString());

                    startLocationText.setTextColor(getResources().getColor(R.color.ctv_black_2));
                    // The nearest POI's title seeds a keyword search that may move the start to a
                    // closer match.
                    searchPoiNearby(currentCityName, shortDistancePoi.getTitle().toString(), myLatLng, shortDistancePoi);

                }
            }
        } else {
            CommonUtils.showMessage("地址解析失败，请检查网络");
        }
    }

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * 响应地图状态改变时
     */
    @Override
    public void onCameraChange(CameraPosition position) {
    }

    /**
     * 地图移动停止后触发
     */
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Only in mode 2 does a camera stop update the start; this covers drags and the pans
        // started by the city, line and back-to-position actions.
        if (mapMode == 2) {
            LatLng target = position.target;
            if (geocodeSearch == null) {
                geocodeSearch = new GeocodeSearch(this);
            }
            // The start coordinate becomes the map centre at once, before the geocoder replies.
            currentPoint = new LatLonPoint(target.latitude, target.longitude);
            Logger.error("TAG", "定位" + currentPoint);
            RegeocodeQuery query = new RegeocodeQuery(currentPoint, 200f, GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query);
            geocodeSearch.setOnGeocodeSearchListener(this);
        }
    }

    /**
     * 地图上的motion事件
     */
    @Override
    public void onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Each move event while an address is shown clears currentAddress, which blocks
                // the end tap until a new address arrives. hasAddress is not reset, so every drag
                // after the first address switches to mode 2.
                if (hasAddress) {
                    mapMode = 2;
                    currentAddress = null;
                    startLocationText.setText("正在获取你的位置...");
                    startLocationText.setTextColor(getResources().getColor(R.color.ctv_black_2));
                }
                Logger.error("TAG", "移动");
                break;
            default:
                break;
        }
    }

    /**
     * 点击标记时显示指定标记的infowindow
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        clickedMarker = marker;
        Logger.debug("TAG", marker.toString() + " is clicked");
        clickedMarker.showInfoWindow();
        // Returning true marks the click as handled, so the map's default marker behaviour does
        // not run.
        return true;
    }

    /**
     * 点击地图时隐藏infowindow
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (null != clickedMarker) {
            clickedMarker.hideInfoWindow();
        }
    }



    @Override
    public View getInfoWindow(Marker marker) {
        Logger.error("marker", marker.getObject()
                + "getInfoWindow: " + marker.getId());
        // Only a marker carrying a StoreClientBean as its object has a window; the own-position and
        // destination markers carry none, so they show no window.
        StoreClientBean driverDetial = (StoreClientBean) marker.getObject();
        if (driverDetial == null) {
            return null;
        }

        //显示商家信息
        View view = this.getLayoutInflater().inflate(
                R.layout.main_location_content, null);

        final ImageView clientImg = (ImageView) view.findViewById(R.id.clientImg);
        nKit.loadImage(clientImg, driverDetial.getImage(), R.mipmap.bg_img_def);

        final TextView clientName = (TextView) view.findViewById(R.id.clientName);
        final TextView clientVotes = (TextView) view.findViewById(R.id.clientVotes);
        final TextView clientDis = (TextView) view.findViewById(R.id.clientDis);

        // Votes are shown as a percentage with at most two integer digits before one decimal:
        // 0.956 becomes 95.6 and "95.6%", while 0.005 becomes 0.5 and ".5%".
        DecimalFormat df = new DecimalFormat("##.0");
        clientName.setText(driverDetial.getName());
        clientVotes.setText(df.format((driverDetial.getVotes()) * 100) + "%");
        // Distance always has two decimals and a kilometre suffix, for example 1.2 becomes "1.20".
        clientDis.setText(new DecimalFormat("0.00").format(driverDetial
                .getDistance()) + "千米");

        fillInfoWindow(marker, view);
        // A non-null view here is used as the whole info window.
        return view;
    }

    private void fillInfoWindow(Marker marker, View view) {
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sets mode 2 before panning, so when the camera stops on myLatLng the position is
            // reverse-geocoded again.
            case R.id.backPositionBtn:
                if (null != myLatLng) {// 回到之前的定位点
                    mapMode = 2;
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLatLng));
                } else {
                    CommonUtils.showMessage("正在重新定位，请稍后...");
                }
                break;

            case R.id.mnc_rbnt_one: // 综合
                lineSelectLayout.setVisibility(View.GONE);
                // Tabs 1 and 2 save their number for onResume and set carType to match.
                AppState.prefsHelper.putInt("key.last.tab.tagview", 1);
                carType = 1;
                break;
            case R.id.mnc_rbnt_two: // 拼车
                lineSelectLayout.setVisibility(View.VISIBLE);
                AppState.prefsHelper.putInt("key.last.tab.tagview", 2);
                carType = 2;
                break;
            case R.id.tv_select_line: // 选择线路
                Intent intent = new Intent(MainActivity.this, LineSelectActivity.class);
                // Request code 3 is handled as a line choice in onActivityResult.
                startActivityForResult(intent, 3);
                break;

            case R.id.mnc_rbnt_three: // 代驾
                // Tabs 3 and 4 only open other screens; they do not change carType or the saved
                // tab.
                startActivity(new Intent(MainActivity.this, ShareCarActivity.class));
                break;
            case R.id.mnc_rbnt_four: // 快跑
                startActivity(new Intent(MainActivity.this, CourierActivity.class));
                break;
            case R.id.tv_startlocation: // 点击起点位置
                String lineName = selectLineText.getText().toString().trim();
                // Carpool needs a non-empty line name first; only after that check does the code
                // read selectedLine's cities.
                if ((carType == 2) && (TextUtils.isEmpty(lineName))) {
                    CommonUtils.showMessage("请选择线路");
                    return;
                }
                // Before the first geocode result the city is null and the tap does nothing.
                if ((currentPoint != null) && (currentCityName != null)) {
                    Intent start_lat_intent = new Intent(this, SearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("currentPos", currentPoint);
                    if (carType == 2) {// 拼车
                        // In carpool mode the search is limited to the line's start city rather
                        // than the located one.
                        bundle.putString("city", selectedLine.getStartcity());
                    } else {
                        bundle.putString("city", currentCityName);
                    }

                    Logger.error("TAG", "start_latlng:" + currentPoint);
                    start_lat_intent.putExtras(bundle);
                    // Request code 1 is handled as a start choice in onActivityResult.
                    startActivityForResult(start_lat_intent, 1); // 跳转的同时跳到输入地址界面
                }
                break;
            case R.id.tv_endlocation: // 点击终点位置

                String lineName1 = selectLineText.getText().toString().trim();
                if ((carType == 2) && (TextUtils.isEmpty(lineName1))) {
                    CommonUtils.showMessage("请选择线路");
                    return;
                }
                // Unlike the start tap, this needs currentAddress, so it does nothing while the
                // map is being dragged.
                if ((currentPoint != null) && (currentAddress != null)) {
                    Intent end_lat_intent = new Intent(this, SearchActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putParcelable("currentPos", currentPoint);
                    if (carType == 2) {// 拼车
                        bundle2.putString("city", selectedLine.getEndcity());
                    } else {
                        bundle2.putString("city", currentCityName);
                    }
                    // Passes a fixed default destination keyword, the high-speed rail station.
                    bundle2.putString("destination", "高铁站");
                    end_lat_intent.putExtras(bundle2);
                    // Request code 2 is handled as an end choice, which opens the call screen.
                    startActivityForResult(end_lat_intent, 2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onMapLoaded() {
    }

    /**
     * 获取应用的SHA1签名
     */
    public static String getSignatureSha1(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] bytes = pi.signatures[0].toByteArray();
            byte[] digest = MessageDigest.getInstance("SHA1").digest(bytes);
            StringBuffer sha1 = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0..255, so -1 gives "FF" and not a
                // sign-extended value.
                String hex = Integer.toHexString(0xFF & digest[i]).toUpperCase(Locale.US);
                if (hex.length() == 1) // 补齐转16进制后"0"被略去的问题
                    sha1.append("0");
                sha1.append(hex).append(":");
            }
            String s = sha1.toString();
            // Drops the colon added after the last byte.
            return s.substring(0, s.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored for every request code.
        if ((resultCode == RESULT_OK) && (data != null)) {
            String area = data.getStringExtra("location");
            LatLonPoint des_currentPoint = data.getParcelableExtra("latlng");
            // These three extras serve the start, end and line cases; the city case reads "name"
            // instead.
            String city = data.getStringExtra("city");

            switch (requestCode) {
                case 0: // 选择城市界面
                    String cityName = data.getStringExtra("name");
                    titleText.setText(cityName);
                    startLocationText.setText("正在获取你的位置...");
                    startLocationText.setTextColor(getResources().getColor(R.color.ctv_black_2));
                    // Mode 2 makes the camera stop after moveCameraToAddress reverse-geocode the
                    // new centre as the start.
                    mapMode = 2;

                    moveCameraToAddress(cityName);
                    break;

                case 1: // 起点界面
                    // Mode 1 keeps this chosen start from being replaced by later fixes or camera
                    // stops.
                    mapMode = 1;
                    currentPoint = des_currentPoint;

                    currentAddress = area;
                    currentCity = city;
                    titleText.setText(city);
                    startLocationText.setText(area);
                    startLocationText.setTextColor(getResources().getColor(R.color.ctv_black_2));
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(GeoUtils.toLatLng(des_currentPoint)));
                    break;

                case 2: // 终点界面
                    // The start side of the ride comes from currentPoint, currentAddress and
                    // currentCity, as set by the last start update.
                    startCallCarActivity(area, des_currentPoint, city, selectedLine);
                    break;

                case 3: // 选择线路的界面
                    selectedLine = (LineListBean.LineInfoBean) data.getSerializableExtra("line");
                    selectLineText.setText(selectedLine.getName());
                    // The camera moves only when the line starts in a different city from the
                    // located one, or before any city is located. The start is then resolved there.
                    if (!TextUtils.equals(currentCityName, selectedLine.getStartcity())) {
                        startLocationText.setText("正在获取你的位置...");
                        startLocationText.setTextColor(getResources().getColor(R.color.ctv_black_2));
                        mapMode = 2;

                        moveCameraToAddress(selectedLine.getStartcity());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 进入叫车界面
     */
    private void startCallCarActivity(String endPosition, LatLonPoint endLatLng,
                                      String endCity, LineListBean.LineInfoBean selectedLine1) {

        Intent intent = new Intent(this, CallCarActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("start_latlng", currentPoint);
        bundle.putParcelable("end_latlng", endLatLng);
        bundle.putString("start_position", currentAddress);
        bundle.putString("end_position", endPosition);
        bundle.putString("start_city", currentCity);
        bundle.putString("end_city", endCity);
        bundle.putInt("carType", carType);
        bundle.putSerializable("line", selectedLine1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 选择某个TabButton
     */
    private void selectTab(int tagview) {
        if ((tagview < 1) || (tagview > 2)) {
            return;
        }
        RadioButton rb_btn = findRadioButton(tagview);
        if (rb_btn != null) {
            rb_btn.setChecked(true);
            carType = tagview;
            if (tagview == 1) {// 综合
                lineSelectLayout.setVisibility(View.GONE);
            } else if (tagview == 2) { // 拼车
                lineSelectLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 根据tag取得对应的radio button对象
     */
    private RadioButton findRadioButton(int tagview) {
        RadioButton rb_btn = null;
        switch (tagview) {
            case 1:
                rb_btn = (RadioButton) tabGroup.findViewById(R.id.mnc_rbnt_one);
                break;
            case 2:
                rb_btn = (RadioButton) tabGroup.findViewById(R.id.mnc_rbnt_two);
                break;
            case 3:
                rb_btn = (RadioButton) tabGroup.findViewById(R.id.mnc_rbnt_three);
                break;
            case 4:
                rb_btn = (RadioButton) tabGroup.findViewById(R.id.mnc_rbnt_four);
                break;
            default:
                break;
        }
        return rb_btn;
    }

    /**
     * 根据city和keyword搜索地址，在结果中选出离当前点最近的POI
     *
     * @param city      搜索的城市
     * @param keyword   搜索的关键字
     * @param clickItem 逆地理编码得到的最近POI
     */
    public void searchPoiNearby(String city, final String keyword, final LatLng currI, final PoiItem clickItem) {
        city = city == null ? "" : city;
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", city); // 第一参数表示搜索的关键字，第二个表示搜索的类型，第三个代表城市
        query.requireSubPois(true); // 是否获取子POI
        query.setPageSize(10);// 设置每页最多返回多少条数据
        query.setPageNum(0);

        query.setCityLimit(false);
        poiSearch = new PoiSearch(this, query);
        poiSearch.searchPOIAsyn();// 异步搜索
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if ((result != null) && (result.getPois() != null) && (result.getPois().size() > 0)) {
                        ArrayList<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                        PoiItem short_poi = poiItems.get(0);
                        // Example: results at 350 m, 90 m and 210 m in a straight line from
                        // currentPoint choose the 90 m one; ties keep the earlier item because the
                        // comparison is strict.
                        float shortDistance = AMapUtils.calculateLineDistance(new LatLng(
                                short_poi.getLatLonPoint().getLatitude(), short_poi.getLatLonPoint().getLongitude()), GeoUtils
                                .toLatLng(currentPoint));

                        for (PoiItem item : poiItems) {
                            LatLng latLng_item = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
                            float currentDistance = AMapUtils.calculateLineDistance(latLng_item, GeoUtils.toLatLng(currentPoint));

                            if (shortDistance > currentDistance) {
                                shortDistance = currentDistance;
                                short_poi = item;
                            }
                        }
                        LatLonPoint currI;
                        String title;
                        // The reverse-geocoded POI wins only when its reported distance is
                        // strictly smaller than the keyword result's; on a tie the keyword result
                        // is used.
                        if (clickItem.getDistance() < short_poi.getDistance()) {
                            currI = clickItem.getLatLonPoint();
                            title = clickItem.getTitle();
                            Logger.error("TAG", "22= ");
                        } else {
                            currI = short_poi.getLatLonPoint();
                            title = short_poi.getTitle();
                            Logger.error("TAG", "2233= ");
                        }
                        showDestinationMarker(currI, title);
                        showAddress(currI, title);
                    } else {
                        // 没有搜索结果时使用逆地理编码得到的POI
                        LatLonPoint currI = clickItem.getLatLonPoint();
                        String title = clickItem.getTitle();
                        showDestinationMarker(currI, title);
                        startLocationText.setText(title + "附近");
                        startLocationText.setTextColor(getResources().getColor(R.color.ctv_black_2));
                        currentAddress = title;
                        hasAddress = true;
                    }

                }

            }

            @Override
            public void onPoiItemSearched(PoiItem item, int rCode) {

            }
        });

    }

    /**
     * Created on the main thread, so it shows the address on a later turn of the main loop. The
     * title bar shows currentCityName, which replaces any city chosen in the title before.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String endAddress = (String) msg.obj;
            titleText.setText(currentCityName);
            startLocationText.setText(endAddress);
            startLocationText.setTextColor(getResources().getColor(R.color.ctv_black_2));
            hasAddress = true;
            return true;
        }

    });

    /**
     * 保存选出的地址和坐标，并通知界面显示地址
     */
    private void showAddress(LatLonPoint currI, String title) {

        // The address and point are stored right away; only the display waits for the handler.
        currentAddress = title;

        currentPoint = currI;
        Message msg = Message.obtain();
        msg.obj = title;
        messageHandler.sendMessage(msg);
    }

    /**
     * 显示我的位置和选出地点的Marker，并添加地点名称文本
     */
    private void showDestinationMarker(LatLonPoint currI, String title) {
        // Clearing removes every marker and text, including the previous destination and myMarker,
        // so the own marker must be re-created here.
        aMap.clear();
        // 我的位置
        myMarker = aMap.addMarker(new MarkerOptions().position(myLatLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_home_myposition)).anchor(0.5f, 0.5f));
        // 目的地
        LatLng down_pos = new LatLng(currI.getLatitude(), currI.getLongitude());
        aMap.addMarker(new MarkerOptions().position(down_pos).
                icon(BitmapDescriptorFactory.fromResource(R.mipmap.small_circle_point1)).anchor(0.5f, 0.5f));
        // 目的地位置名称文本
        aMap.addText(new TextOptions().position(down_pos).text(title).fontColor(getResources().getColor(R.color.color_dumai_apply_state1))
                .backgroundColor(Color.TRANSPARENT).fontSize(30).align(1, 32)
                .typeface(Typeface.DEFAULT_BOLD));
    }

    /**
     * 根据地址名称查询坐标，并移动镜头到该位置
     */
    public void moveCameraToAddress(String keyword) {
        // Uses a new search object with its own listener for each call, so forward-geocode results
        // do not reach the activity's onGeocodeSearched.
        GeocodeSearch mGeocodeSearch;
        GeocodeQuery query = new GeocodeQuery(keyword, "");
        mGeocodeSearch = new GeocodeSearch(this);
        mGeocodeSearch.getFromLocationNameAsyn(query);
        mGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if ((result != null) && (result.getGeocodeAddressList() != null) && (result.getGeocodeAddressList().size() > 0)) {
                        // Only the first match is used, and the camera pans without changing zoom;
                        // callers set mode 2 first, so the pan's end reverse-geocodes the new
                        // centre.
                        GeocodeAddress address = result.getGeocodeAddressList().get(0);
                        double lat = address.getLatLonPoint().getLatitude();
                        double lon = address.getLatLonPoint().getLongitude();
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lon)));

                        Logger.error("TAG", "名称是：" + address.getFormatAddress());

                        Logger.error("TAG", "坐标是：" + address.getLatLonPoint());
                    } else {
                        CommonUtils.showMessage("haha 阿合格哈哈哈出不来啦");
                    }

                }

            }
        });

    }

    // 登录成功
    @Override
    protected void onLoginEnd() {
        // After login both the header image and the left menu's user info are refreshed.
        refreshUserHeader();
        leftMenu.refreshUserInfo();
    }
}
