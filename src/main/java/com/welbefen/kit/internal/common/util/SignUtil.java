package com.welbefen.kit.internal.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Value of the EMAIL_DISTRIBUTE_SIGN header sent with the Exchange register/logout calls.
 * <p>
 * Format: {@code <millis>:<sha256hex(loginName + ":" + millis)>}, where millis is the
 * current time. The server recomputes the hash from the logged-in user's name and the
 * time given, and may reject old times. A null name is signed as "".
 */
public final class SignUtil {

    private SignUtil() {
    }

    public static String sign(String loginName) {
        return sign(loginName, System.currentTimeMillis());
    }

    static String sign(String loginName, long millis) {
        String name = loginName == null ? "" : loginName;
        return millis + ":" + sha256Hex(name + ":" + millis);
    }

    private static String sha256Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
