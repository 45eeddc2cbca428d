/*
 * Thin typed wrapper over one SharedPreferences file: callers pass complete keys and defaults, and
 * each put writes a single value in its own edit.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbefen.kit.health.HealthPrefKeys;

/**
 * The step counter's own preferences (HealthPrefKeys.spName): the install flag, the counter value
 * at the start of the day and today's steps, each keyed per user.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        // The application context is used so the store does not keep a short-lived context such as
        // an Activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(HealthPrefKeys.spName, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // later get sees the new value immediately.
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }
}
