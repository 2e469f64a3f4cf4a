/* Stand-in for the Netroid HTTP library (not served by Maven Central): failure on a 401/403 answer, or while building the params. */
package com.duowan.mobile.netroid.error;

import com.duowan.mobile.netroid.NetworkResponse;

public class AuthFailureError extends NetroidError {
    public AuthFailureError() {
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
