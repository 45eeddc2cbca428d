/*
 * Shows a fingerprint lock screen for the current user and decides what happens after a match.
 * Each onResume builds a new FingerprintAuthenticator. If canEnroll() is true it shows the
 * fingerprint dialog; otherwise it shows a fallback dialog that offers password login. On a match
 * the activity clears the lock flags, then either reports to an app auth listener and finishes, or
 * hands hasUnread and the chat and URL extras to the screen lock listener's onStartMainView. The
 * password and other-user choices go through resetToLogin to that same listener's onReset, and a
 * broadcast receiver can record unread messages or close the screen.
 */
package com.welbefen.kit.internal.screenlock;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.RoundImageView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerprintAuthenticator;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.BaseFingerprintDialog;

/**
 * The back key is swallowed and there is no cancel path of its own, so the screen is left only
 * through a match, a reset or the finish broadcast.
 */
public class FingerPrintIdentifyActivity extends RootActivity {

    /**
     * Extra key for an auth id; when the id is present, a match calls the listener it maps to and
     * finishes instead of opening the main view.
     */
    public static String appParameterKey = "INTENT_APP_PARAMETER_KEY";
    private FingerprintAuthenticator fingerprintAuthenticator;
    private RoundImageView avatarView;
    private TextView otherUserLoginView;
    private LinearLayout fingerprintPwdLayout, userInfoLayout;
    private MXCurrentUser currentUser = null;
    private FingerIdentifyDialog fingerIdentifyDialog;
    private int pwdScreenMode = 0;
    /**
     * Set only by the unread broadcast and passed to onStartMainView after a match.
     */
    private boolean hasUnread = false;
    /**
     * Looked up by the auth id and removed from PasswordEntryHelper as soon as it is read.
     */
    private AppCenterManager.AppAuthRequestListener authRequestListener;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reasserts portrait after every configuration change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private final BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents with no action are ignored.
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("com.welbefen.kit.dispatch.unread")) {
                    hasUnread = true;
                }
                // The isFinishing check stops a repeated broadcast from calling finish again.
                if (action.equals("com.welbefen.action.FINISH_AUTH_ACTIVITY") && !isFinishing()) {
                    finish();
                }
            }
        }
    };

    private void registerAuthReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.kit.dispatch.unread");
        intentFilter.addAction("com.welbefen.action.FINISH_AUTH_ACTIVITY");
        // Passing the app signature permission as broadcaster permission means only senders
        // holding it reach this receiver.
        registerReceiver(authReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null);
    }

    /**
     * A value of -1 for either int leaves that extra out; for example, launch(ctx, -1, 2, …) adds
     * start_type_app2app=true and app2app_data_type=2, and readIntentExtras then falls back to
     * PWD_SCREEN_MODE_FREE.
     */
    public static void launch(Context context, int pwd_sreenMode, int start_typeApp2App, boolean showChatList, int autoEnterChatId, String autoOpenAppUrl) {
        Intent intent = new Intent(context, FingerPrintIdentifyActivity.class);
        if (pwd_sreenMode != -1) {
            intent.putExtra(MXConstants.MXScreenlock.PWD_SCREEN_MODE_KEY, pwd_sreenMode);
        }
        if (start_typeApp2App != -1) {
            intent.putExtra("start_type_app2app", true);
            intent.putExtra("app2app_data_type", start_typeApp2App);
        }
        // With SINGLE_TOP, a launch while this screen is on top goes to onNewIntent instead of
        // creating a second instance; NEW_TASK lets a non-activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MXConstants.MXScreenlock.SHOW_CHAT_LIST_FLAG, showChatList);
        intent.putExtra(MXConstants.MXScreenlock.AUTO_ENTER_CHAT_ID, autoEnterChatId);
        intent.putExtra(MXConstants.MXScreenlock.AUTO_OPEN_APP_URL, autoOpenAppUrl);
        // Marked before starting and cleared again in onFingerprintSuccess.
        MXKit.getInstance().setStartGesturePsd(true);
        context.startActivity(intent);
    }

    private void readIntentExtras() {
        pwdScreenMode = getIntent().getIntExtra(MXConstants.MXScreenlock.PWD_SCREEN_MODE_KEY, MXConstants.MXScreenlock.PWD_SCREEN_MODE_FREE);
        showChatList = getIntent().getBooleanExtra(MXConstants.MXScreenlock.SHOW_CHAT_LIST_FLAG, false);
        // -999 is the same default as the field, so a missing chat id reads as the unset value.
        autoEnterChatId = getIntent().getIntExtra(MXConstants.MXScreenlock.AUTO_ENTER_CHAT_ID, -999);
        autoOpenAppUrl = getIntent().getStringExtra(MXConstants.MXScreenlock.AUTO_OPEN_APP_URL);
        String authId = getIntent().getStringExtra(appParameterKey);
        if (!TextUtils.isEmpty(authId)) {
            authRequestListener = PasswordEntryHelper.getInstance().getAppAuthRequestListener(authId);
            PasswordEntryHelper.getInstance().removeAppAuthRequestListener(authRequestListener);
        }
    }

    private void applyStatusBarColor() {
        int currentThemeColor = MXThemeSkinPreferenceUtil.getThemeColor(FingerPrintIdentifyActivity.this);
        // -1 means no theme color is stored, so the default theme color is used.
        if (currentThemeColor == -1) {
            MXStatusBarUtils.setStatusBarViewColorInt(FingerPrintIdentifyActivity.this, androidx.core.content.ContextCompat.getColor(FingerPrintIdentifyActivity.this, R.color.mx_default_theme_color));
        } else {
            MXStatusBarUtils.setStatusBarViewColorInt(FingerPrintIdentifyActivity.this, currentThemeColor);
        }
    }

    private void showFingerprintDialog(Context context) {
        // Type and callback are set again before every show, because this runs on each resume and
        // on each tap of the fingerprint area.
        fingerIdentifyDialog.setDialogType(FingerIdentifyDialog.DialogType.FROM_LOADINGPAGE);
        fingerIdentifyDialog.setCallback(new FingerIdentifyDialog.IdentifyCallback() {
            @Override
            public void success() {
                // Dismisses only while the activity is alive and the dialog is still up, which
                // avoids dismissing a dialog whose window is gone.
                if (!isFinishing() && fingerIdentifyDialog != null && fingerIdentifyDialog.isShowing()) {
                    fingerIdentifyDialog.dismiss();
                }
                onFingerprintSuccess();
            }

            @Override
            public void usepasslogin() {
                // Password login neither logs out nor clears the stored fingerprint setting.
                resetToLogin(false, false);
            }

            @Override
            public void dialogcancel() {
            }

            @Override
            public void fail() {
            }
        });
        fingerIdentifyDialog.show();
    }

    private void onFingerprintSuccess() {
        // Both lock flags are cleared before either exit path, so the success path runs the same
        // way for app auth and for the main view.
        BackgroundDetector.getInstance().setPasswordCheckActive(false);
        MXKit.getInstance().setStartGesturePsd(false);
        // An app auth request ends here: the caller is told and the screen closes without opening
        // the main view.
        if (authRequestListener != null) {
            authRequestListener.onSuccess();
            finish();
            return;
        }
        MXKit.MXScreenLockStatusChangeListener mxScreenLockSrarusChagneListener = MXKit.getInstance().getScreenLockSrarusChagneListener();
        // With no listener registered, the flags are cleared but the activity stays open.
        if (mxScreenLockSrarusChagneListener == null) {
            return;
        }
        mxScreenLockSrarusChagneListener.onStartMainView(FingerPrintIdentifyActivity.this, hasUnread, showChatList, autoEnterChatId, autoOpenAppUrl);
    }

    private void initView() {
        currentUser = MXAPI.getInstance(this).currentUser();
        // With no user the rest of setup is skipped; onCreate still goes on to set the status bar
        // and register the receiver.
        if (null == currentUser) {
            finish();
            return;
        }
        // This instance is replaced by the one built in onResume.
        fingerprintAuthenticator = new FingerprintAuthenticator(this, new BaseFingerprintDialog.ExceptionCallback() {
            @Override
            public void onCatchException(Throwable throwable) {
                MXLog.d("MX_FINGER_PRINT", throwable.toString());
            }
        });
        fingerIdentifyDialog = new FingerIdentifyDialog(this);

        // Built once and reused by onResume whenever canEnroll() is false; its confirm button
        // resets with clearStatus true, which clears the stored fingerprint setting.
        fallbackDialog = KitCommonUtils.createConfirmDialog(this, getString(R.string.mx_system_setting),
                getString(R.string.mx_fingerprint_dialogtip_none), getString(R.string.mx_fingerdialog_passlogin), getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetToLogin(false, true);
                    }

                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false);
        otherUserLoginView = (TextView) findViewById(R.id.other_user_login);
        otherUserLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching user logs out but keeps the fingerprint setting.
                resetToLogin(true, false);
            }
        });
        userInfoLayout = (LinearLayout) findViewById(R.id.userinfo_layout);
        avatarView = (RoundImageView) findViewById(R.id.my_avatar);
        if (currentUser != null) {
            ImageLoader.getInstance().displayImage(currentUser.getAvatarUrl(), avatarView, Constant.defaultAvatarOptions);
        }
        fingerprintPwdLayout = (LinearLayout) findViewById(R.id.ll_mx_system_fingerprint_pwd);
        fingerprintPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs again on tap and builds a new confirm dialog with the same texts
                // and actions as fallbackDialog.
                if (!fingerprintAuthenticator.canEnroll()) {
                    KitCommonUtils.showConfirmDialog(FingerPrintIdentifyActivity.this, getString(R.string.mx_system_setting),
                            getString(R.string.mx_fingerprint_dialogtip_none), getString(R.string.mx_fingerdialog_passlogin), getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resetToLogin(false, true);
                                }

                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false);
                } else {
                    showFingerprintDialog(FingerPrintIdentifyActivity.this);
                }
            }
        });
    }

    /**
     * Callers use (true,false) for another user, (false,false) for password login from the dialog
     * and (false,true) from the fallback; clearStatus needs currentUser to be set, since its login
     * name keys the reset.
     */
    public void resetToLogin(boolean doLogout, boolean clearStatus) {
        if (clearStatus) {
            MXSharePreferenceEngine.reSetFingerPrintIdentify(FingerPrintIdentifyActivity.this, currentUser.getLoginName(), clearStatus);
        }
        MXKit.MXScreenLockStatusChangeListener mxScreenLockSrarusChagneListener = MXKit.getInstance().getScreenLockSrarusChagneListener();
        if (mxScreenLockSrarusChagneListener != null) {
            mxScreenLockSrarusChagneListener.onReset(this, doLogout);
        }
    }

    @Override
    public void onBackPressed() {
    }

    private boolean wasStarted = false;

    private boolean wasResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mx_system_fingerprint_pwd);
        // Extras are read before initView so authRequestListener and the chat values are ready
        // before any dialog can report a match.
        readIntentExtras();
        initView();
        applyStatusBarColor();
        // The receiver is registered even when initView finished early, which keeps the
        // unconditional unregister in onDestroy balanced.
        registerAuthReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fingerprintAuthenticator != null) {
            // Stops any pending fingerprint session before the activity goes away.
            fingerprintAuthenticator.cancel();
        }
        unregisterReceiver(authReceiver);
    }

    private Dialog fallbackDialog;
    private boolean showChatList = false;
    private int autoEnterChatId = -999;
    private String autoOpenAppUrl = null;

    @Override
    protected void onNewIntent(Intent intent) {
        // The screen mode and the auth id are not read again here, so a relaunch keeps the values
        // from creation.
        super.onNewIntent(intent);
        // These three values are read at creation, refreshed here, and are passed on to
        // onStartMainView after a match.
        showChatList = intent.getBooleanExtra(MXConstants.MXScreenlock.SHOW_CHAT_LIST_FLAG, false);
        autoEnterChatId = intent.getIntExtra(MXConstants.MXScreenlock.AUTO_ENTER_CHAT_ID, -999);
        autoOpenAppUrl = intent.getStringExtra(MXConstants.MXScreenlock.AUTO_OPEN_APP_URL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the sensor session while in the background; onResume builds a new authenticator
        // instead of reusing this one.
        if (fingerprintAuthenticator != null) {
            fingerprintAuthenticator.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fingerprintAuthenticator != null) {
            // The old instance was already cancelled in onPause, so it is just dropped.
            fingerprintAuthenticator = null;
        }
        fingerprintAuthenticator = new FingerprintAuthenticator(this, new BaseFingerprintDialog.ExceptionCallback() {
            @Override
            public void onCatchException(Throwable throwable) {
                MXLog.d("MX_FINGER_PRINT", throwable.toString());
            }
        });
        // Each resume chooses between the two dialogs, so a change made outside the app shows up
        // on return: when canEnroll() becomes false the fallback appears and any open fingerprint
        // dialog is dismissed.
        if (!fingerprintAuthenticator.canEnroll()) {
            // fallbackDialog stays null if initView returned early for a missing user.
            if (fallbackDialog != null) {
                fallbackDialog.show();
            }
            if (fingerIdentifyDialog != null && fingerIdentifyDialog.isShowing()) {
                fingerIdentifyDialog.dismiss();
            }
        } else {
            if (fallbackDialog != null && fallbackDialog.isShowing()) {
                fallbackDialog.dismiss();
            }
            // The fingerprint dialog is shown again on every resume, after the fallback is closed.
            showFingerprintDialog(this);
        }
    }
}
