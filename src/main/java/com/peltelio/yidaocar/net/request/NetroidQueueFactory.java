package com.peltelio.yidaocar.net.request;

import android.content.Context;
import android.os.Build;

import com.duowan.mobile.netroid.g;
import com.peltelio.yidaocar.utility.Logger;
import com.peltelio.yidaocar.utility.VersionUtil;

import java.util.Locale;

public class NetroidQueueFactory {
    private static final String logTag = NetroidQueueFactory.class
            .getSimpleName();

    /**
     * Builds a queue with four worker threads using stack as given. The client variant is chosen
     * by API level, and UTF-8 is passed as the charset.
     */
    public static g createQueue(Context context, com.duowan.mobile.netroid.a.b stack) {
        /** Netroid 线程池的大小 */
        final int NETROID_THREAD_POOL_SIZE = 4;

        String userAgent = buildUserAgent();

        com.duowan.mobile.netroid.c.b poolingByteArrayOutputStream = null;
        // The split point is API 9 (GINGERBREAD). Older devices get the a_2 variant, which takes
        // only the user agent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            //9及以上
            poolingByteArrayOutputStream = new com.duowan.mobile.netroid.c.c(
                    userAgent, null);
        } else {
            //9以下
            poolingByteArrayOutputStream = new com.duowan.mobile.netroid.c.a_2(
                    userAgent);
        }
        com.duowan.mobile.netroid.e.a_2 downloader = new com.duowan.mobile.netroid.e.a_2(
                poolingByteArrayOutputStream, "UTF-8");
        g queue = new g(downloader, NETROID_THREAD_POOL_SIZE, stack);

        // a() is called before the queue is returned, so callers must not call it again.
        queue.a();

        return queue;
    }

    /**
     * Build the User-Agent of this application<br/>
     * e.g. YiXin/1.0(model; Android 4.4.2; zh)
     */
    private static String buildUserAgent() {
        StringBuilder ua = new StringBuilder();
        ua.append("YiXin/").append(VersionUtil.getVersionName()).append("(");
        ua.append(VersionUtil.getDeviceModel()).append("; ");
        ua.append("Android ").append(VersionUtil.getOsVersion()).append("; ");
        // Only the language code is used, with no country, so zh_CN becomes zh.
        ua.append(Locale.getDefault().getLanguage()).append(")");
        String useragent = ua.toString();
        Logger.verbose(logTag, "useragent = " + useragent);
        return useragent;
    }
}
