/*
 * Stand-in for the error value of the outside QQ sign-in SDK, which this repository does not hold.
 */
package com.tencent.tauth;

public class UiError {

    /**
     * This stub ignores all three arguments, unlike the SDK, which stores them.
     */
    public UiError(int errorCode, String errorMessage, String errorDetail) {
    }
}
