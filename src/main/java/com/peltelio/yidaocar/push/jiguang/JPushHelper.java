/*
 * Wraps JPush setup behind a lazily created singleton that keeps the application context, which
 * the tag, alias and notification-builder methods and the static registration-id getter pass to
 * the SDK. Tag and alias changes are checked with PushValidator, packed into a
 * TagAliasOperator.TagAliasBean and submitted under a newly incremented
 * TagAliasOperator.requestSeq. getInstance must first run with a non-null context, since
 * appContext stays null until then.
 */
package com.peltelio.yidaocar.push.jiguang;

import android.app.Notification;
import android.content.Context;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 极光推送的 Tags、Alias 和通知样式设置
 */
public class JPushHelper {
    private static Context appContext;
    private static JPushHelper instance;


    private JPushHelper() {

    }

    /**
     * The context is used only on the first call; later calls ignore it and return the same
     * instance. A null context on that first call throws NullPointerException.
     */
    public static JPushHelper getInstance(Context context) {
        if (instance == null) {
            instance = new JPushHelper();
            if (context == null && appContext != null)
                context = appContext;
            if (appContext == null)
                appContext = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * the Jpush registration_id
     *
     * @return registration_id
     */
    public static String getRegistrationId() {
        return JPushInterface.getRegistrationID(appContext);
    }

    /**
     * 设置 Tags，有不合法的 tag 时不做处理
     */
    public void setTags(String tagString, int sequence) {
        // Tags are split on commas and collected in a LinkedHashSet, so "a,b,a" becomes {a, b} in
        // first-seen order.
        String[] tags = tagString.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String tag : tags) {
            // One invalid tag aborts the whole call, and nothing is submitted.
            if (!PushValidator.isValidTag(tag))
                return;
            tagSet.add(tag);
        }

        TagAliasOperator.TagAliasBean tagAliasBean = new TagAliasOperator.TagAliasBean();
        tagAliasBean.sequence = sequence;
        // The shared counter is bumped before submit, so each request gets a new key, while the
        // caller's sequence travels separately in the bean.
        TagAliasOperator.requestSeq++;
        tagAliasBean.tags = tagSet;
        tagAliasBean.isAlias = false;
        TagAliasOperator.getInstance().submit(appContext, TagAliasOperator.requestSeq, tagAliasBean);
    }

    /**
     * 设置Alias
     */
    public void setAlias(String alias, int sequence) {
        // The alias is checked with the same rule as a tag.
        if (!PushValidator.isValidTag(alias))
            return;

        TagAliasOperator.TagAliasBean tagAliasBean = new TagAliasOperator.TagAliasBean();
        tagAliasBean.sequence = sequence;
        TagAliasOperator.requestSeq++;
        tagAliasBean.alias = alias;
        tagAliasBean.isAlias = true;
        TagAliasOperator.getInstance().submit(appContext, TagAliasOperator.requestSeq, tagAliasBean);
    }

    public void setNotificationBuilder(int resLayout, int idIconRes, int idTitle, int textId,
                                       int icon) {
        //自定义 Notification
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(appContext,
                resLayout, idIconRes, idTitle, textId);
        builder.layoutIconDrawable = icon;
        builder.statusBarDrawable = icon;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 设置为点击后自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND;
        builder.developerArg0 = "developerArg2";
        // The builder is registered under id 2, so only notifications that name builder 2 use this
        // layout.
        JPushInterface.setPushNotificationBuilder(2, builder);
    }


}
