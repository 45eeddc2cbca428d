/*
 * Reads display and system-bar sizes in pixels. Width and height come from the real display
 * metrics, which include the bar areas. Bar heights and the navigation-bar flag come from
 * framework resources looked up by name, and the notch checks read the decor view's window insets.
 * A lookup that finds nothing yields 0, false or null rather than throwing.
 */
package com.welbefen.kit.meetkit.xylink.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Sizes of the screen and of the system bars.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * With no window manager it falls back to the resource metrics, which may leave out system
     * decorations, so the size can come out smaller than the real display.
     */
    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    /** The width of the whole display in pixels. */
    public static int getScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    /** The height of the whole display in pixels. */
    public static int getScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    private static int systemDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, so a missing dimension gives 0
        // instead of an exception.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }

    /** Whether the device has a navigation bar at all (rather than hardware keys). */
    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    /** Whether the navigation bar takes room on screen now. */
    public static boolean isNavigationBarShown(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        // getSize leaves out the area taken by system decor and getRealSize does not, so any
        // difference on either axis is taken as a navigation bar on screen; e.g. a real size of
        // 1080x2340 against 1080x2214 gives true.
        return realSize.y != size.y || realSize.x != size.x;
    }

    private static DisplayCutout cutout(Context context) {
        // Cut-out insets exist only from API 28 and only for a window, so older systems and
        // non-activity contexts report no notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
            return null;
        }
        View decor = ((Activity) context).getWindow().getDecorView();
        // Root insets stay null until the decor view is attached, so a call made before the window
        // is shown reports no notch.
        WindowInsets insets = decor.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    /** Whether the display has a cut-out (a notch) at its top. */
    public static boolean hasNotch(Context context) {
        DisplayCutout cutout = cutout(context);
        return cutout != null && cutout.getSafeInsetTop() > 0;
    }

    /** The height of the notch, or 0. */
    public static int getNotchHeight(Context context) {
        DisplayCutout cutout = cutout(context);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
