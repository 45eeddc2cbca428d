/*
 * Creates each floating ball window and tracks the latest one in static fields. show builds fresh
 * layout params and a MiniProgramsBallView, wires its tap to MiniProgramsBallHelper.onFloatClick
 * through the ball's slot, and chooses the window type from the API level and overlay permission.
 * It then places the ball at the right edge, at a height set by its slot, and adds it. floatView
 * and layoutParams refer only to the most recently shown ball; removeFloatWindow instead finds the
 * view for openAppId through the helper's map, so that map and openAppId must be current for
 * removal to reach the intended ball.
 */
package com.welbefen.kit.internal.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.welbefen.kit.utils.logutils.MXLog;

public class MiniProgramsBallWindowManager {
    private static final String SYSTEM_ALERT_WINDOW_PERMISSION = "android.permission.SYSTEM_ALERT_WINDOW";

    @SuppressLint("StaticFieldLeak")
    private static MiniProgramsBallView floatView;
    private static WindowManager.LayoutParams layoutParams;
    private static WindowManager windowManager;
    /**
     * Written only by show, which sets it to true.
     */
    private static boolean isShowing;
    /**
     * Incremented by each show and passed as the new view's index; decremented by
     * removeFloatWindow whenever a view for openAppId was found.
     */
    private static int viewCount;
    public static String openAppId;

    public static void show(Context context, String avatar, String appId) {
        layoutParams = new WindowManager.LayoutParams();
        WindowManager windowManager = getWindowManager(context);
        // Replaces floatView; earlier balls remain added to the window and are reachable only
        // through the helper's view map.
        floatView = new MiniProgramsBallView(context, viewCount++, appId);
        initClickListener(context, appId);
        // From API 24 on, TYPE_PHONE is always used; below that, TYPE_PHONE is used only when
        // SYSTEM_ALERT_WINDOW is granted, otherwise TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            if (context.getPackageManager().checkPermission(SYSTEM_ALERT_WINDOW_PERMISSION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // x equals the screen width, so the ball starts at the right edge. y steps down by slot:
        // on a 2000px-tall screen, slot 0 gets 1000, slot 1 gets 1200, and any other slot gets
        // 1400.
        layoutParams.x = screenWidth;
        if (floatView.getFloatOrder(appId) == MiniProgramsBallHelper.INDEX_FLOAT_FIRST) {
            layoutParams.y = screenHeight / 2;
        } else if (floatView.getFloatOrder(appId) == MiniProgramsBallHelper.INDEX_FLOAT_SECOND) {
            layoutParams.y = screenHeight / 2 + 200;
        } else {
            layoutParams.y = screenHeight / 2 + 400;
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatView.setFloatingIcon(avatar);
        floatView.setParams(layoutParams);
        // Visibility is decided before addView, so the ball is added already hidden when the
        // launcher is on top.
        MiniProgramsBallHelper.getInstance().hideFloatWindowWithOutApp(context, floatView);
        windowManager.addView(floatView, layoutParams);
        isShowing = true;
    }

    /**
     * Cached from the first caller's context; later contexts are not consulted.
     */
    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    private static void initClickListener(Context context, String floatViewId) {
        floatView.setFloatOnClickListener(() -> {
            // Records this ball as the open one so a later removeFloatWindow targets it.
            MiniProgramsBallWindowManager.openAppId = floatViewId;
            MXLog.i("mpd", "[removeFloatWindowManager][initListener](MPD) set openAppId: "+MiniProgramsBallWindowManager.openAppId);
            int order = floatView.getFloatOrder(floatViewId);
            MXLog.i("mpd", "[removeFloatWindowManager][initListener](MPD) 打开浮窗 appId:" + floatViewId + " 索引为：" + order);
            MiniProgramsBallHelper.getInstance().onFloatClick(order, floatViewId);
        });
    }

    /**
     * Does nothing until show has created the window manager.
     */
    public static void removeView(View view) {
        if (windowManager != null) {
            windowManager.removeView(view);
        }
    }

    public static void removeFloatWindow() {
        if (floatView == null || floatView.getFloatView(MiniProgramsBallWindowManager.openAppId) == null) {
        	return;
		}
        boolean isAttachedToWindow = floatView.getFloatView(MiniProgramsBallWindowManager.openAppId).isAttachedToWindow();
        if (isShowing && isAttachedToWindow) {
            if (windowManager != null) {
                MXLog.i("mpd", "[MiniProgramsBallWindowManager][removeFloatWindowManager](MPD) 关闭浮窗: "+MiniProgramsBallWindowManager.openAppId);
                windowManager.removeView(floatView.getFloatView(MiniProgramsBallWindowManager.openAppId));
            }
		}
        viewCount--;
    }

}
