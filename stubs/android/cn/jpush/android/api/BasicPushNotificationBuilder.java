/* Stand-in for the JPush client SDK (cn.jiguang.sdk:jpush, not served by Maven Central): the basic notification
 * style; the push service stand-in builds the system notification from these fields. */
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationFlags = Notification.FLAG_AUTO_CANCEL;
    public int notificationDefaults = Notification.DEFAULT_ALL;
    public String developerArg0;

    final Context context;

    public BasicPushNotificationBuilder(Context context) {
        this.context = context;
    }

    /** The notification for one push, before the push service adds the tap action. */
    Notification.Builder newNotification(Context context, String channelId, String title, String alert) {
        Notification.Builder builder = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        int icon = statusBarDrawable != 0 ? statusBarDrawable : context.getApplicationInfo().icon;
        if (icon == 0) {
            icon = android.R.drawable.stat_notify_chat;
        }
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(alert)
                .setTicker(alert)
                .setDefaults(notificationDefaults)
                .setWhen(System.currentTimeMillis());
        return builder;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "basic");
        json.put("statusBarDrawable", statusBarDrawable);
        json.put("notificationFlags", notificationFlags);
        json.put("notificationDefaults", notificationDefaults);
        if (developerArg0 != null) {
            json.put("developerArg0", developerArg0);
        }
        return json;
    }

    void readJson(JSONObject json) {
        statusBarDrawable = json.optInt("statusBarDrawable", statusBarDrawable);
        notificationFlags = json.optInt("notificationFlags", notificationFlags);
        notificationDefaults = json.optInt("notificationDefaults", notificationDefaults);
        developerArg0 = json.has("developerArg0") ? json.optString("developerArg0") : null;
    }

    static BasicPushNotificationBuilder fromJson(Context context, JSONObject json) {
        BasicPushNotificationBuilder builder = "custom".equals(json.optString("type"))
                ? new CustomPushNotificationBuilder(context, json.optInt("layout"), json.optInt("iconViewId"),
                        json.optInt("titleViewId"), json.optInt("textViewId"))
                : new BasicPushNotificationBuilder(context);
        builder.readJson(json);
        return builder;
    }
}
