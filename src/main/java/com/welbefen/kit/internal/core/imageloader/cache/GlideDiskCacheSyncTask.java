/*
 * Gets a URL's file from Glide's disk cache by running a download request limited to the cache and
 * blocking until it finishes; the URL goes through ImageLoader.checkModel before loading.
 */
package com.welbefen.kit.internal.core.imageloader.cache;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.io.File;

/**
 * Looks an image up in Glide's disk cache without loading it from the network. Call it off the
 * main thread.
 */
public class GlideDiskCacheSyncTask {

    private GlideDiskCacheSyncTask() {
    }

    /** The cached file of the image, or null when it is not in the disk cache. */
    public static File getImageCacheFile(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // onlyRetrieveFromCache makes a cache miss fail instead of fetching, and get() blocks
            // the calling thread until the request ends.
            return Glide.with(context.getApplicationContext()).downloadOnly()
                    .load(ImageLoader.checkModel(url)).onlyRetrieveFromCache(true).submit().get();
        } catch (Exception e) {
            // Any failure, a miss included, becomes null, so callers cannot tell a miss from an
            // error.
            return null;
        }
    }
}
