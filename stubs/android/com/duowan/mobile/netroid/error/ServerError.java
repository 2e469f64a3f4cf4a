/* Stand-in for the Netroid HTTP library (not served by Maven Central): failure on an answer whose status is not 2xx. */
package com.duowan.mobile.netroid.error;

import com.duowan.mobile.netroid.NetworkResponse;

public class ServerError extends NetroidError {
    public ServerError(NetworkResponse response) {
        super(response);
    }
}
