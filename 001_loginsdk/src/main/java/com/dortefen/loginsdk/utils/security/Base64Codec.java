package com.dortefen.loginsdk.utils.security;

import android.util.Base64;

/**
 * Base64 解码
 */
public class Base64Codec {

    public static byte[] decode(char[] data) {
        return Base64.decode(new String(data), Base64.DEFAULT);
    }
}
