/*
 * Holds one app entry's id, display name and the app-center launch and upgrade listeners as plain
 * mutable fields. The accessors only read and write these fields, with no checks, so each value
 * stays null until its setter runs.
 */
package com.welbefen.kit.internal.screenlock;

import com.welbefen.kit.ui.appcenter.AppCenterManager;

public class AppEntryInfo {

    private String appId;

    private String appName;

    /**
     * The listener types are nested in AppCenterManager. This class only stores them and never
     * invokes either one.
     */
    private AppCenterManager.OnAPPLaunchListener launchListener;

    private AppCenterManager.OnAPPUpgradeListener upgradeListener;

    public String getAppId() {
        return appId;
    }

    public AppCenterManager.OnAPPLaunchListener getLaunchListener() {
        return launchListener;
    }

    public AppCenterManager.OnAPPUpgradeListener getUpgradeListener() {
        return upgradeListener;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLaunchListener(AppCenterManager.OnAPPLaunchListener launchListener) {
        this.launchListener = launchListener;
    }

    public void setUpgradeListener(AppCenterManager.OnAPPUpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
