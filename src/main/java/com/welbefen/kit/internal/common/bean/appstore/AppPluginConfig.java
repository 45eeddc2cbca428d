/*
 * Turns a plugin's Properties into a settings bean through fromProperties. That method passes
 * every raw value through value() and then converts the strings to int or boolean. Most fields
 * have only getters, so after parsing they change only through the few setters: appID,
 * appBasePath, launchUrl and three hide flags. When a key is absent, a string field stays null and
 * a flag stays false, except autoScreenOrientation, which is true unless the key says false.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import android.text.TextUtils;
import java.io.Serializable;
import java.util.Properties;

/**
 * The settings a plugin app ships in its plugin.properties (see AppConfigParser): its type
 * (html5, native or weex), version, launch page, the native plugin class, and how the web container
 * shows it.
 */
public class AppPluginConfig implements Serializable {

    private String appID;
    private String type;
    private int versionCode;
    private String versionName;
    /**
     * appBasePath is never read from the properties; it stays null until setAppBasePath is called.
     */
    private String appBasePath;
    private String launchUrl;
    private String launcher_params;
    private String scheme_url;
    private String className;
    private String locations;
    private String ocu_id;
    private String news_api;
    private String navBarColor;
    private String initHeaderConfig;
    private boolean assetsApp;
    private boolean hideToolbar;
    private boolean hideOptionMenu;
    private boolean hideWebViewTitle;
    private boolean hideHomeButton;
    private boolean hideProgressbar;
    private boolean autoScreenOrientation;
    private boolean enableZoom;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getType() {
        return type;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppBasePath() {
        return appBasePath;
    }

    public void setAppBasePath(String appBasePath) {
        this.appBasePath = appBasePath;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public void setLaunchUrl(String launchUrl) {
        this.launchUrl = launchUrl;
    }

    public String getLauncher_params() {
        return launcher_params;
    }

    public String getScheme_url() {
        return scheme_url;
    }

    public String getClassName() {
        return className;
    }

    public String getLocations() {
        return locations;
    }

    public String getOcu_id() {
        return ocu_id;
    }

    public String getNews_api() {
        return news_api;
    }

    public String getNavBarColor() {
        return navBarColor;
    }

    public String getInitHeaderConfig() {
        return initHeaderConfig;
    }

    public boolean isAssetsApp() {
        return assetsApp;
    }

    public boolean isHideToolbar() {
        return hideToolbar;
    }

    public void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }

    public boolean isHideOptionMenu() {
        return hideOptionMenu;
    }

    public void setHideOptionMenu(boolean hideOptionMenu) {
        this.hideOptionMenu = hideOptionMenu;
    }

    public boolean isHideWebViewTitle() {
        return hideWebViewTitle;
    }

    public void setHideWebViewTitle(boolean hideWebViewTitle) {
        this.hideWebViewTitle = hideWebViewTitle;
    }

    public boolean isHideHomeButton() {
        return hideHomeButton;
    }

    public boolean isHideProgressbar() {
        return hideProgressbar;
    }

    public boolean isAutoScreenOrientation() {
        return autoScreenOrientation;
    }

    public boolean isEnableZoom() {
        return enableZoom;
    }

    /**
     * Reads the settings from the plugin's properties; a key that is missing keeps the default.
     */
    public static AppPluginConfig fromProperties(String appID, Properties props) {
        AppPluginConfig config = new AppPluginConfig();
        // appID comes from the caller, not from the properties, so it is set even when props holds
        // no keys; props itself must not be null because value() calls getProperty on it.
        config.appID = appID;
        config.type = value(props, "type");
        String code = value(props, "version_code");
        // A missing or empty version_code gives 0. "12;" parses as 12 after value() strips the
        // ";", while text that is not a plain integer, such as "1.2", makes Integer.parseInt throw
        // NumberFormatException out of fromProperties.
        config.versionCode = TextUtils.isEmpty(code) ? 0 : Integer.parseInt(code);
        config.versionName = value(props, "version_name");
        config.launchUrl = value(props, "launch_url");
        config.launcher_params = value(props, "launcher_params");
        config.scheme_url = value(props, "scheme_url");
        config.className = value(props, "class_name");
        config.locations = value(props, "locations");
        config.ocu_id = value(props, "ocu_id");
        config.news_api = value(props, "news_api");
        config.navBarColor = value(props, "nav_bar_color");
        config.initHeaderConfig = value(props, "init_header_config");
        // Boolean.parseBoolean is true only for "true" in any letter case; null, empty text or
        // values such as "yes" and "1" all give false.
        config.assetsApp = Boolean.parseBoolean(value(props, "assets_app"));
        config.hideToolbar = Boolean.parseBoolean(value(props, "hide_toolbar"));
        config.hideOptionMenu = Boolean.parseBoolean(value(props, "hide_option_menu"));
        config.hideWebViewTitle = Boolean.parseBoolean(value(props, "hide_web_view_title"));
        config.hideHomeButton = Boolean.parseBoolean(value(props, "hide_home_button"));
        config.hideProgressbar = Boolean.parseBoolean(value(props, "hide_progressbar"));
        // This flag is inverted compared with the others: a missing key, empty text or "yes" all
        // give true, and only "false" in any letter case gives false.
        config.autoScreenOrientation = !"false".equalsIgnoreCase(value(props, "auto_screen_orientation"));
        config.enableZoom = Boolean.parseBoolean(value(props, "enable_zoom"));
        return config;
    }

    /** The value of key with the trailing ";" that PluginUpgrader also strips, or null. */
    private static String value(Properties props, String key) {
        String value = props.getProperty(key);
        // replace removes every ";" in the value, not just a trailing one, and trim then cuts the
        // surrounding whitespace. For example, " index.html; " becomes "index.html" and "a;b"
        // becomes "ab". A missing key stays null, so callers can tell it apart from an empty
        // value.
        return value == null ? null : value.replace(";", "").trim();
    }
}
