/*
 * Computes the install, download and debug folders under the kit's configured app store home, and
 * reads an app's plugin.properties into an AppPluginConfig. getAPPConfig is the core: the version,
 * name and type getters all call it. It prefers a file on disk and falls back to the APK assets
 * only for assets apps. Nothing is cached, so every getter reads the properties again.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Where installed apps live and what their plugin.properties say. A plugin app lives in
 * getAppPath(appId): plugin.properties, its pages under www/ and the downloaded packages as
 * &lt;versionCode&gt;.zip. An app whose APK asset says assets_app=true is served from the assets
 * and never copied (PluginUpgrader).
 */
public class AppcenterUtils {

    /**
     * Relative path, ending with a separator, shared by the on-disk install root and the asset
     * folder.
     */
    private static final String PLUGIN_APPS = "appstore" + File.separator + "plugin" + File.separator + "apps" + File.separator;

    private static String appStoreHome() {
        return MXKit.getInstance().getKitConfiguration().getAppStoreHome();
    }

    /** The folder plugin apps are installed in, ending with a separator. */
    public static String getWebAppInstallRoot() {
        // Appended to the configured home as is, with no separator added between them.
        return appStoreHome() + PLUGIN_APPS;
    }

    /** The folder downloaded Android packages are kept in, ending with a separator. */
    public static String getAndroidAppInstallRoot() {
        return appStoreHome() + "appstore" + File.separator + "android" + File.separator;
    }

    /** The folder the Wi-Fi debugger syncs apps into, ending with a separator. */
    public static String getWebAppDebugRoot() {
        return appStoreHome() + "appstore" + File.separator + "debug" + File.separator;
    }

    /**
     * Has no trailing separator; callers append File.separator before a file name.
     */
    public static String getAppPath(String appId) {
        return getWebAppInstallRoot() + appId;
    }

    /** The URL the app's pages are loaded from, ending with "/". */
    public static String getWebPluginLaunchBasePath(Context context, String appId, boolean isAssetsApp) {
        if (isAssetsApp) {
            return "file:///android_asset/" + PLUGIN_APPS + appId + "/www/";
        }
        return "file://" + getAppPath(appId) + "/www/";
    }

    public static boolean isAssetApp(Context context, String appId) {
        // Looks only at the asset copy, so an app installed on disk without asset properties is
        // not an assets app.
        Properties props = loadAssetProperties(context, appId);
        return props != null && AppPluginConfig.fromProperties(appId, props).isAssetsApp();
    }

    public static boolean isPluginAppInstalled(Context context, String appId) {
        // A version code of 0 or less, including the 0 returned when no config exists, counts as
        // not installed.
        return getAPPVsrsionCode(context, appId) > 0;
    }

    /** The installed version code, 0 when the app is not installed. */
    public static int getAPPVsrsionCode(Context context, String appId) {
        AppPluginConfig config = getAPPConfig(context, null, appId, false);
        return config == null ? 0 : config.getVersionCode();
    }

    public static String getAPPVsrsionName(Context context, String appId) {
        AppPluginConfig config = getAPPConfig(context, null, appId, false);
        return config == null ? null : config.getVersionName();
    }

    /** html5, native, weex or APICloud; null when the app is not installed. */
    public static String getAPPType(Context context, String appId) {
        AppPluginConfig config = getAPPConfig(context, null, appId, false);
        return config == null ? null : config.getType();
    }

    public static String getDebugAppType(Context context, String appId) {
        AppPluginConfig config = getDebugAppPluginConfig(context, appId);
        return config == null ? null : config.getType();
    }

    public static AppPluginConfig getDebugAppPluginConfig(Context context, String appId) {
        return getAPPConfig(context, null, appId, true);
    }

    /**
     * The plugin settings of an installed app (debug: of an app synced by the Wi-Fi debugger), or
     * null when it has none or its type is not the one asked for (a null type takes any).
     */
    public static AppPluginConfig getAPPConfig(Context context, String type, String appId, boolean debug) {
        // A null or empty id returns null before any file access.
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        Properties props = null;
        // In debug mode the debugger folder is searched instead of the install root, and there is
        // no fallback to the assets.
        File file = new File((debug ? getWebAppDebugRoot() + appId : getAppPath(appId)) + File.separator + "plugin.properties");
        if (file.exists()) {
            props = load(file);
        } else if (!debug) {
            props = loadAssetProperties(context, appId);
            // Asset properties count only when they themselves mark the app as an assets app;
            // otherwise the app is treated as not installed.
            if (props != null && !AppPluginConfig.fromProperties(appId, props).isAssetsApp()) {
                props = null;
            }
        }
        if (props == null) {
            return null;
        }
        AppPluginConfig config = AppPluginConfig.fromProperties(appId, props);
        // The type match ignores case, so native matches Native. A config without a type fails any
        // non-null requested type.
        if (type != null && !type.equalsIgnoreCase(config.getType())) {
            return null;
        }
        return config;
    }

    /** The text of an install or upgrade prompt: version, size and what is new. */
    public static String handleDescription(Context context, int versionCode, String description, String size, String version) {
        // Empty parts are skipped. Version 1.2, size 3MB and description Fixes give V1.2, two
        // spaces, 3MB, a newline and Fixes.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(version)) {
            builder.append("V").append(version).append("  ");
        }
        if (!TextUtils.isEmpty(size)) {
            builder.append(size);
        }
        if (!TextUtils.isEmpty(description)) {
            builder.append("\n").append(description);
        }
        return builder.toString();
    }

    private static Properties loadAssetProperties(Context context, String appId) {
        InputStream in = null;
        // A missing asset throws IOException, which becomes a silent null; load, by contrast, logs
        // its failures.
        try {
            in = context.getAssets().open(PLUGIN_APPS + appId + "/plugin.properties");
            Properties props = new Properties();
            props.load(in);
            return props;
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static Properties load(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            Properties props = new Properties();
            props.load(in);
            return props;
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Close failures are ignored so they never replace the result already returned.
     */
    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
