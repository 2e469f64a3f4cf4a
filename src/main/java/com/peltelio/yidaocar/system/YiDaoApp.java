/*
 * Application entry that runs in every process of the app. attachBaseContext installs MultiDex,
 * and onCreate installs the crash handler first so later startup failures are logged, then sets up
 * JPush with a tag and a custom notification layout. Comparing the process name with the package
 * name picks the main process, which gets the full AppState and a binding to the daemon start
 * service, while other processes get the reduced AppState. It ends by starting LoaderService with
 * the start action and, in debuggable builds, initializing Stetho.
 */
package com.peltelio.yidaocar.system;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.facebook.stetho.Stetho;
import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.push.jiguang.JPushHelper;
import com.peltelio.yidaocar.utility.DateUtils;
import com.peltelio.yidaocar.utility.Logger;

public class YiDaoApp extends Application {
    private static final String TAG = YiDaoApp.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(context);
        Logger.debug(TAG, "[ExampleApplication] onCreate");
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        JPushHelper jPushHelper=JPushHelper.getInstance(context);
        jPushHelper.setTags("用户",2);
        jPushHelper.setNotificationBuilder(R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text,R.mipmap.icon);

        //init app state
        String packageName = context.getPackageName();
        String processName = getProcessName(context);
        // A null process name, when the pid is not listed, counts as a non-main process.
        if (packageName != null && packageName.equals(processName)) {
            AppState.init(context, true);
            // setPackage keeps the implicit intent inside this app, and BIND_AUTO_CREATE starts
            // the service if it is not running; the connection stores itself in AppState once
            // connected.
            context.bindService(new Intent("action.ydycsbt.daemonprocess.start").setPackage(packageName), new MessengerServiceConnection(), Context.BIND_AUTO_CREATE);
        } else {
            AppState.init(context, false);
        }

        if (!AppState.debuggable) {
        }
        logLifecycle(context, "application----");

        //init loader service
        Intent serviceIntent = new Intent(context, LoaderService.class);
        serviceIntent.setAction("action.ydycsbt.start");
        // With the start action, LoaderService preloads without sending load.completed.
        context.startService(serviceIntent);

        if (AppState.debuggable) {
            Stetho.initialize(Stetho.newInitializerBuilder(this).enableDumpapp(Stetho.defaultDumperPluginsProvider(this)).enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this)).build());
        }

    }

    /**
     * Scans running app processes for this pid and returns its name, or null when it is not
     * listed.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }


    public static void logLifecycle(Context context, String extra) {
        String timestamp = DateUtils.formatTimestamp(System.currentTimeMillis());
        String processName = getProcessName(context);
        Logger.info(TAG, "[" + timestamp + "] {" + ((processName == null) ? "null" : processName) + "}" + extra);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes in secondary dex files can be loaded.
        MultiDex.install(this);
    }
}
