/*
 * Routes network-layer messages to LoginLogger under one tag.
 */
package com.dortefen.loginsdk.login.network;

import com.dortefen.loginsdk.log.LoginLogger;

/**
 * Log helpers of the network layer, written through LoginLogger.
 */
public class NetworkLog {

    private static final String TAG = "LoginNetwork";

    public static void debug(String msg) {
        LoginLogger.log(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        LoginLogger.logError(TAG, msg, e);
    }

    /**
     * Formats with String.format and logs through the plain log call, so no stack trace is
     * attached; arguments that do not fit the format throw.
     */
    public static void error(String format, Object... args) {
        LoginLogger.log(TAG, String.format(format, args));
    }
}
