/* Stand-in for the Netroid HTTP library (not served by Maven Central): a raw HTTP answer (Netroid's NetworkResponse). */
package com.duowan.mobile.netroid;

import java.util.Collections;
import java.util.Map;

public class NetworkResponse {
    /** The HTTP status code. */
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    /** The charset named by Content-Type, or the network's default. */
    public final String charset;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, String charset) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        this.charset = charset;
    }
}
