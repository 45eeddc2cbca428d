/*
 * Acts as a facade for the app center: it resolves per-app configuration for the signed-in
 * identity, reports install state and versions, converts between the internal AppInfo and the
 * public MXAppInfo, adds or removes subscriptions through AppCenterService, and sends every launch
 * request to AppCenterController. Most methods first read the current user from CacheManager and
 * return null, 0 or nothing when there is no user or identity. The identity id then keys the
 * database rows, preference entries and cached AppConfig objects that these methods share.
 * Instance fields hold the views and listeners that screens register; startEdit and endEdit
 * forward only to the views that are currently set. Changes to hidden apps and unread counts are
 * announced with the "com.welbefen.appstore.refresh" broadcast, limited to receivers that hold the
 * kit's signature permission.
 */
package com.welbefen.kit.ui.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.internal.MXInternalService;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.assist.FrequentConfigReader;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.bean.appstore.GroupApp;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppConfigParser;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class AppCenterManager {

    /**
     * Prefix of the per-user preference key read by getCurrentMode; the login name is appended
     * with no separator between them.
     */
    public static final String APP_CENTER_MODE_KEY = "app_center_mode";

    /**
     * Default mode; getCurrentMode returns it when no user is signed in or no mode has been
     * stored.
     */
    public static final String APP_CENTER_MODE_NINE_GRID = "nine_grid";

    /**
     * isListMode compares the stored mode against this value with equals, so the match is exact
     * and case-sensitive.
     */
    public static final String APP_CENTER_MODE_LIST = "list";

    public static final double SCREEN_SIZE_DIVIDER = 4.92;

    /**
     * Starts true and is exposed read-only through isFillGridView.
     */
    private boolean fillGridView = true;

    /**
     * Plain flag with a getter and setter; starts false.
     */
    private boolean needFilterByNet = false;

    /**
     * Plain flag with a getter and setter; starts false.
     */
    private boolean needConfigurationChanged = false;

    /**
     * One of four view slots that endEdit forwards to; each slot is filled by the setAppView
     * overload whose parameter type matches it.
     */
    private MXAppCenterView appView;

    private MXAppCategoryView categoryView;

    private MXAppCenterListView appListView;

    private MXAppCategoryListView categoryListView;

    /**
     * Set only by the Context constructor; the database writes in subscribedApp's success
     * callbacks read this field, not the context argument they receive.
     */
    private Context mContext;

    private OnAppClickListener appListener;

    private OnAppLoadingListener onAppLoadingListener;

    public AppCenterManager() {
    }

    /**
     * Shared by initAppconfigByAppID and updateAppconfigByApps; each parse result is stored in
     * CacheManager under the current identity id.
     */
    private AppConfigParser appConfigParser = new AppConfigParser();

    public static String getAppIdByScheme(Context context) {

        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
        if (currentAccount == null) {
            return null;
        }

        AppConfig config = AppCenterController.getInstance().getAppConfigByScheme(context, "video://", currentAccount.getCurrentIdentity().getId());
        if(config == null){
            return null;
        }
        return config.getAppID();

    }

    /**
     * No separator is inserted between the configured app store home and "appstore", so the home
     * must already end with one; for a home of "/data/kit/" the result is
     * "/data/kit/appstore/plugin/core/", always ending in a separator.
     */
    public static String getAPPCoreRoot() {
        return MXKit.getInstance().getKitConfiguration().getAppStoreHome() + "appstore"
                + File.separator + "plugin" + File.separator + "core" + File.separator;
    }

    /**
     * Follows the same scheme lookup as getAppIdByScheme, then goes one level deeper into the
     * plugin config; null is returned if the user, the config or the plugin config is missing.
     */
    public static String getAppLauncherParams(Context context) {
        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
        if (currentAccount == null) {
            return null;
        }

        AppConfig config = AppCenterController.getInstance().getAppConfigByScheme(context, "video://", currentAccount.getCurrentIdentity().getId());
        if(config == null){
            return null;
        }

        AppPluginConfig pluginConfig = config.getAppPluginConfig();
        if(pluginConfig == null){
            return null;
        }

        return pluginConfig.getLauncher_params();
    }

    /**
     * Same chain as getAppLauncherParams, but the config is found by app id instead of by scheme.
     */
    public static String getAppLauncherParamsById(Context context,String appId) {
        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
        if (currentAccount == null) {
            return null;
        }

        AppConfig config = AppCenterController.getInstance().getAppconfig(context,appId, currentAccount.getCurrentIdentity().getId());
        if(config == null){
            return null;
        }

        AppPluginConfig pluginConfig = config.getAppPluginConfig();
        if(pluginConfig == null){
            return null;
        }

        return pluginConfig.getLauncher_params();
    }

    /**
     * Decides availability by type code: for 3 the locally recorded version must be at least the
     * required one (local 5, required 4 gives true; local 3 gives false); for 1 both the package
     * name and launcher must be non-empty and the package installed; 2 is always true; any other
     * code is false.
     */
    public static boolean isAppAvaliableAppExist(Context context, AppInfo appInfo) {

        if (appInfo.getType() == 3) {
            int version = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
            return version >= appInfo.getVersion_code();

        } else if (appInfo.getType() == 1) {

            if (TextUtils.isEmpty(appInfo.getPackage_name())
                    || TextUtils.isEmpty(appInfo.getAndroid_launcher())) {
                return false;
            }

            return KitCommonUtils.isPackageInstalled(context, appInfo.getPackage_name());
        } else if (appInfo.getType() == 2) {
            return true;
        }
        return false;
    }

    /**
     * True on any mismatch, not just when the local copy is older: server 7 against local 0
     * (nothing installed) is true, and so is server 3 against local 5.
     */
    private boolean isNeedUpdate(Context context, AppInfo appInfo) {
        int currentVersion = getCurrentVersion(context, appInfo);
        if (appInfo.getVersion_code() != currentVersion) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the full app list screen; any Context works as the starter, and no intent flags are
     * added here.
     */
    public void addApp(Context context) {
        Intent intent = new Intent(context, AllAppsActivity.class);
        context.startActivity(intent);
    }

    public void addApp(Context context, String categoryId) {
        Intent intent = new Intent(context, AllAppsActivity.class);
        // The category id travels under the "assign_category_id" extra; a null id is still put in.
        intent.putExtra("assign_category_id", categoryId);
        context.startActivity(intent);
    }

    /**
     * Purely local check against the chat database, keyed by both app id and user id, so the same
     * app can be added for one identity and absent for another.
     */
    public boolean appIsAdded(Context context, String appId, int userId) {

        ChatDatabase database = ChatDatabase.getInstance(context);
        return database.appExists(appId, userId);
    }

    /**
     * Asynchronous; the server list of the user's own apps arrives in the callback, and -1 is
     * always passed as the third argument.
     */
    void loadMineApps(Context context, int userId, ServiceCallback callback) {
        AppCenterController.getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE, userId, -1, callback);
    }

    /**
     * Asynchronous fetch of the not-installed app list; it uses the same -1 third argument as
     * loadMineApps.
     */
    void loadNotInstalledApps(int userId, int networkId, ServiceCallback callback) {
        AppCenterController.getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_NOT_INSTALLED, userId, -1, callback);
    }


    /**
     * Drops every view reference so that later startEdit and endEdit calls reach no view; call it
     * when the hosting screen tears its views down.
     */
    public void clearAppView() {
        this.appView = null;
        this.categoryView = null;
        this.appListView = null;
        this.categoryListView = null;
        this.categoryListView = null;
    }

    /**
     * Any exception is printed and swallowed, so the caller gets no signal that the wipe failed.
     */
    public void clearApps(Context context) {
        try {
            ChatDatabase database = ChatDatabase.getInstance(context);
            database.clearAppStoreApps();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the hidden flag for each non-null, non-empty id under the current identity; it is the
     * reverse of hideApps.
     */
    public void displayApps(Context context, String[] appIds) {
        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
        if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
            return;
        }

        if (appIds != null && appIds.length > 0) {
            for (int i = 0; i < appIds.length; i++) {
                if (appIds[i] == null || "".equals(appIds[i])) {
                    continue;
                }
                MXPreferenceEngine.getInstance(context).resetAppHide(
                        currentAccount.getCurrentIdentity().getId(), appIds[i]);
            }

            // Sent once after the loop and only when the array is non-empty, even if every entry
            // was skipped; the permission argument restricts delivery to receivers holding it.
            context.sendBroadcast(new Intent("com.welbefen.appstore.refresh"),
                    MXKit.getInstance().getAppSignaturePermission());
        }
    }

    /**
     * Re-enables pull-to-refresh only when the registered activity is an MXAppCenterActivity
     * (instanceof already rules out null), then ends editing on each registered view.
     */
    @Deprecated
    public void endEdit() {
        if (this.appCenterActivity != null && appCenterActivity instanceof MXAppCenterActivity) {
            ((MXAppCenterActivity) appCenterActivity).enablePullRefresh();
        }

        if (this.appView != null) {
            this.appView.endEdit();
        }
        if (this.categoryView != null) {
            this.categoryView.endEdit();
        }
        if (this.appListView != null) {
            this.appListView.endEdit();
        }
        if (this.categoryListView != null) {
            this.categoryListView.endEdit();
        }
    }

    /**
     * Falls back to user id 0 when no identity is signed in, so the lookup then runs against rows
     * stored for user 0; the database may return null.
     */
    public AppInfo getAppInfoByAppId(Context context, String appId) {

        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
        int userID = 0;
        if (currentAccount != null && currentAccount.getCurrentIdentity() != null) {
            userID = currentAccount.getCurrentIdentity().getId();
        }
        ChatDatabase database = ChatDatabase.getInstance(context);
        return database.getAppInfoByAppId(userID, appId);
    }

    public OnAppClickListener getAppListener() {
        return appListener;
    }

    /**
     * The key is the prefix plus the login name, so login "u1" reads "app_center_modeu1"; any
     * stored non-empty string is returned as-is, not only the two mode constants.
     */
    public String getCurrentMode(Context context) {

        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        if (user == null) {
            return AppCenterManager.APP_CENTER_MODE_NINE_GRID;
        }
        String mode = MXAPI.getInstance(context).getValue(context,
                AppCenterManager.APP_CENTER_MODE_KEY + user.getLoginName());
        if (!TextUtils.isEmpty(mode)) {
            return mode;
        }
        return AppCenterManager.APP_CENTER_MODE_NINE_GRID;
    }

    /**
     * Type 3 prefers the plugin version from the cached AppConfig and falls back to AppcenterUtils
     * when there is no config or plugin info; type 1 reads the installed package's versionCode;
     * everything else, and a missing user for type 3, gives 0.
     */
    public int getCurrentVersion(Context context, AppInfo appInfo) {
        int version = 0;
        if (appInfo.getType() == 3) {

            UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
            if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
                return 0;
            }

            String appId = appInfo.getApp_id();
            AppConfig appconfig = AppCenterController.getInstance().getAppconfig(context,appInfo.getApp_id(),currentAccount.getCurrentIdentity().getId());
            // Both the config and its plugin info must be present; otherwise the version recorded
            // by AppcenterUtils is used instead.
            if(appconfig != null && appconfig.getPluginInfo() != null){
                return appconfig.getPluginInfo().getVersionCode();
            }else{
                return AppcenterUtils.getAPPVsrsionCode(context, appId);
            }
        } else if (appInfo.getType() == 1) {
            PackageInfo packageInfo = KitCommonUtils.getPackageInfoByName(context,
                    appInfo.getPackage_name());
            // A package that is not installed leaves version at 0, so isNeedUpdate then reports an
            // update for any non-zero server version.
            if (packageInfo != null) {
                version = packageInfo.versionCode;
            }
        }
        return version;
    }

    public OnEditModeListener getEditModeListener() {
        return editModeListener;
    }

    public View getExtensionView() {
        return mExtensionView;
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Fetches the user's apps from the server and maps each AppInfo to a public MXAppInfo; a null
     * result becomes an empty list, and errors reach onFail after the base callback has handled
     * them.
     */
    public void getInstallAppOut(Context context, int userId, final MXAppCenterCallBack callback) {
        loadMineApps(context, userId, new ServiceCallback(context) {
            @Override
            public void failure(MXError err) {
                super.failure(err);
                callback.onFail(err);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                if (result == null) {
                    callback.onSuccess(new ArrayList<MXAppInfo>());
                    return;
                }
                List<MXAppInfo> appList = new ArrayList<MXAppInfo>();
                // The result is cast unchecked; a payload that is not an ArrayList of AppInfo
                // throws ClassCastException inside this callback, and onSuccess is then never
                // called.
                ArrayList<AppInfo> apps = (ArrayList<AppInfo>) result;
                appList.clear();
                for (AppInfo info : apps) {
                    MXAppInfo appInfos = new MXAppInfo();
                    appInfos.setAppID(info.getApp_id());
                    appInfos.setAvatarUrl(info.getAvatar_url());
                    appInfos.setChatDisplayOrder(info.getApp_order());
                    appInfos.setName(info.getName());
                    appInfos.setId(info.getId());
                    appInfos.setType(info.getType());
                    appInfos.setVersion_code(info.getVersion_code());
                    appInfos.setUpgrade_info_url(info.getUpgrade_info_url());
                    appInfos.setOid(info.getOid());
                    appInfos.setPackage_name(info.getPackage_name());
                    appInfos.setAndroid_launcher(info.getAndroid_launcher());
                    appInfos.setUrl(info.getUrl());
                    appInfos.setIs_default_install(info.isIs_default_install());
                    appList.add(appInfos);
                }

                callback.onSuccess(appList);
            }

        });
    }

    /**
     * Synchronous counterpart of getInstallAppOut: it reads the controller's locally stored list
     * for the user id and applies the same field mapping, including is_default_install.
     */
    public List<MXAppInfo> getLocalAddedAppList(Context context, int userId) {
        List<AppInfo> appList = AppCenterController.getInstance().loadAppList(context, userId);
        List<MXAppInfo> ret = new ArrayList<MXAppInfo>();
        for (AppInfo info : appList) {
            MXAppInfo appInfos = new MXAppInfo();
            appInfos.setAppID(info.getApp_id());
            appInfos.setAvatarUrl(info.getAvatar_url());
            appInfos.setChatDisplayOrder(info.getApp_order());
            appInfos.setName(info.getName());
            appInfos.setId(info.getId());
            appInfos.setType(info.getType());
            appInfos.setVersion_code(info.getVersion_code());
            appInfos.setUpgrade_info_url(info.getUpgrade_info_url());
            appInfos.setOid(info.getOid());
            appInfos.setPackage_name(info.getPackage_name());
            appInfos.setAndroid_launcher(info.getAndroid_launcher());
            appInfos.setUrl(info.getUrl());
            appInfos.setIs_default_install(info.isIs_default_install());
            ret.add(appInfos);
        }
        return ret;
    }


    public MXUIEngine.NetworkSwitchListener getNetworkSwitchListener() {
        return networkSwitchListener;
    }

    public OnAppAddListener getOnAppAddListener() {
        return onAppAddListener;
    }

    public OnAppLoadingListener getOnAppLoadingListener() {
        return onAppLoadingListener;
    }

    public OnRefreshExtensionListener getRefreshExtensionListener() {
        return mRefreshExtensionListener;
    }

    /**
     * 0 when nobody is signed in; otherwise whatever FrequentConfigReader holds for the
     * frequent-app limit key, returned unchanged.
     */
    public int getSubscribeAppMaxNum() {
        if (CacheManager.getInstance().getCurrentUser() == null) {
            return 0;
        }
        int size = FrequentConfigReader.getInstance().getIntConfig("product_cfg_frequent_app_limit");
        return size;
    }

    /**
     * Same flow as getInstallAppOut but over the not-installed list; this mapping does not copy
     * is_default_install, so each MXAppInfo keeps its own default for that field.
     */
    public void getUninstallAppOut(Context context, int userId, int network_id, final MXAppCenterCallBack callback) {
        loadNotInstalledApps(userId, network_id, new ServiceCallback(context) {
            @Override
            public void failure(MXError err) {
                super.failure(err);
                callback.onFail(err);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                if (result == null) {
                    callback.onSuccess(new ArrayList<MXAppInfo>());
                    return;
                }
                List<MXAppInfo> appList = new ArrayList<MXAppInfo>();
                ArrayList<AppInfo> apps = (ArrayList<AppInfo>) result;
                appList.clear();
                for (AppInfo info : apps) {
                    MXAppInfo appInfos = new MXAppInfo();
                    appInfos.setAppID(info.getApp_id());
                    appInfos.setAvatarUrl(info.getAvatar_url());
                    appInfos.setChatDisplayOrder(info.getApp_order());
                    appInfos.setName(info.getName());
                    appInfos.setId(info.getId());
                    appInfos.setType(info.getType());
                    appInfos.setVersion_code(info.getVersion_code());
                    appInfos.setUpgrade_info_url(info.getUpgrade_info_url());
                    appInfos.setOid(info.getOid());
                    appInfos.setPackage_name(info.getPackage_name());
                    appInfos.setAndroid_launcher(info.getAndroid_launcher());
                    appInfos.setUrl(info.getUrl());
                    appList.add(appInfos);
                }

                callback.onSuccess(appList);
            }

        });
    }

    /**
     * Keeps only the apps whose server version differs from the local one: of A (server 4, local
     * 4) and B (server 5, local 0), only B is returned.
     */
    public void getUpdateApps(Context context, int userId, final MXAppCenterCallBack callback) {
        loadMineApps(context, userId, new ServiceCallback(context) {
            @Override
            public void failure(MXError err) {
                super.failure(err);
                callback.onFail(err);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                if (result == null) {
                    callback.onSuccess(new ArrayList<MXAppInfo>());
                    return;
                }
                List<MXAppInfo> appList = new ArrayList<MXAppInfo>();
                ArrayList<AppInfo> apps = (ArrayList<AppInfo>) result;
                appList.clear();
                for (AppInfo info : apps) {
                    // Each isNeedUpdate call reaches getCurrentVersion, which reads the cached
                    // config or the package manager once per app in this loop.
                    if (!isNeedUpdate(context, info)) {
                        continue;
                    }
                    MXAppInfo appInfos = new MXAppInfo();
                    appInfos.setAppID(info.getApp_id());
                    appInfos.setAvatarUrl(info.getAvatar_url());
                    appInfos.setChatDisplayOrder(info.getApp_order());
                    appInfos.setName(info.getName());
                    appInfos.setId(info.getId());
                    appInfos.setType(info.getType());
                    appInfos.setVersion_code(info.getVersion_code());
                    appInfos.setUpgrade_info_url(info.getUpgrade_info_url());
                    appInfos.setOid(info.getOid());
                    appInfos.setPackage_name(info.getPackage_name());
                    appInfos.setAndroid_launcher(info.getAndroid_launcher());
                    appInfos.setUrl(info.getUrl());
                    appList.add(appInfos);
                }

                callback.onSuccess(appList);
            }

        });
    }

    /**
     * Mirror of displayApps: it records each non-null, non-empty id as hidden for the current
     * identity, then broadcasts a refresh if the array was non-empty.
     */
    public void hideApps(Context context, String[] appIds) {
        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
        if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
            return;
        }

        if (appIds != null && appIds.length > 0) {
            for (int i = 0; i < appIds.length; i++) {
                if (appIds[i] == null || "".equals(appIds[i])) {
                    continue;
                }
                MXPreferenceEngine.getInstance(context).saveAppHide(
                        currentAccount.getCurrentIdentity().getId(), appIds[i]);
            }

            context.sendBroadcast(new Intent("com.welbefen.appstore.refresh"),
                    MXKit.getInstance().getAppSignaturePermission());
        }
    }

    /**
     * Parses the app's configuration and caches it under the current identity; when the parser
     * returns null nothing is saved, and when no user is signed in nothing is parsed at all.
     */
    public void initAppconfigByAppID(Context context,String appId) {

        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();

        if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
            return;
        }
        AppConfig parseResult = appConfigParser.parse(context,appId);
        if(parseResult == null){
            return;
        }

        CacheManager.getInstance().saveAppConfig(parseResult,currentAccount.getCurrentIdentity().getId());
    }

    public boolean isFillGridView() {
        return fillGridView;
    }

    /**
     * True only when the stored mode is exactly "list"; a missing user or mode gives the grid
     * default and so false.
     */
    public boolean isListMode(Context context) {
        return AppCenterManager.APP_CENTER_MODE_LIST.equals(this.getCurrentMode(context));
    }

    public boolean isNeedConfigurationChanged() {
        return needConfigurationChanged;
    }

    public boolean isNeedFilterByNet() {
        return needFilterByNet;
    }

    /**
     * A null appInfo is a silent no-op; the remaining flags are accepted so the signature matches
     * the other launch entry points, and phoneType is passed through to the controller.
     */
    public void launchAppByAppInfo(Context context, AppInfo appInfo, String phoneType, boolean isFromChatTab, boolean webSSO, OnAPPLaunchListener appLaunchListener) {

        if (appInfo == null) {
            return;
        }

        // The caller's AppInfo is changed in place, so the scenario id stays set on that object
        // after the launch.
        appInfo.setScenario_id(1302);

        AppCenterController.getInstance().launch(context, appInfo, appLaunchListener, null, phoneType);

    }

    /**
     * Toggles the subscription based on local state: an app missing from the database is added on
     * the server and then saved locally; an app already present is deleted on the server and its
     * common-use entry cleared.
     */
    public void subscribedApp(final Context context, final int userId, final String appId, final MXCommonCallBack callback) {

        boolean isExist = ChatDatabase.getInstance(context).appExists(appId, userId);
        AppCenterService appService = new AppCenterService();
        if (!isExist) {
            appService.AddApp(appId, userId,new ServiceCallback(context) {
                @Override
                public void success(Object result) {
                    super.success(result);
                    AppInfo appInfo = new AppInfo();
                    // The server reply must be a fastjson JSONObject holding an "app" object; if
                    // that key is missing, appObj is null and the next line throws.
                    JSONObject appObj = ((JSONObject) result).getJSONObject("app");
                    appInfo.setType(appObj.getIntValue("type"));
                    appInfo.setApp_id(appObj.getString("app_id"));
                    appInfo.setOid(appObj.getIntValue("id"));
                    appInfo.setName(appObj.getString("name"));
                    appInfo.setDescription(appObj.getString("description"));
                    appInfo.setNetwork_id(appObj.getIntValue("network_id"));
                    appInfo.setAvatar_url(appObj.getString("avatar_url"));
                    appInfo.setApp_order(appObj.getIntValue("display_order"));
                    appInfo.setCurrent_user_id(userId);
                    // getBoolean returns a nullable Boolean, so an absent "auth_enable" is mapped
                    // to false explicitly; getIntValue and getBooleanValue already give 0 or false
                    // for absent keys.
                    appInfo.setAuth_enable(appObj.getBoolean("auth_enable") != null ? appObj.getBoolean("auth_enable").booleanValue() : false);
                    appInfo.setAndroid_launcher(appObj.getString("android_launcher"));
                    appInfo.setIs_default_install(appObj.getBooleanValue("is_default_install"));
                    appInfo.setPackage_name(appObj.getString("package_name"));
                    appInfo.setUpgrade_info_url(appObj.getString("upgrade_info_url"));
                    appInfo.setUrl(appObj.getString("url"));
                    appInfo.setVersion(appObj.getString("version"));
                    appInfo.setVersion_code(appObj.getIntValue("version_code"));
                    appInfo.setShow_in_flipper(appObj.getIntValue("show_in_flipper"));
                    appInfo.setFlipper_avatar_url(appObj.getString("flipper_avatar_url"));
                    List<String> categoryList = new ArrayList<String>();
                    JSONArray jsonArray = appObj.getJSONArray("categories");
                    // Categories are set only when the array is present; otherwise the AppInfo
                    // keeps its own default for that field.
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            categoryList.add(jsonArray.getString(i));
                        }
                        appInfo.setCategories(categoryList);
                    }
                    appInfo.setMax_version_fingerprint(appObj.getString("max_version_fingerprint"));
                    // The size arrives as text: "10485760" becomes 10485760L, while non-numeric
                    // text is logged and skipped, leaving the size unset.
                    String maxversionsizestr = appObj.getString("max_version_size");
                    if (!TextUtils.isEmpty(maxversionsizestr)) {
                        try {
                            long maxsize = Long.parseLong(maxversionsizestr);
                            appInfo.setMax_version_size(maxsize);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    List<AppInfo> appList = new ArrayList<AppInfo>();
                    appList.add(appInfo);
                    // The write goes through mContext, so this path needs the manager built with
                    // the Context constructor; the caller receives the raw server result, not the
                    // saved AppInfo.
                    ChatDatabase.getInstance(mContext).saveAppInfos(appList);
                    callback.onSuccess(result);

                }

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    // Errors are reported through mxError, not onSuccess, after the base
                    // ServiceCallback has seen them.
                    callback.mxError(error);
                }
            });
        } else {
            // The server delete is keyed by app id only; userId is used just for the local cleanup
            // once it succeeds.
            appService.deleteApp(appId, new ServiceCallback(context) {
                @Override
                public void success(Object result) {
                    super.success(result);
                    ChatDatabase.getInstance(mContext).clearAppCommonUse(appId, userId);
                    callback.onSuccess(result);
                }

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    callback.mxError(error);
                }
            });

        }
    }

    /**
     * Reloads the identity's app list through the controller and then re-parses the cached config
     * for the one given app.
     */
    public void refreshAppByID(Context context,String appID) {
        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();

        if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
            return;
        }

        int userId = currentAccount.getCurrentIdentity().getId();
        AppCenterController.getInstance().loadAppList(context, userId);
        initAppconfigByAppID(context,appID);
    }

    /**
     * Re-parses and re-caches the config of every app in the identity's local list, delegating the
     * loop to updateAppconfigByApps.
     */
    public void refreshAppConfigList(Context context) {
        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();

        if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
            return;
        }

        int userId = currentAccount.getCurrentIdentity().getId();
        List<AppInfo> localAppList = AppCenterController.getInstance().loadAppList(context, userId);
        updateAppconfigByApps(context, localAppList);
    }


    /**
     * Converts each public MXAppInfo back to AppInfo, stamping the current identity id (or 0 when
     * there is none), and removes the matching common-use entries; a null list is ignored, and an
     * empty one passes an empty list through.
     */
    public void removeApps(Context context, List<MXAppInfo> apps) {
        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
        int self_user_id = 0;
        if (currentAccount != null && currentAccount.getCurrentIdentity() != null) {
            self_user_id = currentAccount.getCurrentIdentity().getId();
        }
        List<AppInfo> appList = new ArrayList<AppInfo>();

        if (apps == null) {
            return;
        }

        for (MXAppInfo ai : apps) {
            AppInfo info = new AppInfo();
            info.setId(ai.getId());
            info.setApp_id(ai.getAppID());
            info.setName(ai.getName());
            info.setAvatar_url(ai.getAvatarUrl());
            info.setApp_order(ai.getChatDisplayOrder());
            info.setType(ai.getType());
            info.setVersion_code(ai.getVersion_code());
            info.setUpgrade_info_url(ai.getUpgrade_info_url());
            info.setOid(ai.getOid());
            info.setPackage_name(ai.getPackage_name());
            info.setAndroid_launcher(ai.getAndroid_launcher());
            info.setUrl(ai.getUrl());
            info.setAuth_enable(ai.isAuth_enable());
            info.setCurrent_user_id(self_user_id);
            info.setIs_default_install(ai.is_default_install());
            appList.add(info);
        }

        ChatDatabase.getInstance(context).clearCommonUseApps(appList);
    }

    /**
     * Walks ocuId to its OCU info (matched by launch app id), then to its owner, then to the
     * conversation keyed by the owner's public person id, and sets that conversation's unread
     * count; each missing link reports its own error to the Cordova callback, if one is given, and
     * stops.
     */
    public void setAPPMessageUnreadCount(Context context,String ocuId, int count, CallbackContext callbackContext) {

        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
        if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
            if (callbackContext != null) {
                callbackContext.error("User is NUll");
            }
            return;
        }

        ConversationOcuInfo ocuInfo = CacheManager.getInstance().findOcuInfoByLaunchAppId(ocuId, currentAccount.getCurrentIdentity().getId());
        if (ocuInfo == null) {
            if (callbackContext != null) {
                callbackContext.error("OcuInfo is NUll");
            }
            return;
        }
        ConversationOCUOwner ocuOwner = ChatDatabase.getInstance(context).findOcuOwner(ocuInfo.getId(), currentAccount.getCurrentIdentity().getId());
        if (ocuOwner == null) {
            if (callbackContext != null) {
                callbackContext.error("OcuOwner is NUll");
            }
            return;
        }
        // The conversation lookup key is the owner's numeric public person id turned into a
        // string.
        Conversation conversation = ChatDatabase.getInstance(context).findConversationByOcuKey(String.valueOf(ocuOwner.getPublic_person_id()), currentAccount.getCurrentIdentity().getId());
        if (conversation == null) {
            if (callbackContext != null) {
                callbackContext.error("Conversation is NUll");
            }
            return;
        }
        ChatDatabase.getInstance(context).updateConversationUnreadCount(conversation, count);

        // Refreshing the chat list after the database write lets the new count show without
        // waiting for another trigger.
        ChatController.getInstance().refreshChatList(context);
    }

    public void setAppListener(OnAppClickListener appListener) {
        this.appListener = appListener;
    }

    /**
     * The count is stored only if the app is known for the current identity, but the refresh
     * broadcast goes out whenever a user is signed in.
     */
    public void setAppUnreadCount(Context context,String appId, int count) {

        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
        if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
            return;
        }

        AppInfo info = ChatDatabase.getInstance(context).getAppInfoByAppId(currentAccount.getCurrentIdentity().getId(), appId);
        if (info != null) {
            MXPreferenceEngine.getInstance(context).saveAppUnreadCount(appId,
                    currentAccount.getCurrentIdentity().getId(), count);
        }
        context.sendBroadcast(new Intent("com.welbefen.appstore.refresh"),
                MXKit.getInstance().getAppSignaturePermission());
    }

    /**
     * localAppList must be non-null. Each app is parsed independently, and a null parse is
     * skipped, so one app without a readable config does not stop the rest from being cached.
     */
    public void updateAppconfigByApps(Context context, List<AppInfo> localAppList) {
        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();

        if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
            return;
        }
        
        for(AppInfo info : localAppList){
            AppConfig parseResult = appConfigParser.parse(context,info.getApp_id());
            if(parseResult == null){
                continue;
            }

            CacheManager.getInstance().saveAppConfig(parseResult,currentAccount.getCurrentIdentity().getId());
        }
    }

    /**
     * Applies the same MXAppInfo-to-AppInfo conversion as removeApps, with the same identity
     * stamping, and hands the result to the controller's updateAppList.
     */
    public void updateApps(Context context, List<MXAppInfo> apps) {
        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
        int self_user_id = 0;
        if (currentAccount != null && currentAccount.getCurrentIdentity() != null) {
            self_user_id = currentAccount.getCurrentIdentity().getId();
        }
        List<AppInfo> appList = new ArrayList<AppInfo>();

        if (apps == null) {
            return;
        }
        for (MXAppInfo ai : apps) {
            AppInfo info = new AppInfo();
            info.setId(ai.getId());
            info.setApp_id(ai.getAppID());
            info.setName(ai.getName());
            info.setAvatar_url(ai.getAvatarUrl());
            info.setApp_order(ai.getChatDisplayOrder());
            info.setType(ai.getType());
            info.setVersion_code(ai.getVersion_code());
            info.setUpgrade_info_url(ai.getUpgrade_info_url());
            info.setOid(ai.getOid());
            info.setPackage_name(ai.getPackage_name());
            info.setAndroid_launcher(ai.getAndroid_launcher());
            info.setUrl(ai.getUrl());
            info.setAuth_enable(ai.isAuth_enable());
            info.setCurrent_user_id(self_user_id);
            info.setIs_default_install(ai.is_default_install());
            appList.add(info);
        }

        AppCenterController.getInstance().updateAppList(context,appList);
    }

    /**
     * The constructor to use when subscribedApp will be called, because its success callbacks
     * write through mContext.
     */
    public AppCenterManager(Context context) {
        this.mContext = context;
    }

    /**
     * The overload is chosen by the argument's static type, so each view kind fills its own slot
     * and replaces only the previous view of that kind.
     */
    public void setAppView(MXAppCenterListView listView) {
        this.appListView = listView;
    }

    /**
     * Disables pull-to-refresh on an MXAppCenterActivity and starts dragging on the category list
     * view; the other three views are not touched here.
     */
    @Deprecated
    public void startEdit() {
        if (this.appCenterActivity != null && appCenterActivity instanceof MXAppCenterActivity) {
            ((MXAppCenterActivity) appCenterActivity).disablePullRefresh();
        }
        if (this.categoryListView != null) {
            this.categoryListView.startDrag();
        }
    }

    /**
     * Used by getInstallAppOut, getUninstallAppOut and getUpdateApps; a null server result yields
     * an empty list, never null.
     */
    public interface MXAppCenterCallBack {
        void onSuccess(List<MXAppInfo> appInfos);

        void onFail(MXError err);
    }

    public static interface OnAppAddListener {
        boolean onAdd(AppInfo packageName);
    }

    public static interface OnRefreshExtensionListener {
        void onExtensionRefresh();
    }

    public static interface OnEditModeListener {
        void onStartEditMode();

        void onEndEditMode();
    }

    public static interface OnAppLoadingListener {
        void onFinish();
    }

    private Activity appCenterActivity;

    private View mExtensionView;

    private View headerView;

    private HomeScreenBackListener backListener;

    private OnEditModeListener editModeListener;

    private MXUIEngine.NetworkSwitchListener networkSwitchListener;

    private OnAppAddListener onAppAddListener;

    public void setAppView(MXAppCenterView appView) {
        this.appView = appView;
    }

    public void setAppView(MXAppCategoryView appView) {
        this.categoryView = appView;
    }

    public void setAppView(MXAppCategoryListView listView) {
        this.categoryListView = listView;
    }

    public interface AppAuthRequestListener {

        void onSuccess();

        void onFailure();
    }


    /**
     * Returns a cached token synchronously on the calling thread when one exists; otherwise it
     * fetches one asynchronously, and an empty reply becomes the localized "get failed" error;
     * this method itself does not write the fetched token back into the cache.
     */
    public void getAppSSOToken(Context context, int userId, String appId, final MXCommonCallBack callback) {
        String ssoToken = CacheManager.getInstance().getCustomString(userId,appId);

        if (!TextUtils.isEmpty(ssoToken)) {
            callback.onSuccess(ssoToken);
        } else {
            AppCenterService appService = new AppCenterService();
            appService.getAppSSOToken(appId, new ServiceCallback(context) {
                @Override
                public void success(Object result) {
                    String ssoToken = (String) result;
                    if (!TextUtils.isEmpty(ssoToken)) {
                        callback.onSuccess(ssoToken);
                    } else {
                        // Both error branches go through mxError with a string: this one with a
                        // resource text, the failure branch with the MXError's message.
                        callback.mxError(context.getString(R.string.mx_error_js_api_get_fail));
                    }
                }

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    callback.mxError(error.getMessage());
                }
            });

        }
    }

    public static interface HomeScreenBackListener {

        boolean onBack(Context context);
    }

    /**
     * Returning a boolean lets the listener report whether it handled the click or auth request.
     */
    public static interface OnAppClickListener {
        public boolean onClick(Context context, String appID);

        public boolean onAuthRequest(Context context,
                                     String appID, OnAPPLaunchListener launchListener, OnAPPUpgradeListener upgradeListener, String phoneType);
    }

    public static interface MXAppAuthRequestListener {

        boolean onAdd(AppInfo appInfo);
    }

    /**
     * Defaults appCenterId to null and webSSO to false through the overload chain.
     */
    public void launchAppInfo(Context context, MXAppInfo appInfo, AppLaunchCallback appLaunchCallback) {
        this.launchAppInfo(context, appInfo, null, appLaunchCallback);
    }

    public void launchAppInfo(Context context, MXAppInfo appInfo, String appCenterId, AppLaunchCallback appLaunchCallback) {
        this.launchAppInfo(context, appInfo, appCenterId, false, appLaunchCallback);
    }

    /**
     * Every launchAppInfo overload ends here, handing the public MXAppInfo to MXInternalService
     * instead of AppCenterController.
     */
    public void launchAppInfo(Context context, MXAppInfo appInfo, String appCenterId, boolean webSSO, AppLaunchCallback appLaunchCallback) {
        MXInternalService mxInternalService = MXInternalService.getInstance(context);
        mxInternalService.launchAppInfo(appInfo, appCenterId, webSSO, appLaunchCallback);
    }

    /**
     * Resolves the AppInfo from the database under the current identity, or user 0 without one; a
     * missing app or type code 0 returns silently, and the listener is not notified.
     */
    public void launchAppById(Context context, String appID, String phoneType, boolean isFromChatTab, boolean webSSO, OnAPPLaunchListener appLaunchListener) {

        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
        int userId = 0;
        if (currentAccount != null && currentAccount.getCurrentIdentity() != null) {
            userId = currentAccount.getCurrentIdentity().getId();
        }
        AppInfo appInfo = ChatDatabase.getInstance(context).getAppInfoByAppId(userId, appID);
        if (appInfo == null) {
            return;
        }

        if (appInfo.getType() == 0) {
            return;
        }
        launchAppByAppInfo(context, appInfo, phoneType, isFromChatTab, webSSO, appLaunchListener);
    }

    public static interface OnAPPLaunchListener {

        void onStart();

        void onStartFail();

        void handleIntent(Intent intent);

        boolean handleUpgrade();

        boolean handleInstall();
    }

    public static interface OnAPPUpgradeListener {

        void onGetUpdateInfoSuccess(AppUpgradeInfo appUpgradeInfo);

        /**
         * Interface fields are implicitly public static final, so this is a constant null; each
         * callback receives the real id through its own parameter.
         */
        String appId = null;

        /**
         * APP下载开始的回调
         */
        void onStart(String appId);

        /**
         * 下载进度更新的回调
         */
        void onProgressUpdate(int percents, String appId);

        /**
         * APP下载完成的回调
         */
        void onDownloadComplete(String appId);

        /**
         * 开始APP安装事件
         */
        void onStartInstall(String appId);

        /**
         * APP安装完成事件
         */
        void onInstallComplete(String appId);

        /**
         * APP更新失败
         */
        void onUpdateFail(String appId, MXError error);

    }

    public static interface OnPasswordVerityListener {
        void onHandleVerity();
    }

    private OnRefreshExtensionListener mRefreshExtensionListener;


    public void setOnAppLoadingListener(OnAppLoadingListener onAppLoadingListener) {
        this.onAppLoadingListener = onAppLoadingListener;
    }

    /**
     * Wraps the URL in a NativeOperation tagged with the same scenario id as the other launches,
     * then lets UrlAppLaunchHelper route it, passing null and false for its last two arguments.
     */
    public void launchAppByUrl(Context context, String url) {
        NativeOperation nativeOp = new NativeOperation();
        nativeOp.construct(url);
        nativeOp.setScenarioId(1302);
        UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOp, url, null, false);
    }

    /**
     * Copies the public fields into a temporary AppInfo, without is_default_install or
     * current_user_id, and delegates to the AppInfo overload.
     */
    @Deprecated
    public void launchAndroidApp(Context context, MXAppInfo appInfo, OnAPPUpgradeListener updateListener, OnAPPLaunchListener appLaunchListener, boolean webSSO) {
        AppInfo appInfoTmp = new AppInfo();
        appInfoTmp.setId(appInfo.getId());
        appInfoTmp.setApp_id(appInfo.getAppID());
        appInfoTmp.setName(appInfo.getName());
        appInfoTmp.setAvatar_url(appInfo.getAvatarUrl());
        appInfoTmp.setApp_order(appInfo.getChatDisplayOrder());
        appInfoTmp.setType(appInfo.getType());
        appInfoTmp.setVersion_code(appInfo.getVersion_code());
        appInfoTmp.setUpgrade_info_url(appInfo.getUpgrade_info_url());
        appInfoTmp.setOid(appInfo.getOid());
        appInfoTmp.setPackage_name(appInfo.getPackage_name());
        appInfoTmp.setAndroid_launcher(appInfo.getAndroid_launcher());
        appInfoTmp.setUrl(appInfo.getUrl());
        appInfoTmp.setAuth_enable(appInfo.isAuth_enable());
        launchAndroidApp(context, appInfoTmp, updateListener, appLaunchListener, webSSO);
    }

    /**
     * Mutates info's scenario id and launches with no phone type; webSSO is accepted but is not
     * passed to the controller.
     */
    public void launchAndroidApp(Context context, AppInfo info, OnAPPUpgradeListener updateListener, OnAPPLaunchListener appLaunchListener, boolean webSSO) {
        info.setScenario_id(1302);
        AppCenterController.getInstance().launch(context, info, appLaunchListener, updateListener, null);
    }

    /**
     * Uses the same temporary AppInfo conversion as launchAndroidApp, then enters the private
     * launchPluginApp with a null phone type.
     */
    public void launchPluginApp(Context context, MXAppInfo appInfo, OnAPPUpgradeListener updateListener, OnAPPLaunchListener appLaunchListener, boolean webSSO) {
        AppInfo appInfoTmp = new AppInfo();
        appInfoTmp.setId(appInfo.getId());
        appInfoTmp.setApp_id(appInfo.getAppID());
        appInfoTmp.setName(appInfo.getName());
        appInfoTmp.setAvatar_url(appInfo.getAvatarUrl());
        appInfoTmp.setApp_order(appInfo.getChatDisplayOrder());
        appInfoTmp.setType(appInfo.getType());
        appInfoTmp.setVersion_code(appInfo.getVersion_code());
        appInfoTmp.setUpgrade_info_url(appInfo.getUpgrade_info_url());
        appInfoTmp.setOid(appInfo.getOid());
        appInfoTmp.setPackage_name(appInfo.getPackage_name());
        appInfoTmp.setAndroid_launcher(appInfo.getAndroid_launcher());
        appInfoTmp.setUrl(appInfo.getUrl());
        appInfoTmp.setAuth_enable(appInfo.isAuth_enable());
        launchPluginApp(context, appInfoTmp, updateListener, appLaunchListener, null,webSSO, null);
    }

    /**
     * Convenience overload that delegates with null values and a null phone type.
     */
    public void launchPluginApp(Context context, AppInfo info, OnAPPUpgradeListener updateListener, OnAPPLaunchListener appLaunchListener, boolean webSSO) {
        launchPluginApp(context, info, updateListener, appLaunchListener, null, webSSO, null);
    }

    public void launchRemoteWebApp(Context context, MXAppInfo appInfo, OnAPPLaunchListener appLaunchListener) {
        AppInfo appInfoTmp = new AppInfo();
        appInfoTmp.setId(appInfo.getId());
        appInfoTmp.setApp_id(appInfo.getAppID());
        appInfoTmp.setName(appInfo.getName());
        appInfoTmp.setAvatar_url(appInfo.getAvatarUrl());
        appInfoTmp.setApp_order(appInfo.getChatDisplayOrder());
        appInfoTmp.setType(appInfo.getType());
        appInfoTmp.setVersion_code(appInfo.getVersion_code());
        appInfoTmp.setUpgrade_info_url(appInfo.getUpgrade_info_url());
        appInfoTmp.setOid(appInfo.getOid());
        appInfoTmp.setPackage_name(appInfo.getPackage_name());
        appInfoTmp.setAndroid_launcher(appInfo.getAndroid_launcher());
        appInfoTmp.setUrl(appInfo.getUrl());
        appInfoTmp.setAuth_enable(appInfo.isAuth_enable());
        launchRemoteWebApp(context, appInfoTmp, appLaunchListener);
    }

    /**
     * An empty or null URL returns silently before the scenario is set, so the listener hears
     * nothing.
     */
    public void launchRemoteWebApp(Context context, AppInfo info, OnAPPLaunchListener appLaunchListener) {
        if (TextUtils.isEmpty(info.getUrl())) {
            return;
        }
        info.setScenario_id(1302);
        AppCenterController.getInstance().launch(context, info, appLaunchListener, null, null);
    }

    /**
     * Public overload that forwards phoneType into the private method's last parameter.
     */
    public void launchPluginApp(Context context, AppInfo info, OnAPPUpgradeListener updateListener, OnAPPLaunchListener appLaunchListener, boolean webSSO, String phoneType) {
        launchPluginApp(context, info, updateListener, appLaunchListener, null, webSSO, phoneType);
    }

    /**
     * All plugin launches end here; the last parameter, self, is passed to the controller in the
     * phone-type position, while values and webSSO are not forwarded.
     */
    private void launchPluginApp(Context context, AppInfo info, OnAPPUpgradeListener updateListener, OnAPPLaunchListener appLaunchListener, String values, boolean webSSO, String self) {
        info.setScenario_id(1302);
        AppCenterController.getInstance().launch(context, info, appLaunchListener, updateListener, self);
    }

    /**
     * Uses the six-argument controller launch with false; the AppInfo comes from getAppInfoByAppId
     * and may be null when the app is unknown for the identity.
     */
    public void launtchApp(Context context, String appID, OnAPPLaunchListener appLaunchListener, OnAPPUpgradeListener updateListener, String phoneType) {
        AppInfo appInfo = this.getAppInfoByAppId(context,appID);
        AppCenterController.getInstance().launch(context, appInfo, appLaunchListener, updateListener, phoneType, false);
    }

    public void setExtensionView(View extensionView) {
        mExtensionView = extensionView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setNeedConfigurationChanged(boolean needConfigurationChanged) {
        this.needConfigurationChanged = needConfigurationChanged;
    }

    public void setNeedFilterByNet(boolean needFilterByNet) {
        this.needFilterByNet = needFilterByNet;
    }

    public HomeScreenBackListener getBackListener() {
        return backListener;
    }

    public void setBackListener(HomeScreenBackListener backListener) {
        this.backListener = backListener;
    }

    public void setEditModeListener(OnEditModeListener editModeListener) {
        this.editModeListener = editModeListener;
    }

    public void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }

    /**
     * Delegates directly to the controller; the manager itself keeps no network state.
     */
    public void switchNetwork(Context context, int networkId) {
        AppCenterController.getInstance().switchNetwork(context, networkId);
    }

    public void setOnAppAddListener(OnAppAddListener onAppAddListener) {
        this.onAppAddListener = onAppAddListener;
    }

    public void setRefreshExtensionListener(OnRefreshExtensionListener listener) {
        mRefreshExtensionListener = listener;
    }

    public Activity getAppCenterActivity() {
        return appCenterActivity;
    }

    public void setAppCenterActivity(Activity appCenterActivity) {
        this.appCenterActivity = appCenterActivity;
    }

    /**
     * Joins app id and version with an underscore: "mail" and 12 give "mail_12".
     */
    public String getUpgradeFileName(String appId, int version) {

        return appId + "_" + version;
    }

    /**
     * Reads the OCU id from the cached plugin config for the app under the current identity; null
     * if the app, user, config or plugin info is missing.
     */
    public String appPluginOcuId(Context context, AppInfo app) {

        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
        if (app == null || currentAccount == null || currentAccount.getCurrentIdentity() == null) {
            return null;
        }
        AppConfig config = AppCenterController.getInstance().getAppconfig(context, app.getApp_id(), currentAccount.getCurrentIdentity().getId());
        if(config == null || config.getPluginInfo() == null){
            return null;
        }

        return config.getPluginInfo().getOcu_id();
    }

    /**
     * Same lookup chain as appPluginOcuId, returning the plugin's news API value instead.
     */
    public String appPluginNewsApi(Context context, AppInfo app) {

        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
        if (app == null || currentAccount == null || currentAccount.getCurrentIdentity() == null) {
            return null;
        }
        AppConfig config = AppCenterController.getInstance().getAppconfig(context,app.getApp_id(),currentAccount.getCurrentIdentity().getId());
        if(config == null || config.getPluginInfo() == null){
            return null;
        }
        return config.getPluginInfo().getNews_api();
    }

    /**
     * Same lookup chain as appPluginOcuId, returning the plugin's navigation bar color value.
     */
    public String appPluginNavBarColor(Context context, AppInfo app) {

        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
        if (app == null || currentAccount == null || currentAccount.getCurrentIdentity() == null) {
            return null;
        }
        AppConfig config = AppCenterController.getInstance().getAppconfig(context, app.getApp_id(), currentAccount.getCurrentIdentity().getId());
        if(config == null || config.getPluginInfo() == null){
            return null;
        }
        return config.getPluginInfo().getNavBarColor();
    }

    /**
     * Like getCurrentVersion, but type 3 always reads AppcenterUtils and never the cached config;
     * type 1 uses the installed package, and other types give 0.
     */
    public int getCurrentGroupAppVersion(Context context, GroupApp groupApp) {
        int currentVersion = 0;
        if (groupApp.getType() == 3) {
            String app_id = groupApp.getApp_id();
            int version = AppcenterUtils.getAPPVsrsionCode(context, app_id);
            currentVersion = version;
        } else if (groupApp.getType() == 1) {
            PackageInfo packageInfo = KitCommonUtils.getPackageInfoByName(context,
                    groupApp.getPackage_name());
            if (packageInfo != null) {
                currentVersion = packageInfo.versionCode;
            }
        }
        return currentVersion;
    }

    /**
     * Type 3 first uninstalls through NativePluginExcutor when the recorded app type is "native"
     * (any case), then deletes the web install directory for the app id; type 1 deletes only the
     * path under the Android app install root, and other types do nothing.
     */
    public void unInstallApp(Context context, AppInfo currentAppInfo) {
        if (currentAppInfo.getType() == 3) {
            if ("native".equalsIgnoreCase(AppcenterUtils.getAPPType(context,
                    currentAppInfo.getApp_id()))) {
                NativePluginExcutor.getInstance().uninstallNativeApp(context, currentAppInfo);
            }
            // Runs for both native and non-native type 3 apps, so the web install folder is
            // removed in either case.
            FileUtil.deleteFile(new File(AppcenterUtils.getWebAppInstallRoot()
                    + currentAppInfo.getApp_id()));

        } else if (currentAppInfo.getType() == 1) {
            String packageName = AppcenterUtils.getAndroidAppInstallRoot()
                    + currentAppInfo.getApp_id();
            // Only this file path is removed; no package installer is called here, so an installed
            // system package stays installed.
            FileUtil.deleteFile(new File(packageName));
        }
    }

}
