/* Stand-in for the Netroid HTTP library (not served by Maven Central): no connection, or the exchange broke off. */
package com.duowan.mobile.netroid.error;

public class NetworkError extends NetroidError {
    public NetworkError(Throwable cause) {
        super(cause);
    }
}
