/*
 * Static, stateless text helpers that accept null input.
 */
package com.welbefen.kit.mail.k9.helper;

/**
 * Small text helpers.
 */
public final class StringHelper {

    private StringHelper() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The values joined with the separator, or null for none.
     */
    public static String join(String[] values, char separator) {
        // Null and empty arrays both give null rather than an empty string.
        if (values == null || values.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                // The separator goes only between values: {"a","b","c"} with ',' gives "a,b,c",
                // and a null element is written as "null".
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }
}
