/*
 * Starts the in-package multi-pick action for a result under request code 3, and does nothing for
 * a non-activity context.
 */
package com.welbefen.kit.plugin.android.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.plugin.android.MXPlugin;

/**
 * Lets the user pick pictures to send in the open conversation: the picker answers the screen
 * that asked (request code 3, as the chat's own picture button).
 */
public class ChatPluginSendImage extends MXPlugin {

    static final int REQUEST_PICK_IMAGES = 3;

    public static void sendImage(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
        // Limiting the intent to this package means only the app's own picker can answer the
        // custom action.
        intent.setPackage(context.getPackageName());
        ((Activity) context).startActivityForResult(intent, REQUEST_PICK_IMAGES);
    }
}
