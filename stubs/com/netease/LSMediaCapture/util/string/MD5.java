// Stand-in for NetEase live-streaming SDK com.netease.LSMediaCapture.util.string.MD5.
package com.netease.LSMediaCapture.util.string;

import java.security.MessageDigest;

public class MD5 {
    /** Lower-case hex MD5 of the string's UTF-8 bytes, or null if it cannot be computed. */
    public static String getStringMD5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
