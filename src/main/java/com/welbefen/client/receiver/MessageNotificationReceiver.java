/*
 * Forwards the notification's extras to the main screen so that screen can find which chat to
 * open.
 */
package com.welbefen.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.client.ClientTabActivity;

/**
 * A tapped chat notification posted while the floating (React) window was shown: the main screen
 * opens on the chat the notification names.
 */
public class MessageNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, ClientTabActivity.class);
        // Extras are copied only when the broadcast carries some; otherwise the main screen opens
        // without a chat.
        if (intent.getExtras() != null) {
            open.putExtras(intent.getExtras());
        }
        // NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TOP closes any
        // screens above an existing main screen.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(open);
    }
}
