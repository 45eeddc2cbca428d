/*
 * Runs on the main thread when an upgrade download starts. It marks the app as upgrading in the
 * shared map. It then either opens the loading activity, when the silent resource setting is on,
 * or shows a horizontal progress dialog. That dialog is updated by the progress runnable and
 * dismissed by the failure and install-complete runnables.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.app.ProgressDialog;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.MXAppLoadingActivity;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.upgrade.UpgradeTask;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

class UrlAppLaunchHelper$3$3 implements Runnable {
    final UrlAppLaunchHelper$3 listener;

    UrlAppLaunchHelper$3$3(UrlAppLaunchHelper$3 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // This true mark is what later lets the install-complete runnable relaunch the app.
        UpgradeTask.upgradingApps.put(this.listener.helper.appInfo.getApp_id(), Boolean.valueOf(true));
        if (ResourceUtils.getBooleanByNameOrDefault(this.listener.context, "mx_app_loading_is_silent", false)) {
            MXLog.log("apps", "[UrlAppLaunchHelper] app loading config slient to launch app");
            // The size comes from the listener's upgradeSize, which is still 0 unless the type 3
            // path computed it first.
            MXAppLoadingActivity.launch(this.listener.context, this.listener.helper.appInfo, FileUtil.formatFileSize(this.listener.upgradeSize), this.listener.helper.currentDownloadUrl);
        } else {
            MXLog.log("apps", "[UrlAppLaunchHelper] app loading config not slient to launch app");
            this.listener.progressDialog = new ProgressDialog(this.listener.context);
            this.listener.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.listener.progressDialog.setTitle(this.listener.context.getString(R.string.mx_warning_dialog_title));
            this.listener.progressDialog.setMessage(this.listener.context.getString(R.string.mx_dialog_attachment_load_inprogress_please_wait));
            this.listener.progressDialog.setIndeterminate(false);
            // Back and outside touches cannot close the dialog. The negative button (-2 is
            // DialogInterface.BUTTON_NEGATIVE) is the only way to stop the download from it.
            this.listener.progressDialog.setCancelable(false);
            this.listener.progressDialog.setCanceledOnTouchOutside(false);
            this.listener.progressDialog.setButton(-2, this.listener.context.getResources().getString(R.string.mx_dialog_button_download_cancel), new UrlAppLaunchHelper$3$3$1(this));
            this.listener.progressDialog.show();
        }
    }
}
