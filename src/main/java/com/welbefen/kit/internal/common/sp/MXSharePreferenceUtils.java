/*
 * Wraps one private SharedPreferences file of the application with typed getters and savers.
 * Static helpers cover the app version, event upload times, foreground time and theme skins, and
 * each builds a new instance. All saves use apply, which updates the in-memory values at once and
 * writes to disk in the background. A read right after a save therefore sees the new value, but a
 * process kill before the write can lose it.
 */
package com.welbefen.kit.internal.common.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbefen.kit.MXConstants;

/**
 * The kit's plain key-value settings, kept in one SharedPreferences file of the application,
 * plus the named values that the event report and theme code keep there.
 */
public class MXSharePreferenceUtils {

    /**
     * One file name for every instance; MXSharePreferenceEngine stores its keys here too, so key
     * names must stay distinct across both classes.
     */
    private static final String PREFERENCE_NAME = "mx_share_preference";

    private static final String KEY_CURRENT_APP_VERSION = "mx_current_app_version";
    private static final String KEY_LAST_UPLOAD_EVENTS_TIME = "mx_last_upload_events_time";
    private static final String KEY_LAST_UPLOAD_START_APP_TIME = "mx_last_upload_start_app_time";
    private static final String KEY_NEWEST_FOREGROUND_TIME = "mx_newest_foreground_time";
    private static final String KEY_MANAGER_THEME_SKIN = "mx_manager_theme_skin";
    private static final String KEY_STORE_THEME_SKIN = "mx_store_theme_skin";

    private final SharedPreferences preferences;

    public MXSharePreferenceUtils(Context context) {
        // Uses the application context so this object never holds an activity; MODE_PRIVATE limits
        // the file to this app.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** Without a stored value: the marker "NO_UNIQUE_IDENTIFIER" that the callers test for. */
    public String getString(String key) {
        return preferences.getString(key, MXConstants.MXSharePreferenceKey.MXKIT_SHARE_PREFERENCE_UNIQUE_IDENTIFIER_DEFAULT);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void saveString(String key, String value) {
        // apply returns before the disk write ends; a null value removes the key instead of
        // storing null.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        // Typed getters throw ClassCastException if the key holds another type, so each key must
        // always be saved with one type.
        return preferences.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInteger(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void saveInteger(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** 0 when nothing is stored. */
    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void saveLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static String getCurrentAppVersion(Context context) {
        // Returns null until a version has been saved, which tells a first run apart from a later
        // one.
        return new MXSharePreferenceUtils(context).getString(KEY_CURRENT_APP_VERSION, null);
    }

    public static void saveCurrentAppVersion(Context context, String version) {
        new MXSharePreferenceUtils(context).saveString(KEY_CURRENT_APP_VERSION, version);
    }

    public static long getLastUploadEventsTime(Context context) {
        // Both upload times read 0 until saved, so an elapsed-time check against now sees a gap as
        // large as now itself.
        return new MXSharePreferenceUtils(context).getLong(KEY_LAST_UPLOAD_EVENTS_TIME);
    }

    public static void saveLastUploadEventsTime(Context context, long time) {
        new MXSharePreferenceUtils(context).saveLong(KEY_LAST_UPLOAD_EVENTS_TIME, time);
    }

    public static long getLastUploadStartAppTime(Context context) {
        return new MXSharePreferenceUtils(context).getLong(KEY_LAST_UPLOAD_START_APP_TIME);
    }

    public static void saveLastUploadStartAppTime(Context context, long time) {
        new MXSharePreferenceUtils(context).saveLong(KEY_LAST_UPLOAD_START_APP_TIME, time);
    }

    public static long getNewestForegroundTime(Context context) {
        return new MXSharePreferenceUtils(context).getLong(KEY_NEWEST_FOREGROUND_TIME);
    }

    /** Stores the current time as the newest time the app came to the foreground. */
    public static void saveNewestForegroundTime(Context context) {
        // Callers cannot pass a time here; the wall-clock value moves if the device clock is
        // changed.
        new MXSharePreferenceUtils(context).saveLong(KEY_NEWEST_FOREGROUND_TIME, System.currentTimeMillis());
    }

    public static String getManagerThemeSkin(Context context) {
        // The two theme ids use separate keys, both null until saved, and neither save clears the
        // other.
        return new MXSharePreferenceUtils(context).getString(KEY_MANAGER_THEME_SKIN, null);
    }

    public static void saveManagerThemeSkin(Context context, String themeId) {
        new MXSharePreferenceUtils(context).saveString(KEY_MANAGER_THEME_SKIN, themeId);
    }

    public static String getStoreThemeSkin(Context context) {
        return new MXSharePreferenceUtils(context).getString(KEY_STORE_THEME_SKIN, null);
    }

    public static void saveStoreThemeSkin(Context context, String themeId) {
        new MXSharePreferenceUtils(context).saveString(KEY_STORE_THEME_SKIN, themeId);
    }
}
