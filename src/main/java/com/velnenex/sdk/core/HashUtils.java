/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters; null is hashed
 * as the empty string.
 */
package com.velnenex.sdk.core;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 hex of a string (used to name downloaded files).
 */
public class HashUtils {
    public static String hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest((text == null ? "" : text).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff makes the byte unsigned, e.g. -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 is unavailable, falls back to the decimal hashCode, or "0" for null.
            return String.valueOf(text == null ? 0 : text.hashCode());
        }
    }
}
