/*
 * Opens SafeDialogActivity with the server's refusal message when the MXError asks for a dialog.
 */
package com.welbefen.kit;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.SafeConfig.SafeDialogActivity;
import com.welbefen.kit.api.bean.MXError;

/**
 * Handles a login or token refresh that the server refused. When the server asks for the refusal
 * to be shown in a dialog, the safe dialog opens; its only way out is a forced exit.
 */
public class RefuseLoginHandler {

    public static void handleRefuseLogin(Context context, MXError error) {
        // A null context, a null error or an error not flagged for a dialog is ignored without any
        // feedback.
        if (context == null || error == null || !error.isShow_in_dialog()) {
            return;
        }
        Intent intent = new Intent(context, SafeDialogActivity.class);
        intent.putExtra("error_message", error.getMessage());
        // Needed because context may be an application context, and starting an activity from
        // outside an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
