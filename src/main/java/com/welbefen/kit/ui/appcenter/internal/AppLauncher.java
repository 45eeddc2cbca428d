/*
 * Offers three launch overloads: a bare one, one with launch and upgrade listeners plus initial
 * data, and one that also takes a password listener.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

/**
 * Starts one kind of app (AppCenterController.getAppLauncher picks it by the app's type). A
 * non-null password listener asks the launcher to hand the start over for verification.
 */
public interface AppLauncher {

    void launch(Context context, AppInfo appInfo);

    void launch(Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener appLaunchListener,
                AppCenterManager.OnAPPUpgradeListener appUpgradeListener, String initData);

    /**
     * The only overload that can route the start through password verification.
     */
    void launch(Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener appLaunchListener,
                AppCenterManager.OnAPPUpgradeListener appUpgradeListener, String initData,
                AppCenterManager.OnPasswordVerityListener passwordVerityListener);
}
