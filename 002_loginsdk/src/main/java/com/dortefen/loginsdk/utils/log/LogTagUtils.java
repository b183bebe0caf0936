/*
 * Builds log tags by prefixing a class's simple name.
 */
package com.dortefen.loginsdk.utils.log;

/**
 * 日志tag工具
 */
public class LogTagUtils {

    private static final String PREFIX = "loginsdk_";

    public static String getTag(Class<?> clazz) {
        // Example: CircleImageView gives "loginsdk_CircleImageView".
        return PREFIX + clazz.getSimpleName();
    }

    public static String makeLogTag(Class<?> clazz) {
        return getTag(clazz);
    }
}
