/*
 * AppCompat counterpart of the kit's base activity, giving AppCompat screens the same lifecycle
 * forwarding to MXKit's lifecycle callbacks, screenshot auditing, rotation observing and
 * one-second launch throttle. It differs by applying the immersive status bar with a placeholder
 * once in onCreate instead of in setContentView, greying the content view of every screen, and
 * choosing launch transitions from two boolean extras rather than an animation code. Screenshot
 * detection follows the same pairing: tab-menu screens detect between onResume and onPause, all
 * others between onStart and onStop.
 */
package com.welbefen.kit.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.ScreenShotBean;
import com.welbefen.kit.internal.common.contentObserver.RotationObserver;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.GrayscaleHelper;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.util.ScreenshotDetectionDelegate;
import com.welbefen.kit.internal.im.util.ActivityGroupConfig;
import com.welbefen.kit.internal.screenlock.BackgroundDetector;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Arrays;
import java.util.UUID;

public class RootAppcompatActivity extends AppCompatActivity implements ScreenshotDetectionDelegate.ScreenshotListener {
    /**
     * Last launched component for the one-second throttle; a null value lets any launch through.
     */
    private ComponentName componentName = this.getComponentName();
    private long startActivityTime = 0;
    /**
     * Throttle window in milliseconds for repeat launches of the same component.
     */
    private final long DELAYTIME = 1000;
    private RotationObserver rotationObserver;
    protected static Boolean isSensor;//是否开启重力感应方向旋转
    private ScreenshotDetectionDelegate screenshotDetectionDelegate;

    public RootAppcompatActivity() {
        // The delegate calls back into this activity through onScreenCaptured and
        // onScreenCapturedWithDeniedPermission.
        screenshotDetectionDelegate = new ScreenshotDetectionDelegate(this,this);
    }

    @Override
    public void finish() {
        // The soft keyboard is hidden using the focused view's window token before finishing,
        // while that view is still attached.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.finish();
        // Every finishing screen of this type reports to the callbacks, with no per-type exit
        // animations.
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityFinish(this);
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
        // Created first so that onResume and onDestroy can start and stop it.
        rotationObserver = new RotationObserver(this, new Handler());
        WindowUtils.setScreenOrientation(this);
        ViewGroup mRootView = findViewById(android.R.id.content);
        // Grayscale is applied to the content view only, and to every screen of this type with no
        // exclusions.
        GrayscaleHelper.getInstance().applyGrayscale(mRootView);
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityCreate(this, savedInstanceState);
        }
        // Runs after the lifecycle callback and always adds the status bar placeholder.
        MXStatusBarUtils.setupImmersionStatusBar(this, true);
    }
    @Override
    protected void onDestroy() {
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityDestroy(this);
        }
        super.onDestroy();
        rotationObserver.stopObserver();
        DownloaderManager.getInstance(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        String className = this.getClass().getSimpleName();
        // Tab-menu screens detect screenshots only while resumed; other screens use onStart and
        // onStop.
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

        rotationObserver.startObserver();
        WindowUtils.setScreenOrientation(this);
        //恢复息屏检测
        BackgroundDetector.getInstance().setDetectorStop(false);
        // The detector pause set in startActivityForResult was lifted just above, now that this
        // screen is in front again.
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityResume(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The callback writes before super saves the state, so its entries in outState are kept.
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivitySaveInstanceState(this, outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScreenCaptured(String path) {
        ScreenShotBean screenShotBean = new ScreenShotBean();
        // Screens of this type always upload records with no app name and the preview flag false.
        screenShotBean.setPreviewFile(false);
        screenShotBean.setAppName(null);
        screenShotBean.setPreviewFile(false);
        screenShotBean.setUuid(UUID.randomUUID().toString());
        screenShotBean.setCurrentTimeString(MXAPI.getInstance(this).getCurrentTimeString());
        screenShotBean.setScreenLocation(MXAPI.getInstance(this).isChinaLanguage(this) ? ActivityGroupConfig.chineseGroupLabels : ActivityGroupConfig.englishGroupLabels);
        // Uploads the record under the capturing activity's simple class name.
        MXAPI.getInstance(this).uploadScreenShotRecord(this,this.getClass().getSimpleName(), screenShotBean, new ServiceCallback(this));
    }

    @Override
    public void onScreenCapturedWithDeniedPermission() {

    }

    @Override
    protected void onStart() {
        String className = this.getClass().getSimpleName();
        // Non-tab screens start detection before super.onStart and stop it in onStop.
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
    public void startActivity(Intent intent) {
        // Same throttle as the other base activity: a repeat launch of the same component within
        // 1000 ms of the last recorded launch is skipped silently.
        if (componentName == null || intent.getComponent() == null || ((SystemClock.uptimeMillis() - startActivityTime) > DELAYTIME) || !intent.getComponent().equals(componentName)) {
            super.startActivity(intent);

            // The image-details extra selects the image transition and the PC-login extra the
            // slide-up transition, applied on the parent when this screen is embedded in one.
            if (intent != null && intent.getBooleanExtra("intent_key_to_image_details", false)) {
                if (getParent() != null) {
                    getParent().overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
                } else {
                    overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
                }
            } else if (intent != null && intent.getBooleanExtra("mxkit_pc_login_status", false)) {
                if (getParent() != null) {
                    getParent().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.mx_slide_no_anim);
                } else {
                    overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.mx_slide_no_anim);
                }
            } else {
                // Only launches without either extra reach this branch, so only they are reported
                // and recorded for throttling.
                if (MXKit.getInstance().getLifecycleCallbacks() != null) {
                    MXKit.getInstance().getLifecycleCallbacks().onStartActivity(this);
                }
                startActivityTime = SystemClock.uptimeMillis();
                componentName = intent.getComponent();
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        //暂停息屏检测
        BackgroundDetector.getInstance().setDetectorStop(true);

        // The detector stays paused until onResume clears it, even if the launch is throttled or
        // throws.
        try {
            if (componentName == null || intent.getComponent() == null || ((SystemClock.uptimeMillis() - startActivityTime) > DELAYTIME) || !intent.getComponent().equals(componentName)) {
                super.startActivityForResult(intent, requestCode);
                // Only the image-details extra is honoured here; image-detail launches skip the
                // callback and the throttle update.
                if (intent != null && intent.getBooleanExtra("intent_key_to_image_details", false)) {
                    if (getParent() != null) {
                        getParent().overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
                    } else {
                        overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
                    }
                } else {
                    if (MXKit.getInstance().getLifecycleCallbacks() != null) {
                        MXKit.getInstance().getLifecycleCallbacks().onStartActivityForResult(this);
                    }
                    startActivityTime = SystemClock.uptimeMillis();
                    componentName = intent.getComponent();
                }
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            MXLog.e("TAG", "" + e);
            // A failed VIEW intent shows the cannot-open-file toast; any other failure shows a
            // generic message, posted on the main thread.
            if (!TextUtils.isEmpty(intent.getAction()) && "android.intent.action.VIEW".equals(intent.getAction())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KitCommonUtils.showToast(RootAppcompatActivity.this, getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KitCommonUtils.showToast(RootAppcompatActivity.this, "Fail To start Activity!", Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    }
}
