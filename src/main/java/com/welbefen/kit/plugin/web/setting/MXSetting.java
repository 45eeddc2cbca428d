/*
 * Lets web content read and change app settings through Cordova, and turn on fingerprint unlock
 * for the signed-in user. execute matches the action string. Each get/set pair reads or writes one
 * boolean in a preference engine, and the getters return the value as the string "true" or
 * "false". setFingerPrint runs over several steps. It keeps its callback, login name and
 * authenticator in fields, then on the UI thread either asks the user to cancel the gesture
 * password first or shows the fingerprint dialog. When the gesture password is cancelled,
 * onActivityResult picks up the flow again. Each new setFingerPrint call overwrites the shared
 * fields.
 */
package com.welbefen.kit.plugin.web.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerprintAuthenticator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.BaseFingerprintDialog;

public class MXSetting extends CordovaPlugin {

    /**
     * Links the startActivityForResult call in the gesture-cancel dialog to the matching case in
     * onActivityResult; no other request code is handled.
     */
    private static final int REQUEST_CANCEL_GESTURE_PASSWORD = 9902;
    /**
     * Holds the callback of the latest setFingerPrint call, so dialog callbacks that fire later
     * can still answer the page.
     */
    private CallbackContext fingerCallbackContext;
    private FingerprintAuthenticator fingerprintIdentify;
    /**
     * Taken from the current user in setFingerPrint and used by the later dialog and
     * activity-result steps, so they act for the user who was signed in when the flow began.
     */
    private String loginName;
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // A null or empty action matches no branch and is reported as unhandled.
        if(TextUtils.isEmpty(action)){
            return false;
        }

        if(action.equals("setCrossDomain")){

            // getBoolean(0) throws JSONException if the first argument is missing or not a
            // boolean, and the exception leaves execute. The setters never call callbackContext.
            boolean crossDomain = args.getBoolean(0);
            MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).saveCrossDomainEnable(crossDomain);
            return true;
        }
        if(action.equals("getCrossDomain")){
            boolean crossDomainEnable = MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).isCrossDomainEnable();
            // The boolean is sent as text, for example "true", so the page gets a string and not a
            // JSON boolean.
            callbackContext.success(String.valueOf(crossDomainEnable));
            return true;
        }

        if(action.equals("setLogEnable")){

            boolean crossDomain = args.getBoolean(0);
            MXSharePreferenceEngine.setDebugEnable(cordova.getActivity(),crossDomain);
            return true;
        }

        if(action.equals("getLogEnable")){

            boolean logEnable = MXSharePreferenceEngine.isDebugEnable(cordova.getActivity());
            callbackContext.success(String.valueOf(logEnable));
            return true;
        }

        if(action.equals("setDialWaitCallEnable")){
            boolean crossDomain = args.getBoolean(0);
            MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).saveDialWaitCallEnable(crossDomain);
            return true;
        }

        if(action.equals("getDialWaitCallEnable")){
            boolean isDial = MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).isDialWaitCallEnable();
            callbackContext.success(String.valueOf(isDial));
            return true;
        }

        if(action.equals("setWebContentsDebuggingEnabled")){
            boolean enable = args.getBoolean(0);
            MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).saveWebContentDebugEnable(enable);
            return true;
        }

        if(action.equals("getWebContentsDebuggingEnabled")){
            boolean enable = MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).isWebContentDebugEnable();
            callbackContext.success(String.valueOf(enable));
            return true;
        }

        if(action.equals("showAuthCenter")){
            // Success is reported as soon as the screen is launched, without waiting for anything
            // the user does there.
            Intent intent = new Intent(cordova.getActivity(), SystemSettingGesturePasswordActivity.class);
            cordova.getActivity().startActivity(intent);
            callbackContext.success("success!");
            return true;
        }

        if(action.equals("setFingerPrint")){
            // Saved before any check, because success or failure may only be known after the
            // dialogs run on the UI thread.
            this.fingerCallbackContext = callbackContext;
            MXCurrentUser currentUser = MXAPI.getInstance(cordova.getActivity()).currentUser();
            if(currentUser!=null){
                loginName = currentUser.getLoginName();
                fingerprintIdentify = new FingerprintAuthenticator(cordova.getActivity(), new BaseFingerprintDialog.ExceptionCallback() {
                    @Override public void onCatchException(Throwable exception) {
                        exception.toString();
                    }
                });
                // If the device cannot verify a fingerprint, the error is sent and the method
                // returns false without showing any UI.
                if (!fingerprintIdentify.canVerify()) {
                    callbackContext.error("finger print identify not available!");
                    return false;
                }

                // execute runs on the bridge's thread; the dialogs are built and shown on the UI thread
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With gesture password entry, the gesture password must be cancelled first
                        int pwdEntryType = PasswordEntryHelper.getInstance().getPwdEntryType(cordova.getActivity(), loginName);
                        // If the entry type is 1, the user must confirm before the gesture-cancel
                        // screen opens. Choosing the negative button does nothing, so in that case
                        // the page never gets a result.
                        if (pwdEntryType == 1) {
                            KitCommonUtils.showConfirmDialog(
                                    cordova.getActivity(),
                                    cordova.getActivity().getString(R.string.mx_system_setting),
                                    cordova.getActivity().getString(R.string.mx_finger_pass_only),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(cordova.getActivity(), GesturePasswordActivity.class);
                                            // This extra opens GesturePasswordActivity in cancel
                                            // mode, and the result comes back under
                                            // REQUEST_CANCEL_GESTURE_PASSWORD.
                                            intent.putExtra("is_cancel_password", true);
                                            // Passing this plugin as the caller makes Cordova send
                                            // the result to this class's onActivityResult.
                                            cordova.startActivityForResult(MXSetting.this,intent, REQUEST_CANCEL_GESTURE_PASSWORD);
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    },
                                    false);
                            return;
                        }

                        // When canEnroll is false, only an OK tip is shown and the flow stops
                        // without calling back to the page.
                        if (!fingerprintIdentify.canEnroll()) {
                            KitCommonUtils.showOkDialog(
                                    cordova.getActivity(),
                                    cordova.getActivity().getString(R.string.mx_system_setting),
                                    cordova.getActivity().getString(R.string.mx_fingerprint_none_tip),
                                    new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int which) {
                                        }
                                    },
                                    false);
                            return;
                        }
                        showFingerPrintDialog(FingerIdentifyDialog.DialogType.FROM_SETTING_OPEN);
                    }
                });
                // Returns before the dialogs finish; the final result comes later through
                // fingerCallbackContext.
                return true;
            }else{
                // The error is sent, and the code then reaches the return false at the end of
                // execute.
                callbackContext.error("no current user!");
            }
        }
        return false;
    }
    /**
     * Only FROM_SETTING_OPEN builds a dialog; any other type does nothing.
     */
    private void showFingerPrintDialog(FingerIdentifyDialog.DialogType dialogType) {
        if (dialogType == FingerIdentifyDialog.DialogType.FROM_SETTING_OPEN) {
            final FingerIdentifyDialog fingerIdentifyDialog = new FingerIdentifyDialog(cordova.getActivity());
            fingerIdentifyDialog.setDialogType(dialogType);
            fingerIdentifyDialog.setCallback(new FingerIdentifyDialog.IdentifyCallback() {
                @Override public void usepasslogin() {

                }

                @Override public void fail() {
                    // A failed match clears the stored fingerprint flag for loginName before
                    // sending the error, so the setting stays off.
                    MXSharePreferenceEngine.reSetFingerPrintIdentify(cordova.getActivity(), loginName, false);
                    if(fingerCallbackContext!=null)
                        fingerCallbackContext.error("set finger fail!");
                }

                @Override public void dialogcancel() {

                }

                @Override public void success() {
                    // The success path closes the dialog itself and then stores the flag as true
                    // for loginName.
                    fingerIdentifyDialog.dismiss();
                    MXSharePreferenceEngine.reSetFingerPrintIdentify(cordova.getActivity(), loginName, true);
                    if(fingerCallbackContext!=null)
                        fingerCallbackContext.success("set finger success!");
                }
            });
            fingerIdentifyDialog.show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // If the gesture screen is cancelled or returns any non-OK result, the flow stops. The
        // gesture password stays set and the page gets no answer.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CANCEL_GESTURE_PASSWORD:
                // The gesture password is turned off for the user first. Then the same canEnroll
                // check used in execute decides between the tip dialog and the fingerprint dialog.
                MXSharePreferenceEngine.disableGesturePwd(cordova.getActivity(), loginName);
                // The null check covers a result that arrives when no authenticator was created in
                // this plugin instance.
                if (fingerprintIdentify != null && !fingerprintIdentify.canEnroll()) {
                    KitCommonUtils.showOkDialog(
                            cordova.getActivity(),
                            cordova.getActivity().getString(R.string.mx_system_setting),
                            cordova.getActivity().getString(R.string.mx_fingerprint_none_tip),
                            new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                }
                            },
                            false);
                } else {
                    showFingerPrintDialog(FingerIdentifyDialog.DialogType.FROM_SETTING_OPEN);
                }
                break;
        }
    }
}
