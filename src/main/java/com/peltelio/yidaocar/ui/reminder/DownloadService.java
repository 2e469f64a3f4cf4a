/*
 * Downloads the upgrade APK, shows its progress in a custom notification, reports it to the
 * activity's ProgressListener and opens the package installer when done. The activity binds and
 * calls DownloadBinder.start, which posts the notification and asks AppState.httpClient for
 * apkUrl; progress and results come back through the handler that onStartCommand registers on
 * UpgradeManager. A lost network, reported by NetworkReceiver through onResult, cancels the
 * transfer and signals -1. onDestroy and each stop path reset UpgradeManager's downloadStartTime
 * to 0.
 */
package com.peltelio.yidaocar.ui.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.account.UpgradeManager;
import com.peltelio.yidaocar.entity.Constants;
import com.peltelio.yidaocar.net.http.DownloadProgress;
import com.peltelio.yidaocar.net.http.HttpResponse2;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.utility.Logger;

import java.io.File;

@SuppressWarnings("deprecation")
public class DownloadService extends Service implements ReminderCallback {

    private boolean cancelled;
    private NotificationManager notificationManager;
    private Notification notification;
    private int progress;
    private DownloadBinder binder;
    private final String downloadTag = "donwloadapk";
    private UpdateAPKActivity.ProgressListener progressListener;
    /**
     * Last percentage shown in the notification; used to thin out updates and replayed to an
     * attached listener by onStartCommand.
     */
    private int lastProgress;
    private boolean finished = false;
    /**
     * Read once when the service instance is built, so a later change in UpgradeManager is not
     * seen by this instance.
     */
    private String apkUrl = UpgradeManager.getInstance().apkUrl;

    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("是否执行了 onBind");
        return binder;
    }

    /**
     * arg1 == 2 means msg.obj is a DownloadProgress; any other arg1 means it is an HttpResponse2,
     * and only a DOWNLOAD_APK_NOR response ends the service through stopDownload.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int status = msg.arg1;
            if (2 == status) {
                handleProgress((DownloadProgress)msg.obj);
            } else {
                HttpResponse2 response = (HttpResponse2) msg.obj;
                switch (response.request.api.type) {
                    case DOWNLOAD_APK_NOR:
                        stopDownload(status);
                        break;
                }
            }
        }
    };

    private void stopDownload(int status) {
        UpgradeManager.getInstance().downloadStartTime = 0;
        stopSelf();
    }

    private void handleProgress(DownloadProgress downloadProgress) {
        try {
            int progress = downloadProgress.progress;
            // Below 100 an update is shown only once progress exceeds lastProgress by at least 2:
            // with lastProgress 10, 11 is skipped and 12 is shown and stored, which limits notify
            // calls.
            if (progress < 100) {
                // With no notification there is nothing to update, so the service stops itself.
                if (null == notification) {
                    stopSelf();
                } else {
                    RemoteViews views = notification.contentView;
                    if (progress > (lastProgress + 1)) {
                        lastProgress = progress;
                        if(null != views){
                            views.setTextViewText(R.id.tv_progress, progress + "%");
                            views.setProgressBar(R.id.progressbar, 100, progress, false);
                        }
                        progressListener.onProgress(progress);
                        notificationManager.notify(0, notification);
                        Logger.debug("DownloadService", "progress>>>" + progress);
                    }
                }
            } else {
                System.out.println("下载完毕!!!!!!!!!!!");
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notificationManager.cancel(0);
                installApk(downloadProgress.filePath);
                lastProgress = 0;
                UpgradeManager.getInstance().downloadStartTime = 0;
                notification.contentView = null;
                finished = true;
                stopSelf();
            }
        } catch (Exception e) {

        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("DownloadService", "onStartCommand");
        // Re-registered on every start command so download callbacks reach this instance; the
        // replayed lastProgress lets an already attached listener show the current value instead
        // of 0.
        UpgradeManager.getInstance().setHandler(handler);
        if (null != progressListener) {
            progressListener.onProgress(lastProgress);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        UpgradeManager.getInstance().downloadStartTime = 0;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new DownloadBinder();
        Logger.debug("DownloadService", "onCreate");

        // The service is added to NetworkReceiver's static list so connectivity changes reach
        // onResult.
        NetworkReceiver.addListener(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    private void startDownload() {
        cancelled = false;
        downloadApk();
    }

    @SuppressWarnings("deprecation")
    private void showNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.update_download_notification_layout);
        views.setImageViewResource(R.id.image, R.mipmap.icon);
        views.setTextViewText(R.id.name, getString(R.string.app_name) + ".apk  正在下载...");
        // Starts with a maximum of 0; handleProgress later sets the maximum to 100.
        views.setProgressBar(R.id.progressbar, 0, 0, false);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContent(views)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), Notification.FLAG_AUTO_CANCEL))
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.icon);
        notification = builder.build();
        notification.contentView = views;

        // Notification id 0 is the one handleProgress, onResult and cancelDownload update or
        // cancel.
        notificationManager.notify(0, notification);
    }

    private void downloadApk() {
        // Without a non-empty URL containing "apk" no download is requested and no progress ever
        // arrives; the file is saved under ROOT_PATH with the last path part of UPGRADE_APK_PATH
        // as its name.
        if (!TextUtils.isEmpty(apkUrl) && apkUrl.contains("apk")) {
            AppState.httpClient.downloadApk(apkUrl, new File(Constants.UPGRADE_APK_PATH).getName(), Constants.ROOT_PATH);
        }
    }

    private void installApk(String filePath) {
        Logger.debug("DownloadService", "install>>>>" + filePath);
        // filePath only decides whether the installer opens; the intent itself points at
        // Constants.UPGRADE_APK_PATH, and NEW_TASK is needed because it starts from
        // AppState.context rather than an activity.
        if (filePath.contains("apk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(Constants.UPGRADE_APK_PATH);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppState.context.startActivity(intent);
        }
        // 100 tells the activity to close, and it is sent even when no installer was opened.
        progressListener.onProgress(100);
    }

    @Override
    public void onResult(boolean connected) {
        // Only a disconnection acts; a connected result is ignored.
        if (!connected) {
            UpgradeManager.getInstance().downloadStartTime = 0;
            AppState.httpClient.cancel(downloadTag);
            try {
                if (null != notification) {
                    notificationManager.cancel(0);
                }
                if (null != progressListener) {
                    // -1 is the failure signal: the activity closes and, in a forced upgrade,
                    // exits the app.
                    progressListener.onProgress(-1);
                }
            } catch (Exception e) {

            }
            stopSelf();
        }
    }

    /**
     * Handle the activity gets on binding: start begins a run, cancel only sets the flag the
     * activity checks in onDestroy to stop the service, and cancelDownload aborts the transfer and
     * removes the notification.
     */
    public class DownloadBinder extends Binder {
        public void start() {
            progress = 0;
            showNotification();
            startDownload();
        }

        public void cancel() {
            UpgradeManager.getInstance().downloadStartTime = 0;
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancelDownload() {
            AppState.httpClient.cancel(downloadTag);
            UpgradeManager.getInstance().downloadStartTime = 0;
            notificationManager.cancel(0);
        }

        public void setProgressListener(UpdateAPKActivity.ProgressListener listener) {
            progressListener = listener;
        }
    }
}
