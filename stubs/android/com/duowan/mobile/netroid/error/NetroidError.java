/* Stand-in for the Netroid HTTP library (not served by Maven Central): base of every request failure. */
package com.duowan.mobile.netroid.error;

import com.duowan.mobile.netroid.NetworkResponse;

public class NetroidError extends Exception {
    /** The answer that caused the failure, or null when none arrived. */
    public final NetworkResponse networkResponse;

    public NetroidError() {
        networkResponse = null;
    }

    public NetroidError(NetworkResponse response) {
        super("HTTP status " + response.statusCode);
        networkResponse = response;
    }

    public NetroidError(String message) {
        super(message);
        networkResponse = null;
    }

    public NetroidError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
