/*
 * Encrypts and decrypts saved-password strings with a key string. encrypt prepends a fresh random
 * IV to the ciphertext and Base64-encodes the result, and decrypt takes apart exactly that layout,
 * so only text produced by encrypt with the same key round-trips.
 */
package com.dortefen.loginsdk.utils.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密（本地保存的密码）
 * <p>
 * 密钥取 key 的 SHA-256 前 16 字节；密文为 Base64(随机IV + AES/CBC/PKCS5Padding 结果)。
 */
public class AesCipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public String encrypt(String key, String data) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV on each call means the same password encrypts to different text each
        // time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, buildKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data.getBytes(UTF_8));
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        // NO_WRAP keeps the output on one line; decrypt's DEFAULT flag accepts it as well.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String key, String data) throws Exception {
        byte[] in = Base64.decode(data, Base64.DEFAULT);
        // Rejects input that holds no cipher bytes after the 16-byte IV.
        if (in.length <= IV_LENGTH) {
            throw new IllegalArgumentException("cipher text too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, buildKey(key),
                new IvParameterSpec(Arrays.copyOfRange(in, 0, IV_LENGTH)));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF_8);
    }

    private static SecretKeySpec buildKey(String key) throws Exception {
        // Same derivation as AuthCipher: the SHA-256 of the UTF-8 key, cut to its first 16 bytes,
        // so equal key strings always give equal AES-128 keys.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
