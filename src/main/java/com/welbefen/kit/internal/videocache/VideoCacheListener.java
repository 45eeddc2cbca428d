/*
 * Callback from VideoCacheProxy downloads, reporting a 0–100 cached share.
 */
package com.welbefen.kit.internal.videocache;

import java.io.File;

/**
 * Told how much of a video has been cached.
 */
public interface VideoCacheListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
