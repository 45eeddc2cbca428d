/*
 * A process-wide singleton registered once with the Application as lifecycle callbacks. It counts
 * started activities; when the count drops to zero, it stamps backgroundSince and notifies the
 * listener. The next resumed activity compares the time away with the lock time, clears the stamp
 * and opens the password entry if needed. Other code toggles its flags: detectorStop suppresses
 * the stamp, and passwordCheckActive suppresses the lock.
 */
package com.welbefen.kit.internal.screenlock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.utils.ResourceUtils;

/**
 * Watches the app leave and return to the foreground for the screen lock: after more than the
 * lock time (mx_password_auth_verify_time, 5 minutes by default) in the background, the gesture or
 * fingerprint lock is shown again on return. Leaving for a screen of another app that answers with
 * a result (camera, files) does not count while the detector is stopped.
 */
public class BackgroundDetector implements Application.ActivityLifecycleCallbacks {

    private static final BackgroundDetector instance = new BackgroundDetector();

    private Context context;
    private int startedActivities;
    private boolean initDetector;
    private boolean detectorStop;
    private boolean passwordCheckActive;
    /**
     * When the app last went to the background (elapsed realtime); -1 while it is in front.
     */
    private long backgroundSince = -1;
    private CheckUsedThemesListener checkUsedThemesListener;

    public interface CheckUsedThemesListener {
        void onBackground();
    }

    public static BackgroundDetector getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Registers only when the application context differs from the stored one, so repeated
        // init calls do not add duplicate callbacks.
        if (this.context != context.getApplicationContext()) {
            this.context = context.getApplicationContext();
            ((Application) this.context).registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Whether the app has been in front in this process, so that the time it spent away is known.
     */
    public boolean isInitDetector() {
        return initDetector;
    }

    /**
     * Away longer than the lock time.
     */
    public boolean isOverTimes() {
        // No lock is due if the app has not gone to the background since the last resume, or if
        // init has not run.
        if (backgroundSince < 0 || context == null) {
            return false;
        }
        // Lock time in ms, 300000 by default. For example, a stamp at 1,000,000 and a check at
        // 1,400,001 give 400,001 > 300,000, so the lock is due. elapsedRealtime ignores changes to
        // the wall clock.
        long lockTime = ResourceUtils.getLongByNameOrDefault(context, "mx_password_auth_verify_time", 300000);
        return SystemClock.elapsedRealtime() - backgroundSince > lockTime;
    }

    /**
     * The lock must be shown now: the user set one and was away longer than the lock time.
     */
    public boolean isGesturePwdViewEnabled(Context context) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        return user != null && MXKit.getInstance().needShowPwdEntry(context, user.getLoginName()) && isOverTimes();
    }

    public boolean isPasswordCheckActive() {
        return passwordCheckActive;
    }

    public void setPasswordCheckActive(boolean active) {
        passwordCheckActive = active;
    }

    public void setDetectorStop(boolean stop) {
        detectorStop = stop;
    }

    public void setCheckUsedThemesListener(CheckUsedThemesListener listener) {
        checkUsedThemesListener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // initDetector is set on the first start and never cleared.
        startedActivities++;
        initDetector = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the first resume after a return to the front is checked; later resumes see -1.
        if (backgroundSince < 0) {
            return;
        }
        // No lock while a check is already running, on the two lock screens themselves, or on the
        // named loading screen.
        boolean lock = !passwordCheckActive && isGesturePwdViewEnabled(activity)
                && !(activity instanceof GesturePasswordActivity) && !(activity instanceof FingerPrintIdentifyActivity)
                && !"com.welbefen.client.LoadingActivity".equals(activity.getClass().getName());
        // The stamp is consumed before the entry is shown, so a following resume cannot show it a
        // second time.
        backgroundSince = -1;
        if (lock) {
            // currentUser is non-null here because isGesturePwdViewEnabled already checked it.
            PasswordEntryHelper.getInstance().showPasswordEntry(activity, MXAPI.getInstance(activity).currentUser().getLoginName(),
                    MXConstants.MXScreenlock.PWD_SCREEN_MODE_BACKGROUND, -1);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // Rotation stops and restarts an activity; isChangingConfigurations keeps that from
        // counting as leaving, and detectorStop keeps the clock from starting at all.
        if (startedActivities <= 0 && !detectorStop && !activity.isChangingConfigurations()) {
            backgroundSince = SystemClock.elapsedRealtime();
            if (checkUsedThemesListener != null) {
                checkUsedThemesListener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
