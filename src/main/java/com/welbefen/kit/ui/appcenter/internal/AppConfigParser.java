/*
 * Resolves an app id to its AppInfo for the current identity, then wraps that AppInfo in an
 * AppConfig. The plugin and detail parts are filled only for apps of type 3 whose plugin settings
 * can be read.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppDetailConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

/**
 * Builds the AppConfig of an app: its store entry from the database and, for an installed plugin,
 * the settings of its plugin.properties (keys: type, version_code, version_name, launch_url,
 * scheme_url, class_name, locations, nav_bar_color, hide_toolbar, ... see AppPluginConfig).
 */
public class AppConfigParser {

    /** The config of an app of the current identity, or null when the app is unknown. */
    public AppConfig parse(Context context, String appId) {
        // Returns null when there is no signed-in user or identity, because the database lookup is
        // keyed by the identity id.
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (appId == null || user == null || user.getCurrentIdentity() == null) {
            return null;
        }
        AppInfo appInfo = ChatDatabase.getInstance(context).getAppInfoByAppId(user.getCurrentIdentity().getId(), appId);
        return appInfo == null ? null : parse(context, appInfo);
    }

    public AppConfig parse(Context context, AppInfo appInfo) {
        if (appInfo == null || appInfo.getApp_id() == null) {
            return null;
        }
        AppPluginConfig pluginConfig = null;
        AppDetailConfig detailConfig = null;
        // Plugin settings are read with a null type, so any plugin type is accepted. The detail
        // config is built from their locations and stays null when the settings are missing.
        if (appInfo.getType() == 3) {
            pluginConfig = AppcenterUtils.getAPPConfig(context, null, appInfo.getApp_id(), false);
            if (pluginConfig != null) {
                detailConfig = new AppDetailConfig(pluginConfig.getLocations());
            }
        }
        return new AppConfig(appInfo, pluginConfig, detailConfig);
    }
}
