/* Stand-in for the APICloud engine (com.uzmap.pkg, not served; only the com.uzmap files in the tree use it):
 * the host the modules of a UZWebView run in (the modules' mEngine): alerts, network type, launch parameter,
 * operator and the widget being run. */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.uzmap.pkg.uzapp.UZFileSystem;

public class UZEngine {

    private final Context context;
    private final UZWidgetInfo widgetInfo;
    private final String appParam;

    /** context: the activity showing the widget (alerts need it); appParam: the launch parameter, may be null. */
    public UZEngine(Context context, UZWidgetInfo widgetInfo, String appParam) {
        this.context = context;
        this.widgetInfo = widgetInfo;
        this.appParam = appParam;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        UZCoreUtil.attach(app);
        UZFileSystem.init(app);
    }

    public UZWidgetInfo getWidgetInfo() {
        return widgetInfo;
    }

    public void showAlert(String message) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /** "none", "wifi", "2g", "3g", "4g", "5g", "ethernet" or "unknown". */
    @SuppressWarnings("deprecation")
    public String getConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2g";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4g";
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5g";
                    default:
                        return "3g";
                }
            default:
                return "unknown";
        }
    }

    public String getAppParam() {
        return appParam;
    }

    /** The mobile network operator's name, "" when there is none. */
    public String getOperator() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
