/*
 * Base activity that the kit's screens extend to share window setup, lifecycle reporting, launch
 * throttling and screenshot auditing. Each lifecycle override forwards to the lifecycle callbacks
 * registered on MXKit, checking for null on every call. A ScreenshotDetectionDelegate built in the
 * constructor is started and stopped in paired lifecycle methods and reports captures to
 * onScreenCaptured, which uploads a record through MXAPI. The setContentView overloads set up the
 * status bar from mIsImmersion and mIsAddStatusBarPlaceHolderView before the layout is set, so
 * subclasses must change those flags first. startActivity and startActivityForResult skip a repeat
 * launch of the same component within one second and choose transitions from an intent extra.
 */
package com.welbefen.kit.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXConstants.MXActivityStartAnim;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.MXAppLoadingActivity;
import com.welbefen.kit.internal.common.StreamingMediaActivity;
import com.welbefen.kit.internal.common.bean.ScreenShotBean;
import com.welbefen.kit.internal.common.contentObserver.RotationObserver;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.GrayscaleHelper;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationMessageCameraActivity;
import com.welbefen.kit.internal.im.IMFullEditActivity;
import com.welbefen.kit.internal.im.util.ScreenshotDetectionDelegate;
import com.welbefen.kit.internal.im.util.ActivityGroupConfig;
import com.welbefen.kit.internal.screenlock.BackgroundDetector;
import com.welbefen.kit.ui.chat.MXChatAtActivity;
import com.welbefen.kit.ui.chat.MXChatDelayActivity;
import com.welbefen.kit.ui.chat.MXChatQuickPluginActivity;
import com.welbefen.kit.ui.chat.MXChatVIPActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Arrays;
import java.util.UUID;

import unnamed.ChatMessageHelper;

public class RootActivity extends PlaceholderActivity implements ScreenshotDetectionDelegate.ScreenshotListener {
    /**
     * Last launched component, used by the one-second throttle in both start methods; while it is
     * null the throttle lets every launch through.
     */
    private ComponentName componentName = this.getComponentName();
    /**
     * Uptime in milliseconds of the last launch recorded by the throttle; stays 0 until the first
     * recorded launch.
     */
    private long startActivityTime = 0;
    /**
     * Throttle window in milliseconds: a second launch of the same component is skipped unless
     * more than this much uptime has passed.
     */
    private final long DELAYTIME = 1000;
    private RotationObserver rotationObserver;
    protected static Boolean isSensor;//是否开启重力感应方向旋转
    /**
     * Animation code read from the "activity_start_anim" extra of the latest intent passed to
     * startActivity; the default code leaves the system transition in place.
     */
    private int startFlag;
    private ScreenshotDetectionDelegate screenshotDetectionDelegate;
    /**
     * Copied into each screenshot record by onScreenCaptured together with isPreviewFile; nothing
     * in this class assigns either field, so subclasses set them.
     */
    protected String appName;
    protected boolean isPreviewFile;

    /**
     * Both flags are read only inside the setContentView overloads, so changing them after the
     * content view is set has no effect on the status bar.
     */
    protected boolean mIsAddStatusBarPlaceHolderView = true;
    protected boolean mIsImmersion = true;

    public RootActivity() {
        // The delegate calls back into this activity through onScreenCaptured and
        // onScreenCapturedWithDeniedPermission.
        screenshotDetectionDelegate = new ScreenshotDetectionDelegate(this, this);
    }

    @Override
    public void finish() {
        // overridePendingTransition is called right after super.finish so the chosen exit
        // animation replaces the default one for the listed screens.
        super.finish();
        if (this instanceof ImageDetailsActivity) {
            overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
        } else if (this instanceof PCLoginStatusActivity) {
            overridePendingTransition(R.anim.mx_slide_no_anim, R.anim.mx_slide_no_anim);
        } else if (this instanceof MXAppLoadingActivity) {
            overridePendingTransition(R.anim.mx_slide_no_anim, R.anim.mx_slide_no_anim);
        } else if (this instanceof MXChatAtActivity) {
            overridePendingTransition(0, R.anim.mx_slide_bottom_down_long_time);
        } else if (this instanceof MXChatVIPActivity) {
            overridePendingTransition(0, R.anim.mx_slide_bottom_down_long_time);
        } else if (this instanceof MXChatDelayActivity) {
            overridePendingTransition(0, R.anim.mx_slide_bottom_down_long_time);
        } else if (this instanceof IMFullEditActivity) {
            overridePendingTransition(0, R.anim.mx_slide_bottom_down_long_time);
        } else if (this instanceof MXChatQuickPluginActivity) {
            overridePendingTransition(0, R.anim.mx_slide_bottom_down_long_time);
        } else {
            // Only activities outside the special-cased types reach onActivityFinish, so the types
            // listed above never report finishing to the callbacks.
            if (MXKit.getInstance().getLifecycleCallbacks() != null) {
                MXKit.getInstance().getLifecycleCallbacks().onActivityFinish(this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before anything else in this method because onResume starts it and onDestroy
        // stops it, and both expect it to exist.
        rotationObserver = new RotationObserver(this, new Handler());
        WindowUtils.setScreenOrientation(this);
        // Grayscale is applied to the whole decor view, so the status bar area is greyed too;
        // camera and streaming media screens are left in colour.
        if (this.supportMourningMode()) {
            View rootView = this.getWindow().getDecorView();
            GrayscaleHelper.getInstance().applyGrayscale(rootView);
        }
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityCreate(this, savedInstanceState);
        }

        // FLAG_SECURE blocks screenshots and screen recording for any screen created while a
        // secrecy conversation is open; this class only adds the flag and never clears it.
        if (ChatMessageHelper.isSecrecyConversation(MXUIEngine.getInstance().getChatManager().getCurrentOpenConversation())) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onDestroy() {
        // The callback runs before super.onDestroy, while the activity is still fully usable, and
        // the rotation observer is unregistered last.
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityDestroy(this);
        }
        super.onDestroy();
        rotationObserver.stopObserver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        String className = this.getClass().getSimpleName();
        // Tab-menu screens, matched by simple class name, detect screenshots only while resumed;
        // all other screens detect from onStart to onStop, so each kind has exactly one start/stop
        // pair.
        if (Arrays.asList(MXConstants.tabMenuActivity).contains(className)) {
            screenshotDetectionDelegate.stopScreenshotDetection();
        }
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String className = this.getClass().getSimpleName();
        if (Arrays.asList(MXConstants.tabMenuActivity).contains(className)) {
            screenshotDetectionDelegate.startScreenshotDetection();
        }

        // Orientation is applied again on each resume as well as in onCreate, after the rotation
        // observer is registered.
        rotationObserver.startObserver();
        WindowUtils.setScreenOrientation(this);

        // Adds the secure flag when the kit disallows screenshots; like the secrecy flag in
        // onCreate it is not removed here when screenshots become allowed again.
        if (!KitCommonUtils.isScreenshotAllowed()) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        //恢复息屏检测
        BackgroundDetector.getInstance().setDetectorStop(false);
        // Clearing the detector stop above undoes the pause that startActivityForResult sets, once
        // this screen is back in front.
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityResume(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The callback runs before super.onSaveInstanceState, so anything it writes into outState
        // is saved with the rest of the state.
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivitySaveInstanceState(this, outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScreenCaptured(String path) {
        MXLog.log("mxdebug", "onScreenCaptured");
        // Each detected capture builds a fresh record; the random UUID makes every upload distinct
        // even for two captures in the same second.
        ScreenShotBean screenShotBean = new ScreenShotBean();
        screenShotBean.setPreviewFile(false);
        screenShotBean.setAppName(appName);
        screenShotBean.setPreviewFile(isPreviewFile);
        screenShotBean.setUuid(UUID.randomUUID().toString());
        screenShotBean.setCurrentTimeString(MXAPI.getInstance(this).getCurrentTimeString());
        // Screen location labels are chosen by the current language: Chinese labels when MXAPI
        // reports a Chinese locale, English labels otherwise.
        screenShotBean.setScreenLocation(MXAPI.getInstance(this).isChinaLanguage(this) ? ActivityGroupConfig.chineseGroupLabels : ActivityGroupConfig.englishGroupLabels);
        // The simple class name of the capturing activity identifies the screen in the uploaded
        // record.
        MXAPI.getInstance(this).uploadScreenShotRecord(this,this.getClass().getSimpleName(), screenShotBean, new ServiceCallback(this));
    }

    @Override
    public void onScreenCapturedWithDeniedPermission() {

    }

    @Override
    protected void onStart() {
        String className = this.getClass().getSimpleName();
        // Non-tab screens begin detection here, before super.onStart, and stop it in onStop.
        if (!Arrays.asList(MXConstants.tabMenuActivity).contains(className)) {
            screenshotDetectionDelegate.startScreenshotDetection();
        }

        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityStart(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        String className = this.getClass().getSimpleName();
        if (!Arrays.asList(MXConstants.tabMenuActivity).contains(className)) {
            screenshotDetectionDelegate.stopScreenshotDetection();
        }
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityStop(this);
        }
        super.onStop();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Immersive mode defers to MXStatusBarUtils; otherwise Lollipop and later get a solid
        // themed colour, and older versions fall back to a translucent status bar.
        if (mIsImmersion) {
            MXStatusBarUtils.setupImmersionStatusBar(this, mIsAddStatusBarPlaceHolderView);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notImmersionStatusBar();
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        super.setContentView(view, params);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void notImmersionStatusBar() {
        String shellStatusBarColor = "#ffffff";
        // Reads the theme colour for "group-3" as hex text without a leading "#"; only 6-digit
        // RRGGBB or 8-digit AARRGGBB values are used, anything else falls back to white.
        String statusBarColorStr = MXThemeSkinPreferenceUtil.getThemeGroupColor(this, "group-3");
        int length = statusBarColorStr.length();
        int color = Color.parseColor("#" + "ffffff");
        if (length == 6 || length == 8) {
            color = Color.parseColor("#" + statusBarColorStr);
        }
        this.getWindow().setStatusBarColor(color);

        // Formats the colour back to lowercase ARGB text to compare with opaque white, e.g.
        // "ffffff" parses to 0xFFFFFFFF and gives "#ffffffff", so the mode is true, while "f0f0f0"
        // gives "#fff0f0f0" and false.
        String str = String.format("#%08X", color).toLowerCase();
        String whiteStatusStr = "#ffffffff";
        if (TextUtils.equals(whiteStatusStr, str)) {
            MXStatusBarUtils.setStatusBarMode(this, true);
        } else {
            MXStatusBarUtils.setStatusBarMode(this, false);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (mIsImmersion) {
            MXStatusBarUtils.setupImmersionStatusBar(this, mIsAddStatusBarPlaceHolderView);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notImmersionStatusBar();
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        if (mIsImmersion) {
            MXStatusBarUtils.setupImmersionStatusBar(this, mIsAddStatusBarPlaceHolderView);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notImmersionStatusBar();
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        super.setContentView(view);
    }

    /**
     * 设置是否添加占位的状态栏
     *
     * @param isAddStatusBarPlaceHolderView false表示不添加statusBarPlaceHolderView,true表示添加。默认是true
     */
    public void setIsAddStatusBarPlaceHolderView(boolean isAddStatusBarPlaceHolderView) {
        // Must be called before setContentView, since the immersive setup reads the flag there.
        mIsAddStatusBarPlaceHolderView = isAddStatusBarPlaceHolderView;
    }

    public void setIsImmersion(boolean isImmersion) {
        // Must be called before setContentView; false switches to the themed solid status bar.
        mIsImmersion = isImmersion;
    }

    @Override
    public void startActivity(Intent intent) {
        // The launch proceeds when there is no previous component, the intent has no explicit
        // component, more than 1000 ms have passed, or the target differs; e.g. starting A at
        // uptime 5000 and again at 5600 skips the second call silently, while a third at 6100 goes
        // through.
        if (componentName == null || intent.getComponent() == null || ((SystemClock.uptimeMillis() - startActivityTime) > DELAYTIME) || !intent.getComponent().equals(componentName)) {
            super.startActivity(intent);

            if (intent != null) {
                // Only bottom-to-top, alpha and no-animation codes get custom transitions here;
                // when the activity is embedded in a parent, the transition is applied on the
                // parent.
                startFlag = intent.getIntExtra("activity_start_anim", MXActivityStartAnim.ACTIVITY_START_DEFAULT);
                if (startFlag == MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP) {
                    if (getParent() != null) {
                        getParent().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.mx_slide_no_anim);
                    } else {
                        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.mx_slide_no_anim);
                    }
                    // These early returns skip the callback and the throttle update below, so
                    // launches with a custom animation are neither reported nor throttled.
                    return;
                } else if (startFlag == MXActivityStartAnim.ACTIVITY_START_ALPHA) {
                    if (getParent() != null) {
                        getParent().overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
                    } else {
                        overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
                    }
                    return;
                } else if (startFlag == MXActivityStartAnim.ACTIVITY_START_NONE) {
                    if (getParent() != null) {
                        getParent().overridePendingTransition(R.anim.mx_slide_no_anim, R.anim.mx_slide_no_anim);
                    } else {
                        overridePendingTransition(R.anim.mx_slide_no_anim, R.anim.mx_slide_no_anim);
                    }
                    return;
                }
            }
            if (MXKit.getInstance().getLifecycleCallbacks() != null) {
                MXKit.getInstance().getLifecycleCallbacks().onStartActivity(this);
            }
            // Recording time and target here is what lets the next call within DELAYTIME to the
            // same component be skipped.
            startActivityTime = SystemClock.uptimeMillis();
            componentName = intent.getComponent();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        //暂停息屏检测
        BackgroundDetector.getInstance().setDetectorStop(true);

        // The pause set above stays in force until onResume clears it, even when the launch is
        // throttled or fails.
        try {
            if (componentName == null || intent.getComponent() == null || ((SystemClock.uptimeMillis() - startActivityTime) > DELAYTIME) || !intent.getComponent().equals(componentName)) {
                // Unlike startActivity, only the alpha animation code is handled here; other codes
                // fall through to the callback and throttle update.
                super.startActivityForResult(intent, requestCode);

                if (intent != null) {
                    if (intent.getIntExtra("activity_start_anim", MXActivityStartAnim.ACTIVITY_START_DEFAULT) == MXActivityStartAnim.ACTIVITY_START_ALPHA) {
                        if (getParent() != null) {
                            getParent().overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
                        } else {
                            overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
                        }
                        return;
                    }
                }
                if (MXKit.getInstance().getLifecycleCallbacks() != null) {
                    MXKit.getInstance().getLifecycleCallbacks().onStartActivityForResult(this);
                }
                startActivityTime = SystemClock.uptimeMillis();
                componentName = intent.getComponent();
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            MXLog.e("TAG", "" + e);
            // A failed VIEW intent, typically a file with no app to open it, gets the localized
            // cannot-open-file toast; other failures get a generic message.
            if (!TextUtils.isEmpty(intent.getAction()) && "android.intent.action.VIEW".equals(intent.getAction())) {
                // The toast is posted through runOnUiThread so it is shown on the main thread
                // whichever thread started the launch.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KitCommonUtils.showToast(RootActivity.this, getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KitCommonUtils.showToast(RootActivity.this, "Fail To start Activity!", Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    }

    private boolean supportMourningMode() {
        // Screens that show camera or streaming media content are excluded from mourning-mode
        // grayscale in onCreate.
        return !(this instanceof ConversationMessageCameraActivity)
                && !(this instanceof StreamingMediaActivity);
    }

    public void setScreenOrientation() {
        // Lets callers re-apply the orientation rule outside onCreate and onResume, for example
        // after the rotation setting changes.
        WindowUtils.setScreenOrientation(this);
    }
}
