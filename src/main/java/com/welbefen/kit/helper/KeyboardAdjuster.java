/*
 * One shared instance follows one content view at a time. attach records the first child of the
 * activity's content frame and its layout height, then every global layout runs adjust; detach
 * restores that height and stops listening. attach always detaches first, so moving to another
 * activity drops the previous one.
 */
package com.welbefen.kit.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a full-screen activity's content above the soft keyboard: while attached, the content
 * is shrunk to the part of the window the keyboard leaves visible.
 */
public class KeyboardAdjuster {
    private static final KeyboardAdjuster INSTANCE = new KeyboardAdjuster();

    private View content;
    private int originalHeight;
    private int lastVisibleHeight;
    private final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            adjust();
        }
    };

    public static KeyboardAdjuster getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        detach();
        FrameLayout frame = activity.findViewById(android.R.id.content);
        if (frame == null || frame.getChildCount() == 0) {
            return;
        }
        content = frame.getChildAt(0);
        originalHeight = content.getLayoutParams().height;
        // Reset so that the first layout after attach always adjusts.
        lastVisibleHeight = 0;
        content.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public void detach() {
        if (content != null) {
            content.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            params.height = originalHeight;
            content.requestLayout();
            content = null;
        }
    }

    private void adjust() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int visibleHeight = visible.bottom;
        // Skipping an unchanged height keeps the layout that requestLayout triggers from running
        // the work again.
        if (visibleHeight == lastVisibleHeight) {
            return;
        }
        lastVisibleHeight = visibleHeight;
        int fullHeight = content.getRootView().getHeight();
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // A keyboard takes more than a quarter of the screen; smaller changes are bars.
        params.height = fullHeight - visibleHeight > fullHeight / 4 ? visibleHeight : originalHeight;
        content.requestLayout();
    }
}
