/*
 * Static helpers that forward commands to a service through the shared AppState.messenger, each as
 * a Message with its own fixed what code. Every method first reads the stored address under
 * key.lps.ip and returns at once when it is empty. createClient is the only method that reloads
 * preferences and the only one that puts ip and port in the message; the others send an empty
 * message. createClient and connect also require a logged-in account. Send failures are logged and
 * never rethrown.
 */
package com.peltelio.yidaocar.push.fps;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.system.SharedPrefsHelper;
import com.peltelio.yidaocar.system.YiDaoApp;
import com.peltelio.yidaocar.utility.Logger;

/**
 * This class is full of static methods.
 */
public class FpsOperator {

    private static final String TAG = FpsOperator.class.getSimpleName();

    public static void createClient() {
        Logger.debug(TAG, "create client");

        // A missing address reads as null and a missing port as 0, so a stored ip with no port
        // sends "0".
        String ip = AppState.prefsHelper.getString("key.lps.ip", null);
        int port = AppState.prefsHelper.getInt("key.lps.port", 0);
        if (TextUtils.isEmpty(ip)) {
            // Reload the preferences when no address is available yet.
            AppState.prefsHelper = new SharedPrefsHelper(AppState.context);
            // Read again after the reload; if the address is still empty, the early return below
            // sends nothing.
            ip = AppState.prefsHelper.getString("key.lps.ip", null);
            port = AppState.prefsHelper.getInt("key.lps.port", 0);
        }
        if (TextUtils.isEmpty(ip)) {
            return;
        }

        // With a null messenger nothing is sent and only a debug line is written; with a null
        // account nothing is sent and nothing is logged.
        if (AppState.messenger != null) {
            if (LoginManager.getAccount() != null) {
                // The Message carries ip and port to the service.
                Message msg = new Message();
                msg.what = 8001;
                Bundle ipAndPort = new Bundle();
                ipAndPort.putString("ip", ip);
                // The port goes as a string, so the receiving side must read it with getString and
                // parse it.
                ipAndPort.putString("port", Integer.toString(port));
                msg.setData(ipAndPort);

                try {
                    // A RemoteException is only logged; there is no retry, and the caller is not
                    // told.
                    AppState.messenger.send(msg);
                } catch (RemoteException e) {
                    Logger.debug(TAG, "Fps Connect Failed");
                }
            }
        } else {
            Logger.debug(TAG, "create client, but YIDAO.serviceMessenger is null");
        }
    }

    /**
     * Unlike createClient, the preferences are not reloaded here, so an empty cached address
     * simply returns.
     */
    public static void connect() {
        Logger.debug(TAG, "connect");

        String ip = AppState.prefsHelper.getString("key.lps.ip", null);
        if (TextUtils.isEmpty(ip)) {
            return;
        }

        if (AppState.messenger != null) {
            if (LoginManager.getAccount() != null) {
                Message msg = new Message();
                msg.what = 8002;

                try {
                    AppState.messenger.send(msg);
                } catch (RemoteException e) {
                    Logger.debug(TAG, "Fps Connect Failed");
                    // The lifecycle log is written both when sending fails and when the messenger
                    // is null, but not when the account is null.
                    YiDaoApp.logLifecycle(AppState.context, "FpsOperator.connect--");
                }
            }
        } else {
            YiDaoApp.logLifecycle(AppState.context, "FpsOperator.connect--");
        }
    }

    /**
     * No account check here, so a disconnect is sent even when nobody is logged in.
     */
    public static void disconnect() {
        Logger.debug(TAG, "disconnect");

        String ip = AppState.prefsHelper.getString("key.lps.ip", null);
        if (TextUtils.isEmpty(ip)) {
            return;
        }

        if (AppState.messenger != null) {
            Message msg = new Message();
            msg.what = 8005;

            try {
                AppState.messenger.send(msg);
            } catch (RemoteException e) {
                Logger.debug(TAG, "Fps Disconnect Failed");
            }
        }
    }

    public static void reconnect() {
        Logger.debug(TAG, "reconnect");

        String ip = AppState.prefsHelper.getString("key.lps.ip", null);
        if (TextUtils.isEmpty(ip)) {
            return;
        }

        if (AppState.messenger != null) {
            Message msg = new Message();
            msg.what = 8004;
            try {
                AppState.messenger.send(msg);
            } catch (RemoteException e) {
                Logger.debug(TAG, "Fps Reconnect Failed");
                YiDaoApp.logLifecycle(AppState.context, "FpsOperator.reconnect--");
            }
        } else {
            YiDaoApp.logLifecycle(AppState.context, "FpsOperator.reconnect--");
        }
    }

    public static void ping() {
        Logger.debug(TAG, "ping");

        String ip = AppState.prefsHelper.getString("key.lps.ip", null);
        if (TextUtils.isEmpty(ip)) {
            return;
        }

        if (AppState.messenger != null) {
            Message msg = new Message();
            msg.what = 8006;

            try {
                AppState.messenger.send(msg);
            } catch (RemoteException e) {
                Logger.debug(TAG, "Ping Fps Failed");
                // Only ping adds the exception text to the lifecycle log.
                YiDaoApp.logLifecycle(AppState.context, "FpsOperator.ping--" + e.toString());
            }
        } else {
            YiDaoApp.logLifecycle(AppState.context, "FpsOperator.ping--");
        }

    }

}
