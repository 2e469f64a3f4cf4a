/*
 * Ends a login session in one of two ways. clearSession stops the socket, heartbeat and location
 * services, resets both HTTP clients and removes the session, password and every server host and
 * port key, without notifying anyone. logoutAndNotify first calls onSlyShLogout on each live
 * listener, then stops the services, resets the clients and removes only the uid and password.
 * Both finish by clearing the push alias.
 */
package com.peltelio.yidaocar.account;

import com.peltelio.yidaocar.logout.LogoutListener;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.system.FpsBroadcaster;
import com.peltelio.yidaocar.system.HeartbeatReceiver;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import cn.jpush.android.api.JPushInterface;

/**
 * 负责登陆session信息的清除和注销通知
 */
public class SessionManager {
    private static SessionManager instance;
    private static final String TAG = SessionManager.class.getSimpleName();
    /**
     * Weak references let a registered screen be collected; cleared entries stay in the set and
     * are skipped when notifying.
     */
    private HashSet< WeakReference< LogoutListener >> listeners;
    private ReentrantReadWriteLock.WriteLock writeLock;
    private ReentrantReadWriteLock.ReadLock readLock;

    private SessionManager() {
        listeners = new HashSet< WeakReference< LogoutListener >>();

        // Non-fair lock: notifying takes the read lock and addListener takes the write lock.
        ReentrantReadWriteLock rrwl = new ReentrantReadWriteLock(false);
        readLock = rrwl.readLock();
        writeLock = rrwl.writeLock();
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void addListener(LogoutListener listener) {
         writeLock.lock();
        try {
            // WeakReference compares by identity, so adding the same listener twice stores two
            // entries and it is notified twice.
            listeners.add(new WeakReference< LogoutListener >(listener));
        } finally {
            writeLock.unlock();
        }
    }

    public void removeListener(LogoutListener listener) {
        if (listeners != null) {
            // Removes every entry whose referent equals the listener; entries already collected
            // stay in the set.
            Iterator< WeakReference< LogoutListener >> iter = listeners.iterator();
            while (iter.hasNext()) {
                LogoutListener l = iter.next().get();
                if (l != null && l.equals(listener)) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * 清除本地保存的session信息，但不通知UI界面中的onSlyShLogout
     */
    public void clearSession() {
        stopServices();
        AppState.httpClient.reset();
        AppState.apiClient.reset();

        // Unlike logoutAndNotify, this keeps the uid and login name, so only the missing password
        // makes hasSavedCredentials false.
        AppState.prefsHelper.remove("key.account.session");
        AppState.prefsHelper.remove("key.account.login.pwd");
        AppState.prefsHelper.remove("key.lps.ip");
        AppState.prefsHelper.remove("key.lps.port");
        AppState.prefsHelper.remove("key.api.ip");
        AppState.prefsHelper.remove("key.api.port");
        AppState.prefsHelper.remove("key.news.ip");
        AppState.prefsHelper.remove("key.news.port");
        AppState.prefsHelper.remove("key.file.ip");
        AppState.prefsHelper.remove("key.file.port");

        //clear push alias
        clearPushAlias();

    }
    //logout and notify Listener
    public void logoutAndNotify() {
        // Listeners run under the read lock, so one that calls addListener from onSlyShLogout
        // blocks, because a read lock cannot be upgraded to the write lock.
        readLock.lock();
        try {
            if (listeners != null) {
                for (WeakReference< LogoutListener > wrl : listeners) {
                    LogoutListener l = wrl.get();
                    if (l != null) {
                        l.onSlyShLogout();
                    }
                }
            }
        } finally {
            readLock.unlock();
        }

        stopServices();
        AppState.httpClient.reset();
        AppState.apiClient.reset();

        // Removes the uid and password but keeps the server address keys that clearSession
        // removes.
        AppState.prefsHelper.remove("key.account.uid");
        AppState.prefsHelper.remove("key.account.login.pwd");

        //clear push alias
        clearPushAlias();
    }
    //关闭本地服务，如heartbeat、socket连接等服务
    private void stopServices() {
    	//disconnect socket
    	FpsBroadcaster.sendFpsDisconnect();
    	//关闭heartbeat、上传位置
    	HeartbeatReceiver.sendHeartbeatClose(AppState.context);
    	HeartbeatReceiver.sendUpdateLocationClose(AppState.context);
    }

    private void clearPushAlias() {
        // JPushHelper.setAlias refuses an empty alias (PushValidator), so clear it with the SDK call itself
        JPushInterface.setAlias(AppState.context, 2, "");
    }
}
