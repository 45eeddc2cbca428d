/*
 * Hashes the UTF-8 bytes of text with SHA-1 or MD5 and writes the digest as lower-case hex, two
 * characters per byte.
 */
package com.welbefen.kit.internal.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests of UTF-8 text (lower case), as used for device ids, database keys and the login
 * checksum header.
 */
public class HashUtils {

    public static String sha1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
    }

    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must provide MD5 and UTF-8, so this is rethrown unchecked
            // instead of being declared like sha1 does.
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first, then low, each masked to 0-15, so negative bytes work too: -1
            // gives "ff" and 0x0A gives "0a".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
