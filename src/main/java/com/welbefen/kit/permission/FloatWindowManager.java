/*
 * Checks the overlay permission. If it is granted, it tells the listener at once; otherwise it
 * opens the system settings page for this package. This class does not report a grant made on that
 * page back to the listener.
 */
package com.welbefen.kit.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.welbefen.kit.permission.listener.AppPermissionListener;

/**
 * The "draw over other apps" permission of floating windows (the mini-program ball, in-app
 * notices): shows the window at once when it is granted, else opens the system page that grants
 * it.
 */
public class FloatWindowManager {
    private static final FloatWindowManager INSTANCE = new FloatWindowManager();

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    public boolean checkPermission(Context context) {
        // Before API 23, overlay rights are granted at install, so the check passes without
        // asking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public void applyOrShowFloatWindow(Context context, AppPermissionListener listener) {
        if (checkPermission(context)) {
            if (listener != null) {
                listener.handleOverLaySuccess();
            }
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is needed when the context is not an activity, such as a service or the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
            // Some systems have no such page; the window then stays hidden.
        }
    }
}
