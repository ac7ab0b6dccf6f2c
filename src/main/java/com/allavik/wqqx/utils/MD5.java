/*
 * Hashes the two names joined with no separator, so ("ab", "c") and ("a", "bc") give the same
 * result.
 */
package com.allavik.wqqx.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The request signature: the hex MD5 of the app and class names.
 */
public class MD5 {

    public static String getMD5(String app, String cls) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest((app + cls).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking and %02x give two lowercase digits per byte, 10 as 0a, so the result is
            // always 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
