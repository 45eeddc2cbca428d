/*
 * Receives upgrade events for one launch and turns them into UI work. Each event that needs the UI
 * is posted to a Handler on the context's main looper, so its runnable runs on the main thread
 * whatever thread reported the event. The runnables share this object's progress dialog, silent
 * flag and upgrade size. Through it they also reach the helper's app info, download URL and
 * listeners. Download-complete and start-install events are ignored.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

class UrlAppLaunchHelper$3 implements AppCenterManager.OnAPPUpgradeListener {
    final Context context;
    final boolean autoLaunch;
    final NativeOperation operation;
    final AppLaunchCallback callback;
    final UrlAppLaunchHelper helper;

    /**
     * Created by the start runnable only when loading is not silent. The progress, failure and
     * install-complete runnables check it for null before using it.
     */
    ProgressDialog progressDialog = null;
    boolean silentLoading = false;
    long upgradeSize = 0L;

    UrlAppLaunchHelper$3(UrlAppLaunchHelper helper, Context context, boolean autoLaunch, NativeOperation operation, AppLaunchCallback callback) {
        this.helper = helper;
        this.context = context;
        this.autoLaunch = autoLaunch;
        this.operation = operation;
        this.callback = callback;
    }

    @Override
    public void onDownloadComplete(String appId) {
    }

    @Override
    public void onGetUpdateInfoSuccess(AppUpgradeInfo info) {
        // Null info is dropped. Type 3 apps go through the network and size checks. Other apps get
        // the notice-only dialog if their plugin is installed, and nothing happens otherwise.
        if (info == null)
            return;
        if (this.helper.appInfo.getType() == 3) {
            Handler uiHandler = new Handler(this.context.getMainLooper());
            uiHandler.post(new UrlAppLaunchHelper$3$1(this, info));
        } else if (AppcenterUtils.isPluginAppInstalled(this.context, info.getApp_id())) {
            this.helper.showWebUpgradeDialog(this.context, info, this.helper.appInfo, this.helper.getOnAPPLaunchListener(this.context, this.operation, this.callback), this.operation);
        }
    }

    @Override
    public void onInstallComplete(String appId) {
        Handler uiHandler = new Handler(this.context.getMainLooper());
        uiHandler.post(new UrlAppLaunchHelper$3$5(this));
    }

    @Override
    public void onProgressUpdate(int progress, String appId) {
        Handler uiHandler = new Handler(this.context.getMainLooper());
        uiHandler.post(new UrlAppLaunchHelper$3$4(this, progress));
    }

    @Override
    public void onStart(String appId) {
        Handler uiHandler = new Handler(this.context.getMainLooper());
        uiHandler.post(new UrlAppLaunchHelper$3$3(this));
    }

    @Override
    public void onStartInstall(String appId) {
    }

    @Override
    public void onUpdateFail(String appId, MXError error) {
        Handler uiHandler = new Handler(this.context.getMainLooper());
        uiHandler.post(new UrlAppLaunchHelper$3$2(this));
    }
}
