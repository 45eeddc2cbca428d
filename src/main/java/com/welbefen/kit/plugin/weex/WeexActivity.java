/*
 * Reads a plugin config from the launching intent and hands the Weex instance either a remote http
 * URL (through e1) or a local file URL built from the plugin's base path (through a1). The
 * activity passes itself to O0 on the instance and implements the Weex render listener, so the
 * view it receives in onViewCreated replaces the layout set in onCreate. Pause, resume and destroy
 * are forwarded to the same WXSDKInstance field, and stop calls h on it.
 */
package com.welbefen.kit.plugin.weex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.File;

public class WeexActivity extends BaseActivity implements IWXRenderListener {

    WXSDKInstance mWXSDKInstance;

    private AppPluginConfig appPluginConfig;
    private String          url;

    private void handleIntent() {
        Intent intent = getIntent();
        // If the extra is missing, appPluginConfig stays null and handleUrl returns without
        // loading anything.
        appPluginConfig = (AppPluginConfig) intent.getSerializableExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG");
    }

    private void handleUrl() {
        if (appPluginConfig == null)
            return;
        url = appPluginConfig.getLaunchUrl();
        // An empty or null launch URL falls back to the entry file name "index.js", resolved
        // against the base path below.
        if (TextUtils.isEmpty(url))
            url = "index.js";
        if (url.startsWith("http")) {
            mWXSDKInstance.e1("WXSample", url, null, null, -1, -1, WXRenderStrategy.APPEND_ASYNC);
        } else {
            String basePath = appPluginConfig.getAppBasePath();
            if (basePath.startsWith("file:")) {
                basePath = basePath.replace("file://", "");
            }
            // The separator is added here so "/sdcard/app" + "index.js" becomes
            // "/sdcard/app/index.js" and not "/sdcard/appindex.js".
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            String localUrl = FileUtil.toFileUrl(basePath + url);
            mWXSDKInstance.a1("WXSample", localUrl, null, null, -1, -1, WXRenderStrategy.APPEND_ASYNC);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_weex_main_activity);
        // The instance must exist before handleUrl uses it, and handleIntent must run first
        // because handleUrl reads the config it sets.
        mWXSDKInstance = new WXSDKInstance(this);
        mWXSDKInstance.O0(this);
        handleIntent();
        handleUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is assigned in onCreate, so these null checks only matter if a lifecycle call
        // arrives before it.
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.h();
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // The view supplied here replaces the placeholder layout, so page content appears only
        // after this callback.
        setContentView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {

    }
}
