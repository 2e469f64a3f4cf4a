/*
 * Broadcast receiver that logs the action of each intent it gets and takes no other step.
 */
package com.peltelio.yidaocar.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltelio.yidaocar.utility.Logger;

public class SlyShAutoStartReceiver extends BroadcastReceiver {

    private String tag = SlyShAutoStartReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(tag, intent.getAction());
    }
}
