/*
 * Small static helpers for request text: a lowercase hex form of bytes, a GBK byte count, a
 * whitespace test and a null-safe trim.
 */
package com.dortefen.loginsdk.utils;

import java.nio.charset.Charset;

/**
 * 字符串、字节的编码与长度工具
 */
public class BytesEncoder {

    /**
     * Maps a 4-bit value 0..15 to its digit, so encode only emits lowercase hex.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static final Charset GBK = Charset.forName("GBK");

    /**
     * 字节数组转为小写十六进制串，null 返回 ""
     */
    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask strips the sign extension of negative bytes: (byte) 0xFF >> 4 is -1, and -1
            // & 0x0f is 15, so that byte becomes "ff".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * GBK 编码下的字节数：汉字计 2，字母数字计 1；null 为 0
     */
    public static int getByteLength(String text) {
        if (text == null) {
            return 0;
        }
        // Counts encoded bytes, so "a汉" gives 1 + 2 = 3.
        return text.getBytes(GBK).length;
    }

    /**
     * 是否含有空白字符（包括全角空格）
     */
    public static boolean containsSpace(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // isSpaceChar also catches no-break spaces, which isWhitespace excludes.
            if (Character.isWhitespace(text.charAt(i)) || Character.isSpaceChar(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 请求参数用：null 转为 ""，去掉首尾空白
     */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }
}
