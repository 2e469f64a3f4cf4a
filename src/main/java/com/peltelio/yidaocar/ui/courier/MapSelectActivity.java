/*
 * Lets the user pick a point on an AMap map and returns it to the caller as an address,
 * coordinates and city. Each time the camera stops, the map centre is reverse-geocoded within 200
 * m, and the nearby POIs fill `poiList`, which `PoiAdapter` shows in the list. Location fixes and
 * the city chooser only move the camera, so both reach the list through that same camera-finish
 * path. `poiList`, `selectedCity` and `centerLatLng` are shared between the geocode callbacks and
 * the adapter. `initViews` must run before `initMap`, because it assigns `mapView`.
 */
package com.peltelio.yidaocar.ui.courier;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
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
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.entity.POIBean;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.ui.base.BaseNetActivity;
import com.peltelio.yidaocar.ui.fmanor.ChooseOtherCityActivity;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.utility.CommonUtils;
import com.peltelio.yidaocar.utility.GeoUtils;
import com.peltelio.yidaocar.utility.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own listener for map load, camera, location-fix and reverse-geocode events, which
 * arrive as callbacks after `initMap` has registered them.
 */
public class MapSelectActivity extends BaseNetActivity implements
        AMap.OnCameraChangeListener, AMap.OnMapLoadedListener,
        AMap.OnMyLocationChangeListener, GeocodeSearch.OnGeocodeSearchListener {
    private UiSettings uiSettings = null;
    private AMap aMap = null;
    private Marker myLocationMarker = null;
    /**
     * Latest device position from `onMyLocationChange`; each fix overwrites it.
     */
    private LatLng myLatLng = null;
    private MapView mapView;
    /**
     * Created on the first camera-finish event and reused for every later reverse-geocode request.
     */
    private GeocodeSearch geocodeSearch = null;
    /**
     * City from the latest reverse geocode; sent to the city chooser so it can start from the
     * current city.
     */
    private String selectedCity;
    private ComTitleLayout titleLayout;
    private TextView titleText;
    private TextView addressText;
    private TextView confirmText;
    /**
     * Map centre at the end of the last camera move; it becomes the point of the single fallback
     * entry when no POIs come back.
     */
    private LatLng centerLatLng;
    /**
     * Filled from the launching intent's "line_latlng" extra.
     */
    private String initialLocation;
    private ListView listView;
    private PoiAdapter poiAdapter;
    /**
     * One list instance for the activity's lifetime; it is cleared and refilled in place, and the
     * adapter holds this same reference.
     */
    private List<POIBean> poiList = new ArrayList<>();
    /**
     * Row holder shared with `PoiAdapter.getView`, which reassigns it on every call.
     */
    ViewHolder holder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without AppState.context the activity finishes before any layout or map setup, so no
        // view field is ever assigned.
        if (AppState.context == null) {
            finish();
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                initialLocation = intent.getStringExtra("line_latlng");
            }
            setContentView(R.layout.activity_map_select_point);
            // `initViews` assigns `mapView`, and `initMap` dereferences it, so this order must be
            // kept.
            initViews();
            initMap(savedInstanceState);
            initListener();
            initData();
        }
    }

    @Override
    protected boolean useComTitleLayout() {
        return false;
    }

    /**
     * 初始化并设置AMap对象。
     */
    private void initMap(Bundle savedInstanceState) {
        /**
         * 设置地图
         */
        mapView.onCreate(savedInstanceState);

        // Keeps an existing map object if one was already obtained; otherwise it takes the map
        // from the view after `onCreate` has been forwarded to it.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setOnMapLoadedListener(this);
        uiSettings = aMap.getUiSettings();

        aMap.setOnMapLoadedListener(this);
        aMap.setOnMyLocationChangeListener(this);
        /**
         * 地图滑动监听
         */
        aMap.setOnCameraChangeListener(this);

        /**
         * 中心点设置
         */
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Hides the SDK's own location dot, because `onMyLocationChange` draws a custom marker
        // instead.
        myLocationStyle.showMyLocation(false);
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);// 设置自己位置
        aMap.setMyLocationStyle(myLocationStyle);
        // Turns on positioning, so fixes start arriving in `onMyLocationChange`.
        aMap.setMyLocationEnabled(true);
        uiSettings.setScaleControlsEnabled(false);// 控制比例尺控件是否显示
        uiSettings.setZoomControlsEnabled(false);// 控制缩放按钮是否显示
        uiSettings.setMyLocationButtonEnabled(false);// 隐藏自己位置按钮
    }


    private void initData() {

    }

    private void initListener() {

    }

    private void initViews() {
        titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
        titleText = titleLayout.getMiddleText();
        // Placeholder title; the first successful reverse geocode replaces it with the city name.
        titleText.setText("选择城市");
        Drawable drawableRight = getResources().getDrawable(
                R.mipmap.icon_arrow_down_grey);
        // `setCompoundDrawables` uses the drawable's bounds as given, so they must be set here or
        // the arrow would not show at its natural size.
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
                drawableRight.getMinimumHeight());
        titleText.setCompoundDrawables(null, null, drawableRight, null);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MapSelectActivity.this, ChooseOtherCityActivity.class);
                intent.putExtra("city", selectedCity);
                // Request code 0 is handled in `onActivityResult`, which reads the chosen city
                // from the "name" extra.
                startActivityForResult(intent, 0);
            }
        });

        mapView = (MapView) findViewById(R.id.mMapView);
        listView = (ListView) findViewById(R.id.lv_map_select);
        addressText = (TextView) findViewById(R.id.tv_select_address);
        confirmText = (TextView) findViewById(R.id.tv_select_confirm);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // `MapView` depends on the activity forwarding its lifecycle events; pause and resume here
        // keep rendering and positioning in step with the screen.
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // `mapView` stays null when `onCreate` finished early, before any views were set up.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view store its own state in the bundle that `initMap` later passes back to
        // `mapView.onCreate`.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 对地图事件的消息反馈
     */

    @Override
    public void onMapLoaded() {
        // 通过Projection可以将地图的2D经纬度坐标和屏幕点之间相互转换
        Projection projection = aMap.getProjection();
        // 把地图视图中心的屏幕坐标转换为经纬度坐标
        LatLng visibleLatLng = projection.fromScreenLocation(new Point(mapView
                .getWidth() / 2, mapView.getHeight() / 2));
    }

    /**
     * This activity starts no network requests, so both network callbacks do nothing.
     */
    @Override
    public void onNetroidSuccess(HttpApi.AType type, ResultBean<?> result,
                                 String tag) {

    }

    @Override
    public void onHttpSuccess(HttpApi.AType type, ResultBean<?> result,
                              Object tag) {

    }

    @Override
    public void onMyLocationChange(Location location) {
        myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Removes the previous marker so at most one position marker is on the map.
        if (myLocationMarker != null)
            myLocationMarker.remove();
        MarkerOptions options = new MarkerOptions();
        options.position(myLatLng).icon(
                BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_home_myposition))
                .anchor(0.5f, 0.5f);
        options.visible(true);
        myLocationMarker = aMap.addMarker(options);
        // Zooms to level 15 on every fix. The camera move ends in `onCameraChangeFinish`, so each
        // location update also refreshes the POI list.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15));
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * 地图滑动结束，执行逆地理编码功能
     */
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // `target` is the geographic point now at the centre of the view.
        centerLatLng = position.target;

        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(this);
        }
        LatLonPoint latLonPoint = new LatLonPoint(centerLatLng.latitude,
                centerLatLng.longitude);
        // Asks for POIs within 200 metres of the centre, in AMap's coordinate system. The answer
        // arrives asynchronously in `onRegeocodeSearched`.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }


    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

        // A failed or empty result leaves the title and the current list unchanged.
        if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null
                && result.getRegeocodeAddress() != null) {
            String province = result.getRegeocodeAddress().getProvince();
            selectedCity = result.getRegeocodeAddress().getCity();
            String district = result.getRegeocodeAddress().getDistrict();
            titleText.setText(selectedCity);
            // Cleared in place rather than replaced, so the adapter's reference keeps pointing at
            // the live data.
            if (poiList.size() != 0) {
                poiList.clear();
            }
            if (result.getRegeocodeAddress().getPois() != null
                    && result.getRegeocodeAddress().getPois().size() > 0) {
                for (PoiItem poiItem : result.getRegeocodeAddress().getPois()) {
                    POIBean bean = new POIBean();
                    bean.setLatLonPoint(poiItem.getLatLonPoint());
                    bean.setTitle(poiItem.getTitle());
                    bean.setSnippet(poiItem.getSnippet());
                    bean.setProvince(province);
                    bean.setCity(selectedCity);
                    // POIs without coordinates are skipped, because confirming a row returns its
                    // point. For example, 3 POIs where one has no point give 2 rows.
                    if (poiItem.getLatLonPoint() != null) {
                        poiList.add(bean);
                    }
                }
            } else {
                // With no POIs at all, a single "当前位置" row is built at the map centre, so the user
                // can still confirm the spot under the camera.
                POIBean bean = new POIBean();
                bean.setTitle("当前位置");
                bean.setProvince(province);
                bean.setCity(selectedCity);
                bean.setLatLonPoint(GeoUtils.toLatLonPoint(centerLatLng));
                poiList.add(bean);
            }

            // The adapter is built on the first successful result; later results reuse it and only
            // notify it of the change.
            if (poiAdapter == null) {
                poiAdapter = new PoiAdapter(this, poiList);
                listView.setAdapter(poiAdapter);
            } else {
                poiAdapter.setPois(poiList);
                poiAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    /**
     * Caches a row's three text views in the row's tag, so recycled rows skip `findViewById`.
     */
    public class ViewHolder {
        private TextView titleText, descText, confirmText;
    }

    /**
     * Binds `POIBean` rows. Its confirm button ends the activity with the chosen POI as the
     * result.
     */
    public class PoiAdapter extends BaseAdapter {
        private Context context = null;
        /**
         * Holds the caller's list by reference, so changes to `poiList` show up after
         * `notifyDataSetChanged`.
         */
        private List<POIBean> pois = null;

        public PoiAdapter(Context context, List<POIBean> pois) {
            this.context = context;
            this.pois = pois;
        }

        public void setPois(List<POIBean> pois) {
            this.pois = pois;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list view shows no rows instead of failing.
            return pois == null ? 0 : pois.size();
        }

        @Override
        public Object getItem(int position) {
            return pois.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions themselves; no stable ids are kept across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final POIBean poi = pois.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                // Inflates with a null parent only when no recycled view is offered; otherwise the
                // tag gives the cached holder.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.activity_mapselect_listview_item, null);
                holder.descText = (TextView) convertView
                        .findViewById(R.id.tv_location_desc);
                holder.titleText = (TextView) convertView
                        .findViewById(R.id.tv_location_title);
                holder.confirmText = (TextView) convertView
                        .findViewById(R.id.tv_select_confirm);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleText.setText(poi.getTitle());
            // Falls back to province and city joined with no separator. For example, "浙江省" + "杭州市"
            // gives "浙江省杭州市", which applies to beans built without `setSnippet`, such as the
            // fallback row.
            holder.descText.setText((poi.getSnippet() != null) ? poi.getSnippet() : (poi.getProvince() + poi.getCity()));

            // A fresh listener is set on every bind so it captures this row's `poi`; a recycled
            // row would otherwise return a stale item.
            holder.confirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The result carries the keys "address", "latlng" (a `LatLonPoint`) and
                    // "city", which `PersonAddress` reads for request code 2.
                    intent.putExtra("address", poi.getTitle());
                    intent.putExtra("latlng", poi.getLatLonPoint());
                    intent.putExtra("city", poi.getCity());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // Code 0 is the city chooser opened from the title; the chosen name becomes the
                // title and is forward-geocoded.
                case 0:
                    String area = data.getStringExtra("name");
                    titleText.setText(area);
                    searchLocation(area);
                    break;
            }
        }
    }

    public void searchLocation(String addressName) {
        GeocodeQuery query = new GeocodeQuery(addressName, "");
        // Uses its own `GeocodeSearch` and anonymous listener, separate from the shared
        // reverse-geocode instance, so forward results never reach `onGeocodeSearched` of the
        // activity.
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.getFromLocationNameAsyn(query);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (geocodeResult == null || geocodeResult.getGeocodeAddressList() == null
                            || geocodeResult.getGeocodeAddressList().size() <= 0) {
                        CommonUtils.showMessage("haha 阿合格哈哈哈出不来啦");
                    } else {
                        List<GeocodeAddress> aimLocationList = geocodeResult.getGeocodeAddressList();
                        // Only the first match is used.
                        GeocodeAddress aimLocation = aimLocationList.get(0);
                        double latitude = aimLocation.getLatLonPoint().getLatitude();
                        double longitude = aimLocation.getLatLonPoint().getLongitude();
                        // `changeLatLng` keeps the current zoom and only moves the centre. When
                        // the move ends, `onCameraChangeFinish` reverse-geocodes the new spot and
                        // refreshes the list and title.
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
                        Logger.error("TAG","名称是："+aimLocation.getFormatAddress());
                        Logger.error("TAG","坐标是："+aimLocation.getLatLonPoint());
                    }
                }
            }
        });
    }
}
