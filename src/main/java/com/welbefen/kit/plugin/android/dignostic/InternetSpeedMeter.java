/*
 * Plugin entry point that opens the speed-test screen. start reads an optional key=value params
 * string, puts its value as direct_url in the START_PARAMS bundle and launches
 * InternetSpeedDetailUi; the three-argument start forwards with no extParams.
 */
package com.welbefen.kit.plugin.android.dignostic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;
import com.welbefen.kit.utils.logutils.MXLog;

public final class InternetSpeedMeter extends MXPlugin {
    @Override
    public void init(Context context) {
    }

    @Override
    public void start(Context context, MXAppInfo app, String params, String extParams) {
        MXLog.log("mxdebug", "start() called with " +
                "-> context = [" + context + "], app = [" + app + "], params = [" + params + "], extParams = [" + extParams + "]");
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(params)) {
            String[] parts = params.split("=");
            if(parts.length == 2){
                bundle.putString("direct_url", parts[1]);
            }
        }

        Intent intent = new Intent(context, InternetSpeedDetailUi.class);
        intent.putExtra(InternetSpeedDetailUi.START_PARAMS, bundle);
        context.startActivity(intent);
    }

    @Override
    public void uninstall(Context context, MXAppInfo app) {
        super.uninstall(context, app);
    }

    @Override
    public void start(Context context, MXAppInfo app, String params) {
        start(context,app,params,null);
    }
}
