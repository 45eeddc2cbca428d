package unnamed;

import android.net.Uri;

/**
 * Store a {@link ImageViewer} instance to static field
 */

public final class ImageViewerHolder {
    private static volatile ImageViewerHolder sInstance;
    private final ImageViewer mBigViewer;

    private ImageViewerHolder(ImageViewer bigViewer) {
        this.mBigViewer = bigViewer;
    }

    /**
     * Throws until init has been called.
     */
    public static ImageViewer getViewer() {
        if (sInstance == null) {
            throw new IllegalStateException("You must initialize BigImageViewer before use it!");
        }
        return sInstance.mBigViewer;
    }

    /**
     * Each call replaces the previous viewer. The volatile field makes the new holder visible to
     * other threads.
     */
    public static void init(ImageViewer bigViewer) {
        sInstance = new ImageViewerHolder(bigViewer);
    }

    /**
     * A null array is ignored, but each element, including null, is passed to the viewer.
     */
    public static void prefetch(Uri... uris) {
        if (uris == null) {
            return;
        }
        ImageViewer viewer = getViewer();
        for (Uri uri : uris) {
            viewer.prefetch(uri);
        }
    }
}
