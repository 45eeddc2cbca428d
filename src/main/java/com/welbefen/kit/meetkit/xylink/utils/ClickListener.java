/*
 * Subclasses put their work in onViewClick; onClick filters the taps by time.
 */
package com.welbefen.kit.meetkit.xylink.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click per {@link #MIN_INTERVAL_MS}: a quick second tap
 * is dropped.
 */
public abstract class ClickListener implements View.OnClickListener {

    public static final long MIN_INTERVAL_MS = 500;
    /**
     * -1 means no click yet, so the first click always passes.
     */
    private long lastClick = -1;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Measured from the last accepted click on a clock unaffected by time changes: taps at
        // 1000, 1300 and 1500 ms run only the first and third.
        if (lastClick >= 0 && now - lastClick < MIN_INTERVAL_MS) {
            return;
        }
        lastClick = now;
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
