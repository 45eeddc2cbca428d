/*
 * Two helpers for permission prompts: the app's label, and an intent to its system details page.
 */
package com.welbefen.kit.meetkit.xylink.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.provider.Settings;

/**
 * The app as the permission prompts name it, and its settings page.
 */
public final class CallHelper {

    private CallHelper() {
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        // The package name stands in when there is no label.
        return label == null ? context.getPackageName() : label.toString();
    }

    /** Opens the system page of this app's details, where its permissions are granted. */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        // Needed because the context may not be an activity, e.g. an application context or a
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
