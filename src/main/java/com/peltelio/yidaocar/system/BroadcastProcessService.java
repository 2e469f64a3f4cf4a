/*
 * IntentService, named after its own class, that takes each delivered intent on its background
 * worker thread and reads its action.
 */
package com.peltelio.yidaocar.system;

import android.app.IntentService;
import android.content.Intent;

public class BroadcastProcessService extends IntentService {

    private static final String TAG = BroadcastProcessService.class.getSimpleName();

    public BroadcastProcessService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        String action = workIntent.getAction();
    }
}
