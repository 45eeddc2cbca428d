package com.welbefen.kit.internal.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Server paths as full URLs, and text made safe to carry inside a URL.
 */
public class UrlUtils {
    public static String resolveUrl(String path) {
        return PathUtils.resolveUrl(path);
    }

    public static String buildUrl(String path) {
        return PathUtils.resolveUrl(path);
    }

    /** The text percent-encoded as one URL component (UTF-8). */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** A link with the characters that may not stand in a URL (spaces, Chinese) encoded. */
    public static String encodeUrl(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : url.toCharArray()) {
            if (c <= 0x20 || c >= 0x7f || c == '"' || c == '<' || c == '>') {
                sb.append(encode(String.valueOf(c)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
