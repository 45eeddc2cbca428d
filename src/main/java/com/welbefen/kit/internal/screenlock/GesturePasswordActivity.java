/*
 * Shows a nine-point gesture lock, keyed by login name, that either checks the user's stored
 * pattern or has them draw a new one twice. The static launcher first lets an intercept listener
 * take over. If PasswordEntryHelper says no check is due, it reports success at once; otherwise it
 * starts this activity with mode and routing extras. Inside the activity, pwdType is a small state
 * machine: handlePasswordInput moves it on for each drawn pattern and calls refreshView, which
 * updates the buttons and, in the end states, finishes or runs completeVerification. The
 * wrong-attempt count and the start of its time window are kept in MXSharePreferenceEngine, so the
 * limit holds across launches.
 */
package com.welbefen.kit.internal.screenlock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.RoundImageView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.widget.GesturePasswordResetPopMenu;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.NinePointLineView;
import com.welbefen.kit.utils.ResourceUtils;

/**
 * Holds the flow state in pwdType; each user action changes it and then calls refreshView, which
 * rebuilds the visible controls from that state.
 */
public class GesturePasswordActivity extends RootActivity {
    /**
     * Intent extra keys: a true boolean under SHOW_TITLE_BAR_KEY shows the title bar with a back
     * button, and a non-empty string under APP_PARAMETER_KEY sends success to that app's
     * authorization listener.
     */
    public static String    SHOW_TITLE_BAR_KEY = "INTENT_SHOW_TITLE_BAR_KEY";
    public static String    APP_PARAMETER_KEY  = "INTENT_APP_PARAMETER_KEY";
    private static String   TAG                = "GesturePasswordActivity";
    private NinePointLineView ninePointLineView;
    private LinearLayout      nineIconContainer;
    private TextView          tipText;
    private FrameLayout       leftControl;
    private FrameLayout       rightControl;
    private TextView          leftText;
    private TextView          rightText;
    private LinearLayout      userInfoLayout;
    private RoundImageView    avatarView;
    /**
     * Set from the intent in onCreate, defaulting to PWD_SCREEN_MODE_FREE; it decides which side
     * buttons appear and whether back is ignored.
     */
    private int screenMode      = 0;
    private GesturePwd_Type pwdType        = GesturePwd_Type.CHECK_PWD;
    /**
     * Mirror of the per-user wrong-attempt count kept in preferences; the stored count, not this
     * field, drives the limit check.
     */
    private int inputErrorCount = 0;
    private final BroadcastReceiver unlockReceiver      = new BroadcastReceiver() {
                                                            @Override
                                                            public void onReceive(Context localContext,
                                                                    Intent intent) {
                                                                String action = intent.getAction();
                                                                if (action != null) {
                                                                    // Remembered so that a later successful check can
                                                                    // tell the screen-lock listener there are unread
                                                                    // messages.
                                                                    if (action.equals("com.welbefen.kit.dispatch.unread")) {
                                                                        hasUnreadMessage = true;
                                                                    }
                                                                    // Handle
                                                                    // the
                                                                    // broadcast
                                                                    // from
                                                                    // authorization
                                                                    // verification
                                                                    // activity
                                                                    if ("com.welbefen.action.FINISH_AUTH_ACTIVITY"
                                                                            .equals(action)) {
                                                                        // The guard avoids a second finish call when the
                                                                        // activity is already closing.
                                                                        if (!isFinishing()) {
                                                                            finish();
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        };
    /**
     * Pattern from the first drawing while setting; the second drawing must equal it before
     * anything is saved. It is emptied whenever setting starts over.
     */
    private String              firstPassword = "";
    private GesturePasswordResetPopMenu resetPopMenu  = null;
    private MXCurrentUser       currentUser   = null;
    /**
     * From the extra is_reset_password: a correct check then leads into setting a new pattern
     * instead of finishing.
     */
    private boolean             isResetPassword = false;
    /**
     * From the extra is_cancel_password: a correct check finishes with RESULT_OK instead of
     * running completeVerification, and the change-user button is not offered.
     */
    private boolean             isCancelPassword = false;
    private boolean             hasUnreadMessage=false;
    private String appKey;//verify the app needed auth firstly
    /**
     * Taken from PasswordEntryHelper in onCreate when appKey is set; when non-null, success calls
     * it and closes instead of opening the main view.
     */
    private AppCenterManager.AppAuthRequestListener appAuthListener;
    private Object pendingData;

    /**
     * CHECK_PWD verifies; SET_FIRST and SET_SECOND collect the new pattern twice; SET_SECOND_ERROR
     * follows a mismatch; the two END states are terminal and are acted on in refreshView.
     */
    public enum GesturePwd_Type {
        CHECK_PWD, SET_FIRST, SET_SECOND, SET_SECOND_ERROR, CHECK_PWD_END, SET_PWD_END
    }

    /**
     * Defaults only; onCreate replaces both from integer resources, falling back to these same
     * values.
     */
    private int timeLimitSeconds=180;
    private int maxWrongTimes=5;

    /**
     * Registered with the app signature permission, so only senders holding that permission reach
     * unlockReceiver; onDestroy unregisters it.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.kit.dispatch.unread");
        filter.addAction("com.welbefen.action.FINISH_AUTH_ACTIVITY");//finish the activity when boardcast
        this.registerReceiver(unlockReceiver, filter,
                MXKit.getInstance().getAppSignaturePermission(), null);
    }

    /**
     * Either skips the screen and reports success straight away, or launches this activity;
     * passing -1 for screenMode or app2appDataType leaves that extra out.
     */
    public static void startGesturePassword(Context context, int screenMode, int app2appDataType, String appKey, boolean showChatList, int autoEnterChatId, String autoOpenAppUrl) {
        MXKit.GestureInterceptListener interceptListener = MXKit.getInstance().getGestureInterceptListener();
        if (interceptListener != null) {
            // the intercept listener may take over the gesture check
            boolean isIntercept = interceptListener.checkGesture(context, screenMode, app2appDataType, appKey, showChatList, autoEnterChatId);
            // A true result means the listener handled the request, so nothing else runs.
            if (isIntercept) return;
        }
        // The screen is skipped only when no check is due and the caller is an Activity, because
        // the main-view callback needs an Activity; otherwise the lock activity is started, even
        // from a non-Activity context.
        if (!PasswordEntryHelper.getInstance().needVerifyAuth(context) && context instanceof Activity) {
            // Clears the same flags that completeVerification clears after a real check, so both
            // paths leave the same state.
            BackgroundDetector.getInstance().setPasswordCheckActive(false);
            MXKit.getInstance().setStartGesturePsd(false);

            //Handle application authorization logic
            if (!TextUtils.isEmpty(appKey)) {
                AppCenterManager.AppAuthRequestListener listener = PasswordEntryHelper.getInstance().getAppAuthRequestListener(appKey);
                if (listener != null) {
                    listener.onSuccess();
                }

            } else {
                MXKit.MXScreenLockStatusChangeListener listener = MXKit.getInstance().getScreenLockSrarusChagneListener();
                if (listener != null) {
                    listener.onStartMainView((Activity) context, false, showChatList, autoEnterChatId, autoOpenAppUrl);
                }
            }
        } else {
            Intent intent = new Intent(context, GesturePasswordActivity.class);
            if (screenMode != -1) {
                intent.putExtra(MXConstants.MXScreenlock.PWD_SCREEN_MODE_KEY, screenMode);
            }
            if (app2appDataType != -1) {
                intent.putExtra("start_type_app2app", true);
                intent.putExtra("app2app_data_type", app2appDataType);
            }
            if (!TextUtils.isEmpty(appKey)) {
                intent.putExtra(GesturePasswordActivity.APP_PARAMETER_KEY, appKey);
            }
            // SINGLE_TOP lets an instance already on top get onNewIntent instead of a new copy;
            // NEW_TASK lets a non-Activity context start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(MXConstants.MXScreenlock.SHOW_CHAT_LIST_FLAG, showChatList);
            intent.putExtra(MXConstants.MXScreenlock.AUTO_ENTER_CHAT_ID, autoEnterChatId);
            intent.putExtra(MXConstants.MXScreenlock.AUTO_OPEN_APP_URL, autoOpenAppUrl);
            // Marks the lock screen as started; completeVerification or the skip path above clears
            // the flag again.
            MXKit.getInstance().setStartGesturePsd(true);

            context.startActivity(intent);
        }
    }

    public static void startGesturePasswordNoApp(Context context, int screenMode, int app2appDataType, boolean showChatList, int autoEnterChatId, String autoOpenAppUrl) {
        startGesturePassword(context, screenMode, app2appDataType, null, showChatList, autoEnterChatId, autoOpenAppUrl);
    }


    /**
     * Returns RESULT_OK with an empty intent to a caller that used startActivityForResult, then
     * closes.
     */
    private void finishWithResultOk() {
        Intent result = new Intent();
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Runs from refreshView in the CHECK_PWD_END state when the cancel flow is not active.
     */
    private void completeVerification() {
        //Set verification pass time
        PasswordEntryHelper.getInstance().setLastVerificationPassTime(System.currentTimeMillis());
        BackgroundDetector.getInstance().setPasswordCheckActive(false);
        MXKit.getInstance().setStartGesturePsd(false);
        //Handle application authorization logic
        if (appAuthListener != null) {
            appAuthListener.onSuccess();
            finish();

        } else {

            MXKit.MXScreenLockStatusChangeListener listener = MXKit.getInstance().getScreenLockSrarusChagneListener();
            // With no screen-lock listener registered, the activity stays open after success.
            if (listener == null) {
                return;
            }
            // Extras come from the current intent, which onNewIntent keeps up to date; -999 is the
            // chat id used when none was passed. This path does not call finish.
            listener.onStartMainView(this, hasUnreadMessage, getIntent().getBooleanExtra(MXConstants.MXScreenlock.SHOW_CHAT_LIST_FLAG, false), getIntent().getIntExtra(MXConstants.MXScreenlock.AUTO_ENTER_CHAT_ID, -999), getIntent().getStringExtra(MXConstants.MXScreenlock.AUTO_OPEN_APP_URL));
        }
    }

    /**
     * With no logged-in user there is nothing to check against, so the screen closes. A user with
     * a stored pattern is asked to check it; anyone else starts setting one.
     */
    private void initView() {
        currentUser = MXAPI.getInstance(this).currentUser();
        if (currentUser == null) {
            finish();
            return;
        }
        // Is it set to unlock pattern
        if (MXSharePreferenceEngine.isInitGesturePwd(this,
                currentUser.getLoginName())) {
            pwdType = GesturePwd_Type.CHECK_PWD;
        } else {
            pwdType = GesturePwd_Type.SET_FIRST;
        }

        refreshView();

    }

    /**
     * Each call first hides both side controls and then shows only what the current pwdType needs,
     * so buttons from an earlier state never linger. The terminal states also finish or complete
     * verification here.
     */
    private void refreshView() {
        leftControl.setVisibility(View.GONE);
        rightControl.setVisibility(View.GONE);
        userInfoLayout.setVisibility(View.VISIBLE);
        if (currentUser != null) {
            ImageLoader.getInstance().displayImage(
                    currentUser.getAvatarUrl(), avatarView,
                    Constant.defaultAvatarOptions);
        }
        switch (pwdType) {
            case CHECK_PWD: {
                leftControl.setVisibility(View.VISIBLE);
                // In cancel-only mode the left button just closes; in other modes it offers to
                // forget the pattern.
                if (this.screenMode == MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY){
                    leftText.setText(R.string.mx_cancel);
                }else{
                    leftText.setText(R.string.mx_gesture_password_setting_forget);
                }


                tipText.setText(R.string.mx_gesture_password_check);
                leftControl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (screenMode != MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY) {
                            KitCommonUtils.showTextButtonsDialog(GesturePasswordActivity.this, getString(R.string.mx_alert),
                                    getString(R.string.gesture_password_setting_relogin_tip),
                                    getString(R.string.mx_ok), getString(R.string.mx_cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // recalculate the start time when password forget and user have not input wrong password
                                            MXSharePreferenceEngine.setGestureInputCount(GesturePasswordActivity.this, currentUser.getLoginName(), 0);
                                            MXSharePreferenceEngine.setGesturePasswordEndTime(GesturePasswordActivity.this, currentUser.getLoginName(), 0L);

                                            // Clears the stored pattern and related settings, then
                                            // hands the reset to the screen-lock listener.
                                            resetPassword(false, true);
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, false);
                        } else {
                            finish();
                        }
                    }
                });
                // The change-user button appears only in force and background modes, and never in
                // the cancel flow.
                if (!isCancelPassword) {
                    if (this.screenMode == MXConstants.MXScreenlock.PWD_SCREEN_MODE_FORCE || this.screenMode == MXConstants.MXScreenlock.PWD_SCREEN_MODE_BACKGROUND) {
                        rightControl.setVisibility(View.VISIBLE);
                        rightText
                                .setText(R.string.gesture_password_setting_login_changeuser);
                        rightControl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Changing user keeps the stored pattern and only notifies the
                                // listener.
                                resetPassword(true, false);
                            }
                        });
                    } else {
                        rightControl.setVisibility(View.GONE);
                    }

                }
                break;
            }

            case SET_FIRST: {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.gesture_password_setting_first);
                break;
            }
            case SET_SECOND: {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.gesture_password_setting_second);
                break;
            }
            case SET_SECOND_ERROR: {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.gesture_password_setting_secondwrong);
                leftControl.setVisibility(View.VISIBLE);
                leftText.setText(R.string.gesture_password_setting_reset);
                leftControl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts setting over: the first pattern is dropped and the user draws a
                        // new one.
                        firstPassword = "";
                        ninePointLineView.finishDraw();
                        pwdType = GesturePwd_Type.SET_FIRST;
                        refreshView();
                    }
                });
                break;
            }
            case CHECK_PWD_END: {
                leftControl.setVisibility(View.VISIBLE);
                // The right control stays shown only if it still holds text set during CHECK_PWD.
                if (TextUtils.isEmpty(rightText.getText())) {
                    rightControl.setVisibility(View.GONE);
                } else {
                    rightControl.setVisibility(View.VISIBLE);
                }

                // Cancel flow: a correct pattern only confirms the user, so the result goes back
                // without completeVerification.
                if (isCancelPassword) {
                    if (getString(R.string.mx_gesture_password_setting_forget).equals(leftText.getText())) {
                        rightControl.setVisibility(View.GONE);
                    }
                    finishWithResultOk();
                    return;
                }

                userInfoLayout.setVisibility(View.VISIBLE);
                if (this.screenMode == MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY) {
                    rightControl.setVisibility(View.GONE);
                }
                completeVerification();
                break;
            }
            case SET_PWD_END: {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.gesture_password_setting_success);
                // finish only schedules the close, so the toast after it still runs.
                finishWithResultOk();
                KitCommonUtils.showToast(this, getString(R.string.gesture_password_setting_success), Toast.LENGTH_SHORT);
                break;
            }
        }

    }

    /**
     * Takes one finished pattern as a string and moves pwdType on; in every state, patterns
     * shorter than three characters are rejected without a state change. Each branch clears the
     * drawing with finishDraw.
     */
    public void handlePasswordInput(String pwd) {
        switch (pwdType) {
            case CHECK_PWD: {
                if (pwd.length() < 3) {
                    KitCommonUtils.showToastResId(this,
                            R.string.gesture_password_setting_error,
                            Toast.LENGTH_SHORT);
                } else {
                    // Example with the default 180 s limit: if the window began more than 180000
                    // ms ago, the stored count and the window start are reset before the check.
                    long current = System.currentTimeMillis();
                    long lastInputLong = MXSharePreferenceEngine.getGesturePasswordEndTime(this, currentUser.getLoginName());
                    // The time window has elapsed: clear the stored count and
                    // restart the timeLimitSeconds window
                    if (current - lastInputLong > timeLimitSeconds * 1000) {
                        inputErrorCount = 0;
                        MXSharePreferenceEngine.setGestureInputCount(this, currentUser.getLoginName(), 0);

                        MXSharePreferenceEngine.setGesturePasswordEndTime(this, currentUser.getLoginName(), current);
                    }
                    // Read after any reset above, so a new window starts from zero.
                    int inputcount = MXSharePreferenceEngine.getGestureInputCount(this, currentUser.getLoginName());
                    // Get preference stored information
                    if (inputcount > 0) {
                        if (lastInputLong - current > timeLimitSeconds * 1000) {
                            // Last input error time out of range, count zero
                            inputErrorCount = 0;
                            MXSharePreferenceEngine.setGestureInputCount(this, currentUser.getLoginName(), 0);

                        } else {
                            // The block check runs before the pattern is compared. With
                            // maxWrongTimes 5, four wrong tries store counts 1 to 4; the next try
                            // finds 4 >= 4 and shows the dialog without checking, until the window
                            // expires.
                            if (inputcount >= maxWrongTimes - 1) {//wrong input limit reached
                                String enterPwdStr ;
                                // The in-app wording is used when an app key is present; both
                                // messages take the limit, the gesture label and the seconds.
                                if (!TextUtils.isEmpty(appKey)) {
                                    enterPwdStr = getString(R.string.mx_pwd_alert_in_app_message,maxWrongTimes,getString(R.string.mx_pwd_gesture),timeLimitSeconds);
                                } else {
                                    enterPwdStr = getString(R.string.mx_pwd_alert_message,maxWrongTimes,getString(R.string.mx_pwd_gesture),timeLimitSeconds);
                                }

                                new MXDialog.Builder(this)
                                        .setMessage(enterPwdStr)
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.mx_sure),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {//positive ("sure") button is clicked
                                                        dialog.dismiss();
                                                    }
                                                }).create().show();
                                // The drawing is cleared and the screen redrawn, still in the
                                // CHECK_PWD state.
                                ninePointLineView.finishDraw();
                                refreshView();
                                return;

                            }
                        }
                    }
                    // A match clears both counts, so wrong attempts made before it no longer count
                    // towards the limit.
                    if (MXSharePreferenceEngine.checkGesturePwd(this, currentUser.getLoginName(), pwd)) {
                        inputErrorCount = 0;
                        MXSharePreferenceEngine.setGestureInputCount(this, currentUser.getLoginName(), 0);

                        // Reset flow: the old pattern has been confirmed, so the user goes on to
                        // draw a new one.
                        if (isResetPassword) {
                            pwdType = GesturePwd_Type.SET_FIRST;
                            firstPassword = "";
                        } else {
                            pwdType = GesturePwd_Type.CHECK_PWD_END;
                        }
                    } else {
                        // The stored count is incremented, so wrong attempts made in earlier
                        // instances still count towards the limit.
                        inputErrorCount = inputcount + 1;
                        // Example: with a stored count of 2, a wrong pattern saves 3.
                        MXSharePreferenceEngine.setGestureInputCount(this, currentUser.getLoginName(), inputErrorCount);
                        KitCommonUtils.showToastResId(this,
                                R.string.gesture_password_check_error,
                                Toast.LENGTH_SHORT);
                    }
                }
                ninePointLineView.finishDraw();
                refreshView();
                break;
            }
            case SET_FIRST: {
                if (pwd.length() < 3) {
                    KitCommonUtils.showToastResId(this,
                            R.string.gesture_password_setting_error,
                            Toast.LENGTH_SHORT);
                } else {
                    firstPassword = pwd;
                    pwdType = GesturePwd_Type.SET_SECOND;
                    refreshView();
                }
                ninePointLineView.finishDraw();
                break;
            }
            case SET_SECOND: {
                if (pwd.length() < 3) {
                    KitCommonUtils.showToastResId(this,
                            R.string.gesture_password_setting_error,
                            Toast.LENGTH_SHORT);
                } else if (pwd.equals(firstPassword)) {
                    // Saved only after two equal drawings; firstPassword equals pwd at this point.
                    MXSharePreferenceEngine.saveGesturePwd(this, currentUser.getLoginName(), firstPassword);
                    pwdType = GesturePwd_Type.SET_PWD_END;
                } else {
                    // A mismatch moves to SET_SECOND_ERROR, where the user can redraw to match or
                    // press reset.
                    pwdType = GesturePwd_Type.SET_SECOND_ERROR;
                }
                ninePointLineView.finishDraw();
                refreshView();
                break;
            }
            case SET_SECOND_ERROR: {
                if (pwd.length() < 3) {
                    KitCommonUtils.showToastResId(this,
                            R.string.gesture_password_setting_error,
                            Toast.LENGTH_SHORT);
                } else if (pwd.equals(firstPassword)) {
                    MXSharePreferenceEngine.saveGesturePwd(this, currentUser.getLoginName(), firstPassword);
                    pwdType = GesturePwd_Type.SET_PWD_END;
                }
                ninePointLineView.finishDraw();
                refreshView();
                break;
            }
            // The END states land here and are only logged.
            default: {
                Log.e(TAG, "unknown currentType:" + pwdType);
            }
        }

    }

    /**
     * isForgetPwd first wipes this user's stored pattern and related protection settings; in both
     * cases the screen-lock listener's onReset gets the activity and isChangeUser.
     */
    public void resetPassword(boolean isChangeUser, boolean isForgetPwd) {
        if (isForgetPwd) {
            MXSharePreferenceEngine.resetGesturePwd(this, currentUser.getLoginName());
            MXSharePreferenceEngine.disableGesturePwd(this, currentUser.getLoginName());
            MXSharePreferenceEngine.setApkVerity(this, currentUser.getLoginName(), "false");
            MXSharePreferenceEngine.turnOnSecretPasswordProtection(this, currentUser.getLoginName(), false);
            MXSharePreferenceEngine.showGestureTrack(this, currentUser.getLoginName());
        }
        MXKit.MXScreenLockStatusChangeListener listener = MXKit.getInstance().getScreenLockSrarusChagneListener();
        if (listener != null) {
            listener.onReset(this, isChangeUser);
        }
    }


    @Override
    public void onBackPressed() {
        // These modes require passing the check, so back is ignored; only other modes, such as the
        // FREE default, let back close the screen.
        if (this.screenMode == MXConstants.MXScreenlock.PWD_SCREEN_MODE_FORCE || this.screenMode == MXConstants.MXScreenlock.PWD_SCREEN_MODE_BACKGROUND || this.screenMode == MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // When the screen direction is switched, the screen is always vertical screen, and the search form size is modified
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The pad is a square three quarters of the screen's width in portrait, or of its height
        // otherwise; for example, a 1080 px wide portrait screen gives 810 px.
        int nimdensionsLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? WindowUtils
                .getScreenWidth(this) * 3 / 4 : WindowUtils
                .getScreenHeight(this) * 3 / 4;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(nimdensionsLand, nimdensionsLand);
        ninePointLineView.setLayoutParams(linearParams);
        ninePointLineView.invalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested here, again on configuration changes and again on resume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mx_system_gesture_pwd);
        // Intent values are read only here; onNewIntent later swaps the intent but does not update
        // these fields.
        screenMode = getIntent().getIntExtra(
                MXConstants.MXScreenlock.PWD_SCREEN_MODE_KEY,
                MXConstants.MXScreenlock.PWD_SCREEN_MODE_FREE);
        isResetPassword = getIntent().getBooleanExtra("is_reset_password", false);
        isCancelPassword = getIntent().getBooleanExtra("is_cancel_password", false);
        appKey = getIntent().getStringExtra(APP_PARAMETER_KEY);
        // The listener is taken from the helper and then removed from it, so this activity is what
        // calls it on success.
        if (!TextUtils.isEmpty(appKey)) {
            appAuthListener = PasswordEntryHelper.getInstance().getAppAuthRequestListener(appKey);
            //App requires authentication unlocking, removing authentication monitoring
            PasswordEntryHelper.getInstance().removeAppAuthRequestListener(appAuthListener);
        }
        View systemTitle = findViewById(R.id.system_title);
        if (getIntent().getBooleanExtra(SHOW_TITLE_BAR_KEY, false)) {
            systemTitle.setVisibility(View.VISIBLE);
            findViewById(R.id.mx_system_title_divide_view).setVisibility(View.GONE);
            TextView titleName = (TextView) findViewById(R.id.title_name);
            titleName.setText(R.string.mx_gesture_password);
            ImageButton button = (ImageButton) findViewById(R.id.title_left_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            systemTitle.setVisibility(View.GONE);
        }
        nineIconContainer = (LinearLayout) findViewById(R.id.nine_icon);
        // The pattern pad is built in code and added to the nine_icon container.
        ninePointLineView = new NinePointLineView(this);

        // Square side is three quarters of the screen width; for example, 720 px wide gives 540
        // px.
        int width = WindowUtils.getScreenWidth(this) * 3 / 4;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, width);
        linearParams.gravity = Gravity.CENTER;
        nineIconContainer.addView(ninePointLineView, linearParams);
        tipText = (TextView) findViewById(R.id.textTip);
        leftControl = (FrameLayout) findViewById(R.id.left_control);
        rightControl = (FrameLayout) findViewById(R.id.right_control);
        leftText = (TextView) findViewById(R.id.left_text_value);
        rightText = (TextView) findViewById(R.id.right_text_value);
        userInfoLayout = (LinearLayout) findViewById(R.id.userinfo_layout);
        avatarView = (RoundImageView) findViewById(R.id.my_avatar);

        // Integer resources with these names can override the limits; the fallbacks match the
        // field defaults.
        timeLimitSeconds = ResourceUtils.getIntByNameOrDefault(getApplicationContext(), "mx_disable_login_account_time_limit", 180);
        maxWrongTimes = ResourceUtils.getIntByNameOrDefault(getApplicationContext(), "mx_input_wrong_password_times", 5);

        // initView may finish the activity, but registerReceivers still runs, so the unregister in
        // onDestroy always has a matching registration.
        initView();
        registerReceivers();

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Swapping in the new intent makes completeVerification read the extras of the latest
        // launch.
        this.setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Redraws the pad when the activity comes back to the foreground.
        ninePointLineView.invalidate();
    }
}
