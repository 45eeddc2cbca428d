package com.welbefen.kit.internal.core.downloader;

import android.os.Environment;

import java.io.File;

/**
 * Free space and clean-up of the storage that downloads go to.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * Bytes free for this app on the external storage, or on the data partition when there is no
     * external storage.
     */
    public static long getAvailableBytes() {
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null || !dir.exists()) {
            dir = Environment.getDataDirectory();
        }
        return dir.getUsableSpace();
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing file is left alone.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
