/*
 * Supplies the fixed user-type and app-type request parameters, this package's version name and
 * code, the device model, the OS release and a file name prefix. Version values come from
 * PackageManager through AppState.context. They fall back to an empty string or 0 when the lookup
 * fails.
 */
package com.peltelio.yidaocar.utility;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.peltelio.yidaocar.system.AppState;

/**
 * 版本与设备信息
 */
public class VersionUtil {

    /** 请求参数 usertype：乘客端 */
    private static final String USER_TYPE = "1";
    /** 请求参数 apptype：Android */
    private static final String APP_TYPE = "1";

    private static PackageInfo getPackageInfo() {
        try {
            // Any exception, including one caused by a null AppState.context, produces null, which
            // the callers turn into defaults.
            return AppState.context.getPackageManager().getPackageInfo(AppState.context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getUserType() {
        return USER_TYPE;
    }

    public static String getAppType() {
        return APP_TYPE;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // An empty string stands in when the package info cannot be read.
        return info == null ? "" : info.versionName;
    }

    /** 版本号为发布日期 yyyyMMdd */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 偏好设置与数据库文件名前缀 */
    public static String getPrefix() {
        return "yidaocar_";
    }
}
