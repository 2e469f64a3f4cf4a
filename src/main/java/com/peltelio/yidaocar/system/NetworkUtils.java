/*
 * Reads the active network from ConnectivityManager via AppState.context, so AppState.init must
 * have run; one method reports whether that network is usable and the other names its type.
 */
package com.peltelio.yidaocar.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peltelio.yidaocar.utility.Logger;

public class NetworkUtils {

    private static String TAG = NetworkUtils.class.getSimpleName();

    /**
     * 判断网络是否可用
     *
     * @return 如果网络可用返回true，否则返回false
     */
    public static synchronized boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppState.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
            return true;
        } else {
            Logger.debug(TAG, "NetWork is unavailable");
            return false;
        }
    }

    public static String getNetworkTypeName() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppState.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Without an active network the text "No network" is returned in place of a type name.
        if (activeNetworkInfo == null) {
            return "No network";
        } else {
            return activeNetworkInfo.getTypeName();
        }
    }
}
