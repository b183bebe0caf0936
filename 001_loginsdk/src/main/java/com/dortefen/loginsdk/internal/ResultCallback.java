/*
 * Single-method callback that reports an integer code and a message.
 */
package com.dortefen.loginsdk.internal;

public interface ResultCallback {
    int CODE_FIRST = 0;
    int CODE_SECOND = 1;
    int CODE_THIRD = 2;

    void onResult(int code, String msg);
}
