/*
 * Provides RSA encryption. encryptString UTF-8 encodes a string, encrypts it with an embedded
 * public key using RSA/ECB/PKCS1Padding, and returns the ciphertext as lowercase hex, or null on
 * any failure. The private helpers share one convention: keys travel as hex strings of their
 * encoded bytes (X.509 for public, PKCS#8 for private) and become key objects through KeyFactory.
 * hexToBytes and bytesToHex do every conversion between hex text and bytes. main generates a
 * 1024-bit pair and round-trips a sample through encryption and decryption.
 */
package com.dortefen.loginsdk.utils;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RsaUtils {
    /**
     * 签名算法
     */
    private static final String SIGN_ALGORITHM = "MD5withRSA";
    /**
     * 公钥
     */
    private static final String KEY_PUBLIC = "RSAPublicKey";
    /**
     * 私钥
     */
    private static final String KEY_PRIVATE = "RSAPrivateKey";
    /**
     * hex编码的加密公钥
     */
    private static final String PUBLIC_KEY_HEX = "30819f300d06092a864886f70d010101" +
            "050003818d0030818902818100ad8a0b5e18d8cb90f398" +
            "78e35c5e74cde91c6d0911bdbcdac1bf3e45da71f5" +
            "0a37839486073c9576e65bf5fb44f4" +
            "4b49b6a8f4781e3181fd7b77a929cb512a11afb4744461" +
            "ee186ec5eead18693645dd9c383d0cac278ae75865d" +
            "f358f8bc71e3c13c5e3217f33bf4749116e44d" +
            "9e87eba38308bd053835e2fb401d1e95ca58b020301" +
            "0001";
    /**
     * RSA算法
     */
    private static final String ALGORITHM_RSA = "RSA";

    /**
     * hexToBytes returns null instead of throwing on bad input. A malformed key or signature
     * string therefore fails only later, when that null reaches the key spec or verifier.
     */
    private static byte[] decodeHex(String hex) throws Exception {
        return hexToBytes(hex);
    }

    private static String toHex(byte[] bin) throws Exception {
        return bytesToHex(bin);
    }

    /**
     * 用私钥对信息生成数字签名
     *
     * @param data
     *            待签名数据
     * @param privateKey
     *            私钥
     * @return 返回签名的hex串
     * @throws Exception
     */
    private static String sign(byte[] data, String privateKey) throws Exception {
        // 解码hex编码的私钥
        byte[] keyBytes = decodeHex(privateKey);
        // 构造PKCS8EncodedKeySpec对象
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        // 指定的加密算法
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // 取私钥匙对象
        PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
        // 用私钥对信息生成数字签名
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        // The private key string must be hex of PKCS#8 bytes, the form getPrivateKey produces; the
        // signature is returned as lowercase hex.
        signature.initSign(priKey);
        signature.update(data);
        return toHex(signature.sign());
    }

    /**
     * 校验数字签名
     *
     * @param data
     *            被签名的数据
     * @param publicKey
     *            公钥
     * @param sign
     *            数字签名
     * @return 校验成功返回true 失败返回false
     * @throws Exception
     */
    private static boolean verify(byte[] data, String publicKey, String sign)
            throws Exception {
        // 解码hex编码的公钥
        byte[] keyBytes = decodeHex(publicKey);
        // 构造X509EncodedKeySpec对象
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        // 指定的加密算法
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // 取公钥匙对象
        PublicKey pubKey = keyFactory.generatePublic(keySpec);
        // The signature argument is hex as produced by sign, and it is decoded only at the final
        // verify call.
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initVerify(pubKey);
        signature.update(data);
        // 验证签名是否正常
        return signature.verify(decodeHex(sign));
    }

    /**
     * 私钥解密
     *
     * @param encryptedData
     *            已加密数据
     * @param privateKey
     *            私钥
     * @throws Exception
     */
    private static byte[] decryptByPrivateKey(byte[] encryptedData,
                                             String privateKey) throws Exception {
        byte[] keyBytes = decodeHex(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Key privateK = keyFactory.generatePrivate(pkcs8KeySpec);
        // With PKCS#1 v1.5 padding, one block carries at most the key size in bytes minus 11, so
        // 117 bytes for a 1024-bit key. The ciphertext must be exactly one block.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateK);
        return cipher.doFinal(encryptedData);
    }

    /**
     * 公钥加密
     *
     * @param data
     *            源数据
     * @param publicKey
     *            公钥
     * @throws Exception
     */
    private static byte[] encryptByPublicKey(byte[] data, String publicKey)
            throws Exception {
        byte[] keyBytes = decodeHex(publicKey);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Key publicK = keyFactory.generatePublic(x509KeySpec);
        // For a 1024-bit key, input longer than 117 bytes makes doFinal throw, which encryptString
        // turns into null. The padding is randomized, so encrypting the same data twice gives
        // different ciphertext.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicK);
        return cipher.doFinal(data);
    }

    /**
     * 取得私钥
     *
     * @throws Exception
     */
    private static String getPrivateKey(Map<String, Object> keyMap)
            throws Exception {
        // An RSA private key encodes as PKCS#8, the form decryptByPrivateKey and sign expect. A
        // map without this entry leaves key null, and getEncoded then throws.
        Key key = (Key) keyMap.get(KEY_PRIVATE);
        return toHex(key.getEncoded());
    }

    /**
     * 取得公钥
     *
     * @throws Exception
     */
    private static String getPublicKey(Map<String, Object> keyMap)
            throws Exception {
        Key key = (Key) keyMap.get(KEY_PUBLIC);
        return toHex(key.getEncoded());
    }

    /**
     * 初始化密钥
     *
     * @throws Exception
     */
    private static Map<String, Object> generateKeyPair() throws Exception {
        KeyPairGenerator keyPairGen = KeyPairGenerator
                .getInstance("RSA");
        // A 1024-bit modulus gives 128-byte ciphertext, which bytesToHex prints as 256 characters.
        keyPairGen.initialize(1024);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        Map<String, Object> keyMap = new HashMap<String, Object>(2);
        keyMap.put(KEY_PUBLIC, publicKey);
        keyMap.put(KEY_PRIVATE, privateKey);
        return keyMap;
    }

    /**
     * Prints the new public key hex and the ciphertext hex, then the decrypted text, which should
     * read 654321.
     */
    public static void main(String[] args) {
        try {
            //初始化密钥
            Map<String, Object> keyMap = generateKeyPair();
            String publicKey = getPublicKey(keyMap);
            System.out.println(publicKey);
            String privateKey = getPrivateKey(keyMap);

            //公钥加密
            byte[] content = "654321".getBytes();
            byte[] encryptByPublicKey = encryptByPublicKey(content, publicKey);
            System.out.println(bytesToHex(encryptByPublicKey));

            //私钥解密
            byte[] decryptByPrivateKey = decryptByPrivateKey(encryptByPublicKey, privateKey);
            System.out.println(new String(decryptByPrivateKey));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the embedded public key. Any exception, including a null argument or input too long for
     * one RSA block, returns null, so callers must handle null. The hex output is twice the key's
     * modulus size in bytes.
     */
    public static String encryptString(String data) {
        try {
            byte[] encryptByPublicKey = encryptByPublicKey(data.getBytes("UTF-8"),
                    PUBLIC_KEY_HEX);
            return bytesToHex(encryptByPublicKey);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 16进制表示的字符串转换为字节数组
     *
     * @param hexStr
     *            16进制字符串
     * @return 字节数组，格式不合法时返回null
     */
    private static byte[] hexToBytes(String hexStr) {
        // Trims first; null, empty or odd-length input returns null. Each pair is parsed with a 0x
        // prefix, so 0aFF gives 10 and 255, stored as (byte) -1. Any pair that is not two hex
        // digits makes Integer.decode throw, and the whole result becomes null.
        if (hexStr == null) {
            return null;
        }
        String hex = hexStr.trim();
        int len = hex.length();
        if (0 == len || (len % 2) == 1) {
            return null;
        }
        byte[] b = new byte[len / 2];
        try {
            for (int i = 0; i < hex.length(); i += 2) {
                String item = "0x" + hex.substring(i, i + 2);
                b[i / 2] = (byte) (Integer.decode(item).intValue());
            }
        } catch (Exception e) {
            return null;
        }
        return b;
    }

    /**
     * 字节数组转16进制字符串
     *
     * @param b
     *            字节数组
     * @return 16进制字符串
     */
    private static String bytesToHex(byte[] b) {
        // Masking with 0xFF turns the signed byte into 0..255 before formatting. Single-digit
        // results get a leading zero, so -1 becomes ff and 10 becomes 0a. Output is lowercase and
        // exactly twice the input length.
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            stmp = (Integer.toHexString(b[n] & 0XFF));
            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }
        }
        return hs;
    }


}
