package com.welbefen.kit.meetkit.xylink.view;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets insets = root.getRootWindowInsets();
            if (insets != null) {
                height -= insets.getStableInsetBottom();
            }
        }
        return Math.max(0, height);
    }
}
