/*
 * Watches only ACTION_UP events and compares each release time with the previous one; a second
 * release within the system double-tap timeout fires onDoubleClick.
 */
package com.welbefen.kit.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A touch listener that reports two taps in quick succession (such as on a title bar, to scroll
 * back to the top and refresh).
 */
public abstract class DoubleClickListener implements View.OnTouchListener {
    private long lastTapTime;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Event time, not wall clock, so the gap is measured between the touches themselves.
            long now = event.getEventTime();
            // A lastTapTime of 0 means no first tap is pending; e.g. with a 300 ms timeout,
            // releases at 1000 and 1200 fire, at 1000 and 1400 they do not.
            if (lastTapTime != 0 && now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                // Reset so a third quick tap starts a new pair instead of firing again.
                lastTapTime = 0;
                return onDoubleClick(v);
            }
            lastTapTime = now;
        }
        // Returns false, so the view still handles the touch normally.
        return false;
    }

    protected abstract boolean onDoubleClick(View v);
}
