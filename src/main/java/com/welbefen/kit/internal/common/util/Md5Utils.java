package com.welbefen.kit.internal.common.util;

import java.io.File;

/**
 * MD5 of a file, as 32 lower-case hex digits.
 */
public class Md5Utils {
    public static String getFileMd5(File file) {
        return MD5Util.getFileMD5(file);
    }
}
