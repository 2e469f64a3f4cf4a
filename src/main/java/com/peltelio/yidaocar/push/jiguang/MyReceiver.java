/*
 * Handles JPush broadcasts by action. Every intent's extras are logged first. Custom messages are
 * re-sent as an app broadcast with the message and any non-empty JSON extras, and an opened
 * notification starts OrderCenterActivity with the same extras. Registration,
 * notification-received, rich-push and connection-change actions are only logged. All of onReceive
 * sits in one try block with an empty catch, so any exception ends handling without a trace.
 */
package com.peltelio.yidaocar.push.jiguang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.peltelio.yidaocar.ui.setting.OrderCenterActivity;
import com.peltelio.yidaocar.utility.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // printBundle runs before the action is checked; a null extras bundle throws here, so
            // that intent is dropped silently by the catch below.
            Logger.debug("JIGUANG-Example", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Logger.debug("JIGUANG-Example", "[MyReceiver] 接收Registration Id : " + regId);

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Logger.debug("JIGUANG-Example", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                processCustomMessage(context, bundle); // 处理全自定义消息

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Logger.debug("JIGUANG-Example", "[MyReceiver] 接收到推送下来的通知");
                int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Logger.debug("JIGUANG-Example", "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Logger.debug("JIGUANG-Example", "[MyReceiver] 用户点击打开了通知");

                // Opening a notification shows OrderCenterActivity with all of the push extras
                // attached.
                Intent openIntent = new Intent(context, OrderCenterActivity.class);
                //打开自定义的Activity
                openIntent.putExtras(bundle);
                // NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TOP
                // removes any activities above an existing OrderCenterActivity in its task.
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(openIntent);

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Logger.debug("JIGUANG-Example", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // Defaults to false when the extra is missing.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Logger.warn("JIGUANG-Example", "[MyReceiver]" + intent.getAction() + " connected iscert change to " + connected);
            } else {
                Logger.debug("JIGUANG-Example", "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Each key is formatted by its known type: the notification id as an int, the connection
        // flag as a boolean, the JPush extra as JSON expanded one line per field, and anything
        // else as a string.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty extra is skipped with an info log and adds nothing to the output.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Logger.info("JIGUANG-Example", "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        // For an extra of {"orderId":"5"} this appends "\nkey:" plus the extra's
                        // key, followed by ", value: [orderId - 5]".
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed JSON is logged, and that key adds nothing to the output.
                    Logger.error("JIGUANG-Example", "Get message extra JSON error!");
                }

            } else {
                // For a non-string value, Bundle.getString returns null, so "null" is printed.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // Receivers registered for this action get the message under "message" and the extras
        // under "extras".
        Intent msgIntent = new Intent("com.peltelio.yidaocar.MESSAGE_RECEIVED_ACTION");
        msgIntent.putExtra("message", message);
        // Extras are attached only if they are non-empty, parse as JSON and have at least one
        // field. For example, "{}" or invalid JSON is left out, but the message is still
        // broadcast.
        if (!PushValidator.isEmpty(extras)) {
            try {
                JSONObject extraJson = new JSONObject(extras);
                if (extraJson.length() > 0) {
                    msgIntent.putExtra("extras", extras);
                }
            } catch (JSONException e) {

            }
        }
        // The broadcast is sent whether or not extras were attached.
        BroadcastHelper.getInstance(context).sendBroadcast(msgIntent);
    }
}
