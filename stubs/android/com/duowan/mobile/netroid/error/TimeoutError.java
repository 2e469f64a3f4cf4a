/* Stand-in for the Netroid HTTP library (not served by Maven Central): the connection or the read timed out. */
package com.duowan.mobile.netroid.error;

public class TimeoutError extends NetroidError {
    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
