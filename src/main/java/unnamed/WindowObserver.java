/*
 * Measures the keyboard from a global layout listener on the window's decor view. The gap between
 * the root view's height and the bottom of the visible frame is taken as the keyboard height, and
 * listeners hear only when that height changes. attach must come before any report, and it first
 * releases any window attached earlier.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a window's visible area and tells its listeners when the soft keyboard opens, closes or
 * changes height.
 */
public class WindowObserver {

    /** Told the keyboard height (0 when hidden) whenever it changes. */
    public interface Listener {
        void onKeyboardChanged(boolean visible, int height);
    }

    private final List<Listener> listeners = new ArrayList<>();
    private View decor;
    /**
     * -1 matches no measured height, so the first layout after attach always reports, even a
     * hidden keyboard as 0.
     */
    private int lastHeight = -1;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (decor == null) {
                return;
            }
            Rect visible = new Rect();
            decor.getWindowVisibleDisplayFrame(visible);
            // Example: a 1920-pixel root whose visible frame ends at 1120 gives 800, above the
            // 1920 / 6 = 320 cut; a frame ending at 1776 gives 144, which the check below turns
            // into 0.
            int height = Math.max(0, decor.getRootView().getHeight() - visible.bottom);
            // small differences are system bars, not a keyboard
            if (height < decor.getRootView().getHeight() / 6) {
                height = 0;
            }
            if (height != lastHeight) {
                lastHeight = height;
                // Iterates over a copy, so a listener may add or remove listeners while it is
                // being told.
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onKeyboardChanged(height > 0, height);
                }
            }
        }
    };

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void attach(Window window) {
        release();
        if (window == null) {
            return;
        }
        decor = window.getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /** Stops watching; the listeners stay registered. */
    public void release() {
        if (decor != null) {
            decor.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            decor = null;
        }
        lastHeight = -1;
    }
}
