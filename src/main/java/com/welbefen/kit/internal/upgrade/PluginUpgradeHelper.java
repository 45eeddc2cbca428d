/*
 * Adds startDownload as this task's entry point; despite the name it runs the whole of
 * UpgradeTask.start, download and install.
 */
package com.welbefen.kit.internal.upgrade;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

/**
 * Upgrades a plugin app in the background (AppCenterAutoDownHelper).
 */
public class PluginUpgradeHelper extends UpgradeTask {

    public PluginUpgradeHelper(Context context, AppUpgradeInfo upgradeInfo, String lastVersionZipPath) {
        super(context, upgradeInfo, lastVersionZipPath);
    }

    /**
     * The install steps run later, from the download observer's completed callback, not inside
     * this call.
     */
    public void startDownload(boolean closeProgressBar, AppCenterManager.OnAPPUpgradeListener listener) {
        start(closeProgressBar, listener);
    }
}
