/*
 * Formats epoch milliseconds in several fixed patterns and parses one of those patterns back,
 * using the default time zone and Locale.CHINA. Each call builds its own SimpleDateFormat, so no
 * formatter instance is shared between threads.
 */
package com.peltelio.yidaocar.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与解析
 */
public class DateUtils {

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** yyyy-MM-dd */
    public static String formatDate(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /** Unix seconds as text → yyyy-MM-dd */
    public static String formatDate(String unixSeconds) {
        // The text is Unix seconds and is multiplied by 1000 to get milliseconds; non-numeric text
        // throws NumberFormatException.
        return formatDate(Long.parseLong(unixSeconds.trim()) * 1000L);
    }

    /** yyyy-MM-dd HH:mm */
    public static String formatDateTime(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    /** MM-dd HH:mm */
    public static String formatTime(long millis) {
        return format("MM-dd HH:mm", millis);
    }

    /** 日志时间戳 yyyy-MM-dd HH:mm:ss.SSS */
    public static String formatTimestamp(long millis) {
        return format("yyyy-MM-dd HH:mm:ss.SSS", millis);
    }

    /** yyyy-MM-dd HH:mm → Date, null when the text does not parse */
    public static Date parseDateTime(String text) {
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
            // rolls over instead of producing null.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
