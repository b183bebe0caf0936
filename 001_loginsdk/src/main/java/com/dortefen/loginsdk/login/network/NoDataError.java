/*
 * A VolleyError subtype for missing data, built with no detail, from a response, or from a cause.
 */
package com.dortefen.loginsdk.login.network;

/**
 * 代表没有数据错误
 */
public class NoDataError extends VolleyError {
    public NoDataError() {
    }

    public NoDataError(final NetworkResponse response) {
        super(response);
    }

    public NoDataError(Throwable cause) {
        super(cause);
    }
}
