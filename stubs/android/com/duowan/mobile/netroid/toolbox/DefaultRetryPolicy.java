/* Stand-in for the Netroid HTTP library (not served by Maven Central): retry policy (Netroid's DefaultRetryPolicy). */
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.error.NetroidError;

public class DefaultRetryPolicy {
    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    /** The connect and read timeout for the next attempt, in ms. */
    public synchronized int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /** Makes room for one more attempt with a longer timeout, or rethrows error once the retries are used up. */
    public synchronized void retry(NetroidError error) throws NetroidError {
        if (currentRetryCount >= maxRetries) {
            throw error;
        }
        currentRetryCount++;
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
    }
}
