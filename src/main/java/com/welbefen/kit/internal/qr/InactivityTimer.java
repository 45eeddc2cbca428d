/*
 * Schedules the activity's finish on the main thread and pushes it back on each call to
 * onActivity.
 */
package com.welbefen.kit.internal.qr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without a scan, so the camera is not kept on for nothing.
 */
final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;

    InactivityTimer(final Activity activity) {
        finish = activity::finish;
        onActivity();
    }

    void onActivity() {
        // Removing first keeps a single pending finish, so each call restarts the five-minute
        // count.
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, INACTIVITY_DELAY_MS);
    }

    void shutdown() {
        // Without this call, a pending finish still fires five minutes after the last onActivity.
        handler.removeCallbacks(finish);
    }
}
