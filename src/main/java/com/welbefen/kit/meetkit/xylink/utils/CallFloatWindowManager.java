/*
 * Keeps a single overlay window in static fields shared by all callers, and every method is
 * synchronized on the class. createFloatWindow builds the layout and its params once, then shows
 * them. showFloatWindow adds the window only when it is not already showing and, on Android 6 and
 * later, only if drawing over other apps is allowed. closeFloatWindow removes the window but keeps
 * the layout, while stopFloatWindow also drops the layout so the next createFloatWindow rebuilds
 * it.
 */
package com.welbefen.kit.meetkit.xylink.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * The floating call icon: a {@link FloatLayout} in a window over other apps. Nothing is shown
 * without the permission to draw over other apps.
 */
public final class CallFloatWindowManager {

    private static FloatLayout floatLayout;
    private static WindowManager.LayoutParams params;
    private static WindowManager windowManager;
    private static boolean showing;

    private CallFloatWindowManager() {
    }

    public static synchronized void createFloatWindow(Context context) {
        // A second create does nothing, even with another context; the first position and size are
        // kept.
        if (floatLayout != null) {
            return;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        floatLayout = new FloatLayout(context);
        params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // Key input and touches outside the icon go to the app underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With START gravity, x is the left edge, 72 dp from the right; for example 1080 px at
        // density 3 gives 1080 - 216 = 864.
        params.x = ScreenUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 72);
        // One third down the screen, for example 2340 / 3 = 780.
        params.y = ScreenUtils.getScreenHeight(context) / 3;
        floatLayout.setParams(params);
        showFloatWindow();
    }

    public static synchronized void showFloatWindow() {
        if (floatLayout == null || showing) {
            return;
        }
        // Returns quietly with showing still false, so a later call can try again once permission
        // is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(floatLayout.getContext())) {
            return;
        }
        windowManager.addView(floatLayout, params);
        showing = true;
    }

    public static synchronized boolean isFloatWindowShowing() {
        return showing;
    }

    public static synchronized void refreshFloatWindow(Context context) {
        if (floatLayout != null && showing) {
            windowManager.updateViewLayout(floatLayout, params);
        }
    }

    /** Takes the window off the screen; it can be shown again. */
    public static synchronized void closeFloatWindow() {
        if (floatLayout != null && showing) {
            windowManager.removeViewImmediate(floatLayout);
        }
        // Cleared even when nothing was removed.
        showing = false;
    }

    /** Takes the window off and forgets it. */
    public static synchronized void stopFloatWindow() {
        closeFloatWindow();
        // Lets the next createFloatWindow build a new layout and params.
        floatLayout = null;
    }

    public static synchronized void destroyFloatWindow() {
        stopFloatWindow();
    }
}
