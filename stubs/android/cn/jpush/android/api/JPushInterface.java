/* Stand-in for the JPush client SDK (cn.jiguang.sdk:jpush, not served by Maven Central): a local push service.
 * Registration, alias, tags and notification builders are kept in the app's SharedPreferences; alias and tag
 * results go to the app's JPushMessageReceiver, and pushes (see PushDelivery) reach the app's receivers as the
 * documented cn.jpush.android.intent.* broadcasts. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    /** Where tag and alias results go (the app's JPushMessageReceiver subclass listens for it). */
    static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    static final String TAG = "JPush";

    private static final String PREFS = "cn.jpush.android.standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_BUILDER_PREFIX = "builder.";

    private static volatile boolean debugMode;
    private static final Map<Integer, BasicPushNotificationBuilder> BUILDERS =
            new HashMap<Integer, BasicPushNotificationBuilder>();

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    /** Registers this install on first use (a new registration id, announced by broadcast) and connects. */
    public static void init(Context context) {
        Context app = appContext(context);
        SharedPreferences prefs = prefs(app);
        if (prefs.getString(KEY_REGISTRATION_ID, null) == null) {
            // In this stub the registration id is made locally from random bytes, with no network
            // call. The JPush SDK instead gets the id from JPush's servers.
            String registrationId = newRegistrationId();
            prefs.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
            log("registered: " + registrationId);
            sendToApp(app, new Intent(ACTION_REGISTRATION_ID).putExtra(EXTRA_REGISTRATION_ID, registrationId));
        }
        // In this stub the connection broadcast goes out at once with true on every init. The
        // JPush SDK instead reports connection changes as its link to the servers comes and goes.
        sendToApp(app, new Intent(ACTION_CONNECTION_CHANGE).putExtra(EXTRA_CONNECTION_CHANGE, true));
    }

    /** The id given at init, or "" while this install is not registered. */
    public static String getRegistrationID(Context context) {
        if (context == null) {
            return "";
        }
        return prefs(appContext(context)).getString(KEY_REGISTRATION_ID, "");
    }

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        if (builderId == null || builder == null) {
            return;
        }
        synchronized (BUILDERS) {
            BUILDERS.put(builderId, builder);
        }
        if (builder.context != null) {
            try {
                prefs(appContext(builder.context)).edit()
                        .putString(KEY_BUILDER_PREFIX + builderId, builder.toJson().toString()).apply();
            } catch (JSONException e) {
                log("builder " + builderId + " not saved: " + e);
            }
        }
    }

    /** Replaces this install's tags; the result reaches the app's JPushMessageReceiver. */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        Context app = appContext(context);
        Set<String> kept = tags == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(tags);
        prefs(app).edit().putString(KEY_TAGS, new JSONArray(kept).toString()).apply();
        log("tags set: " + kept);
        // The error code is always 0 here, so tag and alias operations never fail in this stub. In
        // the JPush SDK these operations can report nonzero error codes, for example on a timeout.
        JPushMessage result = new JPushMessage(JPushMessage.OPERATION_TAGS, sequence, 0);
        result.setTags(kept);
        sendResult(app, result);
    }

    /** Sets this install's alias ("" or null clears it); the result reaches the app's JPushMessageReceiver. */
    public static void setAlias(Context context, int sequence, String alias) {
        Context app = appContext(context);
        if (alias == null || alias.length() == 0) {
            prefs(app).edit().remove(KEY_ALIAS).apply();
        } else {
            prefs(app).edit().putString(KEY_ALIAS, alias).apply();
        }
        log("alias set: " + alias);
        JPushMessage result = new JPushMessage(JPushMessage.OPERATION_ALIAS, sequence, 0);
        result.setAlias(alias);
        sendResult(app, result);
    }

    // ---- state shared with PushDelivery ----

    static String alias(Context context) {
        return prefs(appContext(context)).getString(KEY_ALIAS, null);
    }

    static Set<String> tags(Context context) {
        Set<String> tags = new LinkedHashSet<String>();
        String saved = prefs(appContext(context)).getString(KEY_TAGS, null);
        if (saved != null) {
            try {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    tags.add(array.getString(i));
                }
            } catch (JSONException e) {
                log("saved tags unreadable: " + e);
            }
        }
        return tags;
    }

    /** The builder registered under this id (kept from an earlier run if need be), else the basic style. */
    static BasicPushNotificationBuilder builder(Context context, int builderId) {
        synchronized (BUILDERS) {
            BasicPushNotificationBuilder builder = BUILDERS.get(builderId);
            if (builder != null) {
                return builder;
            }
        }
        Context app = appContext(context);
        String saved = prefs(app).getString(KEY_BUILDER_PREFIX + builderId, null);
        if (saved != null) {
            try {
                return BasicPushNotificationBuilder.fromJson(app, new JSONObject(saved));
            } catch (JSONException e) {
                log("saved builder " + builderId + " unreadable: " + e);
            }
        }
        return new BasicPushNotificationBuilder(app);
    }

    /** Sends a JPush broadcast to this app only, as the SDK does (category and package = the app's package). */
    static void sendToApp(Context context, Intent intent) {
        String packageName = context.getPackageName();
        intent.addCategory(packageName);
        intent.setPackage(packageName);
        context.sendBroadcast(intent);
    }

    static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }

    static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    private static void sendResult(Context context, JPushMessage result) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        result.writeTo(intent);
        sendToApp(context, intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String newRegistrationId() {
        byte[] bytes = new byte[10];
        new SecureRandom().nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b & 0xff));
        }
        return id.substring(0, 19);
    }
}
