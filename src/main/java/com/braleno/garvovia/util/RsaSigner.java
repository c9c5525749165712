/*
 * Produces a SHA1withRSA signature over the UTF-8 bytes of a string, using an RSA private key
 * supplied as Base64-encoded PKCS#8 data, and returns the signature Base64-encoded.
 */
package com.braleno.garvovia.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {

    private static final String CHARSET = "UTF-8";
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

    /**
     * Any exception from key decoding, key parsing or signing is printed and swallowed, so callers
     * get null instead of a thrown error.
     */
    public static String sign(String content, String privateKey) {
        String s = null;
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey priKey = keyFactory.generatePrivate(spec);
            Signature signature = java.security.Signature
                    .getInstance(SIGNATURE_ALGORITHM);

            signature.initSign(priKey);
            signature.update(content.getBytes(CHARSET));

            byte[] signed = signature.sign();

            s = Base64.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Still null unless every step through Base64 encoding succeeded.
        return s;
    }

}
