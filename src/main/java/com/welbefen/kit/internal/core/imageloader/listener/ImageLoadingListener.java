/*
 * The pair of events ImageLoader reports for each load. Both receive the target view, and only
 * success carries the drawable. Impl lets a caller override just one of the two events.
 */
package com.welbefen.kit.internal.core.imageloader.listener;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Told when ImageLoader has put an image into a view or could not load it.
 */
public interface ImageLoadingListener {

    void onLoadCompleted(ImageView view, Drawable drawable);

    void onLoadFailed(ImageView view);

    /** Does nothing on either event; subclasses override what they need. */
    class Impl implements ImageLoadingListener {

        @Override
        public void onLoadCompleted(ImageView view, Drawable drawable) {
        }

        @Override
        public void onLoadFailed(ImageView view) {
        }
    }
}
