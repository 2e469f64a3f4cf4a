/*
 * Shows upgrade progress: it starts and binds DownloadService, begins the download once connected
 * and mirrors progress from ProgressListener in a bar, a percentage and a size text. Progress 100
 * or -1 closes the screen; in a forced upgrade a failure or a cancel exits the whole app and the
 * background button is hidden. The back key is always ignored, and home or recent-apps presses
 * close the screen only in a forced upgrade. On destroy the service is stopped only when the user
 * cancelled.
 */
package com.peltelio.yidaocar.ui.reminder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.UpgradeManager;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.utility.PhoneUtils;

public class UpdateAPKActivity extends Activity implements View.OnClickListener {

    private Button backgroundButton;
    private Button cancelButton;
    private ImageView bottomLine;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView fileSizeText;
    HomeKeyReceiver homeKeyReceiver;
    /**
     * From the long extra "fileSize", cut to int and kept as a float; shown with an "M" suffix.
     */
    protected float fileSize;

    private DownloadService.DownloadBinder downloadBinder;
    private boolean forced;
    private boolean bound;
    /**
     * True until the first onStop, so only onResume calls before that start and bind the service;
     * coming back after a stop does not bind again.
     */
    private boolean running = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update_apk_activity);
        readIntentExtras();
        bindViews();
        setClickListeners();

        // The cancel button takes the middle background so it fills the row left by the hidden
        // button and divider.
        if (forced) {
            backgroundButton.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
            cancelButton.setBackgroundResource(R.drawable.bgcustomdialog_btn_mid);
        }
        homeKeyReceiver = new HomeKeyReceiver();
        // Home and recent-apps presses arrive as ACTION_CLOSE_SYSTEM_DIALOGS; the receiver is
        // unregistered in onDestroy.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (running) {
            Intent intent = new Intent(this, DownloadService.class);
            startService(intent);
            // Starting before binding keeps the service running after unbind, so leaving through
            // the background button does not end the download.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        System.out.println(" notification  onresume");
    }

    private void setClickListeners() {
        backgroundButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void bindViews() {
        backgroundButton = (Button) findViewById(R.id.backstage_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        bottomLine = (ImageView) findViewById(R.id.bottombtnline_mid);
        progressBar = (ProgressBar) findViewById(R.id.uplaod_pb);
        progressText = (TextView) findViewById(R.id.pg_tv);
        fileSizeText = (TextView) findViewById(R.id.fileSize_tv);
    }

    private void readIntentExtras() {
        try {
            forced = getIntent().getBooleanExtra("isForce", false);
            // Missing extras give false and 0.
            fileSize = (int)getIntent().getLongExtra("fileSize",0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backstage_btn:
                finish();
                break;
            case R.id.cancel_btn:
                if (downloadBinder != null) {
                    // cancel sets the flag onDestroy checks to stop the service, and
                    // cancelDownload aborts the transfer; before the connection exists the screen
                    // just closes.
                    downloadBinder.cancel();
                    downloadBinder.cancelDownload();
                }
                finish();
                //还原
                UpgradeManager.getInstance().downloadStartTime = 0;
                if (forced) {
                    PhoneUtils.exitApp(AppState.context);
                }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        running = false;
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    protected void onDestroy() {

        unregisterReceiver(homeKeyReceiver);
        super.onDestroy();
        if (bound) {
            System.out.println(" onDestroy   unbindservice");
            unbindService(serviceConnection);
        }
        // Without a cancel the service keeps running and stops itself when the download ends or
        // the network drops.
        if(downloadBinder != null && downloadBinder.isCancelled()){
            System.out.println(" onDestroy  stopservice");
            stopService(new Intent (this,DownloadService.class));
        }
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder) service;
            bound = true;
            // The listener is attached before start so early progress reaches the screen; every
            // new connection calls start, which begins a fresh download.
            downloadBinder.setProgressListener(progressCallback);
            downloadBinder.start();
        }

    };

    private ProgressListener progressCallback = new ProgressListener() {

        @Override
        public void onProgress(int progress) {
            // 100 means the download finished and the installer was opened; -1 means the network
            // was lost.
            if (progress == 100 || progress == -1) {
                finish();
                if (forced && progress == -1) {
                    PhoneUtils.exitApp(AppState.context);
                }
            } else {
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
                // With progress 40 and fileSize 25, this shows "10.0M/25.0M".
                fileSizeText.setText(progress * fileSize / 100+"M"+"/"+fileSize+"M");
            }
        }
    };

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Only the "homekey" and "recentapps" reasons act, and only in a forced upgrade.
                if (reason != null) {
                    // 监听到home键
                    if (reason.equals("homekey")) {
                        if (forced) {
                            finish();
                        }
                        // 监听到最近任务键
                    } else if (reason.equals("recentapps")) {
                        if (forced) {
                            finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives 0 to 99 as progress, 100 when the download finishes and -1 when the network is
     * lost.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }
}
