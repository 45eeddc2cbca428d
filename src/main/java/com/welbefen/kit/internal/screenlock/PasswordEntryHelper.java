/*
 * Decides whether and how the user must prove identity again, then starts the matching check. A
 * gesture-password activity is used when a gesture password is set up and enabled; otherwise a
 * fingerprint dialog or activity is used when fingerprint identify is set up; otherwise nothing is
 * shown. The two auth entry points skip the check while the last successful verification, kept in
 * lastVerificationPassTime, is younger than a configurable window. Otherwise they register the
 * caller's listener in a map under a string key, and the same key is handed to the gesture
 * activity. showPasswordEntry is the variant with no listener and no time-window check, and
 * getInstance lazily creates one shared instance.
 */
package com.welbefen.kit.internal.screenlock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 密码输入管理器
 */
public class PasswordEntryHelper {

    /**
     * Results of getPwdEntryType. Gesture is checked first, so it wins when both gesture and
     * fingerprint are set up.
     */
    public static final int PASS_TYPE_NONE = 0;

    public static final int PASS_TYPE_GESTURE = 1;

    public static final int PASS_TYPE_FINGER = 2;

    /**
     * Created lazily under lock by getInstance and never cleared here, so every later call returns
     * the same object.
     */
    private static PasswordEntryHelper instance;

    private static final Object lock = new Object();

    /**
     * Pending auth listeners keyed by String.valueOf(listener.hashCode()), or "0" for a null
     * listener. A second listener with an equal hash code replaces the first, and entries stay
     * until removeAppAuthRequestListener drops them.
     */
    private Map<String, AppCenterManager.AppAuthRequestListener> appAuthRequestListenerMap = new HashMap<String, AppCenterManager.AppAuthRequestListener>();

    /**
     * Wall-clock millis of the last passed check, written through setLastVerificationPassTime; the
     * fingerprint dialog calls that setter on success. The field starts at 0, so the first
     * needVerifyAuth call returns true.
     */
    private long lastVerificationPassTime;

    public static PasswordEntryHelper getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PasswordEntryHelper();
            }
        }
        return instance;
    }

    /**
     * Asks receivers of the finish-auth action to close, by broadcast. Only receivers holding the
     * permission returned by getAppSignaturePermission get it.
     */
    public void finishAppAuthActivity(@NonNull Context context) {
        Intent intent = new Intent();
        intent.setAction("com.welbefen.action.FINISH_AUTH_ACTIVITY");
        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
    }

    public AppCenterManager.AppAuthRequestListener getAppAuthRequestListener(String key) {
        return this.appAuthRequestListenerMap.get(key);
    }

    public long getLastVerificationPassTime() {
        return lastVerificationPassTime;
    }

    /**
     * Gesture needs both the initialized and the enabled flag for this access token, while
     * fingerprint needs only its initialized flag. Example: gesture initialized but disabled, with
     * fingerprint initialized, gives PASS_TYPE_FINGER.
     */
    public int getPwdEntryType(Context context, String accessToken) {
        if (MXSharePreferenceEngine.isInitGesturePwd(context, accessToken) && MXSharePreferenceEngine.isGesturePwdEnable(context, accessToken)) {
            return PASS_TYPE_GESTURE;
        } else if (MXSharePreferenceEngine.isInitFingerPrintIdentify(context, accessToken)) {
            return PASS_TYPE_FINGER;
        }
        return PASS_TYPE_NONE;
    }

    /**
     * Reads the stored apk-verity flag for this token. It ignores both the time window and the
     * entry type.
     */
    public boolean needShowPwdEntry(Context context, String accessToken) {
        return MXSharePreferenceEngine.getApkVerity(context, accessToken);
    }

    /**
     * The window comes from the long resource mx_password_auth_verify_time, defaulting to 300000
     * ms. Example: last pass at 1000000 and now 1250000 gives 250000, which is not greater than
     * 300000, so no check is needed. An elapsed time of exactly 300000 also needs no check.
     */
    public boolean needVerifyAuth(Context context) {
        long time = ResourceUtils.getLongByNameOrDefault(context, "mx_password_auth_verify_time", 300000);
        if (System.currentTimeMillis() - lastVerificationPassTime > time) {
            return true;
        }
        return false;
    }

    /**
     * A null argument removes nothing, so this method never removes an entry stored under "0" for
     * a null listener.
     */
    public void removeAppAuthRequestListener(AppCenterManager.AppAuthRequestListener listener) {
        // listeners are stored under the string form of their hash code
        if (listener != null) {
            appAuthRequestListenerMap.remove(String.valueOf(listener.hashCode()));
        }
    }

    /**
     * Takes wall-clock millis, the same clock needVerifyAuth compares against.
     */
    public void setLastVerificationPassTime(long lastVerificationPassTimeMillis) {
        this.lastVerificationPassTime = lastVerificationPassTimeMillis;
    }

    /**
     * Within the verification window the listener gets onSuccess at once, and nothing is shown or
     * stored. Otherwise the listener is stored before the check starts, and with PASS_TYPE_NONE
     * nothing further happens. In the fingerprint path only success reaches the listener, because
     * the fail, cancel and password-login callbacks are empty.
     */
    public void showAppAuthPasswordEntry(final Context context, final String accessToken, final int order_id, final int type, final AppCenterManager.AppAuthRequestListener listener) {
        if (!needVerifyAuth(context)) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        // This is the same key that removeAppAuthRequestListener rebuilds, and it is passed to the
        // gesture activity as its key argument.
        final String key = String.valueOf(listener != null ? listener.hashCode() : 0);
        appAuthRequestListenerMap.put(key, listener);

        switch (getPwdEntryType(context, accessToken)) {
            case PASS_TYPE_NONE:
                break;
            case PASS_TYPE_GESTURE:
                // false, -999 and null match the defaults used by the four-argument
                // showPasswordEntry.
                GesturePasswordActivity.startGesturePassword(context, order_id, type, key, false, -999, null);
                break;
            case PASS_TYPE_FINGER:
                final FingerIdentifyDialog identifyDialog = new FingerIdentifyDialog(context);
                // checkAvailable asks a fresh authenticator whether fingerprints can be enrolled,
                // before any dialog is built up on screen.
                if (identifyDialog.checkAvailable(context)) {
                    identifyDialog.setDialogType(FingerIdentifyDialog.DialogType.FROM_APPCENTER);
                    identifyDialog.setCallback(new FingerIdentifyDialog.IdentifyCallback() {
                        @Override
                        public void fail() {
                        }

                        @Override
                        public void dialogcancel() {
                        }

                        @Override
                        public void success() {
                            // Clears the background password-check flag and MXKit's gesture flag
                            // before notifying, then dismisses the dialog. dismiss does not fire
                            // the dialog's cancel listener, so dialogcancel is not called after
                            // success.
                            BackgroundDetector.getInstance().setPasswordCheckActive(false);
                            MXKit.getInstance().setStartGesturePsd(false);
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            if (identifyDialog != null && identifyDialog.isShowing()) {
                                identifyDialog.dismiss();
                            }
                        }

                        @Override
                        public void usepasslogin() {

                        }
                    });
                    identifyDialog.show();
                } else {
                    // When checkAvailable is false, only an OK dialog is shown. Its button just
                    // dismisses it, and the listener is not notified.
                    KitCommonUtils.showOkDialog(context, context.getString(R.string.mx_system_setting), context.getString(R.string.mx_fingerprint_dialogtip_none_appcenter),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false);
                }
                break;
        }
    }

    /**
     * Same flow as showAppAuthPasswordEntry, except that the caller picks the fingerprint dialog
     * type. Here fail and dialogcancel both forward to listener.onFailure.
     */
    public void showCommonAuthPasswordEntry(final Context context, final String accessToken, final int order_id, final int type, final FingerIdentifyDialog.DialogType dialogType, final AppCenterManager.AppAuthRequestListener listener) {
        if (!needVerifyAuth(context)) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        final String key = String.valueOf(listener != null ? listener.hashCode() : 0);
        appAuthRequestListenerMap.put(key, listener);

        switch (getPwdEntryType(context, accessToken)) {
            case PASS_TYPE_NONE:
                break;
            case PASS_TYPE_GESTURE:
                GesturePasswordActivity.startGesturePassword(context, order_id, type, key, false, -999, null);
                break;
            case PASS_TYPE_FINGER:
                final FingerIdentifyDialog identifyDialog = new FingerIdentifyDialog(context);
                if (identifyDialog.checkAvailable(context)) {
                    identifyDialog.setDialogType(dialogType);
                    identifyDialog.setCallback(new FingerIdentifyDialog.IdentifyCallback() {
                        @Override
                        public void fail() {
                            // fail runs on every unmatched finger and every error while the dialog
                            // stays open. So onFailure can fire several times before a final
                            // onSuccess or cancel.
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }

                        @Override
                        public void dialogcancel() {
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }

                        @Override
                        public void success() {
                            BackgroundDetector.getInstance().setPasswordCheckActive(false);
                            MXKit.getInstance().setStartGesturePsd(false);
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            if (identifyDialog.isShowing()) {
                                identifyDialog.dismiss();
                            }
                        }

                        @Override
                        public void usepasslogin() {

                        }
                    });
                    identifyDialog.show();
                } else {
                    KitCommonUtils.showOkDialog(context, context.getString(R.string.mx_system_setting), context.getString(R.string.mx_fingerprint_dialogtip_none_appcenter),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false);
                }
                break;
        }
    }

    /**
     * Uses quick reentry off, a time limit of -999 and no extras.
     */
    public void showPasswordEntry(Context context, String accessToken, int order_id, int type) {
        showPasswordEntry(context, accessToken, order_id, type, false, -999, null);
    }

    /**
     * Marks a password check active before choosing the entry, with no time-window check and no
     * listener. With PASS_TYPE_NONE the flag is still set but nothing is shown. The fingerprint
     * case uses FingerPrintIdentifyActivity rather than the dialog.
     */
    public void showPasswordEntry(Context context, String accessToken, int order_id, int type, boolean enableQuickReentry, int timeLimit, String extras) {
        BackgroundDetector.getInstance().setPasswordCheckActive(true);
        switch (getPwdEntryType(context, accessToken)) {
            case PASS_TYPE_NONE:
                break;
            case PASS_TYPE_GESTURE:
                GesturePasswordActivity.startGesturePasswordNoApp(context, order_id, type, enableQuickReentry, timeLimit, extras);
                break;
            case PASS_TYPE_FINGER:
                FingerPrintIdentifyActivity.launch(context, order_id, type, enableQuickReentry, timeLimit, extras);
                break;
        }
    }
}
