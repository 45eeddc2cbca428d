/*
 * Decides, on the main thread, how an upgrade for a type 3 app is carried out once its upgrade
 * info has arrived. It reads two resource settings and works out the download size. It then checks
 * the network and either downloads at once through the helper, shows the helper's upgrade dialog,
 * or shows a no-network toast. The size it computes is stored on the owning listener, where the
 * start runnable later reads it.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.utils.ResourceUtils;

import java.io.File;

class UrlAppLaunchHelper$3$1 implements Runnable {
    final UrlAppLaunchHelper$3 listener;
    final AppUpgradeInfo info;

    UrlAppLaunchHelper$3$1(UrlAppLaunchHelper$3 listener, AppUpgradeInfo info) {
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void run() {
        boolean wifiConnected = true;
        // The resource defaults to false when it is absent.
        this.listener.silentLoading = ResourceUtils.getBooleanByNameOrDefault(this.listener.context, "mx_app_loading_is_silent", false);

        // Size threshold for downloading without Wi-Fi. With the default of 0, the shortcut below
        // never applies to non-negative sizes.
        long limitContentLength = ResourceUtils.getLongByNameOrDefault(this.listener.context, "mx_app_loading_warn_dialog_limit", 0);

        // A smart upgrade uses the smaller smart size only when the zip of the installed version
        // is on disk. For version code 7 that file is <app path>/7.zip; without it the full size
        // is used.
        if (this.info.isSmartUpgrade()) {
            int appCode = AppcenterUtils.getAPPVsrsionCode(this.listener.context, this.listener.helper.appInfo.getApp_id());
            String localZipFilePath = AppcenterUtils.getAppPath(this.listener.helper.appInfo.getApp_id()) + File.separator + appCode + ".zip";
            File zipFile = new File(localZipFilePath);
            if (zipFile.exists()) {
                this.listener.upgradeSize = this.info.getSmart_size();
            } else {
                this.listener.upgradeSize = this.info.getSize();
            }
        } else {
            this.listener.upgradeSize = this.info.getSize();
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) this.listener.context.getSystemService("connectivity");
        // Type 1 is ConnectivityManager.TYPE_WIFI. The result can be null, and the check below
        // treats null as not connected.
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(1);
        if (KitCommonUtils.isNetworkAvailable(this.listener.context)) {
            // Wi-Fi counts only if it is present, available and in the CONNECTED state.
            if (wifiNetInfo == null || !(wifiNetInfo.isAvailable()) || !(wifiNetInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)) {
                wifiConnected = false;
            }

            // The download goes ahead without asking when on Wi-Fi or when the size is under the
            // limit. With a limit of 5000000 and a size of 3000000, the dialog is skipped even
            // without Wi-Fi.
            if ((wifiConnected) || limitContentLength > this.listener.upgradeSize) {
                // Silent loading, or no auto-launch, starts the download directly. Otherwise a
                // visible app gets the dialog and a hidden app downloads directly.
                if ((this.listener.silentLoading) || (!this.listener.autoLaunch))
                    this.listener.helper.downloadWebUpgradeFile(this.listener.context, this.info, this.listener.helper.onAPPUpgradeListener);
                else if (!this.listener.helper.appInfo.isHidden())
                    this.listener.helper.showWebUpgradeDialog(this.listener.context, this.info, this.listener.helper.onAPPUpgradeListener, this.listener.helper.appInfo, this.listener.helper.onAPPLaunchListener);
                else
                    this.listener.helper.downloadWebUpgradeFile(this.listener.context, this.info, this.listener.helper.onAPPUpgradeListener);
            } else {
                // Large download without Wi-Fi: ask first unless the app is hidden
                if (!this.listener.helper.appInfo.isHidden())
                    this.listener.helper.showWebUpgradeDialog(this.listener.context, this.info, this.listener.helper.onAPPUpgradeListener, this.listener.helper.appInfo, this.listener.helper.onAPPLaunchListener);
                else
                    this.listener.helper.downloadWebUpgradeFile(this.listener.context, this.info, this.listener.helper.onAPPUpgradeListener);
            }
        } else {
            // With no network at all, nothing is downloaded and only a short toast is shown.
            KitCommonUtils.showToastResId(this.listener.context, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
        }
    }
}
