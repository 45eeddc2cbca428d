/*
 * Holds one text check in which null, empty and whitespace-only text all count as empty.
 */
package com.welbefen.kit.meetkit.xylink.utils;

/**
 * String checks.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** Null, empty or only white space. */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }
}
