/* Stand-in for the JPush client SDK (cn.jiguang.sdk:jpush, not served by Maven Central): the delivery side of the
 * local push service, in place of JPush's servers. A test (or a harness relaying the replacement server) calls these
 * to push to this install; the app's receivers get the documented cn.jpush.android.intent.* broadcasts. */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class PushDelivery {

    static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

    private static final String CHANNEL_ID = "jpush_standin";
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /** Each posted notification, by notification id, for the tap (opened) broadcast. */
    private static final Map<Integer, Posted> POSTED = new HashMap<Integer, Posted>();

    private PushDelivery() {
    }

    /** A custom message to this install. False (nothing sent) while JPushInterface.init has not registered it. */
    public static boolean deliverMessage(Context context, String message, String extrasJson) {
        Context app = JPushInterface.appContext(context);
        if (!registered(app)) {
            return false;
        }
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message)
                .putExtra(EXTRA_MSG_ID, String.valueOf(NEXT_ID.getAndIncrement()));
        if (extrasJson != null) {
            intent.putExtra(JPushInterface.EXTRA_EXTRA, extrasJson);
        }
        JPushInterface.log("message: " + message);
        JPushInterface.sendToApp(app, intent);
        return true;
    }

    /** A custom message addressed to an alias: delivered only if it is this install's alias. */
    public static boolean deliverMessageToAlias(Context context, String alias, String message, String extrasJson) {
        if (alias == null || !alias.equals(JPushInterface.alias(context))) {
            return false;
        }
        return deliverMessage(context, message, extrasJson);
    }

    /** A custom message addressed to a tag: delivered only if this install carries the tag. */
    public static boolean deliverMessageToTag(Context context, String tag, String message, String extrasJson) {
        if (tag == null || !JPushInterface.tags(context).contains(tag)) {
            return false;
        }
        return deliverMessage(context, message, extrasJson);
    }

    /**
     * A notification push: posted with the builder registered under builderId (the basic style if none), then
     * announced by the NOTIFICATION_RECEIVED broadcast. Tapping it sends NOTIFICATION_OPENED.
     * Returns the notification id, or 0 while this install is not registered.
     */
    public static int deliverNotification(Context context, String title, String alert, String extrasJson,
                                          int builderId) {
        Context app = JPushInterface.appContext(context);
        if (!registered(app)) {
            return 0;
        }
        int notificationId = NEXT_ID.getAndIncrement();
        if (title == null || title.length() == 0) {
            title = String.valueOf(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()));
        }
        Bundle extras = new Bundle();
        extras.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId);
        extras.putString(EXTRA_NOTIFICATION_TITLE, title);
        extras.putString(EXTRA_ALERT, alert);
        extras.putString(EXTRA_MSG_ID, String.valueOf(notificationId));
        if (extrasJson != null) {
            extras.putString(JPushInterface.EXTRA_EXTRA, extrasJson);
        }

        BasicPushNotificationBuilder style = JPushInterface.builder(app, builderId);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    app.getPackageManager().getApplicationLabel(app.getApplicationInfo()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtras(extras);
        opened.addCategory(app.getPackageName());
        opened.setPackage(app.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Notification notification = style.newNotification(app, CHANNEL_ID, title, alert)
                .setContentIntent(PendingIntent.getBroadcast(app, notificationId, opened, flags))
                .build();
        notification.flags |= style.notificationFlags;
        manager.notify(notificationId, notification);
        synchronized (POSTED) {
            POSTED.put(notificationId, new Posted(extras, notification.flags));
        }
        JPushInterface.log("notification " + notificationId + ": " + alert);
        JPushInterface.sendToApp(app, new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtras(extras));
        return notificationId;
    }

    /** The user taps a posted notification: NOTIFICATION_OPENED is broadcast and an auto-cancel one goes away. */
    public static boolean openNotification(Context context, int notificationId) {
        Posted posted;
        synchronized (POSTED) {
            posted = POSTED.get(notificationId);
        }
        if (posted == null) {
            return false;
        }
        Context app = JPushInterface.appContext(context);
        if ((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
            synchronized (POSTED) {
                POSTED.remove(notificationId);
            }
        }
        JPushInterface.sendToApp(app,
                new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtras(posted.extras));
        return true;
    }

    private static boolean registered(Context context) {
        return JPushInterface.getRegistrationID(context).length() > 0;
    }

    private static final class Posted {
        final Bundle extras;
        final int flags;

        Posted(Bundle extras, int flags) {
            this.extras = extras;
            this.flags = flags;
        }
    }
}
