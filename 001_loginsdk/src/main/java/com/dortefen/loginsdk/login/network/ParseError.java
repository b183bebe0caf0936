/*
 * A VolleyError subtype for a failed parse or deserialization, built with no detail, from a
 * response, or from a cause.
 */
package com.dortefen.loginsdk.login.network;

/**
 * 代表解析失败或者解析反序列化异常错误
 */
public class ParseError extends VolleyError {
    public ParseError() {
    }

    public ParseError(final NetworkResponse response) {
        super(response);
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
