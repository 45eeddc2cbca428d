/*
 * Reacts to the system broadcast that closes system dialogs. If the reason is the Home or
 * recent-apps key and a floating controller exists but is hidden, it shows the controller; any
 * other action or reason is ignored.
 */
package com.welbefen.kit.meetkit.xylink.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the system dialogs close for the Home or recent-apps key while a meeting is minimised:
 * the floating window then comes (back) over the launcher.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra("reason");
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            FloatViewController controller = FloatServiceHolder.getInstance().getController();
            // A null controller means nothing is floating; the isShowing check keeps show from
            // running again over a visible window.
            if (controller != null && !controller.isShowing()) {
                controller.show();
            }
        }
    }
}
