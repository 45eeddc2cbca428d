/*
 * Keeps one process-wide ImageLoader set by init; getViewer throws until init has run, and a later
 * init replaces the stored loader.
 */
package unnamed;

import com.github.piasy.biv.loader.ImageLoader;
import android.net.Uri;

/**
 * Store a {@link ImageViewer} instance to static field
 */

public final class ImageViewerHolder {
    private static volatile ImageViewerHolder sInstance;
    private final ImageLoader mBigViewer;

    private ImageViewerHolder(ImageLoader bigViewer) {
        this.mBigViewer = bigViewer;
    }

    public static ImageLoader getViewer() {
        if (sInstance == null) {
            throw new IllegalStateException("You must initialize BigImageViewer before use it!");
        }
        return sInstance.mBigViewer;
    }

    public static void init(ImageLoader bigViewer) {
        sInstance = new ImageViewerHolder(bigViewer);
    }

    /**
     * A null array returns quietly, but any other call, even with no URIs, goes through getViewer
     * and so throws before init.
     */
    public static void prefetch(Uri... uris) {
        if (uris == null) {
            return;
        }
        ImageLoader viewer = getViewer();
        for (Uri uri : uris) {
            viewer.prefetch(uri);
        }
    }
}
