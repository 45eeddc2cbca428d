/*
 * Launches a native Android app from an app-center entry, first checking the installed version
 * against the store's version. When the app is missing or outdated and an upgrade listener is
 * given, upgrade info is fetched; then either a previously downloaded APK is installed or the info
 * is handed to the listener. Otherwise, an optional password check takes over or the app is
 * started. Starting builds an explicit intent for the package and launcher class and attaches a
 * sign-on token, taken from the per-user cache or fetched from the service, along with the login
 * name, app id and optional data. The launch listener may claim install or upgrade handling and
 * may edit the intent before it is sent.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;

import unnamed.CacheManager;

public class NativeAppLauncher implements AppLauncher {

    /**
     * Records the start event and reads the installed version, then lets the launch listener take
     * over, and otherwise follows either the upgrade path or the launch path.
     */
    private void launchAndroidApp(final Context context, final AppInfo appInfo, final AppCenterManager.OnAPPUpgradeListener upgradeListener,
                                  final AppCenterManager.OnAPPLaunchListener launchListener, String data, AppCenterManager.OnPasswordVerityListener passwordVerityListener) {
        EventRecordHelper.getInstance().addMiniAppStartEvent(context, appInfo, appInfo.getScenario_id());
        int versionCode = 0;
        // A package that is not found leaves versionCode at 0.
        PackageInfo pageInfo = KitCommonUtils.getPackageInfoByName(context, appInfo.getPackage_name());
        if (pageInfo != null) {
            versionCode = pageInfo.versionCode;
            MXLog.log("apps", "[NativeAppLauncher][launchAndroidApp] current version code is {} ", versionCode + "");
        } else {
            MXLog.log("apps", "[NativeAppLauncher][launchAndroidApp] get packageInfo failed");
        }
        // Not installed means install, and upgrade means the installed code is below the store's.
        // With a store code of 5, installed code 3 sets upgrade only, while a missing app sets
        // both.
        final boolean install = (versionCode == 0 ? true : false);
        final boolean upgrade = (versionCode < appInfo.getVersion_code() ? true : false);
        final int currentVersionCode = versionCode;
        MXLog.log("apps", "[NativeAppLauncher][launchAndroidApp] install status {} and upgrade status {} ", install, upgrade);
        // A listener returning true from handleInstall or handleUpgrade takes over, and nothing
        // else runs here.
        if (launchListener != null && install && launchListener.handleInstall()) {
            MXLog.log("apps", "[NativeAppLauncher][launchAndroidApp] handleInstall and return!");
            return;
        }
        if (launchListener != null && upgrade && launchListener.handleUpgrade()) {
            MXLog.log("apps", "[NativeAppLauncher][launchAndroidApp] handleUpgrade and return!");
            return;
        }
        // Without an upgrade listener, a missing or outdated app falls through to the launch path,
        // where launchApp stops if the package is not installed.
        if (upgradeListener != null && (install || upgrade)) {
            AppCenterService appCenterService = new AppCenterService();
            ServiceCallback onGetUpdateInfoCallback = new ServiceCallback(context) {
                public void success(Object object) {
                    PackageInfo packageInfo = KitCommonUtils.getPackageInfoByName(context, appInfo.getPackage_name());
                    // Re-reads the installed version when the reply arrives; if it already meets
                    // the store's code, nothing is reported.
                    if (packageInfo != null && packageInfo.versionCode >= appInfo.getVersion_code()) {
                        MXLog.log("apps", "[NativeAppLauncher][launchAndroidApp] current app version is bigger and return!");
                        return;
                    }
                    AppUpgradeInfo upgradeInfo = (AppUpgradeInfo) object;
                    String upgradeApkPath = AppcenterUtils.getAndroidAppInstallRoot();
                    // A downloaded APK is looked up as root + app id + File.separator + version
                    // code + ".apk"; for example, id a1 and version 7 give root followed by
                    // a1/7.apk. No separator is added after the root.
                    String filePath = upgradeApkPath + appInfo.getApp_id() + File.separator + upgradeInfo.getVersion_code() + ".apk";
                    MXLog.log("apps", "[NativeAppLauncher][launchAndroidApp] upgradeApkPath filePath {} ", filePath);
                    File apkFile = new File(filePath);
                    if (apkFile.exists()) {
                        MXLog.log("apps", "[NativeAppLauncher][launchAndroidApp] upgradeApkPath filePath is exist and ready to install");
                        // An APK that is already present is installed directly, and the listener
                        // receives null instead of upgrade info.
                        KitCommonUtils.installApkFile(mContext, filePath);
                        AppcenterLaunchHelper.getInstance().removeLoadingAppID(appInfo.getApp_id());
                        upgradeListener.onGetUpdateInfoSuccess(null);
                        return;
                    }
                    MXLog.log("apps", "[NativeAppLauncher][launchAndroidApp] upgradeApkPath not found");
                    upgradeListener.onGetUpdateInfoSuccess(upgradeInfo);
                }

                @Override
                public void failure(MXError error) {
                    upgradeListener.onUpdateFail(appInfo.getApp_id(), error);
                }
            };
            // Sends the installed code, which is 0 when the app is not installed, along with the
            // app's upgrade URL.
            appCenterService.getAppUpgradeInfo(appInfo.getUpgrade_info_url(), currentVersionCode, onGetUpdateInfoCallback);
        } else {
            // A password listener replaces the launch: onHandleVerity runs and nothing is started
            // here.
            if (passwordVerityListener != null) {
                passwordVerityListener.onHandleVerity();
                return;
            }
            if (launchListener != null) {
                launchListener.onStart();
            }
            launchApp(context, appInfo, data, launchListener);
        }
    }

    /**
     * Resolves the launcher activity and starts it with sign-on extras. Returns without starting
     * if the package or launcher name is empty, the package is not installed or no user is cached.
     */
    private void launchApp(final Context context, final AppInfo appInfo, String data, AppCenterManager.OnAPPLaunchListener launchListener) {
        // Clears the loading mark first, so it is removed even when a check below returns early.
        AppcenterLaunchHelper.getInstance().removeLoadingAppID(appInfo.getApp_id());
        String packageName = appInfo.getPackage_name();
        String className = appInfo.getAndroid_launcher();
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) return;
        if (!KitCommonUtils.isPackageInstalled(context, packageName)) return;

        // Short launcher names are qualified by the package. With package com.example, both .Main
        // and Main become com.example.Main; a name with a dot anywhere else is taken as complete.
        if (className.startsWith(".")) {
            className = packageName + className;
        } else if (!className.contains(".")) {
            className = packageName + "." + className;
        }
        final Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(packageName, className));
        // The listener may change the intent before the extras are added.
        if (launchListener != null) {
            launchListener.handleIntent(intent);
        }
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return;
        }
        int user_id = account.getCurrentIdentity().getId();
        // The token is cached per current identity id and app id; when one is present, the launch
        // completes without a network call.
        String token = CacheManager.getInstance().getCustomString(user_id, appInfo.getApp_id());
        if (!TextUtils.isEmpty(token)) {
            intent.putExtra("mx_sso_token", token);
            intent.putExtra("mx_app_id", appInfo.getApp_id());
            UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
            if (currentUser != null && currentUser.getCurrentIdentity() != null) {
                String loginName = currentUser.getLogin_name();
                intent.putExtra("mx_login_name", loginName);
            }
            if (!TextUtils.isEmpty(data)) {
                intent.putExtra("mx_data", data);
            }
            AppCenterService appCenterService = new AppCenterService();
            // Each path that reaches startActivity reports the launch first.
            appCenterService.logAppLaunch(context, appInfo.getOid());
            // A start failure is logged and shown as a toast instead of being thrown.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
                KitCommonUtils.showToast(context, context.getResources().getString(R.string.mx_app_store_app_launch_fail), Toast.LENGTH_SHORT);
            }
            return;
        }
        // With no cached token, one is fetched and the launch finishes in the callback. An empty
        // result still launches, only without the token extra.
        AppCenterService service = new AppCenterService();
        service.getAppSSOToken(appInfo.getApp_id(), new ServiceCallback(context) {

            @Override
            public void success(Object object) {
                String token = (String) object;
                if (!TextUtils.isEmpty(token))
                    intent.putExtra("mx_sso_token", token);
                UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
                if (currentUser != null && currentUser.getCurrentIdentity() != null) {
                    String loginName = currentUser.getLogin_name();
                    intent.putExtra("mx_login_name", loginName);
                }
                intent.putExtra("mx_app_id", appInfo.getApp_id());
                if (!TextUtils.isEmpty(data)) {
                    intent.putExtra("mx_data", data);
                }
                AppCenterService appCenterService = new AppCenterService();
                appCenterService.logAppLaunch(this.context, appInfo.getOid());
                try {
                    this.context.startActivity(intent);
                } catch (Exception then) {
                    MXLog.e("mx_app_warning", then);
                    Context context = this.context;
                    KitCommonUtils.showToast(context, context.getResources().getString(R.string.mx_app_store_app_launch_fail), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void launch(Context context, AppInfo appInfo) {
    }

    @Override
    public void launch(Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener launchListener, AppCenterManager.OnAPPUpgradeListener upgradeListener, String putExtraStr) {
        // Passes no data and no password listener, so this overload never enters password
        // verification.
        launchAndroidApp(context, appInfo, upgradeListener, launchListener, null, null);
    }

    @Override
    public void launch(Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener launchListener, AppCenterManager.OnAPPUpgradeListener upgradeListener, String launch, AppCenterManager.OnPasswordVerityListener passwordVerityListener) {
        // The launch string is sent to the app as the mx_data extra.
        launchAndroidApp(context, appInfo, upgradeListener, launchListener, launch, passwordVerityListener);
    }
}
