/*
 * Keeps one MXPlugin per app id in a process-wide map. Every entry point goes through getPlugin,
 * which returns the cached plugin or builds one by reflection from the app's native plugin config
 * and calls init before caching it. launch, handleSettingLauncher and uninstallNativeApp then pass
 * the plugin an MXAppInfo built from the store entry plus that config. Only uninstallNativeApp
 * removes an entry, so the next call after it rebuilds and re-initialises the plugin. All access
 * to the map is serialised on the map itself.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.plugin.android.MXPlugin;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the native plugins: an installed plugin app of type "native" names its MXPlugin subclass in
 * the class_name entry of its plugin.properties. The plugin is created and initialised once per
 * app, then started on each launch.
 */
public class NativePluginExcutor {

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final NativePluginExcutor instance = new NativePluginExcutor();

    private final Map<String, MXPlugin> plugins = new HashMap<String, MXPlugin>();

    public static NativePluginExcutor getInstance() {
        return instance;
    }

    private NativePluginExcutor() {
    }

    /**
     * Creates and initialises the plugin without starting it. The return value is dropped, so a
     * missing plugin is only logged.
     */
    public void handleAppInit(Context context, String appId) {
        getPlugin(context, appId);
    }

    /**
     * Reports onStartFail when no plugin can be made. Otherwise the launch URL comes from the
     * config (null without one), and initData picks the start overload, so a null initData never
     * reaches the plugin.
     */
    public void launch(Context context, AppInfo app, AppCenterManager.OnAPPLaunchListener launchListener, String initData) {
        MXPlugin plugin = getPlugin(context, app.getApp_id());
        if (plugin == null) {
            if (launchListener != null) {
                launchListener.onStartFail();
            }
            return;
        }
        AppPluginConfig config = AppcenterUtils.getAPPConfig(context, "native", app.getApp_id(), false);
        String customURLPath = config == null ? null : config.getLaunchUrl();
        if (initData == null) {
            plugin.start(context, toMXAppInfo(app, config), customURLPath);
        } else {
            plugin.start(context, toMXAppInfo(app, config), customURLPath, initData);
        }
    }

    /**
     * False both when no plugin exists and when the plugin declines the request.
     */
    public boolean handleSettingLauncher(Context context, AppInfo app, int requestCode) {
        MXPlugin plugin = getPlugin(context, app.getApp_id());
        return plugin != null && plugin.handleSettingLauncher(context,
                toMXAppInfo(app, AppcenterUtils.getAPPConfig(context, "native", app.getApp_id(), false)), requestCode);
    }

    /**
     * The plugin's uninstall runs before its entry is dropped, and the entry is dropped even when
     * no plugin could be made.
     */
    public void uninstallNativeApp(Context context, AppInfo app) {
        MXPlugin plugin = getPlugin(context, app.getApp_id());
        if (plugin != null) {
            plugin.uninstall(context, toMXAppInfo(app, AppcenterUtils.getAPPConfig(context, "native", app.getApp_id(), false)));
        }
        synchronized (plugins) {
            plugins.remove(app.getApp_id());
        }
    }

    /**
     * The whole lookup runs under the lock, so two threads asking for the same app get one
     * instance and init runs only once. Asking getAPPConfig for type native yields null for any
     * other type, so non-native apps never get a plugin. A failed lookup or instantiation is not
     * cached, so later calls try again. newInstance needs a public no-argument constructor.
     */
    private MXPlugin getPlugin(Context context, String appId) {
        synchronized (plugins) {
            MXPlugin plugin = plugins.get(appId);
            if (plugin != null) {
                return plugin;
            }
            AppPluginConfig config = AppcenterUtils.getAPPConfig(context, "native", appId, false);
            if (config == null || config.getClassName() == null) {
                MXLog.log("apps", "[NativePluginExcutor] no native plugin class for {}", appId);
                return null;
            }
            try {
                plugin = (MXPlugin) Class.forName(config.getClassName()).newInstance();
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
                return null;
            }
            plugin.init(context);
            plugins.put(appId, plugin);
            return plugin;
        }
    }

    /**
     * Copies the store fields. Ocu id, news API and nav bar colour come only from a non-null
     * config and stay unset otherwise.
     */
    private MXAppInfo toMXAppInfo(AppInfo app, AppPluginConfig config) {
        MXAppInfo info = new MXAppInfo();
        info.setAppID(app.getApp_id());
        info.setId(app.getId());
        info.setOid(app.getOid());
        info.setName(app.getName());
        info.setType(app.getType());
        info.setAvatarUrl(app.getAvatar_url());
        info.setUrl(app.getUrl());
        info.setVersion_code(app.getVersion_code());
        info.setUpgrade_info_url(app.getUpgrade_info_url());
        info.setPackage_name(app.getPackage_name());
        info.setAndroid_launcher(app.getAndroid_launcher());
        info.setAuth_enable(app.isAuth_enable());
        info.setIs_default_install(app.isIs_default_install());
        if (config != null) {
            info.setOcu_id(config.getOcu_id());
            info.setNews_api(config.getNews_api());
            info.setNavBarColor(config.getNavBarColor());
        }
        return info;
    }
}
