/*
 * Returns whatever MD5Util.getFileMD5 gives for the file and lets its IOException through.
 */
package com.welbefen.kit.internal.common.util;

import java.io.File;
import java.io.IOException;

/**
 * MD5 of a file, as 32 lower-case hex digits.
 */
public class FileHashUtils {
    public static String computeMd5(File file) throws IOException {
        return MD5Util.getFileMD5(file);
    }
}
