/*
 * Static logging helpers, all gated by the DEBUG constant: each one-argument method passes the
 * fixed TAG to its two-argument form, and the error form writes the LINE separator before the
 * message so that each error is set apart in the log.
 */
package cn.seldato.skin.manager.util;

import android.util.Log;

public class L {

    /**
     * Throwing here means the class cannot be instantiated even through reflection, so it is only
     * used through its static methods.
     */
    private L() {
        throw new AssertionError();
    }

    private static final String TAG = "SkinLoader";
    private static final String LINE = "________________________________________________________";
    private static final boolean DEBUG = true;

    public static void d(String message) {
        if (!DEBUG) {
            return;
        }

        L.d(TAG, message);
    }

    public static void d(String tag, String message) {
        if (!DEBUG) {
            return;
        }
    }

    public static void e(String message) {
        if (!DEBUG) {
            return;
        }

        L.e(TAG, message);
    }

    public static void e(String tag, String message) {
        if (!DEBUG) {
            return;
        }

        Log.e(tag, LINE);
        Log.e(tag, message);
    }

    public static void i(String message) {
        if (!DEBUG) {
            return;
        }

        L.i(TAG, message);
    }

    public static void i(String tag, String message) {
        if (!DEBUG) {
            return;
        }
    }

    public static void w(String message) {
        if (!DEBUG) {
            return;
        }

        L.w(TAG, message);
    }

    public static void w(String tag, String message) {
        if (!DEBUG) {
            return;
        }
    }
}
