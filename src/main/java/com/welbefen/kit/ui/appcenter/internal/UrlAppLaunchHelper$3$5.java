/*
 * Runs on the main thread after an upgrade installs. It closes the progress dialog and reports
 * loading finished to the global listener. It then relaunches the app through the app center
 * controller if the app is still marked as upgrading.
 */
package com.welbefen.kit.ui.appcenter.internal;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.upgrade.UpgradeTask;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

class UrlAppLaunchHelper$3$5 implements Runnable {
    final UrlAppLaunchHelper$3 listener;

    UrlAppLaunchHelper$3$5(UrlAppLaunchHelper$3 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.progressDialog != null) {
            this.listener.progressDialog.dismiss();
        }
        AppCenterManager.OnAppLoadingListener onAppLoadingListener = MXUIEngine.getInstance().getAppCenterManager().getOnAppLoadingListener();

        if (onAppLoadingListener != null) {
            onAppLoadingListener.onFinish();
        }

        // The mark is set to true when the download starts and removed on failure, so a missing or
        // false entry means no relaunch. The relaunch gets fresh launch and upgrade listeners
        // built from the same operation and callback.
        if ((UpgradeTask.upgradingApps.get(this.listener.helper.appInfo.getApp_id()) != null) && (UpgradeTask.upgradingApps.get(this.listener.helper.appInfo.getApp_id()).booleanValue())) {
            this.listener.helper.appInfo.setScenario_id(this.listener.operation.getScenarioId());
            AppCenterController.getInstance().launch(this.listener.context, this.listener.helper.appInfo, this.listener.helper.getOnAPPLaunchListener(this.listener.context, this.listener.operation, this.listener.callback), this.listener.helper.getOnAPPUpgradeListener(this.listener.context, true, this.listener.operation, this.listener.callback), UrlAppLaunchHelper.getFullParametersByNativeOperation(this.listener.operation));
        }
    }
}
