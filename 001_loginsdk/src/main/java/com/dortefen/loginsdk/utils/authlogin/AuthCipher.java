/*
 * Turns an IV-prefixed AES blob back into plaintext bytes in one static step; short input, a wrong
 * key or damaged data surface as exceptions, never as a null result.
 */
package com.dortefen.loginsdk.utils.authlogin;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 商盾参数解密
 * <p>
 * 密钥取商盾 key 的 SHA-256 前 16 字节；数据为 16 字节 IV + AES/CBC/PKCS5Padding 密文。
 */
public class AuthCipher {

    private static final int IV_LENGTH = 16;

    public static byte[] decrypt(byte[] data, String key) throws Exception {
        // The input must hold the IV plus at least one byte, so exactly 16 bytes is rejected too.
        if (data == null || data.length <= IV_LENGTH) {
            throw new IllegalArgumentException("auth data too short");
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(Charset.forName("UTF-8")));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Truncating the 32-byte digest to 16 bytes gives an AES-128 key.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
        // Decrypts from offset 16 onward, so the IV bytes are never fed to the cipher.
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
