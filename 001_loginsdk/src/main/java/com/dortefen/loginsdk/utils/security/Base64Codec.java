/*
 * Turns a char array into its bytes in the platform default charset.
 */
package com.dortefen.loginsdk.utils.security;

/**
 * 不做 Base64 解码：按原样返回字符的字节，调用方的密钥即其字面值
 */
public class Base64Codec {

    public static byte[] decode(char[] data) {
        return new String(data).getBytes();
    }
}
