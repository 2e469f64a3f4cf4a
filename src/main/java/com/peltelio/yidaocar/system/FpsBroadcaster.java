/*
 * Sends implicit broadcasts that carry only an FPS action string through AppState.context, so
 * AppState.init must have run first; ProcessReciver dispatches these same actions.
 */
package com.peltelio.yidaocar.system;

import android.content.Intent;

public class FpsBroadcaster {
    public static void sendFpsDisconnect() {
        sendBroadcastAction("action.ydycsbt.cross.fps.disconnect");
    }

    public static void sendFpsPing() {
        sendBroadcastAction("action.ydycsbt.cross.fps.ping");
    }

    protected static void sendBroadcastAction(String action) {
        Intent intent = new Intent(action);
        AppState.context.sendBroadcast(intent);
    }
}
