/*
 * Base type for launchable plugins: subclasses override init, the two start overloads,
 * handleSettingLauncher and uninstall, whose defaults here do nothing or return false. The
 * featureEnable helper lets a subclass ask MXAPI whether a feature is on before acting.
 */
package com.welbefen.kit.plugin.android;

import android.content.Context;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.common.util.KitCommonUtils;

public abstract class MXPlugin {

    public void init(Context context) {
    }

    public void start(Context context, MXAppInfo mxAppInfo, String customURLPath) {
    }

    public void start(Context context, MXAppInfo mxAppInfo, String customURLPath, String params) {
    }

    public boolean handleSettingLauncher(Context context, MXAppInfo mxAppInfo, int requestCode) {
        return false;
    }

    public void uninstall(Context context, MXAppInfo mxAppInfo) {
    }

    /**
     * Returns the MXAPI answer for the feature; when it is off and showMessage is true, the
     * license toast is shown before false is returned.
     */
    protected boolean featureEnable(Context context, String feature, boolean showMessage) {
        MXAPI mxApi = MXAPI.getInstance(context);
        boolean featureEnable;
        if (!mxApi.isFeatureEnable(context, feature)) {
            featureEnable = false;
            if (showMessage) {
                KitCommonUtils.showToastResId(context, R.string.mx_license_content, Toast.LENGTH_SHORT);
            }
        } else {
            featureEnable = true;
        }
        return featureEnable;
    }
}
