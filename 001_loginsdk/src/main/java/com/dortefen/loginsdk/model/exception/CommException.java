package com.dortefen.loginsdk.model.exception;

/**
 * 通用请求异常
 */
public class CommException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommException() {
        super();
    }

    public CommException(String message) {
        super(message);
    }

    public CommException(String message, Throwable cause) {
        super(message, cause);
    }
}
