/*
 * Routes in-app broadcasts through one process-wide LocalBroadcastManager. getInstance creates the
 * helper lazily under a class lock, and register, unregister and send delegate straight to the
 * manager.
 */
package com.peltelio.yidaocar.push.jiguang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 应用内广播，推送消息经此转发给界面
 */
public class BroadcastHelper {

    private static BroadcastHelper instance;
    private final LocalBroadcastManager manager;

    private BroadcastHelper(Context context) {
        // Uses the application context, so an Activity passed as the first caller is not retained;
        // contexts passed to later getInstance calls are ignored.
        manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public static synchronized BroadcastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BroadcastHelper(context);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
