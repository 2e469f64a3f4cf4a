/*
 * Lets the user pick a pickup point by panning a map: whenever the camera stops, its center
 * becomes startPoint and is reverse-geocoded, and the result fills the name, address and city
 * views and sets startPosition. Dragging the map clears startPosition and shows a loading text
 * until the next lookup finishes. Choosing a city geocodes its name and moves the camera there,
 * which starts the same reverse lookup. Location updates store myLatLng and redraw a custom
 * marker, which the locate button recenters on. Confirm returns startPosition, startPoint and city
 * to the caller with RESULT_OK.
 */
package com.peltelio.yidaocar.ui.share;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.SearchActivity;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.fmanor.ChooseOtherCityActivity;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.GeoUtils;
import com.peltelio.yidaocar.utility.Logger;

import java.util.List;

/**
 * 高德地图界面
 */
public class MapLocationActivity extends BaseNetActivity implements
        View.OnClickListener, AMap.OnCameraChangeListener, AMap.OnMapLoadedListener,
        AMap.OnMapTouchListener, AMap.OnMyLocationChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    private MapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    private Button locationButton;
    private Marker myLocationMarker;
    private LatLng myLatLng; // 当前用户的地理位置

    private GeocodeSearch geocodeSearch;
    private TextView addressView;
    private TextView confirmView;
    private LatLonPoint startPoint;
    private TextView nameView;
    private TextView searchView;
    private TextView cityView;

    private String city;

    private String startPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no app-wide context the activity closes at once, before any view or map is set up,
        // so the lifecycle methods below may run with null fields.
        if (AppState.context == null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Each extra may be absent: a null startPoint skips the first camera move, and a null
            // city leaves the layout's own city text.
            startPoint = intent.getParcelableExtra("start_latlng");
            startPosition = intent.getStringExtra("start_position");
            city = intent.getStringExtra("city");
        }

        // The layout must be set before findViews, and the extras must be read first because
        // findViews shows city.
        this.setContentView(R.layout.activity_map_select_location);

        findViews();

        initMap(savedInstanceState);

        initData();

        initListeners();
    }

    @Override
    protected boolean useComTitleLayout() {
        return false;
    }

    /**
     * 设置一些高德地图的参数
     */
    private void initMap(Bundle savedInstanceState) {
        // The MapView must receive onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);

        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setOnMapLoadedListener(this);

        uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(false); // 去掉比例尺
        uiSettings.setZoomControlsEnabled(false); // 去掉地图上的缩放按钮
        uiSettings.setMyLocationButtonEnabled(false); // 去掉地图上的定位按钮

        aMap.setOnMapLoadedListener(this);
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapTouchListener(this);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The built-in location dot is hidden because onMyLocationChange draws its own marker.
        myLocationStyle.showMyLocation(false);
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        aMap.setMyLocationStyle(myLocationStyle);
        // 启用定位
        aMap.setMyLocationEnabled(true);

        // The initial move to zoom 14 ends in onCameraChangeFinish, so the passed-in point is
        // reverse-geocoded as well.
        if (startPoint != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                    GeoUtils.toLatLng(startPoint), 14);
            aMap.animateCamera(update);
        }
    }

    private void initListeners() {
        locationButton.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapLocationActivity.this, ChooseOtherCityActivity.class);
                intent.putExtra("city", city);
                // Request code 0 is the one onActivityResult handles.
                startActivityForResult(intent, 0);
            }
        });
    }

    private void initData() {

    }

    private void findViews() {
        mapView = (MapView) findViewById(R.id.mMapView);
        locationButton = (Button) findViewById(R.id.backPositionBtn);
        addressView = (TextView) findViewById(R.id.tv_select_address);
        nameView = (TextView) findViewById(R.id.tv_select_name);
        confirmView = (TextView) findViewById(R.id.tv_select_confirm);
        searchView = (TextView) findViewById(R.id.et_search);
        cityView = (TextView) findViewById(R.id.tv_city);

        if (city != null) {
            cityView.setText(city);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MapView must get each lifecycle call of its activity.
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
        if (mapView != null) {
            // A null check is needed here because onCreate can finish before findViews runs.
            mapView.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backPositionBtn:
                // myLatLng stays null until the first location callback, so the button does
                // nothing before a fix; changeLatLng keeps the current zoom.
                if (myLatLng != null) {
                    CameraUpdate update = CameraUpdateFactory.changeLatLng(myLatLng);
                    aMap.animateCamera(update);
                }

                break;
            case R.id.et_search: //搜索位置
                // The search screen gets the current city, a fixed destination text and a marker
                // key; it is started without a request code, so no result comes back here.
                Intent intent = new Intent(this, SearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("city", city);
                bundle.putString("destination", "高铁站");
                bundle.putString("maplocation", "maplocation");

                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_select_confirm:
                Intent resultIntent = new Intent();
                // startPosition is null after a drag until the reverse lookup returns, and then
                // the address extra is null; startPoint is always the last camera center.
                resultIntent.putExtra("address", startPosition);
                resultIntent.putExtra("latlng", startPoint);
                resultIntent.putExtra("city", city);

                setResult(RESULT_OK, resultIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 0:
                    // The chosen name is both shown and geocoded, so the camera moves to that
                    // city.
                    String name = data.getStringExtra("name");
                    cityView.setText(name);
                    moveToAddress(name);
                    break;
            }
        }
    }

    @Override
    public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> resultBean, String action) {

    }

    @Override
    public void onHttpSuccess(HttpApi.AType type, ResultBean<?> resultBean, Object tag) {

    }

    @Override
    public void onMyLocationChange(Location location) {
        // 解析定位结果
        myLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        // The old marker is removed first so only one position marker is ever on the map.
        if (myLocationMarker != null) {
            myLocationMarker.remove();
        }
        MarkerOptions options = new MarkerOptions();
        // Anchor 0.5/0.5 centers the icon on the point instead of hanging it from its bottom edge.
        options.position(myLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_home_myposition))
                .anchor(0.5f, 0.5f);

        options.visible(true);
        myLocationMarker = aMap.addMarker(options);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The target is the map center, which is the point being chosen.
        LatLng latLng = cameraPosition.target;

        // 根据经度和纬度查询地址
        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(this);
        }

        // startPoint is updated before the lookup, so confirm returns the center even when the
        // lookup fails.
        startPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // 发送请求得到地址
        RegeocodeQuery query = new RegeocodeQuery(startPoint, 200,
                GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
        // 设置回调监听
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int resultCode) {
        // Any code other than success only shows the fallback label and hides the address.
        if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null) {
                // 市或区信息
                city = result.getRegeocodeAddress().getCity();
                cityView.setText(city);
                if (result.getRegeocodeAddress().getPois() != null
                        && result.getRegeocodeAddress().getPois().size() > 0) {

                    String district = result.getRegeocodeAddress().getDistrict();

                    List<PoiItem> pois = result.getRegeocodeAddress().getPois();

                    // 取距离最近的兴趣点
                    PoiItem poi, nearest;
                    // Linear scan for the smallest distance; the strict comparison keeps the
                    // earlier item on ties, e.g. distances 80, 35, 35 pick the first 35.
                    nearest = pois.get(0);
                    for (int j = 0; j < pois.size(); j++) {
                        poi = pois.get(j);
                        if (nearest.getDistance() > poi.getDistance())
                            nearest = poi;
                    }
                    String name = nearest.getTitle();
                    String address = nearest.getSnippet();

                    nameView.setText(name);
                    // The POI title becomes the address returned on confirm.
                    startPosition = name;
                    addressView.setVisibility(View.VISIBLE);
                    addressView.setText(district + address);
                } else {
                    RegeocodeAddress regeocodeAddress = result
                            .getRegeocodeAddress();


                    // This local city shadows the field, which was already set from the same
                    // address a few lines earlier.
                    String province,city, district, township, street, address;
                    // Each null part becomes an empty string so the concatenation below never
                    // contains the text "null".
                    if (regeocodeAddress.getProvince() == null) {
                        province = "";
                    } else {
                        province = regeocodeAddress.getProvince();
                    }
                    if (regeocodeAddress.getCity() == null) {
                        city = "";
                    } else {
                        city = regeocodeAddress.getCity();
                    }
                    if (regeocodeAddress.getDistrict() == null) {
                        district = "";
                    } else {
                        district = regeocodeAddress.getDistrict();
                    }
                    if (regeocodeAddress.getTownship() == null) {
                        township = "";
                    } else {
                        township = regeocodeAddress.getTownship();
                    }
                    if (regeocodeAddress.getStreetNumber() == null) {
                        street = "";
                    } else {
                        street = regeocodeAddress.getStreetNumber().getStreet();
                    }

                    // Example: township "" and street "" give province+city+district; any township
                    // or street gives district+township+street.
                    address = TextUtils.isEmpty(township + street)
                            ? province + city + district
                            : district + township + street;

                    Logger.error("TAG", "province " + province + "  city " + city + "  district " + district + "  town " + township + "  street " + street);

                    // With no POI a generic label is used for both the view and the confirm
                    // result.
                    nameView.setText("当前位置");
                    startPosition = "当前位置";
                    addressView.setVisibility(View.VISIBLE);
                    addressView.setText(address);
                }

            } else {
                // A success code without an address hides the address line.
                nameView.setText("上车地点无法获取hahah");
                addressView.setVisibility(View.GONE);
            }
        } else {
            nameView.setText("上车地点无法获取");
            addressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int resultCode) {

    }

    @Override
    public void onTouch(MotionEvent event) {
        // Only ACTION_MOVE resets the selection; a tap without movement leaves the current name
        // and address in place.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                startPosition = null;
                nameView.setText("正在获取你的位置...");
                addressView.setVisibility(View.GONE);
        }
    }

    /**
     * 地址转坐标
     */
    public void moveToAddress(String cityName) {
        // A new search object with its own anonymous listener is made per call, so the activity's
        // own onGeocodeSearched is not used for this lookup.
        final GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        GeocodeQuery query = new GeocodeQuery(cityName, "");
        geocoderSearch.getFromLocationNameAsyn(query);
        geocoderSearch
                .setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result,
                                                    int resultCode) {

                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult result, int resultCode) {
                        // Non-success codes are ignored without a message.
                        if (resultCode == AMapException.CODE_AMAP_SUCCESS) {// resultCode 为 1000 表示成功
                            // 有结果
                            if (result != null
                                    && result.getGeocodeAddressList() != null
                                    && result.getGeocodeAddressList().size() > 0) {
                                // Only the first match is used; moving the camera there leads to
                                // onCameraChangeFinish, which reverse-geocodes the new center.
                                GeocodeAddress address = result
                                        .getGeocodeAddressList().get(0);
                                double latitude = address.getLatLonPoint()
                                        .getLatitude();
                                double longitude = address.getLatLonPoint()
                                        .getLongitude();
                                CameraUpdate update = CameraUpdateFactory
                                        .changeLatLng(new LatLng(latitude, longitude));
                                aMap.animateCamera(update);
                                Logger.error("TAG",
                                        "名称是：" + address.getFormatAddress());
                                Logger.error("TAG",
                                        "坐标是：" + address.getLatLonPoint());
                            } else {
                                // 无结果
                                CommonUtils.showMessage("haha 阿合格哈哈哈出不来啦");
                            }
                        }
                    }
                });

    }

}
