/*
 * Makes a view draggable. A touch listener moves it with the finger by calling view.layout,
 * keeping it inside a screen area worked out from cached screen, status bar, notch and navigation
 * bar sizes. The constructor caches these sizes and builds the listener. One of the attach methods
 * must then install the listener and set the target, because updatePosition does nothing while
 * view is null. An optional callback hears down, move, up and cancel. detach removes the listener.
 */
package com.welbefen.kit.meetkit.xylink.annotation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.log.L;
import android.view.MotionEvent;
import android.view.View;

import com.welbefen.kit.meetkit.xylink.utils.ScreenUtils;

public class ToolbarTouchHelper {

    private static final String TAG = "ToolbarTouchHelper";

    /**
     * In MODE_DEFAULT, updatePosition also takes the notch (or status bar) height off the usable
     * length. In MODE_FIXED it does not.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_FIXED = 1;
    private int anchorMode = MODE_DEFAULT;
    private boolean hasNavBar;
    private boolean canPositionStatusBar; //can move to top
    private int statusBarHeight;
    private boolean hasNotch;
    private int notchHeight;
    private int screenHeight;
    private int screenWidth;
    private int navBarHeight;
    /**
     * Screen position of the last event applied; updatePosition moves the view by the difference
     * from rawX/rawY. It is -1 until the first DOWN.
     */
    private float lastRawX = -1;
    private float lastRawY = -1;
    private float rawX;
    private float rawY;
    private float viewX;
    private float viewY;
    private View view;
    private View.OnTouchListener touchListener;
    private TouchCallback2 callback;
    private Context context;
    /**
     * True from the first MOVE until UP or CANCEL.
     */
    private boolean moving = false;

    /**
     * Allows the view to be placed over the status bar.
     */
    public ToolbarTouchHelper(Context context, boolean hasNavBar) {
        this(context, hasNavBar, true);
    }

    @SuppressLint("ClickableViewAccessibility")
    public ToolbarTouchHelper(Context context, boolean hasNavBar, boolean canPositionStatusBar) {
        this.hasNavBar = hasNavBar;
        this.context = context;
        this.canPositionStatusBar = canPositionStatusBar;
        statusBarHeight = ScreenUtils.getStatusBarHeight(context);

        hasNotch = ScreenUtils.hasNotch(context);
        notchHeight = ScreenUtils.getNotchHeight(context);

        // Portrait layout takes the min and max of these cached values, so it works whichever
        // orientation they were read in.
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        navBarHeight = ScreenUtils.getNavigationBarHeight(context);

        L.i(TAG, "isHasNav:" + hasNavBar + ", isCanPositionStatusBar:" + canPositionStatusBar + ",statusBarHeight:"
                + statusBarHeight + ",screenW:" + screenWidth + ",screenH:" + screenHeight);
        // Returning true consumes every event, so the view's own onTouchEvent, and with it click
        // handling, never runs.
        touchListener = (v, event) -> {


            L.i(TAG, "action:" + event.getAction() + ",x:" + event.getX() + ", y:" + event.getY() + ", rawX:" + event.getRawX() + ", rawY:"
                    + event.getRawY());

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Last and current are equal here, so updatePosition moves nothing but still
                    // clamps and lays out the view.
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();

                    rawX = lastRawX;
                    rawY = lastRawY;

                    viewX = event.getX();
                    viewY = event.getY();
                    if (callback != null) {
                        L.i(TAG, "touch down callback");
                        callback.onTouchDown(v, event);
                    }

                    updatePosition();
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    // The first MOVE after DOWN also gives zero movement. For example, a DOWN at
                    // 100 then moves to 130 and 150 shift the view by 20 in total, not 50.
                    if (!moving) {
                        lastRawX = rawX;
                        lastRawY = rawY;
                    }
                    viewX = event.getX();
                    viewY = event.getY();
                    // On DOWN and MOVE the callback runs before the view moves; on UP it runs
                    // after.
                    if (callback != null) {
                        callback.onTouchMove(v, event);
                    }

                    updatePosition();
                    moving = true;
                    break;
                // UP and CANCEL are both reported through onTouchStart.
                case MotionEvent.ACTION_UP:
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    updatePosition();
                    if (callback != null) {
                        callback.onTouchStart(v, event);
                    }
                    moving = false;
                    break;
                // Cancel reports but does not move the view.
                case MotionEvent.ACTION_CANCEL:
                    if (callback != null) {
                        callback.onTouchStart(v, event);
                    }
                    moving = false;
                    break;
                default:
                    break;
            }

            return true;
        };


    }

    /**
     * New left and top are the current position plus the movement since the last event. Last is
     * updated at once so the same movement is not applied twice. Left is then kept at 0 or more,
     * and top at 0 or more, or at the status bar height or more when the status bar is off-limits.
     */
    private void updatePosition() {
        if (view != null) {
            L.i(TAG, "xInScreen:" + rawX + ",yInScreen:" + rawY + ", xLastInScreen:" + lastRawX + ", yLastInScreen:" + lastRawY + ",xInView:" + viewX + ",yInView:" + viewY);

            int l = view.getLeft() + (int) (rawX - lastRawX);
            lastRawX = rawX;

            int t = view.getTop() + (int) (rawY - lastRawY);

            lastRawY = rawY;
            L.i(TAG, "before, left:" + l + ", top:" + t);
            if (l < 0) {
                l = 0;
            }

            if (canPositionStatusBar) {
                if (t < 0) {
                    t = 0;
                }
            } else {
                if (t < statusBarHeight) {
                    t = statusBarHeight;
                }
            }


            int b = t + view.getHeight();
            int r = l + view.getWidth();

            int h = 0;
            int w = 0;

            // Portrait takes the short side as width and the long side as height, minus the
            // navigation bar and, in default mode, the notch height (or the status bar height when
            // the notch height is 0 or less). For example, 1080×2340 with a bar of 130 and a notch
            // of 80 gives h = 2130.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                w = Math.min(screenHeight, screenWidth);
                h = Math.max(screenHeight, screenWidth);

                if (hasNavBar) {
                    h -= navBarHeight;
                }

                if (ScreenUtils.hasNotch(context) && anchorMode == MODE_DEFAULT) {

                    h -= (notchHeight > 0 ? notchHeight : statusBarHeight);
                }
            } else {
                // Landscape re-reads the live size and takes the bar and notch off the width
                // instead.
                h = ScreenUtils.getScreenHeight(context);
                w = ScreenUtils.getScreenWidth(context);

                if (hasNavBar) {
                    w -= navBarHeight;
                }

                if (ScreenUtils.hasNotch(context) && anchorMode == MODE_DEFAULT) {
                    w -= (notchHeight > 0 ? notchHeight : statusBarHeight);

                }

            }


            L.i(TAG, "display w:" + w + ", h:" + h);
            // Worked example: left 950 and width 200 with w 1080 make r 1150, so l becomes 880 and
            // r 1080. A left of 0 skips this correction, so a view wider than w stays at 0.
            if (l != 0 && r >= w) {

                l = w - view.getWidth();
                L.i(TAG, "view width:" + view.getWidth());
                r = w;
            }

            if (t != 0 && b >= h) {

                t = h - view.getHeight();
                L.i(TAG, "view height:" + view.getHeight());
                b = h;
            }

            L.i(TAG, "left:" + l + ", top:" + t + ", right:" + r + ", bottom:" + b);
            view.layout(l, t, r, b);

        }
    }

    /**
     * Keeps the current anchor mode and callback.
     */
    public void attach(View target) {
        view = target;
        target.setOnTouchListener(touchListener);
    }

    public void attachWithCallback(View target, int anchorMode, TouchCallback2 callback) {

        view = target;
        this.anchorMode = anchorMode;
        target.setOnTouchListener(touchListener);

        this.callback = callback;

    }

    /**
     * Replaces the constructor's navigation bar state and screen size with the activity's current
     * values; the callback is left unchanged.
     */
    public void attachActivity(View target, Activity activity, int anchorMode, boolean canUsedStatusBar) {
        view = target;
        this.anchorMode = anchorMode;
        canPositionStatusBar = canUsedStatusBar;
        hasNavBar = ScreenUtils.isNavigationBarShown(activity);
        navBarHeight = ScreenUtils.getNavigationBarHeight(activity);

        screenWidth = ScreenUtils.getScreenWidth(activity);
        screenHeight = ScreenUtils.getScreenHeight(activity);
        target.setOnTouchListener(touchListener);
    }

    /**
     * Sets the target and status bar rule; the anchor mode and callback stay as they were.
     */
    public void attachDraggable(View target, boolean isAvoidNotch, boolean canUsedStatusBar) {
        this.hasNotch = isAvoidNotch;
        this.canPositionStatusBar = canUsedStatusBar;
        view = target;
        target.setOnTouchListener(touchListener);
    }

    /**
     * Removes the listener but keeps the view and callback references; calling an attach method
     * again reinstalls it.
     */
    public void detach() {
        if (view != null) {
            view.setOnTouchListener(null);
        }
    }


    /**
     * onTouchDown and onTouchMove fire before the view moves; onTouchStart receives both up and
     * cancel events.
     */
    public interface TouchCallback2 {
        void onTouchStart(View v, MotionEvent event);

        void onTouchDown(View v, MotionEvent event);

        void onTouchMove(View v, MotionEvent event);
    }


}
