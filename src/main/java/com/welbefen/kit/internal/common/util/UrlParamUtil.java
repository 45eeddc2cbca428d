package com.welbefen.kit.internal.common.util;

/**
 * Adds query parameters ("a=1&b=2") to a URL, before any "#fragment".
 */
public class UrlParamUtil {
    /** With {@code encode} the values are percent-encoded first. */
    public static String appendParams(String url, String params, boolean encode) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        String query = params;
        if (encode) {
            StringBuilder sb = new StringBuilder();
            for (String pair : params.split("&")) {
                int eq = pair.indexOf('=');
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(eq < 0 ? pair : pair.substring(0, eq + 1) + UrlUtils.encode(pair.substring(eq + 1)));
            }
            query = sb.toString();
        }
        int hash = url.indexOf('#');
        String base = hash < 0 ? url : url.substring(0, hash);
        String fragment = hash < 0 ? "" : url.substring(hash);
        return base + (base.contains("?") ? (base.endsWith("?") || base.endsWith("&") ? "" : "&") : "?") + query + fragment;
    }
}
