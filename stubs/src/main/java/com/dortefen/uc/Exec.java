/*
 * Stand-in for the native "uc" Exec helper, which this repository does not hold. encryptPhoneData
 * encrypts the first length bytes with the same RSA public key as RsaCryptService, so the passport
 * stand-in can read them back.
 */
package com.dortefen.uc;

import java.nio.charset.StandardCharsets;

public class Exec {

    public static byte[] encryptPhoneData(byte[] data, int length) {
        String cipher = RsaCryptService.encrypt(new String(data, 0, length, StandardCharsets.UTF_8));
        return cipher.getBytes(StandardCharsets.UTF_8);
    }
}
