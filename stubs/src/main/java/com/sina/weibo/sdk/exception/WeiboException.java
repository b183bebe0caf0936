/*
 * Stand-in for the error type of the outside WB sign-in SDK, which this repository does not hold.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
