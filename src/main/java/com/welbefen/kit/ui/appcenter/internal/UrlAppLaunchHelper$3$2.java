/*
 * Handles a failed upgrade on the main thread. It closes any progress dialog, tells the global
 * app-loading listener that loading finished, clears the app's upgrading mark and shows a failure
 * toast.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.upgrade.UpgradeTask;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

class UrlAppLaunchHelper$3$2 implements Runnable {
    final UrlAppLaunchHelper$3 listener;

    UrlAppLaunchHelper$3$2(UrlAppLaunchHelper$3 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.progressDialog != null)
            this.listener.progressDialog.dismiss();

        AppCenterManager.OnAppLoadingListener onAppLoadingListener = MXUIEngine.getInstance().getAppCenterManager().getOnAppLoadingListener();

        if (onAppLoadingListener != null) {
            onAppLoadingListener.onFinish();
        }

        // With the mark gone, the install-complete runnable will not relaunch the app for this
        // attempt.
        UpgradeTask.upgradingApps.remove(this.listener.helper.appInfo.getApp_id());
        KitCommonUtils.showToast(this.listener.context, this.listener.context.getResources().getString(R.string.mx_app_store_upgrade_fail), Toast.LENGTH_SHORT);
    }
}
