/*
 * Stand-in for the RSA crypt service of the outside "uc" library, which this repository does not
 * hold. It does real RSA: each call encrypts with the public half of a key pair whose private
 * half the passport stand-in (stubs/passport) holds, so that stand-in can read what the SDK sends.
 */
package com.dortefen.uc;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCryptService {

    /** X.509 public key (base64) of the pair shared with the passport stand-in. */
    static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCL//XXSPKnx9h0f9LYOVkCnuEHrMrlvQrp1gaoc8D/kaadl3kZl3BG0oeAWgtcfzsfwuoY0UlsmxJKckKYmQPwfzL70UkGxGuFKyqrc6Uo82igJX/BgCiibuNF7e6LEGZ+y8rrYwzaVU8w3/mq/gQkN+dNcFqw7Q8CKjVPlHn7JQIDAQAB";

    /** RSA/PKCS#1 v1.5 with a 1024-bit key takes at most 117 bytes a block. */
    private static final int BLOCK = 117;

    private static PublicKey publicKey;

    public static synchronized void init(Context context) {
        if (publicKey != null) {
            return;
        }
        try {
            byte[] der = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            publicKey = null;
        }
    }

    /**
     * Encrypts the UTF-8 bytes of plain block by block and returns the base64 of the joined
     * blocks; "" when the service is not initialized or encryption fails.
     */
    public static String encrypt(String plain) {
        if (publicKey == null || plain == null) {
            return "";
        }
        try {
            byte[] data = plain.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length || i == 0; i += BLOCK) {
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                out.write(cipher.doFinal(data, i, Math.min(BLOCK, data.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
