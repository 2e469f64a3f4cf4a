/*
 * Exposes the bound service's binder as a Messenger in AppState while the connection lasts, and
 * clears both AppState fields when the connection drops. YiDaoApp binds it only in the main
 * process.
 */
package com.peltelio.yidaocar.system;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.utility.Logger;

public class MessengerServiceConnection implements ServiceConnection {
    private static final String TAG = MessengerServiceConnection.class.getSimpleName();

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.info(TAG, "onServiceConnected -- start");
        AppState.serviceConnection = this;
        // AppState.messenger is null before connection and after disconnection, so callers must
        // check it.
        AppState.messenger = new Messenger(iBinder);

        if (LoginManager.getAccount() != null) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Logger.info(TAG, "onServiceDisconnected -- start");
        AppState.messenger = null;
        AppState.serviceConnection = null;
    }
}
