/*
 * Decrypts Base64 text with DES in CBC mode, using the same key bytes both as key and as IV.
 */
package com.braleno.garvovia.crypto;

import com.braleno.garvovia.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES (CBC, PKCS5 padding) with an 8-character key that also serves as the IV.
 */
public class CryptoUtils {

    /**
     * Decrypts Base64 text with key (its first 8 bytes are used) into UTF-8 text.
     */
    public static String decrypt(String data, String key) throws Exception {
        // DESKeySpec and the IV both read the first 8 bytes. A key shorter than 8 UTF-8 bytes
        // makes one of these constructors throw, and that exception passes to the caller.
        byte[] keyBytes = key.getBytes("UTF-8");
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // A wrong key or corrupted data surfaces from doFinal as a padding exception, which is
        // rethrown to the caller.
        cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(keyBytes, 0, 8));
        return new String(cipher.doFinal(Base64.decode(data)), "UTF-8");
    }
}
