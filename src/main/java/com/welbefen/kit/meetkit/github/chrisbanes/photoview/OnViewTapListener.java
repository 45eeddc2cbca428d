/*
 * A one-method callback that PhotoView calls after a confirmed single tap.
 */
package com.welbefen.kit.meetkit.github.chrisbanes.photoview;

import android.view.View;

/**
 * Told of a single tap anywhere on the view, with the tap's position in the view.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
