package com.welbefen.kit.internal.common.util;

/**
 * A message image's address for the image loader: local paths and URLs stay, server paths get the
 * server host.
 */
public class ImageUrlUtil {
    public static String resolve(String path) {
        if (path != null && path.startsWith("/") && FileUtil.isFileExists(path)) {
            return "file://" + path;
        }
        return PathUtils.resolveUrl(path);
    }
}
