/*
 * Bridges web-page calls to the kit: placing phone calls, reading the current user and client
 * settings, fetching person info and SSO tokens, and sending requests to server-relative paths.
 * Synchronous methods return a JSONObject or String directly, where null means no account or no
 * data. Asynchronous methods take a generic callback and answer through the private handleSuccess
 * and handleError helpers. Those helpers reply only when the callback is a Cordova CallbackContext
 * and ignore any other object.
 */
package com.welbefen.kit.plugin.api.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.cordova.CallbackContext;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CacheManager;

public class CommonApi {

    private static CommonApi instance;

    private CommonApi() {
    }

    public static CommonApi getInstance() {

        if (instance == null)
            instance = new CommonApi();
        return instance;
    }

    private <T> void handleError(String result, T callBack) {
        if (callBack instanceof CallbackContext) {
            ((CallbackContext) callBack).error(result);
        }
    }

    /**
     * The two overloads let callers pass either a plain string or a JSONObject to
     * CallbackContext.success without converting it first.
     */
    private <T> void handleSuccess(String result, T callBack) {
        if (callBack instanceof CallbackContext) {
            ((CallbackContext) callBack).success(result);
        }
    }

    private <T> void handleSuccess(JSONObject result, T callBack) {
        if (callBack instanceof CallbackContext) {
            ((CallbackContext) callBack).success(result);
        }
    }

    public void callnumber(Context context, String number) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // Uri.encode escapes characters such as '#' or spaces so the number stays a single tel:
        // URI. ACTION_CALL places the call at once rather than opening the dialer.
        intent.setData(Uri.parse("tel:" + Uri.encode(number)));
        // This flag is required when the context is not an Activity, for example an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns null when there is no logged-in identity or no cached settings for the account.
     * Otherwise it returns an object with the single key file_download.
     */
    public JSONObject getClientPreference() {
        UserAccount ua = CacheManager.getInstance().getUserAccount();
        if (ua != null && ua.getCurrentIdentity() != null) {
            ClientSettings clientSetting = CacheManager.getInstance().getClientSettings(ua.getAccount_id());
            if (clientSetting == null)
                return null;
            JSONObject config = null;
            try {
                config = new JSONObject();
                config.put("file_download", clientSetting.isFile_download());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return config;
        }
        return null;
    }

    public JSONObject getCurrentUser(Context context) {
        // Stays null when there is no current user, so callers must handle a null result.
        JSONObject mResultObject = null;
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser != null) {
            try {
                mResultObject = new JSONObject();
                mResultObject.put("id", currentUser.getId());
                mResultObject.put("email", currentUser.getEmail());
                mResultObject.put("name", currentUser.getName());
                mResultObject.put("login_name", currentUser.getLoginName());
                mResultObject.put("avatar_url", currentUser.getAvatarUrl());
                mResultObject.put("dept_id", currentUser.getDept_id());
                mResultObject.put("dept_code", currentUser.getDept_code());
                mResultObject.put("dept_name", currentUser.getDept_name());
                mResultObject.put("mobile", currentUser.getMobile());
                mResultObject.put("dept_ref_id", currentUser.getDept_ref_id());
                mResultObject.put("network_unique_name", currentUser.getNetwork_unique_name());
                mResultObject.put("network_id", currentUser.getNetworkID());
                mResultObject.put("network_name", currentUser.getNetworkName());
            } catch (Exception e) {
                // A failure partway through still returns the object, holding the keys that were
                // put before it.
                MXLog.e("mx_app_warning", e);
            }
        }
        return mResultObject;
    }

    public <T> void getPersonInfo(final Context context, String userId, final T callBack) {
        MXAPI.getInstance(context).personInfo(userId, new MXJsonCallBack() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onResult(String result) {
                try {
                    // A body that is not valid JSON is only logged below, and the callback
                    // receives neither success nor error.
                    JSONObject mResultObject = new JSONObject(result);
                    handleSuccess(mResultObject, callBack);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onFail(MXError error) {
                // Reports a fixed localized message instead of the text carried by the MXError.
                handleError(context.getString(R.string.mx_error_js_api_get_user_info_fail), callBack);
            }
        });
    }

    public <T> void getSSOToken(Context context, String appId, final T callBack) {
        UserAccount ua = CacheManager.getInstance().getUserAccount();
        if (ua == null || ua.getCurrentIdentity() == null) {
            // Without an account or current identity, the call returns with no reply to the callback.
            return;
        }
        int uid = ua.getCurrentIdentity().getId();
        // The token is requested for the current identity's id, not the account id. Both callback
        // results are cast to String, so a value of another type throws ClassCastException.
        MXUIEngine.getInstance().getAppCenterManager().getAppSSOToken(context, uid, appId, new MXCommonCallBack() {
            @Override
            public void mxError(Object errorMsg) {
                handleError((String) errorMsg, callBack);
            }

            @Override
            public void onSuccess(Object result) {
                handleSuccess((String) result, callBack);
            }
        });
    }

    public String getServerUrl() {
        return MXKit.getInstance().getKitConfiguration().getServerHost();
    }

    public String getWaterMarkUrl() {
        return KitCommonUtils.getWaterMarkUrl();
    }

    /**
     * Expects params with url, type, optional data and optional headers, and headers are read only
     * when custonHeader is true. A null params, an empty type or any exception leaves the callback
     * unanswered. Only a bad URL gets an error reply.
     */
    public <T> void invokeRequrst(Context context, JSONObject params, boolean custonHeader, boolean isHSF, final T callBack) {
        if (params != null) {
            try {
                String url = params.optString("url");
                if (TextUtils.isEmpty(url) || !url.startsWith("/")) {
                    handleError("Unknowk URL!", callBack);
                    return;
                }
                String type = params.optString("type");
                String name = null;
                String value = null;
                JSONObject data = params.optJSONObject("data");
                List<NameValuePair> paramList = new ArrayList<NameValuePair>();
                if (data != null) {
                    for (Iterator iterator = data.keys(); iterator.hasNext(); ) {
                        name = (String) iterator.next();
                        // getString coerces numbers and booleans to text, so {"page":2} becomes
                        // the pair page="2".
                        value = data.getString(name);
                        paramList.add(new BasicNameValuePair(name, value));
                    }
                }
                // A TreeMap keeps the header names in sorted order.
                TreeMap<String, String> headerMap = new TreeMap<String, String>();
                if (custonHeader) {
                    JSONObject headers = params.optJSONObject("headers");
                    if (headers != null) {
                        for (Iterator iterator = headers.keys(); iterator.hasNext(); ) {
                            name = (String) iterator.next();
                            value = headers.getString(name);
                            headerMap.put(name, value);
                        }
                    }
                }
                // An empty type skips the request entirely. The type is upper-cased, so "post" is
                // sent as POST.
                if (type != null && !"".equals(type) && url != null && !"".equals(url)) {
                    MXAPI.getInstance(context).invokeRequest(type.toUpperCase(), url, paramList, headerMap, null, new MXRequestCallBack(context) {

                        @Override
                        public void onSuccess(String result) {
                            handleSuccess(result, callBack);
                        }

                        @Override
                        public void onFailure(MXError error) {
                            handleError(error.getMessage(), callBack);
                        }
                    });
                }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }
    }
}
