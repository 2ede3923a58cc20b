package com.jaltalin.common.helpers;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public class BackoffRetryPolicy implements RetryPolicy {

	private int retryCount;
    /** The current timeout in milliseconds. */
    private int timeoutMs;

    /** The maximum number of retries. */
    private final int maxRetries;

    /** The backoff multiplier for the policy. */
    private final float backoffMultiplier;

    /**
     * Not read: each policy's own enable flag decides whether it retries.
     */
    public static boolean retryEnabled;

    /** False makes retry rethrow at once. */
    private final boolean enable;

    public BackoffRetryPolicy() {
        this(true, DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                 DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public BackoffRetryPolicy(boolean enable,int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.enable = enable;
        timeoutMs = initialTimeoutMs;
        maxRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;

    }


    @Override
    public int getCurrentTimeout() {
        return timeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return retryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        if (!enable) throw error;
        retryCount++;
        // Float product truncated to int; defaults give 2500 → 5000 ms after one retry.
        timeoutMs += (timeoutMs * backoffMultiplier);
        if (!hasAttemptRemaining()) {
            throw error;
        }
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean hasAttemptRemaining() {
        // Inclusive: maxRetries 1 allows one retry (count 1), then count 2 throws.
        return retryCount <= maxRetries;
    }
}
