/*
 * Adds startUpgrade as an entry point to UpgradeTask.start and holds pendingLaunchApps, one static
 * ConcurrentHashMap shared by every instance, so puts and removes from different threads need no
 * extra locking.
 */
package com.welbefen.kit.internal.upgrade;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Upgrades a plugin app the user is launching (AppcenterLaunchHelper).
 */
public class WebAppUpgradeHelper extends UpgradeTask {

    /** Apps to start once their upgrade is installed, by app id. */
    public static final Map<String, Boolean> pendingLaunchApps = new ConcurrentHashMap<String, Boolean>();

    public WebAppUpgradeHelper(Context context, AppUpgradeInfo upgradeInfo, String lastVersionZipPath) {
        super(context, upgradeInfo, lastVersionZipPath);
    }

    /**
     * Same run as UpgradeTask.start; the listener receives onInstallComplete only after the
     * package is unpacked.
     */
    public void startUpgrade(boolean closeProgressBar, AppCenterManager.OnAPPUpgradeListener listener) {
        start(closeProgressBar, listener);
    }
}
