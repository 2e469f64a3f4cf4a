/*
 * Maps FPS action broadcasts, such as those from FpsBroadcaster, onto FpsOperator calls in the
 * receiving process; the start and set.httpclient actions and any unknown action do nothing.
 */
package com.peltelio.yidaocar.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltelio.yidaocar.push.fps.FpsOperator;
import com.peltelio.yidaocar.utility.Logger;

public class ProcessReciver extends BroadcastReceiver {
    private static final String TAG = ProcessReciver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // Blocks the receiver's thread, the main thread by default, for 100 ms before
            // dispatch; an interrupt only prints the trace and dispatch still goes ahead.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //获取广播中消息的唯一标识符
        String action = intent.getAction();
        Logger.info(TAG,"action = "+action);
        // Calling equals on the constant means a null action matches nothing rather than throwing.
        if ("action.ydycsbt.cross.fps.create".equals(action)) {
            FpsOperator.createClient();
        } else if ("action.ydycsbt.cross.fps.connect".equals(action)) {
            FpsOperator.connect();
        } else if ("action.ydycsbt.cross.fps.reconnect".equals(action)) {
            FpsOperator.reconnect();
        } else if ("action.ydycsbt.cross.fps.disconnect".equals(action)) {
            FpsOperator.disconnect();
        } else if ("action.ydycsbt.cross.fps.ping".equals(action)) {
            FpsOperator.ping();
        } else if ("action.ydycsbt.cross.fps.start".equals(action)) {
            //Do Nothing
        } else if ("action.ydycsbt.cross.fps.set.httpclient".equals(action)) {
            //Do Nothing
        }
    }
}
