/*
 * Static logging front end that forwards messages to one shared ILogger installed through
 * setLogger, and drops every message unless the public enabled flag is true and a logger is set.
 * The tag-taking variants join tag and function or message with '#' and funnel into log(String)
 * for plain text or logError2(String, Throwable) for errors; only these two reach the logger.
 * setLogger also sets the fixed tag on the logger and hands the same instance to LogFacade.
 */
package com.dortefen.loginsdk.log;

import com.dortefen.loginsdk.external.ILogger;

/**
 * 作用：日志信息管理
 */
public class LoginLogger {
    private static ILogger logger;
    public static boolean enabled = false;
    public static final String TAG = "LOGIN_SDK";

    public static void log(String tag, String msg) {
        log(tag + "#" + msg);
    }

    @Deprecated
    public static void log2(String tag, String msg) {
        log(tag + "#" + msg);
    }

    @Deprecated
    public static void log3(String tag, String msg) {
        log(tag + "#" + msg);
    }

    @Deprecated
    public static void log4(String tag, String msg) {
        log(tag + "#" + msg);
    }

    public static void logError(String tag, String function, Throwable tr) {
        logError2(tag + "#" + function, tr);
    }

    @Deprecated
    public static void logError(String msg, Throwable tr) {
        logError2(msg, tr);
    }

    public static void logWithParams(String tag, String function, String msg, String... params) {
        if (isEnabled()) {
            StringBuilder builder = new StringBuilder();
            if (params == null) {
                builder.append("");
            } else {
                // Every param, including the last, is followed by '|\t', and a null element is
                // appended as "null".
                for (int i = 0; i < params.length; i++) {
                    builder.append(params[i]).append("|\t");
                }
            }
            builder.trimToSize();
            // For tag "A", function "f", msg "m" and params "x", "y", this gives "A#f|
            // m|\tx|\ty|\t".
            String str = tag + "#" + function + "| " + msg + "|\t" + builder;
            log(str);
        }
    }

    @Deprecated
    public static void logError2(String tag, String function, Throwable tr) {
        logError2(tag + "#" + function, tr);
    }

    @Deprecated
    public static void logError3(String tag, String function, Throwable tr) {
        logError2(tag + "#" + function, tr);
    }

    @Deprecated
    public static void logError4(String tag, String function, Throwable tr) {
        logError2(tag + "#" + function, tr);
    }

    public static void log(String msg) {
        if (isEnabled()) {
            logger.log(msg);
        }
    }

    public static void logError2(String msg, Throwable tr) {
        if (isEnabled()) {
            logger.log(msg, tr);
        }
    }

    public static void setLogger(ILogger log) {
        // A null argument throws NullPointerException at setTag below, after the field has already
        // been replaced.
        logger = log;
        logger.setTag(TAG);
        LogFacade.setLogger(log);
    }

    private static boolean isEnabled() {
        return enabled && null != logger;
    }
}
