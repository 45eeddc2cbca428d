package com.welbefen.kit.mail.k9.helper;

import android.database.Cursor;

import java.io.File;
import java.util.regex.Pattern;

/**
 * File and cursor helpers.
 */
public final class Utility {

    private static final Pattern INVALID_FILENAME_CHARS = Pattern.compile("[\\\\/:*?\"<>|\\x00-\\x1f]");

    private Utility() {
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A file name with the characters file systems refuse replaced by '_', and no leading dots.
     */
    public static String sanitizeFilename(String filename) {
        if (filename == null || filename.isEmpty()) {
            return "noname";
        }
        String clean = INVALID_FILENAME_CHARS.matcher(filename).replaceAll("_");
        clean = clean.replaceAll("^\\.+", "_");
        return clean.isEmpty() ? "noname" : clean;
    }

    /**
     * A file in the directory under this name that doesn't exist yet: the name itself, or with
     * "-1", "-2", ... before its extension.
     */
    public static File createUniqueFile(File directory, String filename) {
        File file = new File(directory, filename);
        if (!file.exists()) {
            return file;
        }
        int dot = filename.lastIndexOf('.');
        String base = dot > 0 ? filename.substring(0, dot) : filename;
        String ext = dot > 0 ? filename.substring(dot) : "";
        for (int i = 1; ; i++) {
            file = new File(directory, base + "-" + i + ext);
            if (!file.exists()) {
                return file;
            }
        }
    }
}
