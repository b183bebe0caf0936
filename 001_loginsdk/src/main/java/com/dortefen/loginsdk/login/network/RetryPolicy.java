package com.dortefen.loginsdk.login.network;

/**
 * 重试的策略
 */
public interface RetryPolicy {

    /**
     * Returns the current timeout.
     */
    public int getCurrentTimeout();

    /**
     * Returns the current retry count.
     */
    public int getCurrentRetryCount();

    /**
     * 用于操作超时时间和重试测试
     * Prepares for the next retry by applying a backoff to the timeout.
     *
     * @param error The error code of the last attempt.
     */
    public void retry(VolleyError error) throws VolleyError;
}
