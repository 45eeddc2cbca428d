/*
 * Runs one GET against the upgrade-info endpoint for a client id and turns the reply into an
 * AppUpgradeInfo. Its needUpgrade flag compares the server's version_code with the installed one.
 * login adds the post-login work on top: it stores or clears the new-version mark, broadcasts the
 * info to the screens and, for a mandatory upgrade, opens the dialog, and only then calls the
 * caller's callback. requestUpgradeInfo uses the same request with a version_code parameter and
 * hands the result straight to its callback.
 */
package com.welbefen.client.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.welbefen.client.core.RequestContext;
import com.welbefen.client.core.ServiceError;
import com.welbefen.client.http.HttpAsyncTask;
import com.welbefen.client.http.HttpMethod;
import com.welbefen.client.http.Interface;
import com.welbefen.client.http.RequestSpec;
import com.welbefen.client.http.RequestTaskBase;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.AccountStore;
import unnamed.AppConfigUtils;
import unnamed.AppUtils;

/**
 * The client's own work around a login: once the kit has logged in, it asks the server whether a
 * newer build of the client exists, marks the settings entry, tells the screens and, for a
 * mandatory upgrade, opens the upgrade dialog.
 */
public class AppLoginService {

    /**
     * The same as login with this client's id and configuration.
     */
    public void startLogin(Activity activity, boolean silent, LoginResultCallback callback) {
        login(activity, AppConfigUtils.getConfigValue(activity, "client_app_client_id"), AppConfigUtils.getClientConfig(activity), silent, callback);
    }

    public void login(final Activity activity, String clientId, List<NameValuePair> clientConfig, boolean silent, final LoginResultCallback callback) {
        // The application context outlives the activity, so the mark and the broadcast still work
        // if the activity is gone when the reply comes.
        final Context context = activity.getApplicationContext();
        request(activity, clientId, clientConfig, silent, new LoginResultCallback(activity) {
            @Override
            public void onSuccess(Object result) {
                AppUpgradeInfo info = (AppUpgradeInfo) result;
                // The mark is cleared as well as set, so an upgrade installed since the last check
                // removes the settings entry's mark.
                if (info.isNeedUpgrade()) {
                    AccountStore.setHasNewVersion(context);
                } else {
                    AccountStore.clearNewVersion(context);
                }
                Intent intent = new Intent("com.welbefen.client.refrsh.new.version");
                intent.putExtra("com.welbefen.client.upgrade.info", info);
                intent.putExtra("isForceUpdate", info.isMandatoryUpgrade());
                // Sent with the kit's signature permission, so only receivers holding that
                // permission get it; receivers must register for this exact action string.
                context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                // The dialog needs a live activity: a finishing one gets no dialog, while the
                // broadcast and callback still go out.
                if (info.isNeedUpgrade() && info.isMandatoryUpgrade() && !activity.isFinishing()) {
                    AppUtils.showUpgradeDialog(activity, info);
                }
                // The caller learns of success last, after the mark, the broadcast and the dialog.
                callback.onSuccess(info);
            }

            @Override
            public void onFailure(ServiceError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Answers the newest build of the client above versionCode; isNeedUpgrade is false when there
     * is none.
     */
    public void requestUpgradeInfo(Context context, String clientId, int versionCode, boolean silent, LoginResultCallback callback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("version_code", String.valueOf(versionCode)));
        request(context, clientId, params, silent, callback);
    }

    private void request(Context context, String clientId, List<NameValuePair> params, boolean silent, final RequestContext callback) {
        RequestSpec spec = new RequestSpec();
        spec.setMethod(HttpMethod.GET);
        spec.setInterfaceDef(Interface.CLIENT_UPGRADE_INFO.insertParam(clientId));
        spec.setParams(params);
        spec.setSilent(silent);
        RequestTaskBase task = new RequestTaskBase(callback) {
            @Override
            public void onSuccess(Object result) {
                AppUpgradeInfo info = null;
                // The reply may be a list, whose first entry is used, or a single object; an empty
                // list or any other shape leaves info null.
                if (result instanceof JSONArray && !((JSONArray) result).isEmpty()) {
                    info = JSON.toJavaObject(((JSONArray) result).getJSONObject(0), AppUpgradeInfo.class);
                } else if (result instanceof com.alibaba.fastjson.JSONObject) {
                    info = JSON.toJavaObject((com.alibaba.fastjson.JSONObject) result, AppUpgradeInfo.class);
                }
                // A fresh AppUpgradeInfo stands for nothing found, so callers never receive null.
                if (info == null) {
                    info = new AppUpgradeInfo();
                } else {
                    // Only a strictly higher build counts: server 120 over installed 118 gives
                    // true, and 118 over 118 gives false.
                    info.setNeedUpgrade(info.getVersion_code() > AppConfigUtils.getVersionCode(context));
                }
                parent.onSuccess(info);
            }

            @Override
            public void onFailure(ServiceError error) {
                parent.onFailure(error);
            }
        };
        // The task takes the caller's context only when it has none of its own.
        if (task.context == null) {
            task.context = context;
        }
        new HttpAsyncTask(task).executeAsync(spec);
    }
}
