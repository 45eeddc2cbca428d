/*
 * Queues and runs automatic downloads and installs of app-center apps, tracked in two lists keyed
 * by app id. Native apps go through SmartUpgradeHelper, and each call starts its download straight
 * away. Plugin apps go through PluginUpgradeHelper one at a time: a finished or failed plugin
 * starts the next pending entry. Events are passed on to the one listener registered for that app
 * id in appDownLoadMap, and plugin events are first posted to the main looper. When both lists are
 * empty after a completion or failure, a refresh broadcast is sent.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.upgrade.PluginUpgradeHelper;
import com.welbefen.kit.internal.upgrade.SmartUpgradeHelper;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CacheManager;

/**
 * Single shared instance created on the first getInstance call; both lists, the listener map and
 * the plugin running flag live here for the life of the process.
 */
public class AppCenterAutoDownHelper {
    private static AppCenterAutoDownHelper helper;

    /**
     * An entry is added before its download starts and removed on install completion or failure,
     * so while an app is here a repeat startNativeAutoDown call for the same app id returns early.
     */
    private List<AppUpgradeInfo> downNativeAppList = new ArrayList<AppUpgradeInfo>();
    /**
     * Plugin queue in insertion order; finished or failed entries are removed, so it normally
     * holds only the running entry and those still waiting.
     */
    private List<AppDownloadInfo> downPluginUpgradeAppList = new ArrayList<AppDownloadInfo>();
    /**
     * At most one listener per app id; addDownListener keeps the first one given, and nothing
     * shown removes entries.
     */
    Map<String, AppCenterManager.OnAPPUpgradeListener> appDownLoadMap = new HashMap<String, AppCenterManager.OnAPPUpgradeListener>();


    /**
     * Pairs the upgrade data with the AppInfo that handleAppInit receives once the plugin is
     * installed.
     */
    class AppDownloadInfo {
        AppUpgradeInfo upgradeInfo;
        AppInfo appInfo;
        /**
         * Set to true once the plugin install completes or fails, so getNextDownloadInfo skips it.
         */
        boolean downloaded;

        public AppDownloadInfo(AppUpgradeInfo upgradeInfo, AppInfo appInfo) {
            this.upgradeInfo = upgradeInfo;
            this.appInfo = appInfo;
            this.downloaded = false;
        }
    }

    /**
     * True from the start of a plugin download until its completion or failure callback, so
     * startPluginAutoDown only queues while one is running instead of starting a second.
     */
    boolean appDownloadingOnging = false;

    private AppCenterAutoDownHelper() {


    }

    public static AppCenterAutoDownHelper getInstance() {
        if (helper == null) {
            helper = new AppCenterAutoDownHelper();
        }
        return helper;
    }


    public void clearDownNativeAppList() {
        downNativeAppList.clear();
    }

    public void clearDownPluginAppList() {
        downPluginUpgradeAppList.clear();
    }

    /**
     * Hands out the same list this helper adds to and removes from, not a copy.
     */
    public List<AppUpgradeInfo> getDownNativeAppList() {
        return downNativeAppList;
    }

    /**
     * Returns the first entry in queue order not yet marked downloaded, or null when the queue is
     * empty or fully marked, which ends the download chain.
     */
    private AppDownloadInfo getNextDownloadInfo() {

        for (AppDownloadInfo appDownloadInfo : downPluginUpgradeAppList) {
            if (appDownloadInfo.downloaded == false) {
                return appDownloadInfo;
            }
        }
        return null;
    }

    /**
     * Matches on app id with TextUtils.equals, which also counts two null ids as equal.
     */
    private boolean nativeAppListContain(AppUpgradeInfo upgradeInfo) {
        for (AppUpgradeInfo appUpgradeInfo : downNativeAppList) {
            if (TextUtils.equals(upgradeInfo.getApp_id(), appUpgradeInfo.getApp_id())) {
                return true;
            }
        }
        return false;
    }


    private boolean pluginAppListContain(AppUpgradeInfo upgradeInfo) {
        for (AppDownloadInfo appUpgradeInfo : downPluginUpgradeAppList) {
            if (TextUtils.equals(upgradeInfo.getApp_id(), appUpgradeInfo.upgradeInfo.getApp_id())) {
                return true;
            }
        }
        return false;
    }

    private void nativeAppListRemove(AppUpgradeInfo upgradeInfo) {
        for (AppUpgradeInfo appUpgradeInfo : downNativeAppList) {
            if (TextUtils.equals(upgradeInfo.getApp_id(), appUpgradeInfo.getApp_id())) {
                // Returning right after the remove matters: carrying on the for-each over an
                // ArrayList changed mid-loop would throw ConcurrentModificationException.
                downNativeAppList.remove(appUpgradeInfo);
                return;
            }
        }
    }

    final void pluginAppListRemove(AppUpgradeInfo upgradeInfo) {
        for (AppDownloadInfo appUpgradeInfo : downPluginUpgradeAppList) {
            if (TextUtils.equals(upgradeInfo.getApp_id(), appUpgradeInfo.upgradeInfo.getApp_id())) {
                downPluginUpgradeAppList.remove(appUpgradeInfo);
                return;
            }
        }
    }


    /**
     * Starts the next pending plugin and returns at once; its completion or failure callback calls
     * this method again, which chains the queue one entry at a time.
     */
    final void processPluginDownloading(final Context context) {
        final AppDownloadInfo appDownloadInfo = getNextDownloadInfo();
        if (appDownloadInfo == null) {
            return;
        }
        AppUpgradeInfo upgradeInfo = appDownloadInfo.upgradeInfo;
        final String app_id = upgradeInfo.getApp_id();

        int versionCode = AppcenterUtils.getAPPVsrsionCode(context, app_id);
        // The archive is named after the currently installed version code, e.g. version 3 gives
        // the app path followed by a separator and "3.zip".
        final String saveDir = AppcenterUtils.getAppPath(app_id) + File.separator + versionCode + ".zip";

        PluginUpgradeHelper upgradeHelper = new PluginUpgradeHelper(context, upgradeInfo, saveDir);
        upgradeHelper.startDownload(false, new AppCenterManager.OnAPPUpgradeListener() {
            @Override
            public void onGetUpdateInfoSuccess(AppUpgradeInfo appUpgradeInfo) {

            }

            // Belongs to this one listener, so each plugin download starts counting from 0; it is
            // only read and written in runnables on the main looper, which run in order.
            int currentProgress = 0;

            @Override
            public void onStart(String s) {
                // Posting to the main looper makes the registered listener run on the UI thread
                // whatever thread PluginUpgradeHelper reports from.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppCenterManager.OnAPPUpgradeListener appUpgradeListener = appDownLoadMap.get(app_id);
                        if (appUpgradeListener != null) {
                            appUpgradeListener.onStart(appDownloadInfo.upgradeInfo.getApp_id());
                        }
                    }
                });

            }

            @Override
            public void onProgressUpdate(final int progress, String s) {

                new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AppCenterManager.OnAPPUpgradeListener appUpgradeListener = appDownLoadMap.get(app_id);
                            // A progress value is passed on only when it is more than 5 above the
                            // last value passed on, which currentProgress keeps. For example, 10
                            // then 14 is not forwarded, but 10, 14, 16 forwards 16.
                            if (appUpgradeListener!=null && (progress - currentProgress > 5)) {
                                appUpgradeListener.onProgressUpdate(progress, appDownloadInfo.upgradeInfo.getApp_id());
                                currentProgress = progress;
                            }
                        }
                    });
            }

            @Override
            public void onDownloadComplete(String s) {

                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppCenterManager.OnAPPUpgradeListener appUpgradeListener = appDownLoadMap.get(app_id);
                        if (appUpgradeListener != null) {
                            appUpgradeListener.onDownloadComplete(appDownloadInfo.upgradeInfo.getApp_id());
                        }
                    }
                });

            }

            @Override
            public void onStartInstall(String s) {

                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppCenterManager.OnAPPUpgradeListener appUpgradeListener = appDownLoadMap.get(app_id);
                        if (appUpgradeListener != null) {
                            appUpgradeListener.onStartInstall(appDownloadInfo.upgradeInfo.getApp_id());
                        }
                    }
                });

            }


            @Override
            public void onInstallComplete(String s) {

                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        // Removed before refreshAppCenterView runs so that, for the last plugin,
                        // the empty check sees an empty queue and sends the broadcast.
                        pluginAppListRemove(appDownloadInfo.upgradeInfo);

                        AppCenterManager.OnAPPUpgradeListener appUpgradeListener = appDownLoadMap.get(app_id);
                        if (appUpgradeListener != null) {
                            appUpgradeListener.onInstallComplete(appDownloadInfo.upgradeInfo.getApp_id());
                        }

                        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                        // Without a current user or identity this returns here, so the app list
                        // reload, the refresh, clearing the running flag and starting the next
                        // plugin all do not happen for this completion.
                        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                            return;
                        }
                        List<AppInfo> appInfoList = AppCenterController.getInstance().loadAppList(context, userAccount.getCurrentIdentity().getId());

                        // 更新app配置
                        AppCenterController.getInstance().updateAppconfigByApps(context,appInfoList);

                        // 初始化应用
                        AppCenterController.getInstance().handleAppInit(context,appDownloadInfo.appInfo);

                        refreshAppCenterView(context);

                        // Order matters: the flag is cleared and this entry marked before the
                        // recursive call, so getNextDownloadInfo moves past it and a new download
                        // may begin.
                        appDownloadingOnging = false;
                        appDownloadInfo.downloaded = true;
                        processPluginDownloading(context);  // 进入下一个下载


                    }
                });

            }

            @Override
            public void onUpdateFail(String s, final MXError mxError) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppCenterManager.OnAPPUpgradeListener appUpgradeListener = appDownLoadMap.get(app_id);
                        if (appUpgradeListener != null) {
                            appUpgradeListener.onUpdateFail(appDownloadInfo.upgradeInfo.getApp_id(), mxError);
                        }
                        // On failure the listener hears first, then the entry leaves the queue and
                        // the chain moves on to the next plugin just as after a success.
                        pluginAppListRemove(appDownloadInfo.upgradeInfo);
                        refreshAppCenterView(context);

                        appDownloadingOnging = false;
                        appDownloadInfo.downloaded = true;
                        processPluginDownloading(context);  // 进入下一个下载

                    }
                });
            }
        });

        // Set after startDownload returns; a later startPluginAutoDown then only queues its entry.
        appDownloadingOnging = true;
    }


    /**
     * Broadcasts only when neither native nor plugin work is left, so with two apps running the
     * first to finish sends nothing.
     */
    final void refreshAppCenterView(Context context) {
        if (downPluginUpgradeAppList.size() == 0 && downNativeAppList.isEmpty()) {
            // send broadcast
            sendBroadReceiver(context);
        }
    }

    private void sendBroadReceiver(Context context) {
        Intent broadIntent = new Intent();
        // Receivers must register for this exact action string to react to the refresh.
        broadIntent.setAction("com.welbefen.appstore.refresh");
        context.sendBroadcast(broadIntent);
    }


    /**
     * A second call with an app id already present is ignored, so the first listener stays in
     * place.
     */
    public void addDownListener(String app_id, AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener) {
        if (!appDownLoadMap.containsKey(app_id)) {
            appDownLoadMap.put(app_id, onAPPUpgradeListener);
        }
    }


    /**
     * Native downloads are not queued: every new app id starts its own SmartUpgradeHelper
     * immediately, and the entry is recorded before startDownload so a repeat call during the
     * download is skipped.
     */
    public void startNativeAutoDown(final Context context, final AppUpgradeInfo upgradeInfo, final AppInfo appInfo) {
        if (nativeAppListContain(upgradeInfo)) {
            return;
        }

        final String app_id = upgradeInfo.getApp_id();

        SmartUpgradeHelper upgradeHelper = new SmartUpgradeHelper(context, upgradeInfo, appInfo);
        downNativeAppList.add(upgradeInfo);
        upgradeHelper.startDownload(false, new AppCenterManager.OnAPPUpgradeListener() {

            @Override
            public void onGetUpdateInfoSuccess(AppUpgradeInfo appUpgradeInfo) {

            }

            // Unlike the plugin path, native events are not posted to the main looper; the
            // listener runs on whatever thread SmartUpgradeHelper calls from.
            @Override
            public void onStart(String s) {
                AppCenterManager.OnAPPUpgradeListener appUpgradeListener = appDownLoadMap.get(app_id);
                if (appUpgradeListener != null) {
                    appUpgradeListener.onStart(upgradeInfo.getApp_id());
                }

            }

            // Every progress value is passed on here, with no step filter like the plugin path
            // uses.
            @Override
            public void onProgressUpdate(int progress, String s) {
                AppCenterManager.OnAPPUpgradeListener appUpgradeListener = appDownLoadMap.get(app_id);
                if (appUpgradeListener != null) {
                    appUpgradeListener.onProgressUpdate(progress, upgradeInfo.getApp_id());
                }
            }

            @Override
            public void onDownloadComplete(String s) {
                AppCenterManager.OnAPPUpgradeListener appUpgradeListener = appDownLoadMap.get(app_id);
                if (appUpgradeListener != null) {
                    appUpgradeListener.onDownloadComplete(upgradeInfo.getApp_id());
                }
            }

            @Override
            public void onStartInstall(String s) {
                AppCenterManager.OnAPPUpgradeListener appUpgradeListener = appDownLoadMap.get(app_id);
                if (appUpgradeListener != null) {
                    appUpgradeListener.onStartInstall(upgradeInfo.getApp_id());
                }
            }

            @Override
            public void onInstallComplete(String s) {
                // Removed first so the later refreshAppCenterView empty check already excludes
                // this app.
                nativeAppListRemove(upgradeInfo);
                AppCenterManager.OnAPPUpgradeListener appUpgradeListener = appDownLoadMap.get(app_id);
                if (appUpgradeListener != null) {
                    appUpgradeListener.onInstallComplete(upgradeInfo.getApp_id());
                }

                UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                // With no current user or identity the method ends here, so no app list reload,
                // app init or refresh broadcast follows.
                if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                    return;
                }
                List<AppInfo> appInfoList = AppCenterController.getInstance().loadAppList(context, userAccount.getCurrentIdentity().getId());
                // 更新app配置
                AppCenterController.getInstance().updateAppconfigByApps(context,appInfoList);

                // 初始化应用
                AppCenterController.getInstance().handleAppInit(context,appInfo);

                refreshAppCenterView(context);
            }

            @Override
            public void onUpdateFail(String s, MXError mxError) {
                // Failure also frees the app id, so a later startNativeAutoDown for it can try
                // again.
                nativeAppListRemove(upgradeInfo);
                AppCenterManager.OnAPPUpgradeListener appUpgradeListener = appDownLoadMap.get(app_id);
                if (appUpgradeListener != null) {
                    appUpgradeListener.onUpdateFail(upgradeInfo.getApp_id(), mxError);
                }

                refreshAppCenterView(context);

            }
        });

    }


    /**
     * Adds the entry unless its app id is already queued, then starts the queue only if no plugin
     * download is running; otherwise the running download's callback reaches it in order.
     */
    public void startPluginAutoDown(final Context context, AppUpgradeInfo upgradeInfo, AppInfo appInfo) {
        if (pluginAppListContain(upgradeInfo)) {
            return;
        }
        downPluginUpgradeAppList.add(new AppDownloadInfo(upgradeInfo,appInfo));

        if (!appDownloadingOnging) {
            processPluginDownloading(context);
        }


    }


}
