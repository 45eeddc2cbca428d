/*
 * Combines an app's store entry with its optional plugin and detail settings. All four fields are
 * fixed at construction and have no setters. The app id is taken from the store entry when the
 * object is built, and getScheme_url reaches into the plugin settings.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;

/**
 * What the client knows of one installed app: its store entry and, for a plugin, the settings it
 * ships (AppConfigParser builds it, CacheManager keeps it per identity).
 */
public class AppConfig implements Serializable {

    private String appID;
    private AppInfo appInfo;
    private AppPluginConfig appPluginConfig;
    private AppDetailConfig appDetailConfig;

    public String getAppID() {
        return appID;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public AppPluginConfig getAppPluginConfig() {
        return appPluginConfig;
    }

    public AppDetailConfig getAppDetailConfig() {
        return appDetailConfig;
    }

    public AppConfig(AppInfo appInfo, AppPluginConfig appPluginConfig, AppDetailConfig appDetailConfig) {
        // appInfo must not be null, since its app id is read first. appID keeps the id read here,
        // even if the entry's id changes later.
        this.appID = appInfo.getApp_id();
        this.appInfo = appInfo;
        // appPluginConfig and appDetailConfig may be null; only getScheme_url guards against a
        // null plugin config.
        this.appPluginConfig = appPluginConfig;
        this.appDetailConfig = appDetailConfig;
    }

    /** The plugin's own settings, as getAppPluginConfig. */
    public AppPluginConfig getPluginInfo() {
        return appPluginConfig;
    }

    /** The scheme ("mail://", "video://") a plugin answers to, or null. */
    public String getScheme_url() {
        // Gives null when the app has no plugin settings, so callers need no separate null check
        // of the plugin first.
        return appPluginConfig == null ? null : appPluginConfig.getScheme_url();
    }
}
