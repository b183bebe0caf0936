/*
 * Decodes an auth parameter to bytes, first mapping URL-safe '-' and '_' back to '+' and '/' so
 * that one Base64 flag reads both alphabets.
 */
package com.dortefen.loginsdk.utils.authlogin;

import android.util.Base64;

/**
 * 商盾参数解码：参数为 Base64 文本（标准或 URL 安全字符均可）
 */
public class AuthCodec {

    public static byte[] decode(String value) {
        String text = value.trim().replace('-', '+').replace('_', '/');
        return Base64.decode(text, Base64.DEFAULT);
    }
}
