/*
 * clearAll empties the disk cache on the calling thread and then posts the memory clear to the
 * main thread. clearDiskCache finds one URL's cached file through GlideDiskCacheSyncTask and
 * deletes it from disk.
 */
package com.welbefen.kit.internal.core.imageloader.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.welbefen.kit.MXKit;

import java.io.File;

/**
 * Clears Glide's caches: everything, or the disk copy of one image. Call off the main thread.
 */
public class ImageCacheUtils {

    private ImageCacheUtils() {
    }

    public static void clearAll(Context context) {
        final Glide glide = Glide.get(context.getApplicationContext());
        glide.clearDiskCache();
        // Glide requires clearMemory on the main thread and clearDiskCache off it, hence the post
        // after the disk clear.
        new Handler(Looper.getMainLooper()).post(glide::clearMemory);
    }

    /** Deletes the cached file of one image, if it is cached. */
    public static void clearDiskCache(String url) {
        Context context = MXKit.getAppContext();
        File file = GlideDiskCacheSyncTask.getImageCacheFile(context, url);
        if (file != null && file.exists()) {
            // The result of delete is ignored; a file that cannot be removed simply stays cached.
            file.delete();
        }
    }
}
