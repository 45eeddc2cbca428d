package com.welbefen.kit.internal.common.util;

import java.io.File;
import java.io.IOException;

import unnamed.FileMd5Util;

/**
 * MD5 of a file, as 32 lower-case hex digits.
 */
public class Md5Utils {
    public static String getFileMd5(File file) throws IOException {
        return FileMd5Util.getFileMd5(file);
    }
}
