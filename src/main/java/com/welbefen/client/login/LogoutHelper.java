/*
 * Signs the user out through MXKit, and only inside MXKit's logout callback resets the app's
 * stored login state and brings ClientTabActivity forward with the "finish" action. Both methods
 * run the same sequence. logoutWithError also passes the error's message as the "error_message"
 * extra.
 */
package com.welbefen.client.login;

import android.content.Context;
import android.content.Intent;

import com.welbefen.client.AppApplication;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;

public class LogoutHelper {
    public static final String LOGIN_TYPE_ACCOUNT = "account";
    public static final String LOGIN_TYPE_SMS = "sms";


    public static void logout(final Context context) {
        MXKit.getInstance().logout(context, () -> {
            AppApplication.resetLoginState(context);
            Intent intent = new Intent(context, ClientTabActivity.class);
            intent.setAction("finish");
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above an existing
            // ClientTabActivity in the task, so that instance receives the "finish" intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        });
    }

    public static void logoutWithError(final Context context, final MXError error) {
        MXKit.getInstance().logout(context, () -> {
            AppApplication.resetLoginState(context);
            Intent intent = new Intent(context, ClientTabActivity.class);
            intent.setAction("finish");
            intent.putExtra("error_message", error.getMessage());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        });
    }
}
