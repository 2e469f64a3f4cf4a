/*
 * Runs startup loading on the IntentService worker thread: it makes sure AppState's class is
 * loaded, creates the DatabaseManager singleton, and then, unless the action is the start action,
 * broadcasts load.completed through AppState.context.
 */
package com.peltelio.yidaocar.system;

import android.app.IntentService;
import android.content.Intent;

import com.peltelio.yidaocar.database2.DatabaseManager;

public class LoaderService extends IntentService {

    public LoaderService() {
        super(LoaderService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }

        AppState.warmUp();

        // preload db
        DatabaseManager.getInstance();

        // YiDaoApp uses the start action for a silent preload; any other action, or a null intent,
        // also announces completion.
        if(!"action.ydycsbt.start".equals(action)) { //如果不是启动，则是加载完成
            Intent broadcastIntent = new Intent("action.ydycsbt.load.completed");
            AppState.context.sendBroadcast(broadcastIntent);
        }
    }
}
