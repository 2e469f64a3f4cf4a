/* Stand-in for the JPush client SDK (cn.jiguang.sdk:jpush, not served by Maven Central): a notification style with
 * the app's own layout (icon, title and text views). */
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {

    public int layoutIconDrawable;

    private final int layout;
    private final int iconViewId;
    private final int titleViewId;
    private final int textViewId;

    public CustomPushNotificationBuilder(Context context, int layout, int iconViewId, int titleViewId,
                                         int textViewId) {
        super(context);
        this.layout = layout;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.textViewId = textViewId;
    }

    @Override
    @SuppressWarnings("deprecation")
    Notification.Builder newNotification(Context context, String channelId, String title, String alert) {
        Notification.Builder builder = super.newNotification(context, channelId, title, alert);
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        int icon = layoutIconDrawable != 0 ? layoutIconDrawable : context.getApplicationInfo().icon;
        if (icon != 0) {
            views.setImageViewResource(iconViewId, icon);
        }
        views.setTextViewText(titleViewId, title);
        views.setTextViewText(textViewId, alert);
        builder.setContent(views);
        return builder;
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("type", "custom");
        json.put("layout", layout);
        json.put("iconViewId", iconViewId);
        json.put("titleViewId", titleViewId);
        json.put("textViewId", textViewId);
        json.put("layoutIconDrawable", layoutIconDrawable);
        return json;
    }

    @Override
    void readJson(JSONObject json) {
        super.readJson(json);
        layoutIconDrawable = json.optInt("layoutIconDrawable", layoutIconDrawable);
    }
}
