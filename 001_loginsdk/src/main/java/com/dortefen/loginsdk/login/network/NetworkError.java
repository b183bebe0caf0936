/*
 * A VolleyError subtype for a failed network link, built with no detail, from a response, or from
 * a cause.
 */
package com.dortefen.loginsdk.login.network;

/**
 * 代表网络链接异常错误
 */
public class NetworkError extends VolleyError {
    public NetworkError() {
    }

    public NetworkError(final NetworkResponse response) {
        super(response);
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
