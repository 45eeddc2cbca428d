/*
 * Lets the signed-in user turn gesture and fingerprint unlock on and off, show or hide the gesture
 * track, require a password when the app is opened, and protect secret chats, saving each choice
 * per login name in MXSharePreferenceEngine. onCreate reads the login name, seeds every switch
 * from stored preferences and PasswordEntryHelper's entry type, then installs the listeners;
 * onResume rebuilds the fingerprint authenticator and re-reads the fingerprint and secret-chat
 * state. Gesture changes go through the optional MXKit gesture intercept listener or through
 * GesturePasswordActivity started for a result, and onActivityResult applies that result by
 * request code. Two pending flags carry a switch-over between gesture and fingerprint across a
 * dialog or activity round trip. After most outcomes syncOpenApkSwitch and
 * updateSecretPasswordProtection bring the dependent switches back in line with whether any
 * password is still enabled.
 */
package com.welbefen.kit.internal.screenlock;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerprintAuthenticator;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.BaseFingerprintDialog;

/**
 * The gesture, gesture-track and fingerprint switches are made non-clickable, so a tap never
 * toggles them by itself; their touch listeners decide what happens, and the checked state changes
 * only when code sets it after a confirmation, a dialog callback or an activity result.
 */
public class SystemSettingGesturePasswordActivity extends RootActivity {
    /**
     * Part of every preference key read or written here; it stays empty when no current user is
     * available in onCreate.
     */
    private String loginName = "";
    private int networkId;
    private int accountId;
    private Switch gesturePasswordSwitch;
    private Switch showGestureTrackSwitch;
    private Switch fingerPasswordSwitch;
    private RelativeLayout fingerPasswordLayout;
    private FingerprintAuthenticator fingerIdentifier;
    private Switch openApkSceneSwitch;
    private RelativeLayout passwordUsesSceneLayout;
    private Switch spareSwitch;
    private RelativeLayout safetyDepositBoxLayout;
    private TextView safetyDepositBoxText;
    private RelativeLayout secretConversationLayout;
    private LinearLayout gesturePasswordAttributes;
    /**
     * Set when the user confirms replacing gesture with fingerprint; the
     * REQUEST_CODE_CANCEL_GESTURE result reads and clears it to go on to the fingerprint-open
     * dialog instead of just re-syncing.
     */
    private boolean cancelPasswordPending = false;
    /**
     * Set when the user confirms replacing fingerprint with gesture; the FROM_SETTING_CLOSE
     * success callback reads and clears it to start gesture setup once fingerprint is off.
     */
    private boolean gestureSettingPending = false;
    /**
     * onActivityResult dispatches on 9901 (gesture set), 9902 (gesture cancelled) and 9905
     * (open-app verification turned off).
     */
    private static final int REQUEST_CODE_SET_GESTURE = 9901;
    private static final int REQUEST_CODE_CANCEL_GESTURE = 9902;
    private static final int REQUEST_CODE_RESERVED = 9903;
    private static final int REQUEST_CODE_RESERVED_NEXT = 9904;
    private static final int REQUEST_CODE_CANCEL_APK_SCENE = 9905;
    private RelativeLayout fingerContainer;
    /**
     * Read from the boolean resource mx_fingerprint_invisible in onCreate; when true the
     * fingerprint container is hidden, and turning gesture on also stores the open-app
     * verification preference as true.
     */
    private boolean fingerprintHidden = false;
    private Switch secretConversationSwitch;

    /**
     * Checks the open-app switch when at least one of fingerprint or gesture is checked, and
     * unchecks it otherwise; the second condition is the exact complement of the first, so one
     * branch always runs. A change fires the switch's listener from onCreate, which persists it.
     * Example: gesture off, fingerprint on gives checked.
     */
    private void syncOpenApkSwitch() {
        if (!fingerPasswordSwitch.isChecked() && !gesturePasswordSwitch.isChecked()) {
            openApkSceneSwitch.setChecked(false);
        } else if (fingerPasswordSwitch.isChecked() || gesturePasswordSwitch.isChecked()) {
            openApkSceneSwitch.setChecked(true);
        }
    }

    /**
     * Only ever turns secret-chat protection off, never on: when neither password switch is
     * checked it unchecks the switch and stores false, and the uncheck also reaches the switch's
     * own listener if the switch was checked.
     */
    private void updateSecretPasswordProtection() {
        if (!fingerPasswordSwitch.isChecked() && !gesturePasswordSwitch.isChecked()) {
            secretConversationSwitch.setChecked(false);
            MXSharePreferenceEngine.turnOnSecretPasswordProtection(this, loginName, false);
        }
    }

    /**
     * Used only by the open-app switch to turn verification off with a fingerprint. Success
     * unchecks the switch, and its listener stores false; a failure or a cancel puts the check
     * back. Every callback restores the clickability that the touch listener removed before
     * showing the dialog.
     */
    private void showFingerIdentifyDialog(FingerIdentifyDialog.DialogType type) {
        final FingerIdentifyDialog dialog =
                new FingerIdentifyDialog(SystemSettingGesturePasswordActivity.this);
        dialog.setDialogType(type);
        dialog.setCallback(new FingerIdentifyDialog.IdentifyCallback() {
            @Override
            public void success() {
                // Only the success path dismisses the dialog here; on a failure or a cancel the
                // dialog is left to close itself.
                dialog.dismiss();
                openApkSceneSwitch.setChecked(false);
                openApkSceneSwitch.setClickable(true);
            }

            @Override
            public void fail() {
                openApkSceneSwitch.setChecked(true);
                openApkSceneSwitch.setClickable(true);
            }

            @Override
            public void dialogcancel() {
                openApkSceneSwitch.setChecked(true);
                openApkSceneSwitch.setClickable(true);
            }

            @Override
            public void usepasslogin() {

            }
        });
        dialog.show();
    }

    /**
     * Acts only for FROM_SETTING_OPEN and FROM_SETTING_CLOSE; any other dialog type shows nothing.
     * In each callback the fingerprint preference is written before the switch changes, so the
     * syncs that follow see the new state.
     */
    private void showFingerIdentifySettingDialog(FingerIdentifyDialog.DialogType type) {

        if (type == FingerIdentifyDialog.DialogType.FROM_SETTING_OPEN) {
            final FingerIdentifyDialog dialog =
                    new FingerIdentifyDialog(SystemSettingGesturePasswordActivity.this);
            dialog.setDialogType(type);
            dialog.setCallback(new FingerIdentifyDialog.IdentifyCallback() {
                @Override
                public void success() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Opening succeeded, so fingerprint is stored as on and checked;
                    // syncOpenApkSwitch then turns open-app verification on as well.
                    MXSharePreferenceEngine.reSetFingerPrintIdentify(SystemSettingGesturePasswordActivity.this, loginName, true);
                    fingerPasswordSwitch.setChecked(true);
                    syncOpenApkSwitch();
                    updateSecretPasswordProtection();
                }

                @Override
                public void fail() {
                    // Opening failed, so fingerprint is stored off; if gesture is also off, the
                    // sync clears the open-app and secret-chat switches.
                    MXSharePreferenceEngine.reSetFingerPrintIdentify(SystemSettingGesturePasswordActivity.this, loginName, false);
                    fingerPasswordSwitch.setChecked(false);
                    syncOpenApkSwitch();
                    updateSecretPasswordProtection();
                }

                @Override
                public void dialogcancel() {
                    // A cancel leaves the fingerprint preference as it was and only re-syncs the
                    // dependent switches.
                    syncOpenApkSwitch();
                    updateSecretPasswordProtection();
                }

                @Override
                public void usepasslogin() {

                }
            });
            dialog.show();
        } else if (type == FingerIdentifyDialog.DialogType.FROM_SETTING_CLOSE) {
            final FingerIdentifyDialog dialog =
                    new FingerIdentifyDialog(SystemSettingGesturePasswordActivity.this);
            dialog.setDialogType(type);
            dialog.setCallback(new FingerIdentifyDialog.IdentifyCallback() {
                @Override
                public void success() {
                    dialog.dismiss();
                    MXSharePreferenceEngine.reSetFingerPrintIdentify(SystemSettingGesturePasswordActivity.this, loginName, false);
                    fingerPasswordSwitch.setChecked(false);
                    // The pending flag means fingerprint was turned off to make way for gesture,
                    // so gesture setup starts now; the dependent switches are synced later by
                    // onActivityResult, whatever the result.
                    if (gestureSettingPending) {
                        gestureSettingPending = false;
                        // Clears any stored gesture before setup, so the user draws a fresh one
                        // rather than keeping an old pattern.
                        if (MXSharePreferenceEngine.isInitGesturePwd(SystemSettingGesturePasswordActivity.this, loginName)) {
                            MXSharePreferenceEngine.resetGesturePwd(SystemSettingGesturePasswordActivity.this, loginName);
                        }
                        // A non-null intercept listener gets first chance: settingGesture
                        // returning true means it handled setup itself, and false falls back to
                        // the built-in GesturePasswordActivity.
                        final MXKit.GestureInterceptListener interceptListener = MXKit.getInstance().getGestureInterceptListener();
                        if (interceptListener != null) {
                            if (!interceptListener.settingGesture(SystemSettingGesturePasswordActivity.this)) {
                                Intent intent = new Intent(SystemSettingGesturePasswordActivity.this, GesturePasswordActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SET_GESTURE);
                            }
                        } else {
                            Intent intent = new Intent(SystemSettingGesturePasswordActivity.this, GesturePasswordActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_SET_GESTURE);
                        }
                    } else {
                        syncOpenApkSwitch();
                        updateSecretPasswordProtection();
                    }
                }

                @Override
                public void fail() {
                    // Closing failed verification, so fingerprint stays stored and shown as on.
                    MXSharePreferenceEngine.reSetFingerPrintIdentify(SystemSettingGesturePasswordActivity.this, loginName, true);
                    fingerPasswordSwitch.setChecked(true);
                    syncOpenApkSwitch();
                    updateSecretPasswordProtection();
                }

                @Override
                public void dialogcancel() {
                    syncOpenApkSwitch();
                    updateSecretPasswordProtection();
                }

                @Override
                public void usepasslogin() {

                }
            });
            dialog.show();
        }
    }

    /**
     * Shown when a feature that needs a password is switched on while the entry type is 0 (no
     * password). It can't be cancelled, so only OK closes it, and OK unchecks both the open-app
     * and secret-chat switches to undo what was just turned on.
     */
    private void showNonePasswordDialog() {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.mx_system_tip));
        builder.setCancelable(false);
        builder.setMessage(R.string.mx_setting_none_password_description);
        builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int arg1) {
                openApkSceneSwitch.setChecked(false);
                secretConversationSwitch.setChecked(false);
                dialog.dismiss();
            }

        });

        // Any exception from creating or showing the dialog is logged and the screen carries on
        // without it.
        try {
            Dialog dialog = builder.create();
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * Seeds the switch from the stored fingerprint preference. It is called from both onCreate and
     * onResume; setOnTouchListener replaces the earlier listener, so only one is active at a time.
     */
    private void setupFingerPasswordSwitch() {
        fingerPasswordSwitch.setChecked(MXSharePreferenceEngine.isInitFingerPrintIdentify(SystemSettingGesturePasswordActivity.this, loginName));
        fingerPasswordSwitch.setClickable(false);
        fingerPasswordSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Entry type 1 means gesture is in use, so turning fingerprint on first needs
                // confirmation and then gesture cancellation with request code 9902. The pending
                // flag makes onActivityResult open the fingerprint dialog afterwards. Touching the
                // switch while it is checked does nothing in this branch.
                if (PasswordEntryHelper.getInstance().getPwdEntryType(SystemSettingGesturePasswordActivity.this, loginName) == 1) {
                    if (!fingerPasswordSwitch.isChecked()) {
                        KitCommonUtils.showConfirmDialog(SystemSettingGesturePasswordActivity.this, getString(R.string.mx_system_setting), getString(R.string.mx_finger_pass_only), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelPasswordPending = true;
                                final MXKit.GestureInterceptListener interceptListener = MXKit.getInstance().getGestureInterceptListener();
                                if (interceptListener != null) {
                                    if (!interceptListener.forbiddenGesture(SystemSettingGesturePasswordActivity.this)) {
                                        Intent intent = new Intent(SystemSettingGesturePasswordActivity.this, GesturePasswordActivity.class);
                                        intent.putExtra("is_cancel_password", true);
                                        startActivityForResult(intent, REQUEST_CODE_CANCEL_GESTURE);
                                    }
                                } else {
                                    Intent intent = new Intent(SystemSettingGesturePasswordActivity.this, GesturePasswordActivity.class);
                                    intent.putExtra("is_cancel_password", true);
                                    startActivityForResult(intent, REQUEST_CODE_CANCEL_GESTURE);
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, false);
                    }
                } else {
                    // With any other entry type, the switch's current state picks the dialog:
                    // unchecked opens fingerprint and checked closes it. Either way, a reader that
                    // isn't ready only shows the fingerprint-none tip and changes nothing.
                    if (!fingerPasswordSwitch.isChecked()) {
                        if (!fingerIdentifier.isReady()) {
                            KitCommonUtils.showOkDialog(SystemSettingGesturePasswordActivity.this, getString(R.string.mx_system_setting), getString(R.string.mx_fingerprint_none_tip), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, false);
                        } else {
                            showFingerIdentifySettingDialog(FingerIdentifyDialog.DialogType.FROM_SETTING_OPEN);
                        }
                    } else {
                        if (!fingerIdentifier.isReady()) {
                            KitCommonUtils.showOkDialog(SystemSettingGesturePasswordActivity.this, getString(R.string.mx_system_setting), getString(R.string.mx_fingerprint_none_tip), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, false);
                        } else {
                            showFingerIdentifySettingDialog(FingerIdentifyDialog.DialogType.FROM_SETTING_CLOSE);
                        }
                    }
                }
                // Returning false lets the switch's own touch handling run; because it isn't
                // clickable, that handling does not toggle it.
                return false;
            }
        });
    }

    /**
     * Reacts only on ACTION_DOWN while the switch is checked, that is, when the user starts
     * turning verification off; turning it on is handled only by the checked-change listener set
     * in onCreate. The switch stays clickable on the gesture path, so the tap also unchecks it and
     * the listener stores false; a cancelled gesture check then leads onActivityResult to re-sync
     * it back to checked.
     */
    public void setupOpenApkSwitch() {
        openApkSceneSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (openApkSceneSwitch.isChecked()) {
                        if (gesturePasswordSwitch.isChecked()) {
                            final MXKit.GestureInterceptListener interceptListener = MXKit.getInstance().getGestureInterceptListener();
                            if (interceptListener != null) {
                                // Turning verification off needs the current gesture to be
                                // verified, with the result coming back under request code 9905.
                                if (!interceptListener.forbiddenGesture(SystemSettingGesturePasswordActivity.this)) {
                                    Intent intent = new Intent(SystemSettingGesturePasswordActivity.this, GesturePasswordActivity.class);
                                    intent.putExtra("is_cancel_password", true);
                                    startActivityForResult(intent, REQUEST_CODE_CANCEL_APK_SCENE);
                                }
                            } else {
                                Intent intent = new Intent(SystemSettingGesturePasswordActivity.this, GesturePasswordActivity.class);
                                intent.putExtra("is_cancel_password", true);
                                startActivityForResult(intent, REQUEST_CODE_CANCEL_APK_SCENE);
                            }
                        } else if (fingerPasswordSwitch.isChecked()) {
                            // Making the switch non-clickable stops this tap from toggling it
                            // while the fingerprint dialog decides; each dialog callback sets the
                            // final state and restores clickability.
                            openApkSceneSwitch.setClickable(false);
                            showFingerIdentifyDialog(FingerIdentifyDialog.DialogType.FROM_CANCEL_OPENMX);
                        }
                    }
                }

                return false;
            }
        });
    }

    /**
     * Used by both the title-bar back button and the hardware back key.
     */
    protected void exitPage() {
        super.finish();
    }

    public void setupGesturePasswordSwitches() {
        gesturePasswordSwitch.setClickable(false);
        gesturePasswordSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int pwdType = PasswordEntryHelper.getInstance().getPwdEntryType(SystemSettingGesturePasswordActivity.this, loginName);
                // Entry type 2 means fingerprint is in use; in that case only turning gesture on
                // is handled, and touching it while checked does nothing.
                if (pwdType == 2) {
                    if (!gesturePasswordSwitch.isChecked()) {
                        // When fingerprint is hidden, the switch-over skips the confirmation and
                        // the fingerprint check and goes straight to gesture setup.
                        if (fingerprintHidden) {
                            if (MXSharePreferenceEngine.isInitGesturePwd(SystemSettingGesturePasswordActivity.this, loginName)) {
                                MXSharePreferenceEngine.resetGesturePwd(SystemSettingGesturePasswordActivity.this, loginName);
                            }
                            MXSharePreferenceEngine.setApkVerity(SystemSettingGesturePasswordActivity.this, loginName, String.valueOf(true));
                            final MXKit.GestureInterceptListener interceptListener = MXKit.getInstance().getGestureInterceptListener();
                            if (interceptListener != null) {
                                if (!interceptListener.settingGesture(SystemSettingGesturePasswordActivity.this)) {
                                    Intent intent = new Intent(SystemSettingGesturePasswordActivity.this, GesturePasswordActivity.class);
                                    intent.putExtra(GesturePasswordActivity.SHOW_TITLE_BAR_KEY, true);
                                    startActivityForResult(intent, REQUEST_CODE_SET_GESTURE);
                                }
                            } else {
                                Intent intent = new Intent(SystemSettingGesturePasswordActivity.this, GesturePasswordActivity.class);
                                intent.putExtra(GesturePasswordActivity.SHOW_TITLE_BAR_KEY, true);
                                startActivityForResult(intent, REQUEST_CODE_SET_GESTURE);
                            }
                        } else {
                            // Otherwise the user confirms the switch-over, the pending flag is
                            // set, and fingerprint is closed first; the FROM_SETTING_CLOSE success
                            // callback then starts gesture setup.
                            KitCommonUtils.showConfirmDialog(SystemSettingGesturePasswordActivity.this, getString(R.string.mx_system_setting), getString(R.string.mx_gesture_pass_only), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gestureSettingPending = true;
                                    if (!fingerIdentifier.isReady()) {
                                        KitCommonUtils.showOkDialog(SystemSettingGesturePasswordActivity.this, getString(R.string.mx_system_setting), getString(R.string.mx_fingerprint_none_tip), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }, false);
                                    } else {
                                        showFingerIdentifySettingDialog(FingerIdentifyDialog.DialogType.FROM_SETTING_CLOSE);
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, false);
                        }
                    }
                } else {
                    // Entry types other than 2: an unchecked switch starts gesture setup after
                    // clearing any stored gesture, and a checked one asks for the current gesture
                    // before cancelling it.
                    if (!gesturePasswordSwitch.isChecked()) {
                        if (MXSharePreferenceEngine.isInitGesturePwd(SystemSettingGesturePasswordActivity.this, loginName)) {
                            MXSharePreferenceEngine.resetGesturePwd(SystemSettingGesturePasswordActivity.this, loginName);
                        }
                        // With fingerprint hidden, gesture becomes the only password, so open-app
                        // verification is stored as on before setup starts; a successful result
                        // checks the switch as well.
                        if (fingerprintHidden) {
                            MXSharePreferenceEngine.setApkVerity(SystemSettingGesturePasswordActivity.this, loginName, String.valueOf(true));
                        }
                        final MXKit.GestureInterceptListener interceptListener = MXKit.getInstance().getGestureInterceptListener();
                        if (interceptListener != null) {
                            if (!interceptListener.settingGesture(SystemSettingGesturePasswordActivity.this)) {
                                Intent intent = new Intent(SystemSettingGesturePasswordActivity.this, GesturePasswordActivity.class);
                                intent.putExtra(GesturePasswordActivity.SHOW_TITLE_BAR_KEY, true);
                                startActivityForResult(intent, REQUEST_CODE_SET_GESTURE);
                            }
                        } else {
                            Intent intent = new Intent(SystemSettingGesturePasswordActivity.this, GesturePasswordActivity.class);
                            intent.putExtra(GesturePasswordActivity.SHOW_TITLE_BAR_KEY, true);
                            startActivityForResult(intent, REQUEST_CODE_SET_GESTURE);
                        }
                    } else {
                        // Cancelling goes through request code 9902 without the pending flag, so a
                        // successful result disables gesture and then only re-syncs the dependent
                        // switches.
                        final MXKit.GestureInterceptListener interceptListener = MXKit.getInstance().getGestureInterceptListener();
                        if (interceptListener != null) {
                            if (!interceptListener.forbiddenGesture(SystemSettingGesturePasswordActivity.this)) {
                                Intent intent = new Intent(SystemSettingGesturePasswordActivity.this, GesturePasswordActivity.class);
                                intent.putExtra("is_cancel_password", true);
                                intent.putExtra(GesturePasswordActivity.SHOW_TITLE_BAR_KEY, true);
                                startActivityForResult(intent, REQUEST_CODE_CANCEL_GESTURE);
                            }
                        } else {
                            Intent intent = new Intent(SystemSettingGesturePasswordActivity.this, GesturePasswordActivity.class);
                            intent.putExtra("is_cancel_password", true);
                            intent.putExtra(GesturePasswordActivity.SHOW_TITLE_BAR_KEY, true);
                            startActivityForResult(intent, REQUEST_CODE_CANCEL_GESTURE);
                        }
                    }
                }
                return false;
            }
        });
        showGestureTrackSwitch.setClickable(false);
        showGestureTrackSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int pwdType = PasswordEntryHelper.getInstance().getPwdEntryType(SystemSettingGesturePasswordActivity.this, loginName);
                // The track switch reacts only while gesture is the active entry type (1).
                if (pwdType == 1) {
                    if (!showGestureTrackSwitch.isChecked()) {
                        // Turning the track on is immediate: the shown state is stored and the
                        // switch checked, and return skips the close logic below.
                        if (!MXSharePreferenceEngine.isGestureTrackShow(SystemSettingGesturePasswordActivity.this, loginName)) {
                            MXSharePreferenceEngine.showGestureTrack(SystemSettingGesturePasswordActivity.this, loginName);
                            showGestureTrackSwitch.setChecked(true);
                            return false;
                        }
                    }
                    // The first time the track is closed, an explanation dialog appears; either
                    // button records that it was shown, but only the close-now button hides the
                    // track. Every later close hides it straight away.
                    if (!MXSharePreferenceEngine.isCloseGestureTrackDialogShowed(SystemSettingGesturePasswordActivity.this, loginName)) {
                        KitCommonUtils.showTextButtonsDialog(SystemSettingGesturePasswordActivity.this, getString(R.string.mx_gesture_track_close), getString(R.string.mx_gesture_track_close_msg), getString(R.string.mx_gesture_track_close_immediately), getString(R.string.mx_gesture_track_not_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MXSharePreferenceEngine.closeGestureTrackDialogShowed(SystemSettingGesturePasswordActivity.this, loginName);
                                MXSharePreferenceEngine.hideGestureTrack(SystemSettingGesturePasswordActivity.this, loginName);
                                showGestureTrackSwitch.setChecked(false);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MXSharePreferenceEngine.closeGestureTrackDialogShowed(SystemSettingGesturePasswordActivity.this, loginName);
                            }
                        }, false);
                    } else {
                        MXSharePreferenceEngine.hideGestureTrack(SystemSettingGesturePasswordActivity.this, loginName);
                        showGestureTrackSwitch.setChecked(false);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Any result other than RESULT_OK, whatever the request code, only re-syncs the open-app and
     * secret-chat switches, so a cancelled setup or verification undoes the switch changes made by
     * the tap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            syncOpenApkSwitch();
            updateSecretPasswordProtection();
            return;
        }
        // Gesture set: the preference is enabled, the track is shown by default and the attribute
        // rows appear; checking the open-app switch makes its listener store verification as on.
        if (requestCode == REQUEST_CODE_SET_GESTURE) {
            gesturePasswordSwitch.setChecked(true);
            MXSharePreferenceEngine.showGestureTrack(SystemSettingGesturePasswordActivity.this, loginName);
            MXSharePreferenceEngine.enableGesturePwd(SystemSettingGesturePasswordActivity.this, loginName);
            gesturePasswordAttributes.setVisibility(View.VISIBLE);
            showGestureTrackSwitch.setChecked(true);
            openApkSceneSwitch.setChecked(true);
        } else if (requestCode == REQUEST_CODE_CANCEL_GESTURE) {
            // Gesture cancelled: the preference is disabled, the track preference is reset to
            // shown for the next setup, and the attribute rows are hidden.
            gesturePasswordSwitch.setChecked(false);
            MXSharePreferenceEngine.disableGesturePwd(SystemSettingGesturePasswordActivity.this, loginName);
            MXSharePreferenceEngine.showGestureTrack(SystemSettingGesturePasswordActivity.this, loginName);
            gesturePasswordAttributes.setVisibility(View.GONE);
            // The pending flag means this cancellation was the first half of switching to
            // fingerprint. If the reader isn't ready, open-app verification is unchecked and a tip
            // is shown; otherwise the fingerprint-open dialog continues the switch and its
            // callbacks do the syncing.
            if (cancelPasswordPending) {
                cancelPasswordPending = false;
                if (fingerIdentifier != null && !fingerIdentifier.isReady()) {
                    openApkSceneSwitch.setChecked(false);
                    KitCommonUtils.showOkDialog(SystemSettingGesturePasswordActivity.this, getString(R.string.mx_system_setting), getString(R.string.mx_fingerprint_none_tip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, false);
                } else {
                    showFingerIdentifySettingDialog(FingerIdentifyDialog.DialogType.FROM_SETTING_OPEN);
                }
            } else {
                syncOpenApkSwitch();
                updateSecretPasswordProtection();
            }
        } else if (requestCode == REQUEST_CODE_CANCEL_APK_SCENE) {
            // Open-app verification turned off after the gesture check. If the tap had already
            // unchecked the switch, this causes no further change event.
            openApkSceneSwitch.setChecked(false);
        }
    }

    /**
     * loginName has to be set before any preference is read, since every key includes it. The
     * secret-chat and open-app switches are seeded before their change listeners are attached, so
     * the initial values are neither re-stored nor able to trigger dialogs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_system_setting_gesture_password);
        MXCurrentUser currentUser = MXAPI.getInstance(SystemSettingGesturePasswordActivity.this)
                .currentUser();
        if (currentUser != null) {
            loginName = currentUser.getLoginName();
            networkId = currentUser.getNetworkID();
            accountId = currentUser.getAccountId();
        }

        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(R.string.setting_gesture_password);

        ImageButton back = (ImageButton) findViewById(R.id.title_left_button);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitPage();
            }
        });

        RelativeLayout changeGesturePasswordLayout = (RelativeLayout) findViewById(R.id.change_gesture_password);
        gesturePasswordSwitch = (Switch) findViewById(R.id.setting_gesture_password_switch);
        showGestureTrackSwitch = (Switch) findViewById(R.id.setting_show_gesture_track_switch);

        fingerPasswordLayout = (RelativeLayout) findViewById(R.id.finger_password);
        fingerPasswordSwitch = (Switch) findViewById(R.id.setting_finger_password_switch);

        TextView openApkText = (TextView) findViewById(R.id.mx_open_apk_text);
        openApkSceneSwitch = (Switch) findViewById(R.id.mx_open_apk_scene_switch);
        TextView openAppStatusText = (TextView) findViewById(R.id.mx_open_app_status);
        TextView openAppReminderText = (TextView) findViewById(R.id.mx_open_app_reminder);
        passwordUsesSceneLayout = (RelativeLayout) findViewById(R.id.mx_password_uses_scene_layout);
        View viewDivier = findViewById(R.id.view_divider_secret_chat);
        safetyDepositBoxLayout = (RelativeLayout) findViewById(R.id.mx_open_safety_deposit_box);
        safetyDepositBoxText = (TextView) findViewById(R.id.mx_open_safety_deposit_box_text);
        // Fills the access string into the safety-deposit-box label's format.
        safetyDepositBoxText.setText(String.format(getString(R.string.mx_setting_safety_deposit_box), getString(R.string.mx_access)));
        gesturePasswordAttributes = (LinearLayout) findViewById(R.id.gesture_password_attributes);

        // The safety-deposit-box row is shown only when FeatureChecker reports strongbox enabled.
        if (FeatureChecker.getInstance(this).isStrongboxEnabled()) {
            safetyDepositBoxLayout.setVisibility(View.VISIBLE);
        } else {
            safetyDepositBoxLayout.setVisibility(View.GONE);
        }

        secretConversationLayout = (RelativeLayout) findViewById(R.id.mx_open_secret_conversation);
        // The secret-chat row and its divider are only made visible here and never hidden, so the
        // layout's default visibility applies when secret chat is disabled.
        if (MXUIEngine.getInstance().getChatManager().isSecretChatEnabled()) {
            secretConversationLayout.setVisibility(View.VISIBLE);
            viewDivier.setVisibility(View.VISIBLE);
        }

        gesturePasswordAttributes = (LinearLayout) findViewById(R.id.gesture_password_attributes);
        RelativeLayout openSecretSwitchContainer = (RelativeLayout) findViewById(R.id.mx_open_secret_conversation);
        if (MXUIEngine.getInstance().getChatManager().isSecretChatEnabled()) {
            openSecretSwitchContainer.setVisibility(View.VISIBLE);
        }

        secretConversationSwitch = (Switch) findViewById(R.id.mx_open_secret_conversation_switch);
        boolean secretEnabled = MXSharePreferenceEngine.isOpenSecretPasswordProtection(SystemSettingGesturePasswordActivity.this, loginName);
        secretConversationSwitch.setChecked(secretEnabled);
        // Turning protection on with entry type 0 shows the no-password dialog, whose OK unchecks
        // the switch again; with any other type it is stored at once. Turning it off requires
        // authentication through PasswordEntryHelper with CLOSE_SECRET_CHAT, and a failure
        // re-checks the switch, which runs the on branch and stores true again.
        secretConversationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    int pwdType = PasswordEntryHelper.getInstance().getPwdEntryType(SystemSettingGesturePasswordActivity.this, loginName);
                    if (pwdType == 0) {
                        showNonePasswordDialog();
                    } else {
                        MXSharePreferenceEngine.turnOnSecretPasswordProtection(SystemSettingGesturePasswordActivity.this, loginName, true);
                    }
                } else {
                    PasswordEntryHelper.getInstance().showCommonAuthPasswordEntry(SystemSettingGesturePasswordActivity.this, loginName, MXConstants.MXScreenlock.PWD_SCREEN_MODE_FREE, -1, FingerIdentifyDialog.DialogType.CLOSE_SECRET_CHAT, new AppCenterManager.AppAuthRequestListener() {
                        @Override
                        public void onSuccess() {
                            MXSharePreferenceEngine.turnOnSecretPasswordProtection(SystemSettingGesturePasswordActivity.this, loginName, false);
                        }

                        @Override
                        public void onFailure() {
                            secretConversationSwitch.setChecked(true);
                        }
                    });
                }
            }
        });

        fingerContainer = (RelativeLayout) findViewById(R.id.finger_container);
        RelativeLayout fingerContainerLayout = (RelativeLayout) findViewById(R.id.finger_container);
        // Looks up the boolean resource by name; the result decides the fingerprint container's
        // visibility and feeds the gesture switch's listener.
        fingerprintHidden = ResourceUtils.getBooleanByName(this, "mx_fingerprint_invisible");
        if (fingerprintHidden) {
            fingerContainerLayout.setVisibility(View.GONE);
        } else {
            fingerContainerLayout.setVisibility(View.VISIBLE);
        }

        openApkText.setText(String.format(getString(R.string.mx_setting_use_open_apk), getString(R.string.mx_app_name)));
        openAppReminderText.setText(String.format(getString(R.string.mx_setting_use_scene_tip), getString(R.string.mx_app_name)));

        // PwdType: 1 => 手势密码 2 => 指纹密码 0 => none password.
        int pwdType = PasswordEntryHelper.getInstance().getPwdEntryType(SystemSettingGesturePasswordActivity.this, loginName);
        // Only entry type 1 shows gesture as on with its attribute rows; the track switch mirrors
        // the stored track preference.
        if (pwdType == 1) {
            gesturePasswordSwitch.setChecked(true);
            gesturePasswordAttributes.setVisibility(View.VISIBLE);
            if (MXSharePreferenceEngine.isGestureTrackShow(SystemSettingGesturePasswordActivity.this, loginName)) {
                showGestureTrackSwitch.setChecked(true);
            } else {
                showGestureTrackSwitch.setChecked(false);
            }
        } else {
            gesturePasswordSwitch.setChecked(false);
            gesturePasswordAttributes.setVisibility(View.GONE);
        }

        setupGesturePasswordSwitches();

        // canVerify decides whether the fingerprint row is shown at all, while isReady is checked
        // later, at tap time, before any fingerprint dialog opens. Exceptions from the
        // authenticator are only logged.
        fingerIdentifier = new FingerprintAuthenticator(this, new BaseFingerprintDialog.ExceptionCallback() {
            @Override
            public void onCatchException(Throwable e) {
                MXLog.d("MX_FINGER", e.toString());
            }
        });
        if (fingerIdentifier != null && fingerIdentifier.canVerify()) {
            fingerPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            fingerPasswordLayout.setVisibility(View.GONE);
        }
        setupFingerPasswordSwitch();
        setupOpenApkSwitch();
        // Changing the gesture first offers resetGesture to the intercept listener, then falls
        // back to GesturePasswordActivity in reset mode. It is started without a result, so
        // nothing on this screen is updated afterwards.
        changeGesturePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MXKit.GestureInterceptListener interceptListener = MXKit.getInstance().getGestureInterceptListener();
                if (interceptListener != null) {
                    if (!interceptListener.resetGesture(SystemSettingGesturePasswordActivity.this)) {
                        Intent intent = new Intent(SystemSettingGesturePasswordActivity.this, GesturePasswordActivity.class);
                        intent.putExtra(GesturePasswordActivity.SHOW_TITLE_BAR_KEY, true);
                        intent.putExtra("is_reset_password", true);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(SystemSettingGesturePasswordActivity.this, GesturePasswordActivity.class);
                    intent.putExtra(GesturePasswordActivity.SHOW_TITLE_BAR_KEY, true);
                    intent.putExtra("is_reset_password", true);
                    startActivity(intent);
                }
            }
        });

        // The switch shows the stored per-user preference, while the status text comes from
        // AppCenterController's own verification status, so the two are read separately.
        boolean isAllowVerifyApk = MXSharePreferenceEngine.getApkVerity(SystemSettingGesturePasswordActivity.this, loginName);

        openApkSceneSwitch.setChecked(isAllowVerifyApk);
        if (AppCenterController.getInstance().getAppVerityStatus(SystemSettingGesturePasswordActivity.this)) {
            openAppStatusText.setText(getString(R.string.mx_setting_use_app_open));
        } else {
            openAppStatusText.setText(getString(R.string.mx_setting_use_app_close));
        }

        // Every change is stored, including those set by syncOpenApkSwitch and onActivityResult.
        // Example: with entry type 0, turning the switch on stores "true" and shows the
        // no-password dialog; pressing OK then unchecks the switch, and this listener stores
        // "false".
        openApkSceneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    int pwdType = PasswordEntryHelper.getInstance().getPwdEntryType(SystemSettingGesturePasswordActivity.this, loginName);
                    if (pwdType == 0) {
                        showNonePasswordDialog();
                    }
                }
                MXSharePreferenceEngine.setApkVerity(SystemSettingGesturePasswordActivity.this, loginName, String.valueOf(isChecked));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen through exitPage; the method returns false for every key,
        // including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
        }
        return false;
    }

    /**
     * Runs after onCreate and again when returning from any launched screen, so the fingerprint
     * row's visibility, the fingerprint switch and the secret-chat switch are read afresh.
     * Re-seeding the secret-chat switch reaches its listener when the stored value differs from
     * what is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fingerIdentifier = new FingerprintAuthenticator(this, new BaseFingerprintDialog.ExceptionCallback() {
            @Override
            public void onCatchException(Throwable e) {
                MXLog.d("MX_FINGER", e.toString());
            }
        });
        if (fingerIdentifier != null && fingerIdentifier.canVerify()) {
            fingerPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            fingerPasswordLayout.setVisibility(View.GONE);
        }
        setupFingerPasswordSwitch();
        boolean secretEnabled = MXSharePreferenceEngine.isOpenSecretPasswordProtection(SystemSettingGesturePasswordActivity.this, loginName);
        secretConversationSwitch.setChecked(secretEnabled);
    }
}
