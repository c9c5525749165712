/*
 * Moves text to and from Base64 ciphertext; encrypt and decrypt differ only in direction and text
 * encoding. Both call run, which picks DES when the key is non-empty and the built-in RSA public
 * key otherwise. The RSA path works in chunks because one RSA operation handles only a bounded
 * amount of data.
 */
package com.braleno.garvovia.crypto;

import com.braleno.garvovia.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the data exchanged with the server.
 * <p>
 * With the key "" the app's RSA public key is used: requests are encrypted with it, and the server's answers,
 * encrypted with the server's private half, are decrypted with it. Any other key is an 8-character DES key.
 * The text is Base64.
 */
public class RsaUtils {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCWJVnErV4GacJH9tiLHgPAnUXUxu5bNOJyMJarGt2nSHITsPIOFyz0MfggQw8TzIVyd1DW1EqkJ4oi/f65/MOnBfYky/HJbAb5FoqOEymvvIdvQUpSgkxuVOSbP5IzkL5KVnCpmSsJQmBJpcbpN24OIxGcrrjWEvrzPNs9Ro2uuwIDAQAB";

    public static String encrypt(String text, String key) throws Exception {
        return Base64.encode(run(Cipher.ENCRYPT_MODE, text.getBytes("UTF-8"), key));
    }

    public static String decrypt(String text, String key) throws Exception {
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(text), key), "UTF-8");
    }

    private static byte[] run(int mode, byte[] data, String key) throws Exception {
        // The key's UTF-8 bytes become the DES key directly, in ECB mode with no IV, so the same
        // key has to be passed to encrypt and to decrypt.
        if (!key.isEmpty()) {
            Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
            des.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
            return des.doFinal(data);
        }
        Key publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(mode, publicKey);
        // PKCS#1 v1.5 padding uses 11 bytes of each 128-byte block, leaving 117 bytes of plaintext
        // per block. Decryption reads whole 128-byte blocks.
        int block = mode == Cipher.ENCRYPT_MODE ? 117 : 128;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For example, 300 bytes are encrypted as 117 + 117 + 66, giving three blocks joined into
        // 384 bytes. Decrypting those 384 bytes reads three 128-byte blocks and gives back the 300
        // bytes.
        for (int i = 0; i < data.length; i += block) {
            out.write(rsa.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }
}
