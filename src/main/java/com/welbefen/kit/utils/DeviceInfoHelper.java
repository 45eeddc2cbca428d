/*
 * Returns an id for the device: the platform Android id when it is usable, otherwise a random UUID
 * that is generated once and stored in private preferences, so later calls return the same value.
 */
package com.welbefen.kit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id of this device for the server's device list: the Android id, or, where there is
 * none, a random id kept in the app's preferences.
 */
public class DeviceInfoHelper {
    private static final String PREFS = "mx_device_info";
    private static final String KEY_ID = "device_id";

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty id, or one equal to the fixed string here, falls through to the stored id.
        if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            // Removing the dashes leaves 32 hex characters. apply() writes to disk in the
            // background but updates the in-memory preferences at once, so a following call reads
            // the same id.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
