/*
 * Has no success event; the install and upgrade events hand back the MXAppInfo of the app
 * concerned.
 */
package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;

/**
 * Progress of launching an app: loading, or the app must be installed or upgraded first, or the
 * launch failed.
 */
public interface AppLaunchCallback {

    void onLoading();

    void onAppNeedInstall(MXAppInfo appInfo);

    void onAppNeedUpgrade(MXAppInfo appInfo);

    void onFail(MXError error);
}
