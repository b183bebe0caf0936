/*
 * Stand-in for the passport service (test use only): reads the RSA-encrypted fields the SDK sends.
 * The SDK's RsaCryptService encrypts UTF-8 text in 117-byte chunks with RSA/ECB/PKCS1Padding
 * (1024-bit key) and base64-encodes the joined 128-byte blocks. Every plaintext ends with the salt
 * "\uff03" + System.currentTimeMillis(); fields before it are joined with "\uff03".
 */
package com.dortefen.passport;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

final class SaltedRsa {

    /** PKCS#8 private half of the key pair whose public half the SDK's RsaCryptService holds. */
    private static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAIv/9ddI8qfH2HR/0tg5WQKe4QesyuW9CunWBqhzwP+Rpp2XeRmXcEbSh4BaC1x/Ox/C6hjRSWybEkpyQpiZA/B/MvvRSQbEa4UrKqtzpSjzaKAlf8GAKKJu40Xt7osQZn7LyutjDNpVTzDf+ar+BCQ3501wWrDtDwIqNU+UefslAgMBAAECgYAiqKDThccw+zweh0CK8BOVnwCltkTawESx5B7s2A9JFeVSMVw1FjUhC2CpSWFzqjnYYJg0wac0QGW0UXokLgl3whynvYD15Rc9Ej/IoWIEXjWmYgaaRt5zPK1Ic2BHzjb6Ia+wIAj35nmjSGGnnWSAXbd1WyOZ4e1v5edEC4WqsQJBAOpcU+nZ9PbQ67J206uh1xhT7Om9C68yOGKq5xpu2C5YiSEpu4EgCfBVZtQRZ9AHag5Mx2Y4dC9S16dOBK4SZV0CQQCY7TCnmzIuFoWpYb2mOINrswt9AV7EIYcSCsy+zTFJF55aX+Xst1Vemb+p9GVvKrO0o7qw9izYAFkhunVfGYhpAkEA0XNAf5AOcQNYkn/GPu79+D0RT/hnV+VPJUdOEX6c8BaqP5w3enhyyXrZ0o/XssDdlPgjgQTVOXIVT+3XGudP9QJBAJSHw3r25K0Y2Odj9FROjW58bwsR2p46RjtC3Avxtg3c78OtYt8gTb1dLWf/5MktO2+WmswnvfRpmiiFNlyQqwkCQQC5Ya3g77DouSx8bWSd8jcIuOwCVlO+LSfhlCBD6UUSuO0b7PoLhLsq6zBxmYoz5/D5mkogLXgQzmVos44DDFGx";

    /** A salt older or newer than this is refused. */
    static final long MAX_SALT_AGE_MS = 10 * 60 * 1000L;

    private static final int BLOCK = 128;

    static final char SEPARATOR = '\uff03';

    private static PrivateKey privateKey;

    /** Thrown for text that is not a fresh, well-formed encrypted value. */
    static final class BadCipherException extends Exception {
        private static final long serialVersionUID = 1L;

        BadCipherException(String message) {
            super(message);
        }
    }

    private SaltedRsa() {
    }

    private static synchronized PrivateKey key() throws Exception {
        if (privateKey == null) {
            byte[] der = Base64.getDecoder().decode(PRIVATE_KEY);
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        }
        return privateKey;
    }

    /** Decrypts base64 text block by block into its UTF-8 plaintext. */
    static String decrypt(String base64) throws BadCipherException {
        if (base64 == null || base64.isEmpty()) {
            throw new BadCipherException("empty");
        }
        try {
            byte[] data = Base64.getDecoder().decode(base64.trim());
            if (data.length == 0 || data.length % BLOCK != 0) {
                throw new BadCipherException("bad length");
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += BLOCK) {
                cipher.init(Cipher.DECRYPT_MODE, key());
                out.write(cipher.doFinal(data, i, BLOCK));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (BadCipherException e) {
            throw e;
        } catch (Exception e) {
            throw new BadCipherException(e.toString());
        }
    }

    /**
     * Decrypts, checks that the text ends with a fresh salt, strips it and splits the rest on
     * "\uff03". The salt alone (the "security" param) gives one empty field.
     */
    static String[] openFields(String base64) throws BadCipherException {
        String plain = decrypt(base64);
        int at = plain.lastIndexOf(SEPARATOR);
        if (at < 0) {
            throw new BadCipherException("no salt");
        }
        long stamp;
        try {
            stamp = Long.parseLong(plain.substring(at + 1));
        } catch (NumberFormatException e) {
            throw new BadCipherException("bad salt");
        }
        if (Math.abs(System.currentTimeMillis() - stamp) > MAX_SALT_AGE_MS) {
            throw new BadCipherException("stale salt");
        }
        return plain.substring(0, at).split(String.valueOf(SEPARATOR), -1);
    }
}
