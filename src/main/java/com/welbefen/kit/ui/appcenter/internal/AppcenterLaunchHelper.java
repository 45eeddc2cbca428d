/*
 * Routes app-center launches through AppCenterController and handles the upgrade callbacks that
 * come back, deciding per app whether to prompt with a dialog or start a download straight away.
 * One shared instance holds the caller's list adapters, mark views and spinner, plus two id lists:
 * loadingAppIds for launches in progress and installingApps for upgrades that have started. launch
 * records the id and hands the controller a fresh launch listener and upgrade listener. The
 * upgrade listener picks a web-package path (type 3, via WebAppUpgradeHelper) or a package path
 * (type 1, via SmartUpgradeHelper). Its later callbacks update progress text, hide the marks,
 * refresh the adapters and drop the ids again. The view setters should run before callbacks
 * arrive, since each UI update is skipped when its view or adapter is null.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.MXAppLoadingActivity;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.upgrade.SmartUpgradeHelper;
import com.welbefen.kit.internal.upgrade.WebAppUpgradeHelper;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.AppCenterRecyclerviewAdapter;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.CacheManager;

/**
 * Holds UI references and id lists that outlive any one launch, so the views set last are the ones
 * every later callback updates, whichever app triggered it.
 */
public class AppcenterLaunchHelper {

    private static AppcenterLaunchHelper instance;
    /**
     * Ids are added in the upgrade listener's onStart and removed on install completion, on update
     * failure or by removeFromLoadingApps; getInstallingApps hands out this same list, not a copy.
     */
    List<String> installingApps = new ArrayList<>();
    // 正在tab转菊花的appid
    private List<String> loadingAppIds = new ArrayList<>();
    /**
     * Written by downloadWebUpgradeFile before the download starts and read by onStart for the
     * silent loading screen; it is shared across apps, so it holds whichever URL was chosen last.
     */
    String currentDownloadUrl;
    private static Object lock = new Object();

    /**
     * Stored by the setAdapter overload that takes this type; notified together with the
     * BaseAdapter after a non-silent install.
     */
    AppCenterRecyclerviewAdapter recyclerviewAdapter;
    BaseAdapter adapter;

    private ProgressBar loadingView;
    /**
     * Both marks are hidden once a non-silent download or install finishes.
     */
    ImageView appNewMarkView, appNeedInstallMarkView;

    /**
     * Replaced on every getOnAPPUpgradeListener call, so it refers to the listener built most
     * recently.
     */
    AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener;

    /**
     * Builds the helper on the first call, inside a block synchronized on lock, and returns the
     * stored instance on later calls.
     */
    public static AppcenterLaunchHelper getInstance() {
        if (instance == null) {
            // 同步代码块（对象未初始化时，使用synchronized关键字锁定lock）
            synchronized (lock) {
                instance = new AppcenterLaunchHelper();
            }
        }
        return instance;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAppNeedInstallMarkView(ImageView appNeedInstallMarkView) {
        this.appNeedInstallMarkView = appNeedInstallMarkView;
    }

    public void setAppNewMarkView(ImageView appNewMarkView) {
        this.appNewMarkView = appNewMarkView;
    }

    public void setLoadingView(ProgressBar loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * Does nothing until setLoadingView has supplied a view.
     */
    public void setLoadingViewVisibility(int visibility) {
        if (loadingView != null) {
            loadingView.setVisibility(visibility);
        }
    }

    /**
     * Each call returns a new listener whose only action is hiding the loading spinner in onStart;
     * the other callbacks are empty and both handle methods return false.
     */
    final AppCenterManager.OnAPPLaunchListener getOnAPPLaunchListener() {
        return new AppCenterManager.OnAPPLaunchListener() {

            @Override
            public void onStartFail() {

            }

            @Override
            public void onStart() {
                setLoadingViewVisibility(View.GONE);
            }

            @Override
            public void handleIntent(Intent intent) {

            }

            @Override
            public boolean handleInstall() {
                return false;
            }

            @Override
            public boolean handleUpgrade() {
                return false;
            }
        };
    }

    /**
     * Builds an upgrade listener bound to one context and app, stores it in onAPPUpgradeListener
     * and returns it. The context must be an Activity, because several callbacks cast it in order
     * to run on the UI thread. showAlertDialog controls whether an upgrade is offered through a
     * dialog or downloaded directly.
     */
    final AppCenterManager.OnAPPUpgradeListener getOnAPPUpgradeListener(final Context context, final AppInfo appInfo,
                                                                        final boolean showAlertDialog) {
        onAPPUpgradeListener = new AppCenterManager.OnAPPUpgradeListener() {

            // Per-listener throttle state for onProgressUpdate; the zero time lets the first
            // report pass the 500 ms check.
            private int lastReportProgress = 0;
            private long lastReportProgressTime = 0;

            // Assigned only in the type 3 branch, so it stays false for type 1 apps; when true,
            // progress goes to the loading activity rather than the app list.
            boolean silentLoading = false;
            // Download size chosen in onGetUpdateInfoSuccess and shown later, formatted, on the
            // silent loading screen.
            long fileSize = 0;

            @Override
            public void onGetUpdateInfoSuccess(final AppUpgradeInfo upgradeInfo) {
                MXLog.log("apps","[AppcenterLaunchHelper][onGetUpdateInfoSuccess]");
                setLoadingViewVisibility(View.GONE);
                if (upgradeInfo != null) {
                    MXLog.log("apps","[AppcenterLaunchHelper][onGetUpdateInfoSuccess] ", "" + "[onGetUpdateInfoSuccess]upgradeInfo:" + upgradeInfo.toString());
                }
                if (upgradeInfo == null) {
                    MXLog.log("apps","[AppcenterLaunchHelper][onGetUpdateInfoSuccess] upgrade is empty!");
                    return;
                }
                MXLog.log("apps","[AppcenterLaunchHelper][onGetUpdateInfoSuccess] ", "" + "showAlertDialog:" + showAlertDialog);
                MXLog.log("apps","[AppcenterLaunchHelper][onGetUpdateInfoSuccess] ", "" + "appInfo.getType():" + appInfo.getType());
                if (appInfo.getType() == 3) {
                    // Both settings come from app resources by name; without them, loading is not
                    // silent and the size limit is 0.
                    silentLoading = ResourceUtils.getBooleanByNameOrDefault(context, "mx_app_loading_is_silent", false);
                    long limit = ResourceUtils.getLongByNameOrDefault(context,
                            "mx_app_loading_warn_dialog_limit", 0);
                    // The smaller smart size is used only if the upgrade is smart and the zip of
                    // the installed version exists, e.g. installed version 5 needs <app
                    // path>/5.zip; otherwise the full size counts.
                    if (upgradeInfo.isSmartUpgrade()) {
                        int currentVersion = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
                        String lastUpgradePath = AppcenterUtils.getAppPath(appInfo.getApp_id()) + File.separator
                                + currentVersion + ".zip";
                        File lastVersionFile = new File(lastUpgradePath);
                        if (lastVersionFile.exists()) {
                            fileSize = upgradeInfo.getSmart_size();
                        } else {
                            fileSize = upgradeInfo.getSize();
                        }
                    } else {
                        fileSize = upgradeInfo.getSize();
                    }
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    // The Wi-Fi network info is fetched here but only checked below, after general
                    // connectivity is confirmed.
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (KitCommonUtils.isNetworkAvailable(context)) {
                        final AppCenterManager.OnAPPUpgradeListener upgradeListener = this;
                        boolean isWiFi = false;
                        // Counts as Wi-Fi only when the Wi-Fi network is both available and fully
                        // connected.
                        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                            isWiFi = true;
                        }
                        // Wi-Fi or a size under the limit allows a direct download; e.g. limit
                        // 10485760 and size 2000000 passes off Wi-Fi, while the default limit 0
                        // never does, so a mobile connection leads to the dialog.
                        if (isWiFi || limit > fileSize) {
                            // Even on the permitted path, a dialog is shown when dialogs are
                            // wanted and loading is not silent, unless the app is hidden.
                            if (showAlertDialog && !silentLoading) {
                                if (!appInfo.isHidden()) {
                                    // The dialog is posted to the main looper because this
                                    // callback may arrive off the UI thread.
                                    Handler handler = new Handler(context.getMainLooper());
                                    handler.post(new Runnable() {
                                        public void run() {
                                            // UI是在主线程中更新的
                                            MXLog.log("apps","[AppcenterLaunchHelper] appInfo is not hidden and show upgrade dialog");
                                            showWebUpgradeDialog(context, upgradeInfo, upgradeListener, appInfo, getOnAPPLaunchListener());
                                        }
                                    });
                                } else {
                                    MXLog.log("apps","[AppcenterLaunchHelper] appInfo is  hidden and show download web page");
                                    downloadWebUpgradeFile(context, upgradeInfo, this);
                                }
                            } else {
                                MXLog.log("apps","[AppcenterLaunchHelper] slient install or show alert dialog false");
                                downloadWebUpgradeFile(context, upgradeInfo, this);
                            }
                        } else {
                            // Above the limit on a non-Wi-Fi network the user is asked regardless
                            // of showAlertDialog or silent mode; only hidden apps download without
                            // asking.
                            if (!appInfo.isHidden()) {
                                Handler handler = new Handler(context.getMainLooper());
                                handler.post(new Runnable() {
                                    public void run() {
                                        // UI是在主线程中更新的
                                        MXLog.log("apps","[AppcenterLaunchHelper] fileSize more than limit and show upgrade dialog");
                                        showWebUpgradeDialog(context, upgradeInfo, upgradeListener, appInfo, getOnAPPLaunchListener());
                                    }
                                });
                            } else {
                                MXLog.log("apps","[AppcenterLaunchHelper] app is hidden and need download");
                                downloadWebUpgradeFile(context, upgradeInfo, this);
                            }
                        }
                    } else {
                        // Without any network nothing is downloaded; a toast is the only result.
                        KitCommonUtils.showToastResId(context, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
                    }
                } else if (appInfo.getType() == 1) {
                    // May be null when the package is not installed locally; the version check and
                    // later upgrade code receive it as is.
                    final PackageInfo packageInfo = KitCommonUtils.getPackageInfoByName(context, appInfo.getPackage_name());
                    final AppCenterManager.OnAPPUpgradeListener upgradeListener = this;
                    String str = "" + "Package_name:" + appInfo.getPackage_name();
                    if (showAlertDialog) {
                        MXLog.log("apps","[AppcenterLaunchHelper][onGetUpdateInfoSuccess] show alert dialog");
                        // 如果本地安装的版本大于服务器版本就不需要提示升级了
                        if (packageInfo != null && packageInfo.versionCode >= appInfo.getVersion_code()) {
                            MXLog.log("apps","[AppcenterLaunchHelper][onGetUpdateInfoSuccess] current version is bigger and return!");
                            return;
                        }
                        Handler handler = new Handler(context.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                // UI是在主线程中更新的
                                MXLog.log("apps","[AppcenterLaunchHelper][onGetUpdateInfoSuccess] showUpgradeDialog");
                                showUpgradeDialog(context, upgradeInfo, packageInfo, appInfo, upgradeListener);
                            }
                        });
                    } else {
                        MXLog.log("apps","[AppcenterLaunchHelper][onGetUpdateInfoSuccess] download file");
                        // Without a dialog the package upgrade starts directly, even when the
                        // installed version is already current.
                        downloadUpgradeFile(context, upgradeInfo, appInfo, packageInfo, upgradeListener);
                    }
                }
            }

            @Override
            public void onInstallComplete(String appId) {
                removeLoadingAppID(appInfo.getApp_id());
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // In silent mode the marks and list progress are left alone, since the
                        // loading activity shows progress instead.
                        if (!silentLoading) {
                            if (appNewMarkView != null) {
                                appNewMarkView.setVisibility(View.GONE);
                            }
                            if (appNeedInstallMarkView != null) {
                                appNeedInstallMarkView.setVisibility(View.GONE);
                            }
                            AppCenterDownloadManager.getInstance().stopProgress(context, appInfo.getApp_id());
                        }
                        // The app list is reloaded for the current identity and app config is
                        // refreshed; with no current user or identity, none of this runs and the
                        // id stays in installingApps.
                        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
                        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
                            List<AppInfo> appInfoList = AppCenterController.getInstance().loadAppList(context,
                                    currentUser.getCurrentIdentity().getId());
                            AppCenterController.getInstance().updateAppconfigByApps(context, appInfoList);
                            AppCenterController.getInstance().handleAppInit(context, appInfo);
                            if (installingApps.contains(appInfo.getApp_id())) {
                                installingApps.remove(appInfo.getApp_id());
                            }
                            // In silent mode the loading screen is told to finish, and the app is
                            // launched again with scenario 1302 if onStart flagged it as pending.
                            if (silentLoading) {
                                AppCenterManager.OnAppLoadingListener onAppLoadingListener = MXUIEngine.getInstance()
                                        .getAppCenterManager().getOnAppLoadingListener();
                                if (onAppLoadingListener != null) {
                                    onAppLoadingListener.onFinish();
                                }
                                if (WebAppUpgradeHelper.pendingLaunchApps.get(appInfo.getApp_id()) != null
                                        && WebAppUpgradeHelper.pendingLaunchApps.get(appInfo.getApp_id())) {
                                    AppCenterController.getInstance().launch(context, appInfo,
                                            1302, getOnAPPLaunchListener(),
                                            getOnAPPUpgradeListener(context, appInfo, showAlertDialog), null);
                                }
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        // UI是在主线程中更新的
                                        if (adapter != null) {
                                            // Both adapter kinds are refreshed so the list or grid
                                            // reflects the installed version.
                                            adapter.notifyDataSetChanged();
                                        }

                                        if (recyclerviewAdapter != null) {
                                            recyclerviewAdapter.notifyDataSetChanged();
                                        }

                                    }
                                });
                            }

                        }
                    }
                });
            }

            @Override
            public void onDownloadComplete(String appId) {
                AppCenterDownloadManager.getInstance().removeDownloadingApps(appInfo.getApp_id());
                if (!silentLoading) {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (appNewMarkView != null) {
                                appNewMarkView.setVisibility(View.GONE);
                            }
                            if (appNeedInstallMarkView != null) {
                                appNeedInstallMarkView.setVisibility(View.GONE);
                            }
                            AppCenterDownloadManager.getInstance().stopProgress(context, appInfo.getApp_id());
                        }
                    });

                }

            }

            @Override
            public void onUpdateFail(String appId, MXError mxError) {
                removeLoadingAppID(appInfo.getApp_id());
                setLoadingViewVisibility(View.GONE);
                if (installingApps.contains(appInfo.getApp_id())) {
                    installingApps.remove(appInfo.getApp_id());
                }
                AppCenterDownloadManager.getInstance().removeDownloadingApps(appInfo.getApp_id());
                if (silentLoading) {
                    AppCenterManager.OnAppLoadingListener onAppLoadingListener = MXUIEngine.getInstance().getAppCenterManager()
                            .getOnAppLoadingListener();
                    if (onAppLoadingListener != null) {
                        onAppLoadingListener.onFinish();
                    }
                    // Dropping the pending flag keeps a later install completion from relaunching
                    // the app.
                    WebAppUpgradeHelper.pendingLaunchApps.remove(appInfo.getApp_id());
                    // For error code 422 the server's own message is shown; any other error,
                    // including a null one, gets the generic upgrade-failed text.
                    if ((mxError != null) && (mxError.getErrorCode() == 422)) {
                        KitCommonUtils.showToast(context, mxError.getMessage(), Toast.LENGTH_SHORT);
                    } else {
                        KitCommonUtils.showToast(context,
                                context.getResources().getString(R.string.mx_app_store_upgrade_fail),
                                Toast.LENGTH_SHORT);
                    }
                } else {
                    // Outside silent mode a 422 only stops the progress indicator, while other
                    // errors leave the failure text in the progress slot.
                    if ((mxError != null) && (mxError.getErrorCode() == 422)) {
                        // 取消转菊花
                        AppCenterDownloadManager.getInstance().stopProgress(context, appInfo.getApp_id());
                        KitCommonUtils.showToast(context, mxError.getMessage(), Toast.LENGTH_SHORT);
                    } else {
                        // 显示下载失败
                        AppCenterDownloadManager.getInstance().updateProgress(context, appInfo.getApp_id(),
                                context.getString(R.string.mx_tip_fail));
                        KitCommonUtils.showToast(context,
                                context.getResources().getString(R.string.mx_app_store_upgrade_fail),
                                Toast.LENGTH_SHORT);
                    }
                }

            }

            @Override
            public void onStart(String appId) {
                // Marks the app as installing and pending launch; onInstallComplete reads the
                // pending flag to decide on an automatic relaunch in silent mode.
                installingApps.add(appInfo.getApp_id());
                WebAppUpgradeHelper.pendingLaunchApps.put(appInfo.getApp_id(), true);
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (silentLoading) {
                            MXLog.log("apps","[AppcenterLaunchHelper] app loading config slient to launch app");
                            // Opens the loading activity with the formatted size from
                            // onGetUpdateInfoSuccess and the last chosen download URL.
                            MXAppLoadingActivity.launch(context, appInfo, FileUtil.formatFileSize(fileSize), currentDownloadUrl);
                        } else {
                            MXLog.log("apps","[AppcenterLaunchHelper] app loading config not slient to launch app");
                            // Outside silent mode the list shows 0% until the first throttled
                            // progress report arrives.
                            AppCenterDownloadManager.getInstance().updateProgress(context, appInfo.getApp_id(), "0%");
                        }
                    }
                });
            }

            @Override
            public void onStartInstall(String appId) {

            }

            @Override
            public void onProgressUpdate(final int progress, String appId) {
                if (!silentLoading) {
                    Date d = new Date();
                    // Reports only when progress rose by more than 2 points and more than 500 ms
                    // passed; e.g. last 10 at t=1000, then 12 at t=1600 is skipped but 13 at
                    // t=1600 is shown and becomes the new baseline.
                    if (progress - lastReportProgress > 2 && (d.getTime() - lastReportProgressTime) > 500) {
                        lastReportProgressTime = d.getTime();
                        lastReportProgress = progress;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                String text = "0%";
                                // Values outside 0..100 are displayed as 0%.
                                if (progress >= 0 && progress <= 100) {
                                    text = progress + "%";
                                }
                                AppCenterDownloadManager.getInstance().updateProgress(context, appInfo.getApp_id(),
                                        text);
                            }
                        });
                    }
                }
            }
        };
        return onAPPUpgradeListener;
    }

    /**
     * 显示升级的弹出框
     */
    final void showUpgradeDialog(final Context context, final AppUpgradeInfo upgradeInfo,
                                 final PackageInfo packageInfo, final AppInfo appInfo,
                                 final AppCenterManager.OnAPPUpgradeListener upgradeActionListener) {
        String str = "" + "[showUpgradeDialog]context:" + context;
        // Offers a type 1 or type 3 upgrade in a dialog, used for package apps; the buttons either
        // start the download or cancel or launch the installed version.
        MXDialog.Builder builder = new MXDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.mx_system_tip));
        // Dismissing the dialog by cancel clears the launch marker so the app no longer counts as
        // loading.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                removeLoadingAppID(appInfo.getApp_id());
            }
        });
        String description = upgradeInfo.getDescription();
        // Here the smart size is picked from the smart flag alone, without checking for the
        // previous version's zip.
        String size = upgradeInfo.isSmartUpgrade() ? FileUtil.formatFileSize(upgradeInfo.getSmart_size())
                : FileUtil.formatFileSize(upgradeInfo.getSize());
        String version = upgradeInfo.getVersion();

        int versionCode = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
        String messageStr = AppcenterUtils.handleDescription(context, versionCode, description, size, version);
        String text = context.getResources().getString(R.string.mx_ok);
        // A positive local version code swaps the OK label for the upgrade label.
        if (versionCode > 0) {
            text = context.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_upgrade);
        }
        builder.setMessage(messageStr);

        // For mandatory upgrades the only choices are upgrading or cancelling; opening the
        // installed version is not offered.
        if (upgradeInfo.isMandatoryUpgrade()) {
            builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button dispatches on app type; any type other than 1 or 3 does
                    // nothing.
                    if (appInfo.getType() == 3) {
                        downloadWebUpgradeFile(context, upgradeInfo, upgradeActionListener);
                    } else if (appInfo.getType() == 1) {
                        downloadUpgradeFile(context, upgradeInfo, appInfo, packageInfo, upgradeActionListener);

                    }
                }
            });
            builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeLoadingAppID(appInfo.getApp_id());
                    dialog.dismiss();
                }
            });
        } else {
            // Checked once while the dialog is built, which decides whether the second button
            // launches the installed package or cancels.
            boolean status = KitCommonUtils.isPackageInstalled(context, appInfo.getPackage_name());
            builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (appInfo.getType() == 3) {
                        downloadWebUpgradeFile(context, upgradeInfo, upgradeActionListener);
                    } else if (appInfo.getType() == 1) {
                        downloadUpgradeFile(context, upgradeInfo, appInfo, packageInfo, upgradeActionListener);

                    }
                }
            });
            if (status) {
                builder.setNegativeButton(
                        context.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_forth_launch),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Launches the installed version with scenario 1302 and no
                                // listeners; any exception from the launch becomes a failure
                                // toast.
                                try {
                                    AppCenterController.getInstance().launch(context, appInfo, 1302,
                                            null, null, null);
                                } catch (Exception e) {
                                    KitCommonUtils.showToast(context, context.getResources()
                                            .getString(R.string.mx_app_store_app_launch_fail), Toast.LENGTH_SHORT);
                                }
                            }
                        });
            } else {
                builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeLoadingAppID(appInfo.getApp_id());
                        dialog.dismiss();
                    }
                });
            }
        }
        try {
            // A failure while creating or showing the dialog is only printed, so no dialog appears
            // and the launch marker stays set.
            builder.create().show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    final void showWebUpgradeDialog(final Context context, final AppUpgradeInfo upgradeInfo,
                                    final AppCenterManager.OnAPPUpgradeListener upgradeActionListener,
                                    final AppInfo appInfo, final AppCenterManager.OnAPPLaunchListener launchListener) {
        String str = "" + "[showWebUpgradeDialog]context:" + context;
        // Same dialog for web apps, but the size uses the same zip check as the listener, and the
        // second button launches the installed plugin with the given launch listener.
        MXDialog.Builder builder = new MXDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.mx_system_tip));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                removeLoadingAppID(appInfo.getApp_id());
            }
        });
        String description = upgradeInfo.getDescription();

        long size = 0;
        if (upgradeInfo.isSmartUpgrade()) {
            int currentVersion = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
            String lastUpgradePath = AppcenterUtils.getAppPath(appInfo.getApp_id()) + File.separator
                    + currentVersion + ".zip";
            File lastVersionFile = new File(lastUpgradePath);
            // Smart size only when the installed version's zip exists, matching the size the
            // listener chose for its decision.
            if (lastVersionFile.exists()) {
                size = upgradeInfo.getSmart_size();
            } else {
                size = upgradeInfo.getSize();
            }
        } else {
            size = upgradeInfo.getSize();
        }

        String sizeStr = FileUtil.formatFileSize(size);
        String version = upgradeInfo.getVersion();

        int versionCode = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
        String messageStr = AppcenterUtils.handleDescription(context, versionCode, description, sizeStr, version);
        String text = context.getResources().getString(R.string.mx_ok);
        if (versionCode > 0) {
            text = context.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_upgrade);
        }
        builder.setMessage(messageStr);

        // Mandatory upgrades offer only download or cancel; both buttons also close the dialog
        // themselves.
        if (upgradeInfo.isMandatoryUpgrade()) {
            builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadWebUpgradeFile(context, upgradeInfo, upgradeActionListener);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeLoadingAppID(appInfo.getApp_id());
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadWebUpgradeFile(context, upgradeInfo, upgradeActionListener);
                    dialog.dismiss();
                }
            });
            // Looked up by the app id carried in the upgrade info, not in appInfo.
            boolean isInstalled = AppcenterUtils.isPluginAppInstalled(context, upgradeInfo.getApp_id());
            if (isInstalled) {
                builder.setNegativeButton(
                        context.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_forth_launch),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MXUIEngine.getInstance().getAppCenterManager().launchPluginApp(context, appInfo, null,
                                        launchListener, true);
                            }
                        });
            } else {
                builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeLoadingAppID(appInfo.getApp_id());
                        dialog.dismiss();
                    }
                });
            }
        }
        try {
            AlertDialog alertDialog = builder.create();
            // Shown only if not already showing, and any exception is printed instead of thrown.
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    final void downloadUpgradeFile(Context context, AppUpgradeInfo upgradeInfo, AppInfo appInfo,
                                   PackageInfo packageInfo, AppCenterManager.OnAPPUpgradeListener upgradeActionListener) {
        // Starts the package upgrade before marking the app as downloading; onDownloadComplete and
        // onUpdateFail remove that mark.
        SmartUpgradeHelper upgradeHelper = new SmartUpgradeHelper(context, upgradeInfo, appInfo);
        upgradeHelper.startUpgrade(upgradeActionListener);
        AppCenterDownloadManager.getInstance().addDownloadingApps(appInfo.getApp_id());
    }

    /**
     * Starts a web-app upgrade and records which URL it downloads from, for later use by onStart.
     */
    final void downloadWebUpgradeFile(Context context, AppUpgradeInfo upgradeInfo,
                                      AppCenterManager.OnAPPUpgradeListener upgradeActionListener) {
        WebAppUpgradeHelper upgradeAppHelper = null;
        // The app id comes from the upgrade info, so the path and version lookups follow it rather
        // than the caller's AppInfo.
        String appId = upgradeInfo.getApp_id();
        int currentVersion = AppcenterUtils.getAPPVsrsionCode(context, appId);
        MXLog.log("apps","[AppcenterLaunchHelper][downloadWebUpgradeFile] currentVersion is {} ", "" + currentVersion);
        // Path of the installed version's zip, e.g. <app path>/5.zip for version 5, passed to
        // WebAppUpgradeHelper.
        String lastUpgradePath = AppcenterUtils.getAppPath(appId) + File.separator + currentVersion + ".zip";
        MXLog.log("apps","[AppcenterLaunchHelper][downloadWebUpgradeFile] last upgrade file path is {} ", lastUpgradePath);
        upgradeAppHelper = new WebAppUpgradeHelper(context, upgradeInfo, lastUpgradePath);
        File lastVersionFile = new File(lastUpgradePath);
        // The smart URL is chosen only when the upgrade is smart and the previous zip is on disk;
        // otherwise the full upgrade URL is recorded.
        if (upgradeInfo.isSmartUpgrade() && lastVersionFile.exists()) {
            currentDownloadUrl = upgradeInfo.getSmart_url();
            MXLog.log("apps","[AppcenterLaunchHelper][downloadWebUpgradeFile] smart upgrade and last upgrade file path exist {}", currentDownloadUrl);
        } else {
            currentDownloadUrl = upgradeInfo.getUpgrade_url();
            MXLog.log("apps","[AppcenterLaunchHelper][downloadWebUpgradeFile] last upgrade file path not exist {}", currentDownloadUrl);
        }
        // currentDownloadUrl is already set at this point, so onStart can pass it to the loading
        // screen.
        upgradeAppHelper.startUpgrade(false, upgradeActionListener);
    }

    public List<String> getInstallingApps() {
        return installingApps;
    }

    /**
     * Type 2 apps are not tracked in loadingAppIds; isSupportWebAppNotice becomes the listener's
     * showAlertDialog flag.
     */
    public void launch(Context context, AppInfo appInfo, boolean isSupportWebAppNotice) {
        String str = "" + "[launch]context:" + context;
        if (appInfo.getType() != 2) {
            loadingAppIds.add(appInfo.getApp_id());
        }
        AppCenterController.getInstance().launch(context, appInfo, getOnAPPLaunchListener(),
                getOnAPPUpgradeListener(context, appInfo, isSupportWebAppNotice), null);
    }

    /**
     * Works like the three-argument launch, except that it sets scenario id 1302 on appInfo before
     * handing it over.
     */
    public void launch(Context context, AppInfo appInfo, boolean showLoading, boolean isSupportWebAppNotice) {
        String str = "" + "[launch]context:" + context;
        if (appInfo.getType() != 2) {
            loadingAppIds.add(appInfo.getApp_id());
        }
        appInfo.setScenario_id(1302);
        AppCenterController.getInstance().launch(context, appInfo, getOnAPPLaunchListener(),
                getOnAPPUpgradeListener(context, appInfo, isSupportWebAppNotice), null);
    }

    public void setAdapter(AppCenterRecyclerviewAdapter adapter) {
        this.recyclerviewAdapter = adapter;
    }

    /**
     * List.remove drops only the first occurrence, so an id added by two launches needs two
     * removals; an absent id is ignored.
     */
    public void removeLoadingAppID(String appId) {
        if (loadingAppIds.contains(appId)) {
            loadingAppIds.remove(appId);
        }
    }

    public boolean loadingAppContain(String appId) {
        return loadingAppIds.contains(appId);
    }

    /**
     * Despite its name, this removes the id from installingApps, not loadingAppIds; a null or
     * empty id is ignored.
     */
    public void removeFromLoadingApps(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        installingApps.remove(appId);
    }
}
