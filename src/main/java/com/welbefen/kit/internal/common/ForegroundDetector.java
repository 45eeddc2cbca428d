/*
 * Counts started activities through the application's lifecycle callbacks and turns that count
 * into foreground and background events for registered listeners. Going foreground is reported at
 * once on the first start. Going background is deferred by a posted runnable that any new start
 * cancels. The lifecycle callbacks and the delayed runnable both run on the main thread. Events
 * arrive only after init; getInstance alone gives an unregistered detector whose isForeground
 * stays false.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.welbefen.kit.MXKit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the listeners when the app comes to the foreground (its first screen starts) and when it
 * goes to the background (its last started screen stops and no other starts within a moment, so
 * moving between screens doesn't count).
 */
public class ForegroundDetector implements Application.ActivityLifecycleCallbacks {
    /**
     * Milliseconds a zero count must last before the app counts as backgrounded.
     */
    private static final long BACKGROUND_DELAY = 500;
    private static ForegroundDetector instance;
    /**
     * Static, so the callbacks are registered on the first application passed to init and never
     * again.
     */
    private static boolean registered;

    /**
     * Copy-on-write, so a listener may add or remove listeners from inside its own event without
     * disturbing the loop.
     */
    private final List<MXKit.MXForegroundListener> listeners = new CopyOnWriteArrayList<MXKit.MXForegroundListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Number of currently started activities; it never goes below zero.
     */
    private int started;
    private boolean foreground;
    /**
     * The delayed background check, or null when none is pending.
     */
    private Runnable pendingBackground;

    /** Registers the detector on the application; later calls give the same detector. */
    public static synchronized ForegroundDetector init(Application application) {
        if (instance == null) {
            instance = new ForegroundDetector();
        }
        if (!registered) {
            registered = true;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static synchronized ForegroundDetector getInstance() {
        if (instance == null) {
            instance = new ForegroundDetector();
        }
        return instance;
    }

    public void addListener(MXKit.MXForegroundListener listener) {
        // Null and duplicate listeners are ignored, so each listener gets each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MXKit.MXForegroundListener listener) {
        listeners.remove(listener);
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        // When switching screens, A stops (count 1 to 0, check posted) and B starts within 500 ms
        // (count 0 to 1). The check is removed and no event fires.
        if (pendingBackground != null) {
            handler.removeCallbacks(pendingBackground);
            pendingBackground = null;
        }
        if (!foreground) {
            foreground = true;
            for (MXKit.MXForegroundListener listener : listeners) {
                listener.onBecameForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(final Activity activity) {
        // Clamped so that a stop with no counted start, such as for a screen started before init,
        // cannot drive the count negative.
        started = Math.max(0, started - 1);
        if (started == 0 && foreground) {
            pendingBackground = new Runnable() {
                @Override
                public void run() {
                    pendingBackground = null;
                    // Rechecked when it runs, so the event fires only if the count is still zero
                    // and foreground has not already been cleared.
                    if (started == 0 && foreground) {
                        foreground = false;
                        for (MXKit.MXForegroundListener listener : listeners) {
                            // Listeners receive the activity that stopped last.
                            listener.onBecameBackground(activity);
                        }
                    }
                }
            };
            handler.postDelayed(pendingBackground, BACKGROUND_DELAY);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
