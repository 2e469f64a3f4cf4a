/*
 * Formats route durations in seconds and distances in meters as Chinese display text, rounding
 * durations up to whole minutes and distances to the nearest tenth of a kilometre.
 */
package com.peltelio.yidaocar.utility.route;

/**
 * 路线时间、距离的显示格式
 */
public class RouteFormatUtil {

    /**
     * 行驶时间：不足1分钟按1分钟计，如 "25分钟"、"1小时5分钟"、"2小时"
     */
    public static String formatDuration(int seconds) {
        // Rounds up: 61 s becomes (61+59)/60 = 2 minutes, and 3900 s becomes 65 minutes, shown as
        // "1小时5分钟".
        int minutes = (seconds + 59) / 60;
        // Zero and small negative inputs give 0 here, for example (0+59)/60 = 0, and are shown as
        // one minute.
        if (minutes < 1) {
            minutes = 1;
        }
        int hours = minutes / 60;
        minutes = minutes % 60;
        if (hours == 0) {
            return minutes + "分钟";
        }
        return minutes == 0 ? hours + "小时" : hours + "小时" + minutes + "分钟";
    }

    /**
     * 行驶距离：1000米以内按米，以上按公里保留一位小数，如 "800米"、"12.5公里"
     */
    public static String formatDistance(int meters) {
        if (meters < 1000) {
            // Negative distances are shown as "0米".
            return Math.max(meters, 0) + "米";
        }
        // Rounds to the nearest 100 m, for example 12460 gives 125 tenths and "12.5公里", while
        // 12960 gives 130 and "13公里".
        int tenths = (meters + 50) / 100;
        return tenths % 10 == 0 ? (tenths / 10) + "公里" : (tenths / 10) + "." + (tenths % 10) + "公里";
    }
}
