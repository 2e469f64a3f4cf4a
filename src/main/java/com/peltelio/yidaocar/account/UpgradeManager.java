/*
 * Handles the upgrade check and forwards APK download events to the handler. A CHECK_UPGROUND
 * response records the check time, then compares the release date of the server's build, read as a
 * number, with the app's version code. A newer build that has a URL and is at least one megabyte
 * opens the upgrade reminder screen; otherwise the stored check time is reset to 0. Download
 * progress and DOWNLOAD_APK_NOR errors reach the handler through BaseManager.
 */
package com.peltelio.yidaocar.account;

import android.content.Intent;
import android.text.TextUtils;

import com.peltelio.yidaocar.entity.gson.UpdateApkBean;
import com.peltelio.yidaocar.net.ApiCallback;
import com.peltelio.yidaocar.net.HttpApi;
import com.peltelio.yidaocar.net.ResultBean;
import com.peltelio.yidaocar.net.UrlConfig;
import com.peltelio.yidaocar.net.http.DownloadProgress;
import com.peltelio.yidaocar.net.http.HttpResponse2;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.utility.DateUtils;
import com.peltelio.yidaocar.utility.VersionUtil;

/**
 * 负责下载、更新软件的管理
 */
public class UpgradeManager extends BaseManager implements ApiCallback {
    private static UpgradeManager instance;

    public String apkUrl;
    public long downloadStartTime;

    public UpgradeManager() {

    }

    public static UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }

        return instance;
    }

    public void onCheckUpgradeResult(int statusCode, ResultBean< ? > rst) {
        long currentTime = System.currentTimeMillis();
        // Written before the status check, so it is recorded even when the check fails.
        AppState.prefsHelper.putLong("key.last.check.upgrade.time", currentTime);

        if (statusCode == 200) {
			UpdateApkBean latestVer = (UpdateApkBean) rst.getResult();
            String url = UrlConfig.buildBaseUrl() + "/" + latestVer.url;
            String ctime = latestVer.ctime;
            String newVer = latestVer.version;
            String desc = latestVer.description;
            // Integer division truncates to whole megabytes, e.g. 5,500,000 bytes gives 5, and
            // anything under 1,048,576 bytes gives 0, which blocks the reminder.
            long length = latestVer.size / 1024L / 1024L;

            //更新用的是日期
            int intVer = VersionUtil.getVersionCode();
            // The formatted date with its dashes removed must parse as an int, e.g. YYYY-MM-DD
            // becomes YYYYMMDD; any other output throws NumberFormatException.
            int dateCtime = Integer.parseInt(DateUtils.formatDate(ctime).replace("-", ""));

            if ((dateCtime > intVer) && !TextUtils.isEmpty(url) && (length != 0)) {
              Intent intent = new Intent();
              intent.setAction("action.slyysbt.remind.upgrade");
              // Lets the activity start from AppState.context even when that context is not an
              // Activity.
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              intent.putExtra("key.upgrade.desc", desc);
              intent.putExtra("key.upgrade.filesize", length);
              intent.putExtra("key.upgrade.url", url);
              intent.putExtra("key.upgrade.new.ver", newVer);
              AppState.context.startActivity(intent);
            } else {
              // Reached when no reminder is shown after a 200; a non-200 status keeps the time
              // stored above.
              AppState.prefsHelper.putLong("key.last.check.upgrade.time", 0l);
            }
        }
    }

    /* ========================================================================== */
    /* ===========================ApiCallback.interface========================== */
    /* ========================================================================== */
    @Override
    public void onProgress(DownloadProgress d) {
        // Each progress update goes straight to the handler.
        sendProgress(d);
    }

    @Override
    public void onError(HttpResponse2 response) {
        // Only download errors are forwarded; errors of other types are dropped.
        switch (response.request.api.type) {
            case DOWNLOAD_APK_NOR: // 下载apk
                sendResult(response);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResponse(HttpApi.AType type, int code, ResultBean< ? > rst, Object tag) {
        switch (type) {
            case CHECK_UPGROUND://检查更新
                onCheckUpgradeResult(code, rst);
                break;

            default:
                break;
        }
    }

}
