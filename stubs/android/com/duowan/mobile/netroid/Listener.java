/* Stand-in for the Netroid HTTP library (not served by Maven Central): request callbacks (Netroid's Listener), run on the main thread. */
package com.duowan.mobile.netroid;

import com.duowan.mobile.netroid.error.NetroidError;

public abstract class Listener<T> {
    /** The parsed answer; success is true for an answer that arrived with a 2xx status. */
    public abstract void onSuccess(T response, boolean success);

    /** The request was cancelled (by tag or filter) before its answer was delivered. */
    public void onCancel() {
    }

    /** The request failed (no connection, timeout after the retries, non-2xx status, bad body). */
    public void onError(NetroidError error) {
    }

    /** Called last, after whichever of the callbacks above ran. */
    public void onFinish() {
    }
}
