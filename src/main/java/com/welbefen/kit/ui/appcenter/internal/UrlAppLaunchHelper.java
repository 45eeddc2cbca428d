package com.welbefen.kit.ui.appcenter.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.helper.ActivityUtils;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.upgrade.UpgradeTask;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.Map;
import java.util.Set;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class UrlAppLaunchHelper {

    /**
     * Prefix of app launch operations. It is 12 characters long, which is why the app id is cut
     * out with substring(12).
     */
    public static final String NATIVE_LAUNCH_APP = "launchApp://";
    private static Object lock = new Object();
    private static UrlAppLaunchHelper instance;
    /**
     * App resolved by the latest inspectOperation call. The launch listener and the upgrade
     * runnables read it when they run, not when they are created.
     */
    AppInfo appInfo;
    /**
     * URL of the most recently started download, chosen in downloadWebUpgradeFile. It is used to
     * open the loading activity and to cancel the download.
     */
    String currentDownloadUrl;
    /**
     * Latest listeners built by the two factory methods. The type 3 upgrade path passes these to
     * the dialog and the download.
     */
    AppCenterManager.OnAPPLaunchListener onAPPLaunchListener;
    AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener;

    public static String generateH5PluginUrlByAppLauncher(Context mContext, String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String launchUrl = null;
        String host, routeUrl = null;

        NativeOperation nativeOperation = new NativeOperation();
        nativeOperation.construct(url);

        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();

        if (currentAccount == null || currentAccount.getCurrentIdentity() == null || nativeOperation.getOperation() == null || "".equals(nativeOperation.getOperation())) {
            return null;
        }

        if (!nativeOperation.getOperation().startsWith(NATIVE_LAUNCH_APP)) {
            return null;
        }

        int currentIdentityId = currentAccount.getCurrentIdentity().getId();

        String tmpUrl = nativeOperation.getOperation();

        // A route is used only when the URL has a fragment and H5 parameters exist.
        if (!TextUtils.isEmpty(url) && url.contains("#") && !TextUtils.isEmpty(nativeOperation.getH5Parameters())) {
            routeUrl = nativeOperation.getRouteUrl();
        }

        host = tmpUrl.substring(12);

        if (TextUtils.isEmpty(host))
            return null;

        if (!"html5".equalsIgnoreCase(AppcenterUtils.getAPPType(mContext, host))) {
            return null;
        }

        AppInfo appInfo = ChatDatabase.getInstance(mContext).getAppInfoByAppId(currentIdentityId, host);

        // The config is read only when the app is in the local database for the current identity.
        if (appInfo != null) {
            AppConfig appConfig = AppCenterController.getInstance().getAppconfig(mContext, appInfo.getApp_id(), currentAccount.getCurrentIdentity().getId());
            launchUrl = appConfig.getAppPluginConfig().getLaunchUrl();
        }

        if (TextUtils.isEmpty(launchUrl)) {
            launchUrl = File.separator + "index.html";
        }

        String launch = AppcenterUtils.getWebPluginLaunchBasePath(mContext, host, AppcenterUtils.isAssetApp(mContext, host)) + launchUrl;

        if (!TextUtils.isEmpty(routeUrl)) {
            launch += "#" + routeUrl;
        }

        String extParams = getFullParametersByNativeOperation(nativeOperation);

        // A # is always present before parameters are added. base/index.html becomes
        // base/index.html#, and with parameters a=1 the result is base/index.html#?a=1. With route
        // home it is base/index.html#home?a=1.
        if (launch.indexOf("#") == -1) {
            launch = launch + "#";
        }

        // The ? test looks at the whole string, so a start URL that already has a query gets &
        // instead.
        if (!TextUtils.isEmpty(extParams) && launch.indexOf("?") != -1) {
            launch = launch + "&" + extParams;
        } else if (!TextUtils.isEmpty(extParams)) {
            launch = launch + "?" + extParams;
        }

        return launch;
    }

    /**
     * Joins the operation's parameters into one query string in a fixed order. The order is H5
     * parameters, then URL parameters as key=value pairs, then getExtParamForUrl, then the first
     * entry of getParam(), each added with &. With no parts the result is null. For H5 parameters
     * x=1 and URL parameters a=1 and b=2, the result is x=1&a=1&b=2, with pairs in the map's
     * iteration order.
     */
    static String getFullParametersByNativeOperation(NativeOperation nativeOperation) {
        String extParams = null;

        if (!TextUtils.isEmpty(nativeOperation.getH5Parameters())) {
            extParams = nativeOperation.getH5Parameters();
        }

        if (!nativeOperation.getUrlParamMap().isEmpty()) {
            StringBuilder builder = new StringBuilder();
            Set<Map.Entry<String, String>> sets = nativeOperation.getUrlParamMap().entrySet();
            for (Map.Entry<String, String> entry : sets) {
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(entry.getValue());
                builder.append("&");
            }
            String urlParams = builder.toString();

            // Every pair ends with &, so the last character is dropped.
            if (urlParams.indexOf("&") != -1) {
                urlParams = urlParams.substring(0, urlParams.length() - 1);
            }

            if (extParams != null && !"".equals(extParams)) {
                extParams = extParams + "&" + urlParams;
            } else {
                extParams = urlParams;
            }
        }

        if (nativeOperation.getExtParamMap() != null && !nativeOperation.getExtParamMap().isEmpty()) {
            if (extParams != null && !"".equals(extParams)) {
                extParams = extParams + "&" + nativeOperation.getExtParamForUrl();
            } else {
                extParams = nativeOperation.getExtParamForUrl();
            }
        }

        if (nativeOperation.getParam() != null && !nativeOperation.getParam().isEmpty()) {
            if (extParams != null && !"".equals(extParams)) {
                extParams = extParams + "&" + nativeOperation.getParam().getString(0);
            } else {
                extParams = nativeOperation.getParam().getString(0);
            }
        }

        return extParams;
    }

    /**
     * Creates the shared instance on first use and returns it afterwards.
     */
    public static UrlAppLaunchHelper getInstance() {

        if (instance == null) {
            synchronized (lock) {
                instance = new UrlAppLaunchHelper();
            }
        }

        return instance;
    }

    /**
     * Builds a launch listener for one operation and callback. It also stores the listener in
     * onAPPLaunchListener, where the type 3 upgrade path picks it up.
     */
    final AppCenterManager.OnAPPLaunchListener getOnAPPLaunchListener(final Context mContext, final NativeOperation nativeOperation, final AppLaunchCallback callback) {
        return onAPPLaunchListener = new AppCenterManager.OnAPPLaunchListener() {

            // Copies the operation's parameters into the launch intent. URL parameters go into
            // mx_data only when there are no H5 parameters. Each extension parameter becomes its
            // own extra and is also appended to the combined string.
            @Override
            public void handleIntent(Intent intent) {
                String extParam = null;
                if (TextUtils.isEmpty(nativeOperation.getH5Parameters()) && !nativeOperation.getUrlParamMap().isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    Set<Map.Entry<String, String>> sets = nativeOperation.getUrlParamMap().entrySet();
                    for (Map.Entry<String, String> entry : sets) {
                        builder.append(entry.getKey());
                        builder.append("=");
                        builder.append(entry.getValue());
                        builder.append("&");
                    }
                    extParam = builder.toString();

                    if (extParam.indexOf("&") != -1) {
                        extParam = extParam.substring(0, extParam.length() - 1);
                    }

                    intent.putExtra("mx_data", extParam);
                }

                String mx_route_url = nativeOperation.getRouteUrl();

                if (!TextUtils.isEmpty(mx_route_url)) {
                    intent.putExtra("mx_route_url", mx_route_url);
                }

                if (nativeOperation.getExtParamMap() != null && !nativeOperation.getExtParamMap().isEmpty()) {
                    for (Map.Entry<String, String> entry : nativeOperation.getExtParamMap().entrySet()) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                    if (extParam != null && !"".equals(extParam)) {
                        extParam = extParam + "&" + nativeOperation.getExtParamForUrl();
                    } else {
                        extParam = nativeOperation.getExtParamForUrl();
                    }
                }

                // 扩展参数都放到此参数中
                if (extParam != null && !"".equals(extParam)) {
                    // Unlike getFullParametersByNativeOperation, this combined string leaves out
                    // the H5 parameters and getParam().
                    intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", extParam);
                }

                // Only html5 apps get the new-task flag, which is added unless isReactWindowShow
                // is true. They also get their H5 parameters and launch path.
                if ("html5".equalsIgnoreCase(AppcenterUtils.getAPPType(mContext, appInfo.getApp_id()))) {
                    if (!MXKit.getInstance().isReactWindowShow()) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    String h5Parameters = nativeOperation.getH5Parameters();
                    intent.putExtra("MXKIT_WEB_LAUNCH_LOCAL_H5_PARAMS", h5Parameters);
                    intent.putExtra("MXKIT_WEB_APP_LAUNCH_HOME_PATH", nativeOperation.getAppLaunchPath());
                }
            }

            // Reports an app that needs installing, to the callback when there is one and
            // otherwise by a toast. It returns false only when there is no callback and the app
            // type is 3, leaving that case to the caller.
            @Override
            public boolean handleInstall() {
                if (callback != null) {
                    MXAppInfo mxAppInfo = new MXAppInfo();
                    mxAppInfo.setName(appInfo.getName());
                    mxAppInfo.setAvatarUrl(appInfo.getAvatar_url());
                    mxAppInfo.setId(appInfo.getId());
                    mxAppInfo.setAppID(appInfo.getApp_id());
                    callback.onAppNeedInstall(mxAppInfo);
                } else if (appInfo.getType() == 3) {
                    return false;
                } else {
                    KitCommonUtils.showToast(mContext, mContext.getResources().getString(R.string.mx_app_store_app_install_alert), Toast.LENGTH_SHORT);
                }
                return true;
            }

            // Works like handleInstall for upgrades. It also returns false, with no toast, when
            // there is no callback and the plugin app is already installed.
            @Override
            public boolean handleUpgrade() {
                if (callback != null) {
                    MXAppInfo mxAppInfo = new MXAppInfo();
                    mxAppInfo.setName(appInfo.getName());
                    mxAppInfo.setAvatarUrl(appInfo.getAvatar_url());
                    mxAppInfo.setId(appInfo.getId());
                    mxAppInfo.setAppID(appInfo.getApp_id());
                    callback.onAppNeedUpgrade(mxAppInfo);
                } else if (appInfo.getType() == 3) {
                    return false;
                } else if (AppcenterUtils.isPluginAppInstalled(mContext, appInfo.getApp_id())) {
                    return false;
                } else {
                    KitCommonUtils.showToast(mContext, mContext.getResources().getString(R.string.mx_app_store_app_upgrade_alert), Toast.LENGTH_SHORT);
                }
                return true;
            }

            // Start and failure events go only to the callback; without one they are dropped.
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onLoading();
                }
            }

            @Override
            public void onStartFail() {
                if (callback != null) {
                    MXError mxError = new MXError();
                    mxError.setMessage("Launch Fail.");
                    callback.onFail(mxError);
                }
            }
        };
    }

    /**
     * Builds the upgrade listener that drives the download UI and relaunch, and stores it in
     * onAPPUpgradeListener.
     */
    final AppCenterManager.OnAPPUpgradeListener getOnAPPUpgradeListener(final Context mContext, final boolean autoLaunch, final NativeOperation nativeOperation, final AppLaunchCallback callback) {
        return onAPPUpgradeListener = new UrlAppLaunchHelper$3(this, mContext, autoLaunch, nativeOperation, callback);
    }

    /**
     * Shows an upgrade notice that offers no download. It has a close button and, for
     * non-mandatory upgrades, a button that launches the installed version with the operation's
     * full parameters.
     */
    void showWebUpgradeDialog(final Context mContext, AppUpgradeInfo info, final AppInfo appInfo, final AppCenterManager.OnAPPLaunchListener launchListener, final NativeOperation nativeOperation) {

        long upgradeSize = 0L;
        int appCode;
        String description = "";

        MXDialog.Builder builder = new MXDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.mx_system_tip));

        description = info.getDescription();

        // The smart size is shown only for a smart upgrade whose installed-version zip exists
        // locally, matching the URL choice in downloadWebUpgradeFile. For version 12 that file is
        // <app path>/12.zip.
        if (info.isSmartUpgrade()) {
            appCode = AppcenterUtils.getAPPVsrsionCode(mContext, appInfo.getApp_id());
            String localZipFilePath = AppcenterUtils.getAppPath(appInfo.getApp_id()) + File.separator + appCode + ".zip";
            File zipFile = new File(localZipFilePath);
            if (zipFile.exists()) {
                upgradeSize = info.getSmart_size();
            } else {
                upgradeSize = info.getSize();
            }

        } else {
            upgradeSize = info.getSize();
        }

        String size = FileUtil.formatFileSize(upgradeSize);
        appCode = AppcenterUtils.getAPPVsrsionCode(mContext, appInfo.getApp_id());
        String innerDescription = AppcenterUtils.handleDescription(mContext, appCode, description, size, info.getVersion());
        // A fixed warning naming the app center is appended to the prepared description.
        innerDescription += String.format(mContext.getResources().getString(R.string.mx_contacts_app_update_descript_install_upgrade_warnning), mContext.getResources().getString(R.string.mx_app_center));
        String closeStr = mContext.getResources().getString(R.string.mx_close);

        builder.setMessage(innerDescription);

        builder.setPositiveButton(closeStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        if (!info.isMandatoryUpgrade()) {
            builder.setNegativeButton(mContext.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_forth_launch), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MXUIEngine.getInstance().getAppCenterManager().launchPluginApp(mContext, appInfo, null, launchListener, true, UrlAppLaunchHelper.getFullParametersByNativeOperation(nativeOperation));
                }
            });
        }

        // Any exception from creating or showing the dialog is logged, and the notice is skipped.
        try {
            builder.create().show();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * Shows the upgrade dialog that can start the download. Its confirm button downloads through
     * downloadWebUpgradeFile and reports to upgradeListener. Mandatory upgrades also get only a
     * cancel button. Optional ones get a launch-anyway button when the plugin is installed, and
     * cancel otherwise.
     */
    void showWebUpgradeDialog(final Context mContext, final AppUpgradeInfo info, final AppCenterManager.OnAPPUpgradeListener upgradeListener, final AppInfo appInfo, final AppCenterManager.OnAPPLaunchListener launchListener) {

        long upgradeSize = 0L;
        int appCode;
        String description = "";

        MXDialog.Builder builder = new MXDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.mx_system_tip));

        description = info.getDescription();

        if (info.isSmartUpgrade()) {
            appCode = AppcenterUtils.getAPPVsrsionCode(mContext, appInfo.getApp_id());
            String localZipFilePath = AppcenterUtils.getAppPath(appInfo.getApp_id()) + File.separator + appCode + ".zip";
            File zipFile = new File(localZipFilePath);
            if (zipFile.exists()) {
                upgradeSize = info.getSmart_size();
            } else {
                upgradeSize = info.getSize();
            }

        } else {
            upgradeSize = info.getSize();
        }

        String size = FileUtil.formatFileSize(upgradeSize);
        appCode = AppcenterUtils.getAPPVsrsionCode(mContext, appInfo.getApp_id());
        description = AppcenterUtils.handleDescription(mContext, appCode, description, size, info.getVersion());

        String okStr = "";
        // The confirm text is the upgrade string only when an installed version code above 0 is
        // found, otherwise plain OK.
        if (appCode > 0) {
            okStr = mContext.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_upgrade);
        } else {
            okStr = mContext.getResources().getString(R.string.mx_ok);
        }
        builder.setMessage(description);
        if (info.isMandatoryUpgrade()) {
            builder.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The download starts before the dialog closes, and its events come back
                    // through upgradeListener.
                    downloadWebUpgradeFile(mContext, info, upgradeListener);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else {
            builder.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadWebUpgradeFile(mContext, info, upgradeListener);
                    dialog.dismiss();
                }
            });

            if (AppcenterUtils.isPluginAppInstalled(mContext, info.getApp_id())) {
                builder.setNegativeButton(mContext.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_forth_launch), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Unlike the notice dialog, this launch passes no parameters string.
                        MXUIEngine.getInstance().getAppCenterManager().launchPluginApp(mContext, appInfo, null, launchListener, true);
                    }
                });
            } else {
                builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }

        try {
            AlertDialog dialog = builder.create();
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

    }

    /**
     * Starts the upgrade download for the info's app. The task's local zip path is built from the
     * installed version code. currentDownloadUrl is set before the task starts, so the start
     * runnable and the cancel button read this download's URL.
     */
    final void downloadWebUpgradeFile(final Context mContext, final AppUpgradeInfo info, final AppCenterManager.OnAPPUpgradeListener mListener) {
        String app_id = info.getApp_id();
        int appCode = AppcenterUtils.getAPPVsrsionCode(mContext, app_id);
        String localZipFilePath = AppcenterUtils.getAppPath(app_id) + File.separator + appCode + ".zip";
        UpgradeTask task = new UpgradeTask(mContext, info, localZipFilePath);
        File zipFile = new File(localZipFilePath);
        // Uses the smart URL only when a smart upgrade is offered and the installed version's zip
        // exists; otherwise the full upgrade URL.
        if (info.isSmartUpgrade() && zipFile.exists()) {
            currentDownloadUrl = info.getSmart_url();
        } else {
            currentDownloadUrl = info.getUpgrade_url();
        }
        task.start(false, mListener);
    }

    private boolean urlHandledCorrectly(Context context, NativeOperation nativeOperation, String url, boolean isAlternativeUrl, AppLaunchCallback callback, NativeOperationInvoker.NativeOperationInvokerListener callbackListener) {

        if (url.startsWith(NATIVE_LAUNCH_APP)) {
            return getInstance().launch(context, nativeOperation, callback);
        } else if (url.startsWith("native://")) {
            return NativeOperationInvoker.getInstance().handleNativeInvoke(ActivityUtils.findActivity(context), nativeOperation, callbackListener);
        } else {

            if (isAlternativeUrl) {
                return false;
            }

            if (url.startsWith("http")) {
                MXWebActivity.loadUrl(ActivityUtils.findActivity(context), url);
                return true;
            }

            return false;
        }

    }

    /**
     * Launches the app named by the operation once inspectOperation has set appInfo. A false
     * result also covers the case where app info is being fetched from the server. That path
     * launches later by itself, so false does not mean nothing will open.
     */
    public boolean launch(Context context, NativeOperation nativeOperation, AppLaunchCallback callback) {

        if (inspectOperation(context, nativeOperation, callback)) {
            // Copies the operation's scenario id onto the shared appInfo before the controller
            // receives it.
            appInfo.setScenario_id(nativeOperation.getScenarioId());
            AppCenterController.getInstance().launch(context, appInfo, getOnAPPLaunchListener(context, nativeOperation, callback), getOnAPPUpgradeListener(context, true, nativeOperation, callback), getFullParametersByNativeOperation(nativeOperation));
            return true;
        } else {
            return false;
        }

    }

    /**
     * Same as the full launchAnyUrl, with no callback and no native listener.
     */
    public boolean launchAnyUrl(Context context, NativeOperation nativeOperation, String url, String alternativeUrl, boolean isH5ClickOpenUrl) {
        return launchAnyUrl(context, nativeOperation, url, alternativeUrl, isH5ClickOpenUrl, null, null);
    }

    public void launchCloudDriveApp(Context mContext, int fileId, int scenario_id) {
        String url = "launchApp://cloud_drive://";

        NativeOperation nativeOperation = new NativeOperation();
        nativeOperation.construct(url);
        nativeOperation.getExtParamMap().put("fileId", String.valueOf(fileId));
        nativeOperation.getExtParamMap().put("normal_model", "false");
        nativeOperation.setScenarioId(scenario_id);

        UrlAppLaunchHelper.getInstance().launchAnyUrl(mContext, nativeOperation, url, null, false);
    }

    private boolean inspectOperation(final Context context, final NativeOperation nativeOperation, final AppLaunchCallback callback) {

        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
        int currentIdentityId;
        String host;
        if (currentAccount != null && currentAccount.getCurrentIdentity() != null) {
            currentIdentityId = currentAccount.getCurrentIdentity().getId();
        } else {
            return false;
        }

        if (nativeOperation == null) {
            return false;
        }

        if (nativeOperation.getOperation() == null || "".equals(nativeOperation.getOperation())) {
            return false;
        }
        if (!nativeOperation.getOperation().startsWith(NATIVE_LAUNCH_APP)) {
            return false;
        }

        if (!nativeOperation.getOperation().endsWith("://")) {
            host = nativeOperation.getOperation().substring(12).split("/")[0];

            MXLog.log("mxdebug", "[UrlAppLaunchHelp] inspectOperation requestAppInfoByAppId, appId is " + host);

            if (!TextUtils.isEmpty(host)) {
                appInfo = ChatDatabase.getInstance(context).getAppInfoByAppId(currentIdentityId, host);
            } else {
                return false;
            }

            // When the app is not in the database, its info is requested from the server and this
            // returns false at once. On success the callback stores the result, copies the
            // scenario id when it is not null, and launches with fresh listeners. On failure only
            // a toast is shown.
            if (appInfo == null) {
                AppCenterService appCenterService = new AppCenterService();
                final String appId = host;
                appCenterService.requestAppInfoByAppId(appId, new ServiceCallback(context) {
                    @Override
                    public void success(Object data) {
                        super.success(data);
                        appInfo = (AppInfo) data;
                        if (appInfo != null) {
                            appInfo.setScenario_id(nativeOperation.getScenarioId());
                        }
                        AppCenterController.getInstance().launch(mContext, appInfo, getOnAPPLaunchListener(mContext, nativeOperation, callback), getOnAPPUpgradeListener(mContext, true, nativeOperation, callback), getFullParametersByNativeOperation(nativeOperation));
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        MXLog.log("mxdebug", "[UrlAppLaunchHelp] inspectOperation requestAppInfoByAppId, appId is " + appId + ", error is " + error.getMessage());
                        KitCommonUtils.showToast(mContext, mContext.getResources().getString(R.string.mx_request_app_info_error), Toast.LENGTH_SHORT);
                    }
                });

                return false;
            }

        } else {

            String scheme;
            String[] tmpArray = nativeOperation.getOperation().split("://");

            if (tmpArray == null || tmpArray.length < 2) {
                return false;
            } else {
                scheme = tmpArray[1];
                if (TextUtils.isEmpty(scheme)) {
                    return false;
                }
            }

            // The scheme is looked up with :// added back, and the app must then also exist in the
            // local database.
            AppConfig appConfig = AppCenterController.getInstance().getAppConfigByScheme(context, scheme + "://", currentAccount.getCurrentIdentity().getId());
            if (appConfig == null) {
                return false;
            } else {
                appInfo = ChatDatabase.getInstance(context).getAppInfoByAppId(currentIdentityId, appConfig.getAppID());
                if (appInfo != null) {
                    return true;
                } else {
                    return false;
                }
            }

        }

        // Reached only in the app id form, with the app found locally.
        return true;
    }

    public boolean launchAnyUrl(Context context, NativeOperation nativeOperation, String url, String alternativeUrl, boolean isH5ClickOpenUrl, AppLaunchCallback callback, NativeOperationInvoker.NativeOperationInvokerListener callbackListener) {

        // A missing operation is replaced with a new one so that construct can fill it.
        if (nativeOperation == null) {
            nativeOperation = new NativeOperation();
        }

        if (!TextUtils.isEmpty(url)) {
            nativeOperation.construct(url);
            boolean urlHandledCorrectly = urlHandledCorrectly(context, nativeOperation, url, isH5ClickOpenUrl, callback, callbackListener);

            if (urlHandledCorrectly || isH5ClickOpenUrl) {
                return urlHandledCorrectly;
            }

        }

        if (!TextUtils.isEmpty(alternativeUrl)) {
            nativeOperation.construct(alternativeUrl);
            boolean alternativeUrlHandledCorrectly = urlHandledCorrectly(context, nativeOperation, alternativeUrl, isH5ClickOpenUrl, callback, callbackListener);

            if (alternativeUrlHandledCorrectly || isH5ClickOpenUrl) {
                return alternativeUrlHandledCorrectly;
            }

        }

        //当 urlHandled 和 alternativeUrlHandled 都为 false 的情况下再
        if (TextUtils.isEmpty(url) || (!TextUtils.isEmpty(url) && (!url.startsWith(NATIVE_LAUNCH_APP) || AppCenterController.getInstance().isLaunchAppExist(context, nativeOperation)))) {
            KitCommonUtils.showToast(context, context.getResources().getString(R.string.mx_open_url_error), Toast.LENGTH_LONG);
        }

        return false;
    }

}
