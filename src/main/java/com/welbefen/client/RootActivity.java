/*
 * Base activity that gives each subclass shared window, analytics and screenshot behaviour.
 * onCreate sets orientation, grayscale and, if enabled, an immersive status bar. A rotation
 * observer runs from onResume until onDestroy. Screenshot detection follows onResume/onPause or
 * onStart/onStop, depending on whether the class's simple name appears in
 * MXConstants.tabMenuActivity. Captured screenshots are uploaded through MXAPI while there is a
 * current user. The startActivity overrides drop a repeat start of the same component within one
 * second and add slide animations. handleApp2AppIntent dispatches app-to-app requests.
 */
package com.welbefen.client;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.internal.common.bean.ScreenShotBean;
import com.welbefen.kit.internal.common.contentObserver.RotationObserver;
import com.welbefen.kit.internal.common.util.GrayscaleHelper;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.util.ActivityGroupConfig;
import com.welbefen.kit.internal.im.util.ScreenshotDetectionDelegate;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import unnamed.App2AppDataStore;
import unnamed.AppUtils;

public class RootActivity extends AppCompatActivity implements ScreenshotDetectionDelegate.ScreenshotListener {
    /**
     * The last started component and its uptime are compared with startIntervalMillis to drop
     * repeated starts.
     */
    private ComponentName lastComponent = getComponentName();
    private long lastStartTime = 0;
    /**
     * A second start of the same component within 1000 ms of the last accepted start is ignored.
     */
    private final long startIntervalMillis = 1000L;
    private RotationObserver rotationObserver;
    /**
     * Read only once, in onCreate, so changing it after onCreate has no effect.
     */
    private boolean immersiveStatusBar = true;

    /**
     * Created during construction with this activity as both context and listener; captures arrive
     * in onScreenCaptured.
     */
    private ScreenshotDetectionDelegate screenshotDelegate = new ScreenshotDetectionDelegate(this, this);

    /**
     * Finish the base activity with slide out animation
     */
    protected void finishWithSlideOut() {
        // Calls super.finish, which bypasses any finish override in a subclass, then applies the
        // reverse slide.
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Runs the app2app action passed in the intent, or opens the main tab screen,
     * then finishes the activity
     */
    protected void handleApp2AppIntent() {
        // Uses the same type codes and App2AppDataStore casts as the screen-lock handler in
        // ClientAppInitializer, plus type 11. Type 11 starts SSO login with the appId and
        // package_name extras and does not read the store.
        boolean isApp2App = getIntent().getBooleanExtra("start_type_app2app", false);
        int app2appDataType = getIntent().getIntExtra("app2app_data_type", -1);
        Intent intent;
        if (isApp2App && app2appDataType != -1) {
            switch (app2appDataType) {
                case 0:
                    MXAPI.getInstance(this).shareTextToChat(RootActivity.this, (String) App2AppDataStore.getInstance().getData());
                    break;
                case 1:
                    MXAPI.getInstance(this).shareImageToChat(RootActivity.this, (Uri) App2AppDataStore.getInstance().getData());
                    break;
                case 2:
                    MXAPI.getInstance(this).shareImagesToChat(RootActivity.this, (List<Uri>) App2AppDataStore.getInstance().getData());
                    break;
                case 3:
                    MXAPI.getInstance(this).shareToMail(RootActivity.this, (Uri) App2AppDataStore.getInstance().getData());
                    break;
                case 4:
                    MXAPI.getInstance(this).shareTextToCircle(RootActivity.this, (String) App2AppDataStore.getInstance().getData());
                    break;
                case 5:
                    MXAPI.getInstance(this).shareImageToCircle(RootActivity.this, (Uri) App2AppDataStore.getInstance().getData());
                    break;
                case 6:
                    MXAPI.getInstance(this).shareImagesToCircle(RootActivity.this, (List<Uri>) App2AppDataStore.getInstance().getData());
                    break;
                case 7:
                    // Type 7 waits for the chat call: the callback finishes the activity on
                    // success, or after a toast on failure. It is the only type not finished after
                    // the switch.
                    final String[] contacts = (String[]) App2AppDataStore.getInstance().getData();
                    MXAPI.getInstance(this).chat(contacts, new MXApiCallback() {
                        @Override
                        public void onLoading() {

                        }

                        @Override
                        public void onSuccess() {
                            RootActivity.this.finish();
                        }

                        @Override
                        public void onFail(MXError mxError) {
                            AppUtils.showToastMessage(getApplicationContext(), mxError.getMessage(), Toast.LENGTH_SHORT);
                            RootActivity.this.finish();
                        }
                    });
                    break;
                case 8:
                    String sheetURL = (String) App2AppDataStore.getInstance().getData();
                    intent = new Intent(this, ClientTabActivity.class);
                    // Started from this activity, so CLEAR_TOP is enough without NEW_TASK. The
                    // start goes through the throttled startActivity override below.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("app2app_tab_sheet", sheetURL);
                    startActivity(intent);
                    break;
                case 9:
                    MXAPI.getInstance(this).shareFileToChat(RootActivity.this, (String) App2AppDataStore.getInstance().getData());
                    break;
                case 10:
                    MXAPI.getInstance(this).shareFileToCircle(RootActivity.this, (String) App2AppDataStore.getInstance().getData());
                    break;
                case 11:
                    String appId = getIntent().getStringExtra("appId");
                    MXAPI.getInstance(this).startSSOLogin(this, appId, getIntent().getStringExtra("package_name"));
                    break;
                case 12:
                    MXAPI.getInstance(this).shareFilesToChat(RootActivity.this, (List<Uri>) App2AppDataStore.getInstance().getData());
                    break;
                case 13:
                    MXAPI.getInstance(this).shareFilesToCircle(RootActivity.this, (List<Uri>) App2AppDataStore.getInstance().getData());
                    break;
            }

            if (app2appDataType != 7) {
                finish();
            }
        } else {
            // Not an app2app start: opens the main tab screen with no extras and closes this
            // activity.
            startActivity(new Intent(this, ClientTabActivity.class));
            finish();
        }
    }

    /**
     * Set the view is immersive to the status bar
     * Needs to be set before onCreate
     *
     * @param isImmersive whether the immersive status bar is set up in onCreate
     */
    protected void setImmersiveStatusBar(boolean isImmersive) {
        this.immersiveStatusBar = isImmersive;
    }

    /**
     * Makes the status bar transparent (API 21+) or translucent (API 19-20).
     */
    protected void applyStatusBarStyle() {
        // On API 21 and up the content is laid out full screen under a transparent status bar. API
        // 19–20 only gets the translucent flag. Below 19 nothing changes.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // API 21 and higher
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            // setStatusBarColor takes effect only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set
            // and FLAG_TRANSLUCENT_STATUS is clear, which is why the translucent flag is removed
            // first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        } else if (currentapiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
            // Use API 19-20
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sets the same app center flag as the configuration callback registered in
        // ClientAppInitializer.
        MXUIEngine.getInstance().getAppCenterManager().setNeedConfigurationChanged(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume starts this observer and onDestroy stops it.
        rotationObserver = new RotationObserver(this, new Handler());
        WindowUtils.setScreenOrientation(this);
        View decorView = getWindow().getDecorView();
        // Applies the grayscale setting to the whole window through its decor view.
        GrayscaleHelper.getInstance().applyGrayscale(decorView);

        if (immersiveStatusBar) {
            MXStatusBarUtils.setupImmersionStatusBar(this, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rotationObserver.stopObserver();
        MXAPI.getInstance(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        String className = getClass().getSimpleName();
        // Tab-menu activities detect screenshots only while resumed. Every other activity detects
        // them from onStart to onStop.
        if (Arrays.asList(MXConstants.tabMenuActivity).contains(className)) {
            screenshotDelegate.stopScreenshotDetection();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String className = getClass().getSimpleName();
        if (Arrays.asList(MXConstants.tabMenuActivity).contains(className)) {
            screenshotDelegate.startScreenshotDetection();
        }
        rotationObserver.startObserver();
        WindowUtils.setScreenOrientation(RootActivity.this);
        // FLAG_SECURE is set on each resume while MXAPI disallows screenshots. Nothing here clears
        // it, so once set it stays on this window.
        if (!MXAPI.getInstance(this).isAndroidAllowedSceenshot()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        MobclickAgent.onResume(this);

        // Clears the background-detector flag that startActivityForResult sets to true before
        // launching.
        MXKit.getInstance().setBackgroundDetector(false);
    }

    @Override
    public void onScreenCaptured(String path) {
        // With no current user, the capture is not reported.
        if (MXAPI.getInstance(this).currentUser() == null) {
            return;
        }
        // Builds the record with a random UUID, MXAPI's current time string, and the Chinese or
        // English group labels chosen by the language check. It is then uploaded tagged with the
        // subclass's simple name.
        ScreenShotBean screenShotBean = new ScreenShotBean();
        screenShotBean.setPreviewFile(false);
        screenShotBean.setAppName(null);
        screenShotBean.setUuid(UUID.randomUUID().toString());
        screenShotBean.setCurrentTimeString(MXAPI.getInstance(this).getCurrentTimeString());
        screenShotBean.setScreenLocation(MXAPI.getInstance(this).isChinaLanguage(this) ? ActivityGroupConfig.chineseGroupLabels : ActivityGroupConfig.englishGroupLabels);
        MXAPI.getInstance(this).uploadScreenShotRecord(this, getClass().getSimpleName(), screenShotBean, new ServiceCallback(this));
    }

    @Override
    public void onScreenCapturedWithDeniedPermission() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        String className = getClass().getSimpleName();
        if (!Arrays.asList(MXConstants.tabMenuActivity).contains(className)) {
            screenshotDelegate.startScreenshotDetection();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        String className = getClass().getSimpleName();
        if (!Arrays.asList(MXConstants.tabMenuActivity).contains(className)) {
            screenshotDelegate.stopScreenshotDetection();
        }
    }

    /**
     * A start goes through when there is no previous component, the intent has no explicit
     * component, more than 1000 ms have passed, or the component differs. Example: starting
     * component A at uptime 5000 and again at 5600 drops the second (600 ≤ 1000), while a start at
     * 6100 goes through (1100 > 1000).
     */
    @Override
    public void startActivity(Intent intent) {
        // Ignore a repeated start of the same component within the interval
        if (lastComponent == null || intent.getComponent() == null || SystemClock.uptimeMillis() - lastStartTime > startIntervalMillis || !intent.getComponent().equals(lastComponent)) {
            super.startActivity(intent);
            if (getParent() != null) {
                getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            } else {
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
            // Only accepted starts update the time and component, so a dropped start does not
            // extend the window. An implicit intent leaves lastComponent null, which lets the next
            // start through.
            this.lastStartTime = SystemClock.uptimeMillis();
            this.lastComponent = intent.getComponent();
        }
    }

    /**
     * Uses the same throttle and animations as startActivity, with one addition: the
     * background-detector flag is set before launching.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Ignore a repeated start of the same component within the interval
        if (lastComponent == null || intent.getComponent() == null || SystemClock.uptimeMillis() - lastStartTime > startIntervalMillis || !intent.getComponent().equals(lastComponent)) {
            // Set to true only for starts that pass the check; onResume sets it back to false.
            MXKit.getInstance().setBackgroundDetector(true);
            super.startActivityForResult(intent, requestCode);
            if (getParent() != null) {
                getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            } else {
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
            this.lastStartTime = SystemClock.uptimeMillis();
            this.lastComponent = intent.getComponent();
        }
    }
}
