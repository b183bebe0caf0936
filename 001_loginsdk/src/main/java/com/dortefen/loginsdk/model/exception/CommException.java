/*
 * Only the implicit no-argument constructor exists, so instances carry no message or cause.
 */
package com.dortefen.loginsdk.model.exception;

/**
 * 通用请求异常
 */
public class CommException extends Exception {

    private static final long serialVersionUID = 1L;
}
