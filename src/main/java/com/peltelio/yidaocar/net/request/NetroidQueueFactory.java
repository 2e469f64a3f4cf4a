package com.peltelio.yidaocar.net.request;

import android.content.Context;
import android.os.Build;

import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.stack.HttpClientStack;
import com.duowan.mobile.netroid.stack.HttpStack;
import com.duowan.mobile.netroid.stack.HurlStack;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;
import com.peltelio.yidaocar.utility.Logger;
import com.peltelio.yidaocar.utility.VersionUtil;

import java.util.Locale;

public class NetroidQueueFactory {
    private static final String logTag = NetroidQueueFactory.class
            .getSimpleName();

    /**
     * Builds a queue with four worker threads using diskCache as given. The HTTP stack is chosen
     * by API level, and UTF-8 is passed as the charset.
     */
    public static RequestQueue createQueue(Context context, DiskCache diskCache) {
        /** Netroid 线程池的大小 */
        final int NETROID_THREAD_POOL_SIZE = 4;

        String userAgent = buildUserAgent();

        HttpStack httpStack = null;
        // The split point is API 9 (GINGERBREAD). Older devices get HttpClientStack, which takes
        // only the user agent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            //9及以上
            httpStack = new HurlStack(
                    userAgent, null);
        } else {
            //9以下
            httpStack = new HttpClientStack(
                    userAgent);
        }
        BasicNetwork network = new BasicNetwork(
                httpStack, "UTF-8");
        RequestQueue queue = new RequestQueue(network, NETROID_THREAD_POOL_SIZE, diskCache);

        // start() is called before the queue is returned, so callers must not call it again.
        queue.start();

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
