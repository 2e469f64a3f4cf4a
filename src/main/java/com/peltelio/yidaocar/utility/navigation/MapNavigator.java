/*
 * Builds navigation intents for an installed Amap or Baidu map app, or for a web page opened in a
 * browser. All of them start through one helper that adds a new-task flag when needed. The
 * navigate methods do not check whether the app is installed, so callers use isAppInstalled to
 * choose among them. Coordinates are passed as text in the system each target expects.
 */
package com.peltelio.yidaocar.utility.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.peltelio.yidaocar.system.AppState;

/**
 * 调起外部地图导航：高德地图、百度地图，都未安装时打开网页版导航
 */
public class MapNavigator {

    private static final String AMAP_PACKAGE = "com.autonavi.minimap";
    private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";

    /**
     * 本机是否安装了指定包名的应用
     */
    public static boolean isAppInstalled(String packageName) {
        if (AppState.context == null || packageName == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and that becomes
            // false.
            AppState.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 高德地图导航到目的地
     *
     * @param sourceApplication 调用方名称
     * @param poiName           目的地名称
     * @param lat               纬度
     * @param lon               经度
     * @param dev               是否需要国测加密（0：已加密坐标，1：需要加密）
     * @param style             导航方式（0：速度快）
     */
    public static void navigate(Context context, String sourceApplication, String poiName,
                                String lat, String lon, String dev, String style) {
        // Names are URL-encoded and a null poiName becomes empty, while lat, lon, dev and style
        // are inserted as given.
        Uri uri = Uri.parse("androidamap://navi?sourceApplication=" + Uri.encode(sourceApplication)
                + "&poiname=" + Uri.encode(poiName == null ? "" : poiName)
                + "&lat=" + lat + "&lon=" + lon + "&dev=" + dev + "&style=" + style);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits the intent to the Amap app, so startActivity throws
        // ActivityNotFoundException when that app is absent.
        intent.setPackage(AMAP_PACKAGE);
        start(context, intent);
    }

    /**
     * 百度地图驾车导航到目的地，坐标为百度坐标（BD-09）
     */
    public static void navigateWithBaidu(Context context, String src, String name, String lat, String lon) {
        // The destination is latlng:lat,lon followed by |name:, and coord_type bd09ll marks the
        // coordinates as Baidu coordinates.
        Uri uri = Uri.parse("baidumap://map/direction?destination=latlng:" + lat + "," + lon
                + "|name:" + Uri.encode(name == null ? "" : name)
                + "&coord_type=bd09ll&mode=driving&src=" + Uri.encode(src));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // setPackage limits the intent to the Baidu app, so startActivity throws
        // ActivityNotFoundException when that app is absent.
        intent.setPackage(BAIDU_PACKAGE);
        start(context, intent);
    }

    /**
     * 未安装地图应用时，用浏览器打开高德网页版导航（坐标为火星坐标 GCJ-02）
     */
    public static void navigateWithoutApp(Context context, String name, String lat, String lon) {
        // The web link takes longitude before latitude, the reverse of this method's parameter
        // order.
        Uri uri = Uri.parse("https://uri.amap.com/navigation?to=" + lon + "," + lat + ","
                + Uri.encode(name == null ? "" : name) + "&mode=car&coordinate=gaode&callnative=0");
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            // Starting from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
