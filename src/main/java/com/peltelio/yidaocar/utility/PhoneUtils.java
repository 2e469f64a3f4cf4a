/*
 * Starts a direct phone call through the system and ends the app's own process.
 */
package com.peltelio.yidaocar.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 电话与进程工具：拨打电话、退出应用
 */
public class PhoneUtils {

    /** 直接拨打电话（需要 CALL_PHONE 权限，调用方先申请） */
    public static void callPhone(Context context, String phone) {
        if (context == null || TextUtils.isEmpty(phone)) {
            return;
        }
        // ACTION_CALL dials at once without asking the user, which is why it needs CALL_PHONE.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone.trim()));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (SecurityException e) {
            Logger.error("PhoneUtils", "call refused: " + e.getMessage());
        } catch (android.content.ActivityNotFoundException e) {
            Logger.error("PhoneUtils", "no dialer: " + e.getMessage());
        }
    }

    /** 退出应用：结束应用进程 */
    public static void exitApp(Context context) {
        // Kills the current process immediately, so no further lifecycle callbacks are guaranteed
        // to run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
