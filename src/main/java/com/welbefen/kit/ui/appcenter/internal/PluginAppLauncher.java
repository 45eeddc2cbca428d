/*
 * Launches an installed plugin app from the app center after comparing the locally installed
 * version code with the one the app advertises. When an install or upgrade is needed, the launch
 * listener may take over. Otherwise an upgrade listener receives upgrade info fetched from the
 * server, and the launch stops there. Next a password listener can take over, and then the plugin
 * type looked up for the app picks the path: html5 opens a web activity or reuses one behind a
 * floating ball, weex opens WeexActivity, and native goes to NativePluginExcutor. The public
 * launch overloads all funnel into launchApp.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ViewCallBack;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;
import com.welbefen.kit.plugin.weex.WeexActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.NativePluginExcutor;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.CacheManager;

public class PluginAppLauncher implements AppLauncher {

    /**
     * Steps run in a fixed order, and each early return ends the launch: id check, version check,
     * optional listener takeover, upgrade-info fetch, clearing the loading mark, password check,
     * then dispatch by plugin type.
     */
    private void launchApp(final Context context, final AppInfo app, final AppCenterManager.OnAPPUpgradeListener upgradeListener, AppCenterManager.OnAPPLaunchListener appLauncherListener, final String initData, AppCenterManager.OnPasswordVerityListener passwordVerityListener) {

        final String appId = app.getApp_id();
        MXLog.log("apps", "[PluginAppLauncher][launchApp] launch app id is {} ", appId);

        // An empty or null id is reported as an upgrade failure with a blank MXError; with no
        // upgrade listener the call just returns.
        if (TextUtils.isEmpty(appId)) {
            if (null != upgradeListener) {
                upgradeListener.onUpdateFail(appId, new MXError());
            }
            return;
        }

        // The start event is recorded before any version check, so it is logged even when the
        // launch ends in an install or upgrade step.
        EventRecordHelper.getInstance().addMiniAppStartEvent(context, app, app.getScenario_id());

        int currentVersionCode = AppcenterUtils.getAPPVsrsionCode(context, appId);

        MXLog.log("apps", "[PluginAppLauncher][launchApp] currentVersionCode is {} ", String.valueOf(currentVersionCode));

        // A code of 0 is read as not installed. Example: installed 0 and advertised 3 make both
        // flags true; installed 2 and advertised 3 make only needUpdate true; installed 3 and
        // advertised 3 make both false.
        boolean needInstall = currentVersionCode == 0;
        boolean needUpdate = currentVersionCode < app.getVersion_code();

        // The launch listener can claim the install first and the upgrade second, and true from
        // either handler stops the launch here. This block is skipped when needUpdate is false,
        // even if needInstall is true, as with advertised version 0 and nothing installed.
        if (needUpdate && appLauncherListener != null) {
            if (needInstall && appLauncherListener.handleInstall()) {
                MXLog.log("apps", "[PluginAppLauncher][launchApp] need install");
                return;
            }
            if (needUpdate && appLauncherListener.handleUpgrade()) {
                MXLog.log("apps", "[PluginAppLauncher][launchApp] need upgrade");
                return;
            }
        }

        // Without an upgrade listener, an outdated or missing app falls through and is launched
        // with whatever is installed. Testing needInstall here too covers the 0-and-0 case that
        // the block above skips.
        if (null != upgradeListener && (needUpdate || needInstall)) {
            AppCenterService service = new AppCenterService();

            // The result, possibly null, goes to onGetUpdateInfoSuccess, and a request failure
            // goes to onUpdateFail with the app id; the launch does not continue in either case.
            final ViewCallBack getAppUpgradeInfoCallBack = new ViewCallBack(context) {

                @Override
                public void success(Object obj) {
                    AppUpgradeInfo appUpdateInfo = (AppUpgradeInfo) obj;
                    if (null != appUpdateInfo) {
                        MXLog.log("apps", "[PluginAppLauncher][launchApp] get app update info succeed {} ", appUpdateInfo.toString());
                    }
                    upgradeListener.onGetUpdateInfoSuccess(appUpdateInfo);
                }

                @Override
                public void failure(MXError error) {
                    upgradeListener.onUpdateFail(appId, error);

                }
            };
            service.getAppUpgradeInfo(app.getUpgrade_info_url(), currentVersionCode, getAppUpgradeInfoCallBack);
            return;
        }

        // This point is reached only when no install or upgrade step took over, so the app's
        // loading mark is cleared before the password check or the actual start.
        AppcenterLaunchHelper.getInstance().removeLoadingAppID(appId);

        // A password listener takes precedence over launching: it is told to verify, and nothing
        // is started by this call.
        if (passwordVerityListener != null) {
            passwordVerityListener.onHandleVerity();
            return;
        }
        String pluginType = AppcenterUtils.getAPPType(context, appId);
        MXLog.log("apps", "[PluginAppLauncher][launchApp] pluginType is {} ", pluginType);

        if ("html5".equalsIgnoreCase(pluginType)) {
            if (appLauncherListener != null) {
                appLauncherListener.onStart();
            }
            MXLog.i("mpd", "[PluginAppLauncher][launchApp](MPD) appId: " + appId);
            // An html5 app already shown as a floating ball and opened without initData is brought
            // back by clicking its float, but only if the activity for its order still exists.
            // Passing initData always leads to a new intent that can carry it.
            if (MiniProgramsBallHelper.getInstance().isFloatViewShow(appId) && null == initData) {
                MXLog.i("mpd", "[PluginAppLauncher][launchApp](MPD) 浮窗已经显示");
                int order = MiniProgramsBallHelper.getInstance().getFloatOrder(appId);
                MXLog.i("mpd", "[PluginAppLauncher][launchApp](MPD) 获取到的实际序号为：" + order);
                Intent intent = MXUIEngine.getInstance().getWebManager().getIntent(context, appId, order, true);
                if (ActivityManager.getActivityManager().isActivityExist(context, intent)) {
                    MiniProgramsBallHelper.getInstance().updateOpenAppId(appId);
                    MXLog.i("mpd", "[PluginAppLauncher][launchApp](MPD) 更新OpenAppId为: " + appId);
                    MiniProgramsBallHelper.getInstance().onFloatClick(order, appId);
                    return;
                }
            }
            // Here the float is not shown, its activity is gone, or initData was given; the
            // activity of an existing float is released before a new one is opened.
            if (MiniProgramsBallHelper.getInstance().isFloatViewShow(appId)) {
                int order = MiniProgramsBallHelper.getInstance().getFloatOrder(appId);
                MiniProgramsBallHelper.getInstance().OnReleaseActivity(order);
            }
            // The order is read again after any release and passed to the web manager to build the
            // new intent.
            int order = MiniProgramsBallHelper.getInstance().getFloatOrder(appId);
            MXLog.i("mpd", "[PluginAppLauncher][launchApp](MPD) 获取到的实际序号为：" + order);
            Intent intent = MXUIEngine.getInstance().getWebManager().getIntent(context, appId, order, false);
            boolean isAssetsApp = AppcenterUtils.isAssetApp(context, appId);
            String appBasePath = AppcenterUtils.getWebPluginLaunchBasePath(context, app.getApp_id(), isAssetsApp);

            // With no current user or identity the launch stops silently, after onStart has
            // already been called.
            final UserAccount user = CacheManager.getInstance().getCurrentUser();
            if (user == null || user.getCurrentIdentity() == null) {
                return;
            }

            // The cached config is keyed by app id and identity id. On a miss the config is parsed
            // from the app, and a failed parse ends the launch.
            AppConfig appconfig = AppCenterController.getInstance().getAppconfig(context, app.getApp_id(), user.getCurrentIdentity().getId());
            if (appconfig == null) {
                AppConfigParser appConfigParser = new AppConfigParser();
                appconfig = appConfigParser.parse(context, app);
                if (appconfig == null) {
                    return;
                }
            }

            AppPluginConfig appPluginConfig = appconfig.getAppPluginConfig();
            // A cached config without plugin settings is not used on the html5 path: the app is
            // parsed again, and only a plugin config that is still missing ends the launch.
            if (appPluginConfig == null) {
                AppConfigParser appConfigParser = new AppConfigParser();
                appconfig = appConfigParser.parse(context, app);
                appPluginConfig = appconfig == null ? null : appconfig.getAppPluginConfig();
                if (appPluginConfig == null) {
                    return;
                }
            }

            // The plugin config is completed with the base path, which depends on whether the app
            // is bundled in assets, and with the app id before it travels to the web activity as
            // an extra.
            appPluginConfig.setAppBasePath(appBasePath);
            appPluginConfig.setLaunchUrl(appPluginConfig.getLaunchUrl());
            appPluginConfig.setAppID(appId);
            intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", appPluginConfig);
            intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", initData);
            intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_NAME", app.getName());
            intent.putExtra("MXKIT_WEB_LAUNCH_TYPE", "html5");
            // The launch listener gets the finished intent and may change it before it is started.
            if (null != appLauncherListener) {
                appLauncherListener.handleIntent(intent);
            }
            // The launch is reported to the server by the app's oid before the activity starts.
            AppCenterService appCenterService = new AppCenterService();
            appCenterService.logAppLaunch(context, app.getOid());
            context.startActivity(intent);
        } else if ("native".equalsIgnoreCase(pluginType)) {
            if (appLauncherListener != null) {
                appLauncherListener.onStart();
            }
            // Native apps are handed to NativePluginExcutor with the listener and initData; no
            // config or intent is built here.
            NativePluginExcutor.getInstance().launch(context, app, appLauncherListener, initData);
        } else if ("APICloud".equalsIgnoreCase(pluginType)) {
            // APICloud apps are not launched here
        } else if ("weex".equalsIgnoreCase(pluginType)) {
            if (appLauncherListener != null) {
                appLauncherListener.onStart();
            }
            // The weex path follows the html5 one without floating-ball handling, initData or
            // launch logging. A cached config that lacks plugin settings ends the launch here
            // instead of being parsed again.
            boolean isAssetsApp = AppcenterUtils.isAssetApp(context, appId);
            String appBasePath = AppcenterUtils.getWebPluginLaunchBasePath(context, app.getApp_id(), isAssetsApp);
            final Intent intent = new Intent(context, WeexActivity.class);

            final UserAccount user = CacheManager.getInstance().getCurrentUser();
            if (user == null || user.getCurrentIdentity() == null) {
                return;
            }

            AppConfig appconfig = AppCenterController.getInstance().getAppconfig(context, app.getApp_id(), user.getCurrentIdentity().getId());
            if (appconfig == null) {
                AppConfigParser appConfigParser = new AppConfigParser();
                appconfig = appConfigParser.parse(context, app);
                if (appconfig == null) {
                    return;
                }
            }
            AppPluginConfig appPluginConfig = appconfig.getAppPluginConfig();
            if (appPluginConfig == null) {
                return;
            }
            appPluginConfig.setAppBasePath(appBasePath);
            appPluginConfig.setAppID(appId);
            intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", appPluginConfig);

            if (null != appLauncherListener) {
                appLauncherListener.handleIntent(intent);
            }
            context.startActivity(intent);

        }
    }

    @Override
    public void launch(Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener appLaunchListener, AppCenterManager.OnAPPUpgradeListener appUpgradeListener, String initData) {
        // Launches with no password check.
        launchApp(context, appInfo, appUpgradeListener, appLaunchListener, initData, null);
    }

    @Override
    public void launch(Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener appLaunchListener, AppCenterManager.OnAPPUpgradeListener appUpgradeListener, String initData, AppCenterManager.OnPasswordVerityListener passwordVerityListener) {
        launchApp(context, appInfo, appUpgradeListener, appLaunchListener, initData, passwordVerityListener);
    }

    @Override
    public void launch(Context context, AppInfo app) {
        // With no listeners, version checks cannot stop the launch, because no listener is there
        // to act on them; the app goes straight to type dispatch.
        launch(context, app, null, null, null);
    }
}
