/*
 * Turns any broadcast it receives into a startHandleData call. onReceive does not inspect the
 * intent's action.
 */
package com.welbefen.kit.internal.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushThrottleReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MSG_NOTIFY = "com.welbefen.push_msg_notify";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushDataHandleService.startHandleData(context);
    }
}
