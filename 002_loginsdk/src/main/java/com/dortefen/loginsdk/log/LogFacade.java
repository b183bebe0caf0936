/*
 * Sends every SDK log call to a single pluggable ILogger and joins class and method names with
 * '#'. Output needs both the public enabled flag and a logger set through setLogger; without
 * either, each call is a no-op. All the numbered and two-argument variants collapse into
 * logMessage or logError2. flush forwards only to loggers that also implement LogFlushable, and it
 * ignores the enabled flag.
 */
package com.dortefen.loginsdk.log;

import com.dortefen.loginsdk.external.ILogger;

/**
 * 日志输出
 * <p>
 * 日志规则：
 * 1、日志落在info和error两种level中
 * 2、使用链式日志#分割每个步骤
 */
public class LogFacade {

    /**
     * Off by default, so the host must set this to true and call setLogger before anything is
     * written.
     */
    public static boolean enabled = false;
    public static final String TAG = "LOGIN_SDK";

    /**
     * 方法被调用时输出日志
     */
    public static void logInfo(String clz, String method) {
        logMessage(clz + "#" + method);
    }

    /**
     * 输出详细的日志信息
     *
     * @param clz    caller class
     * @param method method you are calling from
     * @param msg    necessary info
     * @param params optional
     */
    public static void logDetail(String clz, String method, String msg, String... params) {
        if (!isEnabled()) {
            return;
        }
        // Example: logDetail("A", "b", "m", "x", "y") logs "A#b| m|\tx|\ty|\t". With no params,
        // the part after the message's "|\t" is empty.
        StringBuilder paramTrace = new StringBuilder();
        if (params == null) {
            paramTrace.append("");
        } else {
            for (int i = 0; i < params.length; i++) {
                paramTrace.append(params[i]).append("|\t");
            }
        }
        paramTrace.trimToSize();
        logMessage(clz + "#" + method + "| " + msg + "|\t" + paramTrace);
    }

    public static void logError(String clz, String method, Throwable throwable) {
        logError2(clz + "#" + method, throwable);
    }

    @Deprecated
    public static void logInfo2(String clz, String method) {
        logMessage(clz + "#" + method);
    }

    @Deprecated
    public static void logError2(String clz, String method, Throwable throwable) {
        logError2(clz + "#" + method, throwable);
    }


    @Deprecated
    public static void logInfo3(String clz, String method) {
        logMessage(clz + "#" + method);
    }


    @Deprecated
    public static void logError3(String clz, String method, Throwable throwable) {
        logError2(clz + "#" + method, throwable);
    }

    @Deprecated
    public static void logError(String message, Throwable throwable) {
        logError2(message, throwable);
    }


    @Deprecated
    public static void logInfo4(String clz, String method) {
        logMessage(clz + "#" + method);
    }


    @Deprecated
    public static void logError4(String clz, String method, Throwable throwable) {
        logError2(clz + "#" + method, throwable);
    }

    /**
     * 输出SDK内部日志信息
     */
    public static void logMessage(String message) {
        if (isEnabled()) {
            logger.log(message);
        }
    }

    /**
     * 输出SDK内部运行错误日志信息
     */
    public static void logError2(String message, Throwable throwable) {
        if (isEnabled()) {
            logger.log(message, throwable);
        }
    }

    private static ILogger logger;

    public static void setLogger(ILogger logger) {
        LogFacade.logger = logger;
        // setTag is called right away, so the logger passed in must not be null and gets TAG
        // before its first message.
        LogFacade.logger.setTag(TAG);
    }

    public static void flush() {
        // Loggers that cannot flush are skipped without any message.
        if (logger instanceof LogFlushable) {
            ((LogFlushable) logger).flush();
        }
    }

    private static boolean isEnabled() {
        return enabled && logger != null;
    }
}
