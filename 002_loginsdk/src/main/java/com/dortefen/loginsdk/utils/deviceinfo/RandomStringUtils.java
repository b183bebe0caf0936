/*
 * Builds random strings from digits and lowercase letters using SecureRandom.
 */
package com.dortefen.loginsdk.utils.deviceinfo;

import java.security.SecureRandom;

/**
 * 随机字符串
 */
public class RandomStringUtils {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 36 characters; length 0 gives an empty
            // string.
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
