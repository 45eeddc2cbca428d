/*
 * Adds execute as this task's entry point; it passes its arguments straight to UpgradeTask.start.
 */
package com.welbefen.kit.internal.upgrade;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

/**
 * Upgrades a plugin app that the client needs before login (PluginUpgrader).
 */
public class AppUpgradeTask extends UpgradeTask {

    public AppUpgradeTask(Context context, AppUpgradeInfo upgradeInfo, String lastVersionZipPath) {
        super(context, upgradeInfo, lastVersionZipPath);
    }

    /**
     * closeProgressBar ends up in the downloader call; the listener gets every start, progress,
     * failure and install event for the app.
     */
    public void execute(boolean closeProgressBar, AppCenterManager.OnAPPUpgradeListener listener) {
        start(closeProgressBar, listener);
    }
}
