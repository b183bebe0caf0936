/*
 * A VolleyError subtype for an error returned by the server, built empty or from a response.
 */
package com.dortefen.loginsdk.login.network;

/**
 * 代表服务端返回的异常错误
 */
public class ServerError extends VolleyError {
    public ServerError(final NetworkResponse response) {
        super(response);
    }

    public ServerError() {
        super();
    }
}
