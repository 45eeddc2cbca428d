package com.welbefen.kit.internal.common.util;

import android.text.TextUtils;

import com.welbefen.kit.MXKit;

/**
 * Turns the server's relative paths (avatars, thumbnails, emoji, files) into full URLs on the
 * configured server host. Values that already carry a scheme are returned unchanged.
 */
public class PathUtils {

    private static boolean hasScheme(String url) {
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")
                || url.startsWith("content:") || url.startsWith("data:") || url.startsWith("android.resource:")
                || url.startsWith("drawable://") || url.startsWith("assets://");
    }

    private static String serverHost() {
        String host = MXKit.getInstance().getKitConfiguration().getServerHost();
        if (host != null && host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host == null ? "" : host;
    }

    /** Relative path to a full URL on the server; empty input gives null. */
    public static String resolveUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (hasScheme(path)) {
            return path;
        }
        return serverHost() + (path.startsWith("/") ? path : "/" + path);
    }

    public static String normalizePath(String path) {
        return resolveUrl(path);
    }

    public static String resolvePath(String path) {
        return resolveUrl(path);
    }

    public static String toFullUrl(String path) {
        return resolveUrl(path);
    }

    public static String getAbsoluteUrl(String path) {
        return resolveUrl(path);
    }

    public static String getFullUrl(String path) {
        return resolveUrl(path);
    }

    public static String getImageUrl(String path) {
        return resolveUrl(path);
    }

    public static String buildThumbnailUrl(String path) {
        return resolveUrl(path);
    }

    public static String buildServerUrl(String path) {
        return resolveUrl(path);
    }

    public static String resolveAvatarPath(String path) {
        return resolveUrl(path);
    }

    /** A link to open in the web view: server paths get the host, bare hosts get "http://". */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String trimmed = url.trim();
        if (trimmed.startsWith("/")) {
            return resolveUrl(trimmed);
        }
        if (!trimmed.contains("://") && !hasScheme(trimmed)) {
            return "http://" + trimmed;
        }
        return trimmed;
    }
}
