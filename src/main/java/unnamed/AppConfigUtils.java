/*
 * Reads configuration from string resources looked up by name through ResourceUtils. The many
 * getters are aliases over getString and getBoolean, and a missing boolean reads as false. Numbers
 * are parsed from the trimmed text, and the version getters read the app's own PackageInfo.
 * getClientConfig packs the version code and name as form pairs for a request.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The client's build configuration: string resources read by name (switches are "true"/"false",
 * numbers are decimal text) and the installed version.
 */
public class AppConfigUtils {

    public static String getString(Context context, String key) {
        return ResourceUtils.getStringByName(context, key);
    }

    public static String getStringConfig(Context context, String key) {
        return getString(context, key);
    }

    public static String getConfigString(Context context, String key) {
        return getString(context, key);
    }

    public static String getConfigValue(Context context, String key) {
        return getString(context, key);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return ResourceUtils.getBooleanByNameOrDefault(context, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBooleanConfig(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean isEnabled(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean isFeatureEnabled(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        String value = getString(context, key);
        // A null or empty value gives defaultValue; text that is not a whole number, such as
        // "12a", makes Integer.parseInt throw NumberFormatException.
        return TextUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
    }

    /**
     * 0 when the setting is absent.
     */
    public static float getFloat(Context context, String key) {
        String value = getString(context, key);
        // Text that is present but unparsable throws NumberFormatException from Float.parseFloat;
        // it does not fall back to 0.
        return TextUtils.isEmpty(value) ? 0f : Float.parseFloat(value.trim());
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when the package lookup failed.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // The empty string when the lookup failed.
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package fields; NameNotFoundException becomes null,
            // which the version getters turn into 0 or the empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * What the client tells the server about itself after a login: its installed version.
     */
    public static List<NameValuePair> getClientConfig(Context context) {
        List<NameValuePair> config = new ArrayList<>();
        // Both values are sent as text, so a failed lookup sends "0" and an empty name.
        config.add(new BasicNameValuePair("version_code", String.valueOf(getVersionCode(context))));
        config.add(new BasicNameValuePair("version_name", getVersionName(context)));
        return config;
    }
}
