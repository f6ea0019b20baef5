/*
 * Encrypts strings with DES in CBC mode with PKCS5 padding, using a fixed class-level key and IV,
 * and turns the ciphertext into a string with ByteEncoder. The one-argument form uses the built-in
 * key, and the two-argument form takes a caller-supplied one.
 */
package com.library.common.analytics.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DesCipher
 */
public class DesCipher {
    private static String key = String.valueOf(new char[]{'C', 'H', 'A', 'N', 'G', 'E', 'M', 'E'});// 8位length
    private static byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };

    public static String encrypt(String data) {
        return encrypt(data, key);
    }

    /**
     * 加密数据 <用于加密字符串>
     *
     * @param data
     * @return
     */
    public static String encrypt(String data, String key) {
        String lastStr = "";
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            // The key bytes come from the platform default charset. Any failure, including an
            // unusable key length, is logged and leaves the result as an empty string.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, zeroIv);
            // data.getBytes also uses the default charset, so decryption has to use the same
            // charset to recover the text.
            byte encryptedData[] = cipher.doFinal(data.getBytes());// 加密，并把字节数组编码成字符串
            lastStr = ByteEncoder.encode(encryptedData);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return lastStr;
    }

}
