/* Stand-in for the FPS push client service (missing from the tree: the service of the app's daemon process that
 * keeps the connection to the push server named by key.lps.ip/port). The app binds it by the action
 * action.ydycsbt.daemonprocess.start and sends it the Messenger messages of push.fps.FpsOperator: 8001 create the
 * client (data ip, port), 8002 connect, 8004 reconnect, 8005 disconnect, 8006 ping. The push server is an outside
 * service, so this stand-in opens no socket: it takes each message in and logs it. */
package com.peltelio.yidaocar.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FpsDaemonService extends Service {

    private static final String TAG = "FpsDaemonService";
    private static final List<Message> RECEIVED = new ArrayList<Message>();

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.peekData();
            Log.i(TAG, "message " + msg.what + (data == null ? "" : " " + data));
            synchronized (RECEIVED) {
                RECEIVED.add(Message.obtain(msg));
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /** The messages taken in so far, oldest first (copies). */
    public static List<Message> received() {
        synchronized (RECEIVED) {
            return new ArrayList<Message>(RECEIVED);
        }
    }
}
