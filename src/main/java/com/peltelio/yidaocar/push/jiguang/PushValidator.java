/*
 * Provides two stateless string checks for push tags and aliases.
 */
package com.peltelio.yidaocar.push.jiguang;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 推送标签、别名的合法性校验
 */
public class PushValidator {

    /** 标签与别名只允许字母、数字、下划线、汉字及 @!#$&*+=.| ，长度不超过40 */
    private static final Pattern TAG_PATTERN = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_@!#$&*+=.|]{1,40}$");

    public static boolean isValidTag(String tag) {
        return !TextUtils.isEmpty(tag) && TAG_PATTERN.matcher(tag).matches();
    }

    /**
     * Whitespace-only counts as empty here ("  " gives true), unlike TextUtils.isEmpty, which
     * tests length only.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
