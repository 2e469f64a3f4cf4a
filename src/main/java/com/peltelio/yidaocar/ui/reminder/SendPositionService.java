/*
 * Takes a single high-accuracy AMap fix every ten seconds and publishes it: saved in preferences,
 * broadcast under LocationHelper.actionUpdateCurrLocation and sent to the server through
 * apiClient.updateLocation. A handler loop sets the timing: message 0 starts one location request
 * and re-posts itself after interval, while onLocationChanged stops the client after a successful
 * fix. Server replies are ignored, and onBind returns null, so the service can only be started,
 * not bound.
 */
package com.peltelio.yidaocar.ui.reminder;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.net.request.ApiClient;
import com.peltelio.yidaocar.net.request.NetroidListener;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.utility.LocationHelper;
import com.peltelio.yidaocar.utility.Logger;

public class SendPositionService extends Service implements AMapLocationListener, NetroidListener,
        LocationHelper.LocationCallback {

    private String actionTag = "sendcurrentposition";
    protected ApiClient apiClient;
    private Handler handler;
    /**
     * Delay in milliseconds between handler ticks; each tick re-posts itself with this delay.
     */
    private int interval = 10000;//10s
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        apiClient = AppState.apiClient;
        initLocationClient();
    }

    private void initLocationClient() {
        locationClient = new AMapLocationClient(this);
        //设置定位回调监听
        locationClient.setLocationListener(this);
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);//设置是否返回地址信息

        //设置是否只定位一次
        locationOption.setOnceLocation(true);//单次定位
        //设置是否强制刷新WIFI
        locationOption.setWifiActiveScan(true);
        //不允许模拟位置
        locationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Built once per service instance; later start commands reuse it.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            startLocation();
                            break;
                        default:
                            break;
                    }
                    // Re-posts after every message, whatever its code, so the loop runs until
                    // onDestroy clears the queue.
                    handler.sendEmptyMessageDelayed(0, interval);
                }
            };
        }
        // Removing a pending tick first keeps a single loop: a repeated startService restarts the
        // timer with an immediate tick instead of adding a second chain.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 0);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocation();
        if (handler != null) {
            // Clearing the queue and dropping the handler ends the loop; a later start command
            // would build a new one.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Only error code 0 is used; a failed fix is dropped and the next tick tries again.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                LatLonPoint currentLocation = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                // Stored as LatLonPoint's string form, the same string sent to the server below.
                AppState.prefsHelper.putString("key.my.latlonpoint", currentLocation.toString());
                Intent intent = new Intent(LocationHelper.actionUpdateCurrLocation);
                intent.putExtra("mylocation", currentLocation);
                AppState.context.sendBroadcast(intent);
                apiClient.updateLocation(currentLocation.toString(), actionTag, this);
                stopLocation();
                Logger.error("TAG", "你的位置是: " + currentLocation);
            }
        }
    }

    @Override
    public void onNetroidSuccessListener(HttpApi.AType aType, ResultBean<?> result, String tag) {

    }

    @Override
    public void onNetroidErrorListener(int statusCode, String message, String tag) {

    }

    /**
     * 开始定位。
     */
    public void startLocation() {
        // The null check covers calls made when onCreate has not set up the client.
        if (null != locationClient) {
            // 启动定位
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位。
     */
    public void stopLocation() {
        if (null != locationClient)
            // 停止定位
            locationClient.stopLocation();
    }
}
