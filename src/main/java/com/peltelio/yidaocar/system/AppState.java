/*
 * Holds process-wide singletons and screen metrics in static fields, filled once from the context
 * given to init. Only the first init call builds the private instance, so later calls with another
 * context or flag change nothing. Every process gets preferences and screen values, while only the
 * main process also builds the HTTP and API clients and applies server addresses.
 * MessengerServiceConnection sets and clears messenger and serviceConnection.
 */
package com.peltelio.yidaocar.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Messenger;
import android.util.DisplayMetrics;

import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.net.http.HttpService;
import com.peltelio.yidaocar.net.request.ApiClient;

public class AppState {
    public static Context context = null;

    public static boolean debuggable = true;
    public static SharedPrefsHelper prefsHelper = null;
    public static HttpService httpClient = null;
    public static ApiClient apiClient = null;
    public static Messenger messenger = null;
    public static MessengerServiceConnection serviceConnection = null;

    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    private static AppState instance = null;

    private AppState(Context context, boolean mainProcess) {
        // Constructor
        AppState.context = context;
        // Recomputed from the manifest's debuggable flag, replacing the field's initial value.
        debuggable = (0 != (AppState.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        // init SharedPrefsHelper
        prefsHelper = new SharedPrefsHelper(AppState.context);

        if (mainProcess) {
            // init HttpClient
            httpClient = new HttpService(AppState.context);
            apiClient = new ApiClient(context);
            LoginManager.getInstance().applyServerAddresses();
        }
        DisplayMetrics metric = context.getResources().getDisplayMetrics();

        screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;   // 屏幕高度（像素）
        density = metric.density;      // 屏幕密度
    }

    public static void init(Context context, boolean mainProcess) {
        if (instance == null) {
            instance = new AppState(context, mainProcess);
        }
    }

    /**
     * Has no body; calling it only makes sure this class is loaded, as LoaderService does.
     */
    public static void warmUp() {
        // Do Nothing
    }
}
