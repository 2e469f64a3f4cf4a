/*
 * Keeps one shared set of HttpClient parameters with fixed read and connect timeouts, and hands it
 * out with a freshly built User-Agent header. The static block runs once when the class loads.
 * Each getParams call rewrites the agent on that same object before returning it, so every caller
 * shares one instance and sees the latest value.
 */
package com.peltelio.yidaocar.net.http;

import com.peltelio.yidaocar.utility.Logger;
import com.peltelio.yidaocar.utility.VersionUtil;

import java.util.Locale;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpParamsFactory {
    private static HttpParams params = null;

    static {
        params = new BasicHttpParams();
        HttpConnectionParams.setSoTimeout(params, 120000); // 120s
        HttpConnectionParams.setConnectionTimeout(params, 10000); // 10s
    }

    public static HttpParams getParams() {
        // Rebuilt on every call, so a change to the default locale or version shows up in the next
        // caller's parameters.
        HttpProtocolParams.setUserAgent(params, UserAgent.buildUserAgent());
        return params;
    }


    static class UserAgent {
        static String tag = UserAgent.class.getSimpleName();

        /**
         * Produces "<name>/<version>(<model>; Android <os>; <language>)". For example, a zh
         * default locale makes the string end with "; zh)".
         */
        public static String buildUserAgent() {
            StringBuilder sb = new StringBuilder();
            sb.append("YiXin/").append(VersionUtil.getVersionName()).append("(");
            sb.append(VersionUtil.getDeviceModel()).append("; ");
            sb.append("Android ").append(VersionUtil.getOsVersion()).append("; ");
            sb.append(Locale.getDefault().getLanguage()).append(")");
            String userAgent = sb.toString();
            Logger.verbose(tag, "useragent = " + userAgent);
            return userAgent;
        }
    }

}
