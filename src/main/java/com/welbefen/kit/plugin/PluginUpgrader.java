/*
 * Installs the plugin apps bundled in the APK's assets into the app store home, then asks the
 * server about updates for the required apps. upgrade is the entry point and sets assetManager
 * before anything uses it. It may move an old sdcard appstore folder, or wipe the folder when
 * needCover is set. copyPreInstallApp then compares each bundled app's plugin.properties version
 * with the local one and recopies newer apps through copyWebAppResource, copyAssets, getAssetList
 * and copyFile. After that, getCAFile records the bundled root certificate path, and
 * upgradeNoauthApps upgrades outdated required apps one at a time through the shared
 * needNoauthUpgradelist, reporting to the listener.
 */
package com.welbefen.kit.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.upgrade.AppUpgradeTask;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import unnamed.CacheManager;

public class PluginUpgrader {
    /**
     * Created lazily by getInstance.
     */
    public static PluginUpgrader instance;
    /**
     * Assigned only in upgrade; copyPreInstallApp and isAppCopyNeeded read it, so they must run
     * after upgrade has set it.
     */
    private AssetManager assetManager;

    /**
     * Queue of apps waiting for upgrade. Index 0 is the app being upgraded, and entries are
     * removed only when an install completes.
     */
    List<AppUpgradeInfo> needNoauthUpgradelist = new ArrayList<>();

    public static void copyAssets(Context context, String oldPath, String newPath) {
        List<String> assetFiles = new ArrayList<String>();
        // Each listed path already starts with oldPath, so copyFile recreates it below newPath.
        // For example, "appstore/plugin/apps/x/index.html" lands at
        // newPath/appstore/plugin/apps/x/index.html.
        List<String> assets = getAssetList(context, oldPath);
        // copies every asset file below oldPath into newPath, keeping its relative path
        for (String file : assets) {
            copyFile(context, file, newPath);
        }
    }

    private static void copyFile(Context context, String assetFile, String newPath) {
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        String newFileName = null;
        try {

            newFileName = newPath + "/" + assetFile;

            in = assetManager.open(assetFile);
            File newfile = new File(newFileName);
            // Parent folders are created first so that createNewFile can succeed for nested asset
            // paths.
            if (newfile.getParentFile() != null)
                newfile.getParentFile().mkdirs();
            // An existing file is deleted and recreated so its content is fully replaced. If
            // deletion fails, the file is skipped.
            if (newfile.exists()) {
                boolean result = newfile.delete();
                if (!result) {
                    MXLog.e("copyAssets", "[copyFile]Can't delete existing file");
                    return;
                }
            }
            boolean result = newfile.createNewFile();
            if (!result) {
                MXLog.e("copyAssets", "Can't create file: " + newfile.getName());
                return;
            }
            MXLog.i("copyAssets", "Create file: " + newFileName);
            out = new FileOutputStream(newfile);

            int read;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();

        } catch (Exception exception) {
            // Failures are only logged; the caller gets no signal and goes on with the next file.
            MXLog.e("copyAssets", exception.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException exception) {
                    MXLog.e("copyAssets", exception.getMessage());
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException exception) {
                    MXLog.e("copyAssets", exception.getMessage());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void copyPreInstallApp(Context context, MXKit.MXKitPluginUpgradeListener listener) {
        String[] assets = null;
        // Asset folder for the bundled plugin apps; each child entry is one app folder.
        String directory = "appstore" + File.separator + "plugin" + File.separator + "apps";
        MXLog.e("PluginUpgrader", "path:" + directory);
        try {
            assets = assetManager.list(directory);
            MXLog.e("PluginUpgrader", "assets:" + assets);
            if (assets != null) {
                MXLog.e("PluginUpgrader", "assets.length:" + assets.length);
                for (String as : assets) {
                    MXLog.e("PluginUpgrader", "as:" + as);
                }
            }
            // Keeps only the apps whose bundled version is newer or not installed locally. An
            // IOException while reading any app's plugin.properties ends the whole loop and is
            // logged below.
            ArrayList<String> needUpdateApps = getUpdateApps(context, assets);
            if (needUpdateApps != null && !needUpdateApps.isEmpty()) {
                // The listener hears onProcessing only when at least one app will be copied.
                listener.onProcessing("");
            }

            //先删除原来应用
            for (String app : needUpdateApps) {
                MXLog.e("PluginUpgrader", "needUpdateApps app:" + app);
                File dest = new File(MXKit.getInstance().getKitConfiguration().getAppStoreHome() + "appstore" + File.separator + "plugin" + File.separator + "apps" + File.separator + app);
                // Deleting the installed folder first is what lets copyWebAppResource copy again,
                // because it copies only when its target folder is missing.
                FileUtil.deleteFile(dest);
                copyWebAppResource(context, "appstore" + File.separator + "plugin" + File.separator + "apps" + File.separator + app);
            }

        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * Copies the app's assets only when it is not yet present under the app store home.
     */
    public static void copyWebAppResource(Context context, String appPath) {
        String rootFolder = MXKit.getInstance().getKitConfiguration().getAppStoreHome();
        File srcAppCenterDir = new File(rootFolder + "/" + appPath);
        // Only the top folder's existence is checked; an existing folder is never refreshed here.
        if (!srcAppCenterDir.exists()) {
            copyAssets(context, appPath, rootFolder);
        }

    }

    private static List<String> getAssetList(Context context, String dirPath) {
        AssetManager assMan = context.getAssets();
        List<String> list = new ArrayList<String>();

        String[] files = null;
        try {
            files = assMan.list(dirPath);
            // An empty listing means the path is a file. An empty directory also lists nothing, so
            // it is returned as a leaf too.
            if (files.length == 0) {
                list.add(dirPath);//每个资源都带有dirPath前缀，之后复制文件时使用
            } else {
                for (int i = 0; i < files.length; i++) {
                    // Recurses into each child, joining names with "/", so every returned leaf
                    // keeps the full path from dirPath.
                    list.addAll(getAssetList(context, dirPath + "/" + files[i]));
                }
            }
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        }
        return list;
    }

    public static PluginUpgrader getInstance() {
        if (instance == null) {
            instance = new PluginUpgrader();
        }
        return instance;
    }

    private ArrayList<String> getUpdateApps(Context context, String[] assets) throws IOException {

        ArrayList<String> names = new ArrayList<String>();
        for (String as : assets) {
            // Throws an IOException when an app folder has no plugin.properties, which ends the
            // scan in getUpdateApps.
            boolean needCopy = isAppCopyNeeded(context, as);
            if (needCopy) {
                names.add(as);
            }
        }
        return names;
    }

    private boolean isAppCopyNeeded(Context context, String appName) throws IOException {
        String pateh = "appstore" + File.separator + "plugin" + File.separator + "apps" + File.separator + appName + "/plugin.properties";
        InputStream inp = assetManager.open(pateh);
        Properties props = new Properties();
        props.load(inp);
        String version_code = (String) props.get("version_code");
        String assets_app = (String) props.get("assets_app");
        int assets_version = 0;
        if (!TextUtils.isEmpty(version_code)) {
            // Trailing semicolons are stripped before parsing, e.g. "12;" gives 12. A missing
            // version_code leaves the bundled version at 0.
            assets_version = Integer.parseInt(version_code.replace(";", ""));
        }
        // 获取本地app版本号
        int local_version = AppcenterUtils.getAPPVsrsionCode(context, appName);
        boolean update = false;
        // A local version of 0 is treated as not installed, so the app is copied. For example,
        // bundled 5 against local 3 copies it; bundled 3 against local 3 does not.
        if (local_version == 0 || assets_version > local_version) {
            update = true;
        }
        boolean assetsApp = false;
        if (!TextUtils.isEmpty(assets_app)) {
            // Boolean.valueOf is true only for "true" in any case, e.g. "true;" becomes true after
            // stripping.
            assetsApp = Boolean.valueOf(assets_app.replace(";", ""));
        }
        inp.close();
        // Apps flagged assets_app are never copied, even when outdated.
        return update && !assetsApp;
    }

    private void upgradeNoauthApps(Context context, MXKit.MXKitPluginUpgradeListener listener) {

        final UserAccount account = CacheManager.getInstance().getCurrentUser();
        // Defaults to 4 when the resource is not defined.
        int tunnel_version = ResourceUtils.getIntByNameOrDefault(context,
                "mx_tunnel_version", 4);
        boolean show_proxy_layout = KitCommonUtils.isVpnKitAvailable();

        // With the VPN kit available, tunnel version 4 and no signed-in identity, the server check
        // is skipped and the listener completes at once.
        if (show_proxy_layout && tunnel_version == 4 && (account == null || account.getCurrentIdentity() == null)) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }

        String[] necessary_appss = context.getResources().getStringArray(R.array.mx_necessary_apps);
        if (necessary_appss == null || necessary_appss.length == 0) {
            listener.onComplete();
            return;
        }

        // Builds a JSON array of {"app_id", "version_code"} pairs, one per required app, with its
        // local version (0 when not installed).
        JSONArray result = new JSONArray();
        for (String necessary_apps : necessary_appss) {
            int versioncode = AppcenterUtils.getAPPVsrsionCode(context, necessary_apps);
            JSONObject appinfo = new JSONObject();
            appinfo.put("app_id", necessary_apps);
            appinfo.put("version_code", versioncode);
            result.add(appinfo);
        }
        AppCenterController.getInstance().getNoauthAppUpdateInfos(result.toJSONString(),
                new ServiceCallback(context) {

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        listener.onFail(error);
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void success(Object data) {
                        super.success(data);
                        boolean isNeedUpgrade = false;
                        for (AppUpgradeInfo info : (List<AppUpgradeInfo>) data) {
                            // The local version is looked up by app id first, then by app name
                            // when the id gives 0.
                            int versionCode = AppcenterUtils.getAPPVsrsionCode(context, info.getApp_id());
                            if (versionCode == 0) {
                                versionCode = AppcenterUtils.getAPPVsrsionCode(context, info.getApp_name());
                            }
                            // For example, server version 7 against local 5 needs an upgrade. The
                            // app is queued only if it also has an upgrade_url or a smart_url.
                            isNeedUpgrade = info.getVersion_code() > versionCode;
                            if (isNeedUpgrade && (!TextUtils.isEmpty(info.getUpgrade_url()) || !TextUtils.isEmpty(info.getSmart_url()))) {
                                needNoauthUpgradelist.add(info);
                            }
                        }

                        if (needNoauthUpgradelist.isEmpty()) {
                            listener.onComplete();
                        } else {
                            listener.onProcessing("");
                            // One listener instance drives the whole queue, so apps are upgraded
                            // strictly one after another.
                            AppCenterManager.OnAPPUpgradeListener queueUpgradeListener = new AppCenterManager.OnAPPUpgradeListener() {
                                @Override
                                public void onProgressUpdate(int current, String packageName) {
                                }

                                @Override
                                public void onDownloadComplete(String Url) {
                                    MXLog.i("needNoauthUpgrade", "[onDownloadComplete]");
                                }

                                @Override
                                public void onInstallComplete(String packageName) {
                                    MXLog.i("needNoauthUpgrade", "[onInstallComplete]");
                                    // Removes the finished head, then starts the next app with
                                    // this same listener until the queue is empty.
                                    needNoauthUpgradelist.remove(0);
                                    if (needNoauthUpgradelist.isEmpty()) {
                                        listener.onComplete();
                                    } else {
                                        upgradeSingleApp(context, needNoauthUpgradelist.get(0), this);
                                    }
                                }

                                @Override
                                public void onUpdateFail(String Url, MXError error) {
                                    MXLog.i("needNoauthUpgrade", "[onUpdateFail]");
                                    // Sets error code 1001 when the failing URL equals the app id
                                    // of a queued app. Either way the failure stops the queue,
                                    // leaving the rest of its entries in place.
                                    for (AppUpgradeInfo info : needNoauthUpgradelist) {
                                        if (Url.equals(info.getApp_id())) {
                                            error.setErrorCode(1001);
                                        }
                                    }
                                    listener.onFail(error);
                                }

                                @Override
                                public void onStart(String Url) {
                                }

                                @Override
                                public void onStartInstall(String Url) {
                                    MXLog.i("needNoauthUpgrade", "[onStartInstall]");
                                }

                                @Override
                                public void onGetUpdateInfoSuccess(AppUpgradeInfo info) {
                                    MXLog.i("needNoauthUpgrade", "[onGetUpdateInfoSuccess]");
                                }
                            };
                            upgradeSingleApp(context, needNoauthUpgradelist.get(0), queueUpgradeListener);
                        }
                    }
                });

    }

    private void upgradeSingleApp(Context context, AppUpgradeInfo info,
                                  AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener) {

        String appId = info.getApp_id();
        // The name is the app id too, so the version lookup here is by id only.
        String name = info.getApp_id();
        int version_code = AppcenterUtils.getAPPVsrsionCode(context, name);
        // The zip path is named after the current local version, e.g. local version 5 gives
        // "5.zip" under the app's path from AppcenterUtils.getAppPath.
        String filePath = AppcenterUtils.getAppPath(appId) + File.separator + version_code + ".zip";

        AppUpgradeTask task = new AppUpgradeTask(context, info, filePath);
        task.execute(false, onAPPUpgradeListener);
    }

    public String getCAFile(Context context) {
        // Returns "" when no certificate path is found. Otherwise the path is saved to preferences
        // before it is returned.
        String certPath = FileUtil.getAssetFilePath(context, "ROOT.cer");
        if (TextUtils.isEmpty(certPath)) {
            return "";
        }
        MXPreferenceEngine.getInstance(context).saveSslFileInfo(certPath);
        return certPath;
    }

    @SuppressWarnings("all")
    /**
     *
     * @param context 上下文
     * @param listener 插件升级
     * @param needCover 是否再次从APP拷贝到sdcard
     */
    public void upgrade(boolean needCover, final Context context, final MXKit.MXKitPluginUpgradeListener listener) {
        try {
            // Must be assigned before copyPreInstallApp, which reads assets through this field.
            assetManager = context.getAssets();

            boolean isExternal = ResourceUtils.getBooleanByNameOrDefault(context, "mx_appcenter_storage_external", false);
            final String appStorePath = MXKit.getInstance().getKitConfiguration().getAppStoreHome() + "appstore";
            File appcenterPath = new File(appStorePath);
            // Migration runs only without needCover and on internal storage. The old sdcard
            // appstore is copied over only when the new folder does not exist yet, and is then
            // removed.
            if (!needCover && !isExternal) {
                final String oldPath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + "appstore";
                File oldAppcenterPath = new File(oldPath);
                if (oldAppcenterPath.exists() && !appcenterPath.exists()) {
                    //先创建上面的appstore目录
                    appcenterPath.mkdir();
                    FileUtil.copyDirectory(oldAppcenterPath, appcenterPath);
                    Runtime.getRuntime().exec("rm -rf " + oldPath);
                    FileUtil.deleteFile(oldAppcenterPath);
                }
            }
            if (appcenterPath != null && !appcenterPath.exists()) {
                // mkdir creates only the last path segment, so the app store home must already
                // exist.
                appcenterPath.mkdir();
            }

            // Without needCover, only newer bundled apps are copied. Otherwise the whole appstore
            // folder is removed, waiting for rm -rf to finish, and the copy runs again. The else
            // branch also runs when the folder still does not exist after mkdir.
            if (!needCover && appcenterPath.exists()) {
                copyPreInstallApp(context, listener);
            } else {
                if (appcenterPath.exists()) {
                    Process process = null;
                    process = Runtime.getRuntime().exec("rm -rf " + appStorePath);
                    process.waitFor();
                    MXLog.i("PluginUpgrader", "process:" + process);
                    FileUtil.deleteFile(appcenterPath);

                }
                copyPreInstallApp(context, listener);
            }
        } catch (Exception exception) {
            MXLog.e("mx_app_warning", exception);
        }
        // A separate try block, so the certificate step and the server check run even if copying
        // threw. An exception here is swallowed without notifying the listener.
        try {
            getCAFile(context);
            upgradeNoauthApps(context, listener);

        } catch (Exception ignored) {

        }
    }

}
