/*
 * Starts each registration or password-reset screen with its extras under fixed keys. The screens
 * read those same keys, so a renamed key leaves the value missing there. Values gathered earlier
 * are handed forward: the SMS code and register columns reach AttrsSettingActivity by way of
 * PasswordActivity.
 */
package com.welbefen.client.regist.util;

import android.app.Activity;
import android.content.Intent;

import com.welbefen.client.regist.AttrsParams;
import com.welbefen.client.regist.AttrsSettingActivity;
import com.welbefen.client.regist.PasswordActivity;
import com.welbefen.client.regist.SMSCodeActivity;

import java.io.Serializable;
import java.util.List;

/**
 * Opens the next screen of registration or of the password reset, with the extras that screen
 * reads.
 */
public class RegisterNavigator {

    /**
     * From the phone (or login name) check: the SMS code is sent from the next screen, after the
     * picture code.
     */
    public static void startSmsCode(Activity activity, String phone, boolean resetPassword, boolean phoneExists, boolean isRegister) {
        Intent intent = new Intent(activity, SMSCodeActivity.class);
        // "phone_number" holds a phone number or a login name; startSmsCodeWithMessage passes a
        // username under the same key.
        intent.putExtra("phone_number", phone);
        // Both phone_register and is_register carry isRegister here, and no email_register is put,
        // so the code screen sees that extra's default.
        intent.putExtra("phone_register", isRegister);
        intent.putExtra("reset_password", resetPassword);
        intent.putExtra("is_register", isRegister);
        activity.startActivity(intent);
    }

    /**
     * After the code went out: message is the server's answer to the send.
     */
    public static void startSmsCodeWithMessage(Activity activity, String username, boolean phoneRegister, boolean emailRegister,
                                               boolean resetPassword, boolean isRegister, String message) {
        Intent intent = new Intent(activity, SMSCodeActivity.class);
        intent.putExtra("phone_number", username);
        intent.putExtra("phone_register", phoneRegister);
        intent.putExtra("email_register", emailRegister);
        intent.putExtra("reset_password", resetPassword);
        intent.putExtra("is_register", isRegister);
        // num_message is put only on this path; startSmsCode leaves it out.
        intent.putExtra("num_message", message);
        activity.startActivity(intent);
    }

    public static void startPassword(Activity activity, String phone, boolean phoneRegister, boolean emailRegister, boolean resetPassword,
                                     boolean isRegister, List<AttrsParams> attrsParams, String smsCode) {
        Intent intent = new Intent(activity, PasswordActivity.class);
        intent.putExtra("phone_number", phone);
        intent.putExtra("phone_register", phoneRegister);
        intent.putExtra("email_register", emailRegister);
        intent.putExtra("reset_password", resetPassword);
        intent.putExtra("is_register", isRegister);
        // The cast needs a Serializable list such as ArrayList; another List type throws
        // ClassCastException here, and a null list passes as a null extra.
        intent.putExtra("register_attrs_params", (Serializable) attrsParams);
        intent.putExtra("sms_code", smsCode);
        activity.startActivity(intent);
    }

    public static void startAttrsSetting(Activity activity, String phone, String password, String confirmPassword,
                                         List<AttrsParams> attrsParams, String smsCode) {
        Intent intent = new Intent(activity, AttrsSettingActivity.class);
        intent.putExtra("phone_number", phone);
        // The attribute screen gets the password and its confirmation as entered; nothing here
        // compares them.
        intent.putExtra("register_password", password);
        intent.putExtra("confirm_password", confirmPassword);
        intent.putExtra("register_attrs_params", (Serializable) attrsParams);
        intent.putExtra("sms_code", smsCode);
        activity.startActivity(intent);
    }
}
