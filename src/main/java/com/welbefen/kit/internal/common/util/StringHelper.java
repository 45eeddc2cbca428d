package com.welbefen.kit.internal.common.util;

/**
 * Text helpers of message summaries.
 */
public class StringHelper {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean containsHtml(String text) {
        return ListLogFormatter.isFormatted(text);
    }

    public static String join(String[] parts, char separator) {
        if (parts == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /** A one-line summary: HTML turned to text, line breaks and runs of spaces made single spaces. */
    public static String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        return ListLogFormatter.toPlainText(text).replaceAll("[\\r\\n\\t]+", " ").replaceAll(" {2,}", " ").trim();
    }
}
