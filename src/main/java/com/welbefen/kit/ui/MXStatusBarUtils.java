/*
 * Static helpers that set the status bar's colour and icon shade, and that choose between content
 * below a coloured bar and content under a transparent one. setupImmersionStatusBar sets the
 * layout flags first, then the colour, then the icon shade, which comes from a luminance test on
 * the title bar colour.
 */
package com.welbefen.kit.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;

/**
 * Status bar set-up for the kit's screens: colour, light or dark icons, and the immersive mode in
 * which the screen either draws under the status bar or keeps it as a coloured strip above the
 * title bar.
 */
public class MXStatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own status_bar_height dimension; getIdentifier returns 0 when it
        // is absent, and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** True gives dark icons and text (for a light bar), false light ones. */
    public static void setStatusBarMode(Activity activity, boolean darkIcons) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Read-modify-write keeps the layout flags that setupImmersionStatusBar set, so only the
        // light-status-bar bit changes; that flag does not exist before Android 6.0, hence the
        // early return.
        int flags = decor.getSystemUiVisibility();
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent-status flag would override the colour, and the window draws the background
        // set by setStatusBarColor only when it draws system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** Colours the strip above the title bar and picks icons that stay readable on it. */
    public static void setStatusBarViewColorInt(Activity activity, int color) {
        setStatusBarColor(activity, color);
        setStatusBarMode(activity, isLight(color));
    }

    public static void setStatusBarViewColorRes(Activity activity, int colorRes) {
        setStatusBarViewColorInt(activity, ContextCompat.getColor(activity, colorRes));
    }

    public static void setupImmersionStatusBar(Activity activity, boolean addStatusBarPlaceHolder) {
        setupImmersionStatusBar(activity, addStatusBarPlaceHolder,
                new ThemeDelegate(activity, null).getColorForTitleBarBg(activity));
    }

    /**
     * With the placeholder, the status bar is a strip in the given colour above the content;
     * without it, the content is laid out under a transparent status bar.
     */
    public static void setupImmersionStatusBar(Activity activity, boolean addStatusBarPlaceHolder, int color) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (addStatusBarPlaceHolder) {
            // Clearing the layout flags undoes an earlier call without the placeholder, so the
            // content again starts below the bar.
            flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            decor.setSystemUiVisibility(flags);
            setStatusBarViewColorInt(activity, color);
        } else {
            decor.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            setStatusBarColor(activity, Color.TRANSPARENT);
            // The bar is transparent here, so the icon shade follows the title bar colour showing
            // through it.
            setStatusBarMode(activity, isLight(color));
        }
    }

    private static boolean isLight(int color) {
        // Weighted luma in 0..1: white gives 1.0 and counts as light, while pure red gives 0.299
        // and does not. Any colour with alpha below 128, such as transparent, counts as light and
        // so gets dark icons.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return Color.alpha(color) < 0x80 || luminance > 0.7;
    }
}
