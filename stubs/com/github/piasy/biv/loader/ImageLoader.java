// Stand-in for BigImageViewer (served by no registry): the image loader that BigImageViewer is initialised with.
package com.github.piasy.biv.loader;

import android.net.Uri;

public interface ImageLoader {
    /** Starts loading the image so that it is cached before it is shown. */
    void prefetch(Uri uri);
}
