/*
 * Manages one floating overlay window that shows a ScreenShareFloatView while the screen is being
 * shared. attach(activity) must come first: it stores the activity and WindowManager and measures
 * the screen. show() then builds the layout params and the view, wires the view's callbacks, and
 * adds the view to the window. Annotation and control messages arrive on any thread and are
 * applied to the view on the Android main thread through RxJava. removeFloatView and
 * stopShareAndBack remove the window and tell the listener how it closed: 0 when sharing stopped,
 * 1 when the window was closed.
 */
package com.welbefen.kit.meetkit.xylink.share.screen;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.log.L;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.valvirex.sdk.model.BaseMessage;
import com.valvirex.sdk.model.LineMessage;
import com.valvirex.sdk.model.ReceiptMessage;
import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.util.JsonUtil;
import com.welbefen.kit.meetkit.xylink.annotation.ShareScreenMarkCallback;
import com.welbefen.kit.meetkit.xylink.utils.DensityUtils;
import com.welbefen.kit.meetkit.xylink.utils.ScreenUtils;

import io.reactivex.Observable;

import java.lang.reflect.Field;
import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ScreenShareFloatWindowManager {

    /**
     * Minimum window size in dp, a 16:9 box; updateScreenMetrics converts it to pixels for the
     * current density.
     */
    public static final int DEFAULT_WIDTH_DP = 160;
    public static final int DEFAULT_HEIGHT_DP = 90;

    private static final String TAG = "ScreenShareFloatWindowManager";

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first loads this class, and
     * class initialisation makes that creation thread-safe.
     */
    private static final class InstanceHolder {

        private static final ScreenShareFloatWindowManager INSTANCE = new ScreenShareFloatWindowManager();
    }

    private ScreenShareFloatView floatView;
    private WindowManager.LayoutParams layoutParams;

    /**
     * screenWidth/screenHeight come from getRealMetrics, so they include system bars; the min and
     * max bounds are recomputed on every attach.
     */
    private int screenWidth;
    private int screenHeight;
    private int navBarHeight;
    private int minWidth;
    private int minHeight;
    private int maxWidth;
    private int maxHeight;

    private Activity activity;
    private WindowManager windowManager;
    /**
     * Guards against adding the view twice or removing a view that is not attached.
     */
    private boolean showing = false;
    private FloatWindowListener listener;

    private ScreenShareFloatWindowManager(){
    }

    /**
     * Uses reflection to OR the platform's hidden PRIVATE_FLAG_NO_MOVE_ANIMATION bit into
     * privateFlags, so the window is not animated when its x/y change; if the field lookup fails
     * it only logs, and the window works without the flag.
     */
    private void disableMoveAnimation(WindowManager.LayoutParams windowParams) {
        try {
            Class<?> layoutParamsClass = Class.forName("android.view.WindowManager$LayoutParams");
            Field privateFlagsField = layoutParamsClass.getField("privateFlags");
            Field noAnimationField = layoutParamsClass.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION");
            int privateFlagsValue = privateFlagsField.getInt(windowParams);
            // The constant is a static field, so getInt ignores the windowParams argument here.
            int noAnimationFlag = noAnimationField.getInt(windowParams);
            privateFlagsValue |= noAnimationFlag;
            privateFlagsField.setInt(windowParams, privateFlagsValue);
        } catch (ClassNotFoundException e) {
            L.i(TAG, "resolve windowManager animation fail because ClassNotFoundException");
        } catch (Exception e) {
            L.i(TAG, "resolve windowManager animation fail because Unknown Exception");
        }
    }

    public static ScreenShareFloatWindowManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Needs activity and windowManager set by attach. The larger screen dimension becomes
     * maxHeight and the smaller becomes maxWidth, whatever the current rotation; the nav bar is
     * subtracted from the height only, e.g. 1080x2340 with a 126 px bar gives maxWidth 1080 and
     * maxHeight 2214.
     */
    private void updateScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        minWidth = DensityUtils.dp2px(activity, DEFAULT_WIDTH_DP);
        minHeight = DensityUtils.dp2px(activity, DEFAULT_HEIGHT_DP);

        boolean hasNavBar = ScreenUtils.hasNavigationBar(activity);
        navBarHeight = ScreenUtils.getNavigationBarHeight(activity);
        int maxHorizontal = ScreenUtils.getScreenWidth(activity);
        int maxVertical = ScreenUtils.getScreenHeight(activity);
        maxHeight = Math.max(maxVertical, maxHorizontal);
        maxWidth = Math.min(maxVertical, maxHorizontal);
        if (hasNavBar) {
            maxHeight -= ScreenUtils.getNavigationBarHeight(activity);
        }

        L.i(TAG, "width : "+ metrics.widthPixels + ", height : " + metrics.heightPixels);
        L.i(TAG, "hasNavBar:" + hasNavBar + ", navHeight:" + navBarHeight);
        L.i(TAG, "minWidth:" + minWidth + ", minHeight : " + minHeight);
        L.i(TAG, "maxWidth:" + maxWidth + ",maxHeight:" + maxHeight);
    }

    /**
     * Must run after createLayoutParams, because the view is built with those params; the callback
     * routes the view's buttons to this manager and the SDK.
     */
    private void initFloatView() {
        floatView = new ScreenShareFloatView(activity, layoutParams);

        ShareScreenMarkCallback shareScreenMarkCallback = new ShareScreenMarkCallback() {


            @Override
            public void onStopShare() {
                L.i(TAG, "stopScreenAndBackApp 1");
                // Removes the window and notifies the listener with 0 before the SDK annotation is
                // stopped.
                stopShareAndBack();
                NemoSDK.getInstance().stopAnnotation();
            }

            @Override
            public void onMarkCleared() {

            }

            @Override
            public void onStartMark() {
                // Enters annotation mode in the SDK and in the view, then sends a type 9
                // BaseMessage; onStopMark does the reverse with type 10.
                NemoSDK.getInstance().startAnnotation();
                floatView.startMark();
                BaseMessage msg = new BaseMessage(9);
                NemoSDK.getInstance().sendAnnotationMessage(JsonUtil.toJson(msg));
            }

            @Override
            public void onPenEnableChanged(boolean isPenEnable) {

            }

            @Override
            public void onClose(Context ctx) {
                L.i(TAG, "removeSmallWindow3");
                // Closing passes isBlack=false to release and reports 1 to the listener, where
                // stopping the share reports 0.
                removeFloatView(false);
                if (listener != null) {
                    listener.onWindowRemoved(1);
                }
            }

            @Override
            public void onStopMark() {
                floatView.stopMark();
                BaseMessage msg = new BaseMessage(10);
                NemoSDK.getInstance().sendAnnotationMessage(JsonUtil.toJson(msg));
            }

            @Override
            public void onShowMenu() {
                floatView.showMenu();
            }
        };
        floatView.setMarkCallback(shareScreenMarkCallback);
    }

    /**
     * The order matters: initFloatView reads the layoutParams created here.
     */
    private void setupWindow() {
        createLayoutParams();
        initFloatView();
    }

    private void createLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // Not-focusable plus not-touch-modal keeps key focus elsewhere and lets touches outside
        // the window reach the windows behind it; keep-screen-on holds the display awake while the
        // window is shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_SCALED
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        // TYPE_APPLICATION_OVERLAY is the overlay window type apps use from API 26; older releases
        // fall back to TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = minWidth;
        layoutParams.height = minHeight;
        // The window starts at minimum size, centred horizontally with its bottom edge on the real
        // screen bottom; e.g. width 1080 and minWidth 480 give x = 300, height 2340 and minHeight
        // 270 give y = 2070.
        layoutParams.x = (screenWidth - minWidth) / 2;
        layoutParams.y = screenHeight - minHeight;
        disableMoveAnimation(layoutParams);
    }

    public FloatWindowListener getListener() {
        return listener;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getNavBarHeight() {
        return navBarHeight;
    }

    /**
     * Call this before show(); it refreshes all size bounds for the given activity.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        updateScreenMetrics();
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Observable.just(0) only hops onto the main thread; of the parsed message types, only type 2
     * has an effect, clearing the view's lines.
     */
    public void handleControlMessage(String message) {
        Observable.just(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignored -> {
                    BaseMessage baseMessage = JsonUtil.toObject(message, BaseMessage.class);
                    int msgType = baseMessage.getType();
                    if (msgType == 2 && floatView != null) {
                        floatView.clearLines();
                        return;
                    }
                });
    }

    public void resume() {
        if (floatView != null && showing) {
            floatView.refresh();
        }
    }

    /**
     * The list is read later on the main thread, so callers should not change it afterwards. Type
     * 1 lines are drawn and acknowledged with a ReceiptMessage carrying their cid; type 2 clears
     * the drawing.
     */
    public void handleAnnotationMessages(final ArrayList<String> messages) {

        Observable.just(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {
                    if (floatView == null) {
                        return;
                    }
                    for (String st : messages) {
                        LineMessage lineMessage = JsonUtil.toObject(st, LineMessage.class);
                        if (lineMessage.getType() == 1) {
                            floatView.drawLine(lineMessage);
                            final ReceiptMessage receiptMessage = new ReceiptMessage(lineMessage.getCid());
                            NemoSDK.getInstance().sendAnnotationMessage(JsonUtil.toJson(receiptMessage));
                        }

                        if (lineMessage.getType() == 2) {
                            floatView.clearLines();
                        }
                    }
                });
    }

    /**
     * Does nothing unless a view is showing; it nulls floatView so the next show() builds a fresh
     * view and params.
     */
    public void removeFloatView(boolean isBlack) {
        if (floatView != null && windowManager != null && showing) {
            floatView.release(isBlack);
            windowManager.removeViewImmediate(floatView);
            floatView = null;
            showing = false;
        }
    }

    public void setListener(FloatWindowListener listener) {
        this.listener = listener;
    }

    /**
     * No-op before attach, while already showing, or once the activity is destroyed.
     */
    public void show() {
        if (windowManager != null && floatView == null && !showing && !activity.isDestroyed()) {
            setupWindow();
            windowManager.addView(floatView, layoutParams);
            showing = true;
        }
    }

    /**
     * Removes with isBlack=true and reports 0; the view's stop-share callback also goes through
     * here.
     */
    public void stopShareAndBack() {
        L.i(TAG, "stopScreenAndBackApp");
        L.i(TAG, "removeSmallWindow2");
        removeFloatView(true);
        if (listener != null) {
            listener.onWindowRemoved(0);
        }
    }
}
