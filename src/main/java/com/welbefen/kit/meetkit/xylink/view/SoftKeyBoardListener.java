/*
 * Watches global layout passes of the decor view and compares each visible frame height with the
 * last one recorded. The first pass only records this baseline. After that, a shrink of more than
 * 200 px reports keyBoardShow and a growth reports keyBoardHide, each with the size of the change.
 * The baseline moves only when such an event fires.
 */
package com.welbefen.kit.meetkit.xylink.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard comes up or goes, from changes of the window's visible height
 * (a change of more than 200 px counts).
 */
public class SoftKeyBoardListener {

    public interface KeyboardCallback {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private static final int MIN_CHANGE_PX = 200;

    private final View rootView;
    private int visibleHeight;
    private KeyboardCallback callback;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int height = r.height();
            // Zero means no baseline yet, so the first layout only records one and fires nothing.
            if (visibleHeight == 0) {
                visibleHeight = height;
                return;
            }
            // E.g. with a baseline of 2200 and a new height of 1400, the drop of 800 is over 200,
            // so show(800) fires and 1400 becomes the baseline.
            if (visibleHeight - height > MIN_CHANGE_PX) {
                int change = visibleHeight - height;
                visibleHeight = height;
                if (callback != null) {
                    callback.keyBoardShow(change);
                }
            } else if (height - visibleHeight > MIN_CHANGE_PX) {
                int change = height - visibleHeight;
                visibleHeight = height;
                if (callback != null) {
                    callback.keyBoardHide(change);
                }
            }
        }
    };

    public SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setListener(KeyboardCallback callback) {
        this.callback = callback;
    }

    /** Stops listening. */
    public void release() {
        // The observer holds the listener, and through it this object, until this removal runs.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        callback = null;
    }
}
