/*
 * Wraps an AMap location client as a process-wide singleton set up for a single high-accuracy fix
 * with address lookup. After startLocation, the shared listener either broadcasts the position
 * under actionUpdateCurrLocation through AppState.context, or on a null result or non-zero error
 * code clears the stored lat, lon and city code and shows a message. In both cases the optional
 * LocationCallback is called afterwards with the raw result.
 */
package com.peltelio.yidaocar.utility;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.peltelio.yidaocar.system.AppState;

public class LocationHelper {

    /**
     * Holds one callback; setting a new one replaces the old, and it may receive a null location.
     */
    private LocationCallback locationListener;

    /**
     * Action of the broadcast; receivers must register for it to get successful fixes.
     */
    public static String actionUpdateCurrLocation = "action_update_curr_location";
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    private static LocationHelper instance = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption clientOption = null;
    //声明定位回调监听器
    private AMapLocationListener amapListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // An error code of 0 counts as success; any other code, like a null result, takes the
            // clearing branch.
            if (null != loc && loc.getErrorCode() == 0) {
                LatLng newLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());

                //广播出去
                Intent locationIntent = new Intent(actionUpdateCurrLocation);
                // Extras are "mylocation" (LatLonPoint), "city", and "amapLocation", which holds the
                // AOI name, else the POI name, else the full address.
                locationIntent.putExtra("mylocation", GeoUtils.toLatLonPoint(newLatLng));
                locationIntent.putExtra("city", loc.getCity());
                if (!TextUtils.isEmpty(loc.getAoiName())) {
                    locationIntent.putExtra("amapLocation", loc.getAoiName());
                } else if (!TextUtils.isEmpty(loc.getPoiName())) {
                    locationIntent.putExtra("amapLocation", loc.getPoiName());
                } else {
                    locationIntent.putExtra("amapLocation", loc.getAddress());
                }
                // Sent through the application context held in AppState, not the context passed to
                // getInstance.
                AppState.context.sendBroadcast(locationIntent);
            } else {
                AppState.prefsHelper.putString("key.lat", "");
                AppState.prefsHelper.putString("key.lon", "");
                AppState.prefsHelper.putString("key.cityCode", "");
                CommonUtils.showMessage("未获取到你的信息");
            }
            // Runs after the broadcast or the reset, so on failure a callback already sees the
            // cleared preferences.
            if (locationListener != null) {
                locationListener.onLocationChanged(loc);
            }
        }
    };

    /**
     * Not synchronized; the first caller's context builds the client, and contexts from later
     * calls are ignored.
     */
    public static LocationHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new LocationHelper(ctx);
        }
        return instance;
    }

    private LocationHelper(Context ctx) {
        //初始化定位
        locationClient = new AMapLocationClient(ctx);
        //设置定位回调监听
        locationClient.setLocationListener(amapListener);
        //初始化AMapLocationClientOption对象
        clientOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        clientOption.setNeedAddress(true);
        //设置是否只定位一次
        clientOption.setOnceLocation(true);
        //设置是否强制刷新WIFI
        clientOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        clientOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        clientOption.setInterval(2000);
        locationClient.setLocationOption(clientOption);
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * 定位后回调
     */
    public void setLocationListener(LocationCallback listener) {
        this.locationListener = listener;
    }

    /**
     * 定位回调接口
     */
    public interface LocationCallback {
        void onLocationChanged(AMapLocation location);
    }

}
