/*
 * Serves video URLs through a disk cache keyed by the MD5 of the URL. getProxyUrl returns a file
 * URI when the cache file exists. Otherwise it returns the URL unchanged and, once per URL at a
 * time, queues a background download on a two-thread pool. The download writes to a .download
 * sibling, reports percentages to listeners registered for that URL, and renames into place only
 * when finished, so an existing cache file is a whole one. Instances come from Builder.
 */
package com.welbefen.kit.internal.videocache;

import android.content.Context;
import android.net.Uri;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Caches streamed videos in a folder. A video that is fully cached plays from its file; any other
 * is played from its URL while it is downloaded into the cache, and registered listeners hear
 * how far the download is.
 */
public class VideoCacheProxy {

    private final File cacheDirectory;
    /**
     * At most two videos download at once; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Listeners are kept per URL, and only those registered for the URL being downloaded are told.
     */
    private final Map<String, List<VideoCacheListener>> listeners = new ConcurrentHashMap<>();
    /**
     * URLs with a download queued or running; only the presence of a key matters, not its value.
     */
    private final Map<String, Boolean> downloading = new ConcurrentHashMap<>();

    private VideoCacheProxy(File cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
        cacheDirectory.mkdirs();
    }

    /** The address to play: the cached file when the video is cached, else the URL itself. */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        // put returns null only for the first caller, so concurrent requests for one uncached URL
        // queue a single download; download removes the entry when it ends, letting a later
        // request retry after a failure.
        if (downloading.put(url, Boolean.TRUE) == null) {
            executor.execute(() -> download(url, file));
        }
        return url;
    }

    /**
     * The same listener added twice for a URL is told twice, because the list accepts duplicates.
     */
    public void registerCacheListener(VideoCacheListener listener, String url) {
        List<VideoCacheListener> list = listeners.get(url);
        if (list == null) {
            // CopyOnWriteArrayList lets notifyListeners iterate on a download thread while
            // listeners are added or removed elsewhere.
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        list.add(listener);
    }

    /**
     * Removes the listener from every URL's list; emptied lists stay in the map.
     */
    public void unregisterCacheListener(VideoCacheListener listener) {
        for (List<VideoCacheListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    private void download(String url, File file) {
        // Writing to a sibling means getProxyUrl's exists check never takes a half-written file
        // for a cached one.
        File partial = new File(file.getPath() + ".download");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // -1 when the server sends no length; then every report during the copy is 0, until
            // the 100 after the rename.
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns 0 only for an empty buffer, so this loop ends at end of stream
                // (-1).
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Example: 3 MB done of 12 MB gives 25.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyListeners(partial, url, percent);
                    }
                }
            }
            // If the rename fails, no 100 is sent and the partial file stays; the next getProxyUrl
            // starts a new download, which truncates it.
            if (partial.renameTo(file)) {
                notifyListeners(file, url, 100);
            }
        } catch (IOException e) {
            MXLog.log("mxdebug", "[VideoCacheProxy] caching {} failed: {}", url, e.getMessage());
            // Only IOException is caught here; the finally block still clears the downloading mark
            // on any exception.
            partial.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Cleared on every exit, so a failed or finished URL can be requested again.
            downloading.remove(url);
        }
    }

    private void notifyListeners(File file, String url, int percent) {
        List<VideoCacheListener> list = listeners.get(url);
        if (list != null) {
            for (VideoCacheListener listener : list) {
                listener.onCacheAvailable(file, url, percent);
            }
        }
    }

    private File cacheFile(String url) {
        try {
            // The hex MD5 gives every URL a fixed 32-character name made only of 0–9 and a–f; for
            // example, byte 0x0a becomes "0a".
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(cacheDirectory, name.toString());
        } catch (Exception e) {
            // Fallback name; hashCode can be negative and can be the same for different URLs.
            return new File(cacheDirectory, String.valueOf(url.hashCode()));
        }
    }

    public static class Builder {

        private final Context context;
        private File cacheDirectory;

        public Builder(Context context) {
            // The application context is kept, so the builder holds no activity.
            this.context = context.getApplicationContext();
        }

        public Builder cacheDirectory(File cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
            return this;
        }

        public VideoCacheProxy build() {
            // Without an explicit folder the cache goes in "video-cache" under the app's cache
            // directory.
            File dir = cacheDirectory != null ? cacheDirectory : new File(context.getCacheDir(), "video-cache");
            return new VideoCacheProxy(dir);
        }
    }
}
