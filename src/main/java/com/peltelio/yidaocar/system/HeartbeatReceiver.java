/*
 * Drives two repeating jobs with one-shot AlarmManager alarms that re-arm themselves on each
 * delivery. Each heartbeat broadcast schedules the next one in two minutes, refreshes the profile
 * at most once per CHECK_TIME_INTERVAL while an account is logged in, and sends an FPS ping. Each
 * update-location broadcast only re-arms itself for one minute later. An "iscert" extra of "close"
 * cancels the matching alarm instead; sendHeartbeatClose and sendUpdateLocationClose send such
 * broadcasts.
 */
package com.peltelio.yidaocar.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.peltelio.yidaocar.account.LoginManager;
import com.peltelio.yidaocar.entity.Constants;
import com.peltelio.yidaocar.utility.DateUtils;
import com.peltelio.yidaocar.utility.Logger;

public class HeartbeatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts arriving before AppState.init are dropped, so no alarm is re-armed from them.
        if (AppState.prefsHelper == null) {
            return;
        }

        String action = intent.getAction();

        if ("action.ydycsbt.heartbeat".equals(action)) {
            //停止定时任务
            if("close".equals(intent.getStringExtra("iscert"))){
                cancelAlarm(context, "action.ydycsbt.heartbeat");
            }else {
                // The next alarm is armed before the checks run, so the chain continues even if a
                // check throws.
                scheduleAlarm(context, "action.ydycsbt.heartbeat", 2 * 60 * 1000);
                long lastCheckServerTime = AppState.prefsHelper.getLong("key.last.check.server.time", 0);
                long nowTime = System.currentTimeMillis();
                // With the default 0 for a never-stored time, delta is the whole current epoch
                // time, so the first heartbeat checks unless the interval is larger.
                long delta = nowTime - lastCheckServerTime;
                if (delta > Constants.CHECK_TIME_INTERVAL) {
                    // Time is saved before the check runs, so the next check waits a full interval
                    // whether or not this one succeeds.
                    AppState.prefsHelper.putLong("key.last.check.server.time", nowTime);
                    checkServerStatus(context);
                }
                checkFpsConnection(context);
            }
        } else if ("action.ydycsbt.update.location".equals(action)) {
            if("close".equals(intent.getStringExtra("iscert"))){
                cancelAlarm(context, "action.ydycsbt.update.location");
            }else { //更新位置定时任务
                scheduleAlarm(context, "action.ydycsbt.update.location", 1 * 60 * 1000);
            }
        }
    }

    /**
     * 检测服务器状态
     *
     * @param context
     */
    private void checkServerStatus(Context context) {
        if (LoginManager.getAccount() != null) {
            AppState.httpClient.getProfile();
        }
    }


    private void checkFpsConnection(Context context) {
        Logger.debug("DaemonService", "checkFpsConnection-----" + DateUtils.formatTimestamp(System.currentTimeMillis()));

        FpsBroadcaster.sendFpsPing();
    }


    private static void scheduleAlarm(Context context, String action, long delayMillis) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Create an alarm pending intent
        Intent alarmIntent = new Intent(context, HeartbeatReceiver.class);
        alarmIntent.setAction(action);

        // Same component, action and request code 0 give a matching PendingIntent on every call,
        // which lets cancel find an earlier alarm; the two actions differ, so their alarms stay
        // independent.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

        // Cancelling first leaves at most one pending alarm per action.
        am.cancel(pi);
        // Measured on the since-boot clock including sleep, and wakes the device when it fires.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, pi);
    }

    private void cancelAlarm(Context context, String action) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Create an alarm pending intent
        Intent alarmIntent = new Intent(context, HeartbeatReceiver.class);
        alarmIntent.setAction(action);

        // Rebuilt exactly as in scheduleAlarm so it matches the pending alarm to cancel.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

        am.cancel(pi);
    }

    /**
     * 通过广播方式停止发送心跳包
     * @param mContext
     */
    public static void sendHeartbeatClose(Context mContext){
        if(mContext!=null){
            // onReceive sees the "close" extra and cancels the heartbeat alarm instead of
            // rescheduling it.
            Intent intent = new Intent("action.ydycsbt.heartbeat");
            intent.putExtra("iscert","close");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 停止更新位置
     * @param mContext
     */
    public static void sendUpdateLocationClose(Context mContext){
        if(mContext!=null){
            Intent intent = new Intent("action.ydycsbt.update.location");
            intent.putExtra("iscert","close");
            mContext.sendBroadcast(intent);
        }
    }
}
