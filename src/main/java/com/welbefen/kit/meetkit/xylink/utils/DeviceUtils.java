/*
 * Tells from the system display size whether the screen is longer than 16:9.
 */
package com.welbefen.kit.meetkit.xylink.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * What kind of device this is.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** A "full screen" device: its display is longer than 16:9 (e.g. 18:9, 19.5:9). */
    public static boolean isFullScreenDevice() {
        DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
        int longSide = Math.max(m.widthPixels, m.heightPixels);
        int shortSide = Math.min(m.widthPixels, m.heightPixels);
        // Independent of orientation: 1080x2160 gives 2.0 and counts, while 1080x1920 gives about
        // 1.78 and doesn't. A zero side gives false.
        return shortSide > 0 && (float) longSide / shortSide > 1.97f;
    }
}
