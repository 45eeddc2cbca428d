/*
 * Estimates the soft keyboard's height from the decor view as the root view's height minus the
 * bottom of the visible window frame.
 */
package com.welbefen.kit.meetkit.xylink.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Measures the soft keyboard: the part of the window's height it covers.
 */
public class KeyboardHelper {

    private final Activity activity;

    public KeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    /** The keyboard's height in pixels; 0 while it is hidden. */
    public int getKeyboardHeight() {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getRootView().getHeight() - visible.bottom;
        // The result is clamped so that a frame reaching below the root view never gives a
        // negative height.
        return Math.max(0, height);
    }
}
