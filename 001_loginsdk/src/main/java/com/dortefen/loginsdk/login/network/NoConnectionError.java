/*
 * A NetworkError subtype for having no local connection, built with or without a cause.
 */
package com.dortefen.loginsdk.login.network;

/**
 * 代表本地没有网络错误
 */
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
