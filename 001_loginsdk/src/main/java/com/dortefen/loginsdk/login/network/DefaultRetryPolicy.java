/*
 * Tracks one request's timeout and retry count: each retry call counts an attempt and grows the
 * timeout by backoffMultiplier of itself, then rethrows the error once the attempts pass
 * maxRetries.
 */
package com.dortefen.loginsdk.login.network;

/**
 * Retries a timed-out request up to maxRetries times, growing the timeout by backoffMultiplier.
 */
public class DefaultRetryPolicy implements RetryPolicy {

    public static final int DEFAULT_TIMEOUT_MS = 30000;

    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        currentRetryCount++;
        // With 30000 ms and multiplier 1.0 this gives 60000 ms; the growth happens even on the
        // call that then throws.
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        if (currentRetryCount > maxRetries) {
            throw error;
        }
    }
}
