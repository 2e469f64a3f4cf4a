/*
 * On each connectivity change, checks whether an active network is connected and hands the result
 * to every registered ReminderCallback. Listeners sit in a static list shared by all receiver
 * instances, and addListener ignores one already present.
 */
package com.peltelio.yidaocar.ui.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class NetworkReceiver extends BroadcastReceiver {

    private static List<ReminderCallback> listeners = new ArrayList<ReminderCallback>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            for (ReminderCallback callback : listeners) {
                callback.onResult(isNetworkAvailable());
            }
        }
    }

    public static void addListener(ReminderCallback callback) {
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    /**
     * A network counts as up only when an active NetworkInfo exists and is both available and
     * connected; with no active network the result is false. It uses AppState.context, so it can
     * be called outside onReceive.
     */
    public synchronized static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppState.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable() && info.isConnected()) {
            return true;
        }
        Logger.debug("NetworkReceiver", "NetWork is unavailable");
        return false;
    }
}
