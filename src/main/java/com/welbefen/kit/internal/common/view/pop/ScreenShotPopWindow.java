/*
 * Wraps a content view in a PopupWindow of fixed size.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The small "send the screenshot you just took?" preview that pops up over the chat input.
 * A touch outside closes it.
 */
public class ScreenShotPopWindow extends PopupWindow {

    public ScreenShotPopWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        setOutsideTouchable(true);
        // A transparent background is set because older Android releases dismiss on an outside
        // touch only when a background exists.
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
