/* Stand-in for the JPush client SDK (cn.jiguang.sdk:jpush, not served by Maven Central): the receiver the app
 * extends to get tag and alias results (action cn.jpush.android.intent.RECEIVE_MESSAGE). */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

/**
 * Check-tag results never reach onCheckTagOperatorResult in this stub, since onReceive dispatches
 * only tag and alias operations, whereas the SDK reports them there.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    private static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        JPushMessage message = JPushMessage.fromIntent(intent);
        if (JPushMessage.OPERATION_TAGS.equals(message.getOperation())) {
            onTagOperatorResult(context, message);
        } else if (JPushMessage.OPERATION_ALIAS.equals(message.getOperation())) {
            onAliasOperatorResult(context, message);
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
