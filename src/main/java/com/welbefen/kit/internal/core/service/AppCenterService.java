/*
 * Talks to the app-store server for the app center. Each public method builds a RequestConfig
 * (HTTP method, interface, form parameters), wraps a ResponseCallback that turns the JSON body
 * into AppInfo, AppUpgradeInfo, OcuImageInfo or plain values, attaches the caller's
 * ServiceCallback with setViewCallBack, and runs it through a new RequestExecutor. Most inner
 * callbacks report through mCallBack, while the background thread of loadAllApps and the custom
 * ViewCallBack of loadCurrentNetworkApps call the passed callBack directly. loadAllApps parses
 * categories and apps in parallel on a pool shared by the instance, joins the two tasks with a
 * CountDownLatch, then reconciles the result with the cached rows in ChatDatabase. Several paths
 * also write local state: recent-use lists in MXPreferenceEngine, SSO tokens in CacheManager, and
 * broadcasts that ask the app center to refresh.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AllAppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.OcuImageInfo;
import com.welbefen.kit.internal.common.bean.appstore.OcuImgItemInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ResponseCallback;
import unnamed.RequestExecutor;

public class AppCenterService {

    /**
     * Shared by every loadAllApps call on this instance. Each call submits exactly two parse
     * tasks, so with three threads one call's tasks can run side by side and a third thread is
     * still free for an overlapping call.
     */
    private Executor parseAppInfoExecutor = Executors.newFixedThreadPool(3);

    /**
     * Turns the server's "apps" array into AppInfo rows on a pool thread, appending to a list that
     * only this task fills. The latch is counted down in finally, so the waiting loadAllApps
     * thread resumes even when parsing throws partway. The list then holds only the items parsed
     * before the error.
     */
    class AppParseTask implements Runnable {

        private CountDownLatch latch;
        private List<AppInfo> appInfos;
        private JSONArray jsonArray;
        private UserAccount account;
        /**
         * Oids from the response's "added" array, kept as strings. Each parsed oid is converted
         * with String.valueOf before the lookup, so the comparison is between strings.
         */
        private List<String> commonUseOids;

        AppParseTask(CountDownLatch latch, List<AppInfo> appInfos, JSONArray jsonArray, UserAccount account, List<String> commonUseOids){
            this.latch = latch;
            this.appInfos = appInfos;
            this.jsonArray = jsonArray;
            this.account = account;
            this.commonUseOids = commonUseOids;
        }

        @Override
        public void run() {
            try {
            // A null "apps" array throws on size() and lands in the outer catch, so the task
            // finishes with an empty list and still releases the latch.
            for (int i = 0; i < jsonArray.size(); i++) {
                AppInfo appInfo = new AppInfo();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                appInfo.setType(jsonObject.getIntValue("type"));
                appInfo.setApp_id(jsonObject.getString("app_id"));
                appInfo.setOid(jsonObject.getIntValue("id"));

                // Only apps absent from the added list are marked "N". An app whose oid is listed
                // keeps whatever commonUse value AppInfo starts with. Example: oid 37 becomes
                // "37", and if "added" holds "37" nothing is set here.
                if (!commonUseOids.contains(String.valueOf(appInfo.getOid()))){
                    appInfo.setCommonUse("N");
                }
                appInfo.setName(jsonObject.getString("name"));
                appInfo.setDescription(jsonObject.getString("description"));
                appInfo.setNetwork_id(jsonObject.getIntValue("network_id"));
                appInfo.setAvatar_url(jsonObject.getString("avatar_url"));
                appInfo.setApp_order(jsonObject.getIntValue("display_order"));
                // Every row is stamped with the current identity's id; loadAllApps checks that
                // account and its identity are non-null before submitting this task.
                appInfo.setCurrent_user_id(account.getCurrentIdentity().getId());
                // getBoolean yields null for a missing key, so the ternary turns an absent
                // auth_enable into false instead of passing null on.
                Boolean isAuth = jsonObject.getBoolean("auth_enable");
                appInfo.setAuth_enable(isAuth != null ? jsonObject.getBoolean("auth_enable") : false);
                appInfo.setAndroid_launcher(jsonObject.getString("android_launcher"));
                appInfo.setIs_default_install(jsonObject.getBooleanValue("is_default_install"));
                appInfo.setPackage_name(jsonObject.getString("package_name"));
                appInfo.setUpgrade_info_url(jsonObject.getString("upgrade_info_url"));
                appInfo.setUrl(jsonObject.getString("url"));
                appInfo.setVersion(jsonObject.getString("version"));
                appInfo.setVersion_code(jsonObject
                        .getIntValue("version_code"));

                appInfo.setShow_in_flipper(jsonObject
                        .getIntValue("show_in_flipper"));

                appInfo.setFlipper_avatar_url(jsonObject
                        .getString("flipper_avatar_url"));

                // Any exception from reading or storing hidden is logged, and the item is still
                // built and added, with hidden left at AppInfo's default.
                try {
                    appInfo.setHidden(jsonObject.getBoolean("hidden"));
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }

                // categories is set only when the array exists. With no "categories" key the
                // AppInfo keeps its own default rather than an empty list, unlike
                // loadCategoryApps, which always sets a list.
                List<String> categories = new ArrayList<String>();
                JSONArray categoriesArray = jsonObject
                        .getJSONArray("categories");
               
                if (categoriesArray != null) {
                	for (int j = 0; j < categoriesArray.size(); j++) {
                        categories.add(categoriesArray.getString(j));
                    }
                	appInfo.setCategories(categories);
                }

                appInfo.setMax_version_fingerprint(jsonObject
                        .getString("max_version_fingerprint"));

                // The size arrives as a string and is parsed to a long: "1048576" becomes 1048576,
                // while a non-numeric value such as "12MB" throws NumberFormatException, which is
                // logged and leaves the size unset. A null or empty string skips parsing entirely.
                String apkSize = jsonObject.getString("max_version_size");

                if (!TextUtils.isEmpty(apkSize)) {
                    try {
                        appInfo.setMax_version_size(Long.parseLong(apkSize));
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }

                // Both flags start true. getBoolean returns a Boolean, so a missing key yields
                // null, and unboxing it into the primitive throws NullPointerException. The catch
                // then keeps the default, so an absent flag means enabled.
                boolean isIntranetEnable = true, isInternetEnable = true;
                try {
                    isIntranetEnable = jsonObject
                            .getBoolean("intranet_enable");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    isInternetEnable = jsonObject
                            .getBoolean("internet_enable");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                appInfo.setIntranet_enable(isIntranetEnable);
                appInfo.setInternet_enable(isInternetEnable);
                // Only fully built items reach the list. An exception in any unguarded getter
                // above jumps to the outer catch and stops the rest of the array, keeping the
                // items already added.
                appInfos.add(appInfo);
            }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            } finally {
                latch.countDown();
            }
        }
    }

    /**
     * Counterpart of AppParseTask for the "categories" array. It builds category rows with depth,
     * bundled_install and the member app list, and counts the shared latch down in finally so
     * loadAllApps never waits forever on a failed parse.
     */
    class CategoryParseTask implements Runnable {

        private CountDownLatch latch;
        /**
         * Output list owned by this task. loadAllApps reads it only after the latch releases, so
         * no other thread writes to it.
         */
        private List<AppInfo> appInfos;
        private JSONArray jsonArray;
        private UserAccount account;

        CategoryParseTask(CountDownLatch latch, List<AppInfo> appInfos, JSONArray jsonArray, UserAccount account){
            this.latch = latch;
            this.appInfos = appInfos;
            this.jsonArray = jsonArray;
            this.account = account;
        }

        @Override
        public void run() {
            try {
            // As in AppParseTask, a null "categories" array throws here, is logged by the outer
            // catch, and leaves the category list empty.
            for (int i = 0; i < jsonArray.size(); i++) {
                AppInfo appInfo = new AppInfo();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                appInfo.setApp_id(jsonObject.getString("app_id"));
                appInfo.setOid(jsonObject.getIntValue("id"));
                appInfo.setName(jsonObject.getString("name"));
                appInfo.setDescription(jsonObject.getString("description"));
                appInfo.setNetwork_id(jsonObject.getIntValue("network_id"));
                appInfo.setAvatar_url(jsonObject.getString("avatar_url"));
                appInfo.setApp_order(jsonObject.getIntValue("display_order"));
                appInfo.setCurrent_user_id(account.getCurrentIdentity().getId());

                // A depth that cannot be read or set is logged under the "apps" tag, and the
                // category is still kept with the rest of its fields.
                try {
                    appInfo.setDepth(jsonObject
                            .getInteger("depth"));
                } catch (Exception e) {
                    MXLog.log("apps",
                            "[AppCenterService][loadAllApps] set depth exception");
                }

                appInfo.setBundled_install(jsonObject.getBooleanValue("bundled_install"));
                // Unlike categories in AppParseTask, apps is always set, and it is empty when the
                // server sends no "apps" array.
                List<String> apps = new ArrayList<String>();
                JSONArray appsArray = jsonObject.getJSONArray("apps");
                if (appsArray != null) {
                    for (int j = 0; j < appsArray.size(); j++) {
                        apps.add(appsArray.getString(j));
                    }
                }
                appInfo.setApps(apps);
                appInfos.add(appInfo);
            }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            } finally {
                latch.countDown();
            }
        }
    }

    /**
     * 删除应用
     *
     * @param appId
     * @param callBack
     */
    public void deleteApp(final String appId, ServiceCallback callBack) {
        // Sends a DELETE to APPSTORE_APPS_MINE_DELETE with appId inserted as its parameter. No
        // form fields, query parameters or upload files are attached.
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.DELETE);
        config.setFormParams(null);
        config.applyInterface(MXInterface.APPSTORE_APPS_MINE_DELETE.insertParam(appId));
        config.setParams(null);
        config.setUploadFiles(null);

        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object data) {

                // The local app config is removed only when a user and identity are cached.
                // Without them the caller still gets success and nothing local changes. The
                // identity id is read when the response arrives, so the removal is keyed to
                // whoever is logged in at that moment.
                if (CacheManager.getInstance().getCurrentUser() != null && CacheManager.getInstance().getCurrentUser().getCurrentIdentity() != null) {
                    int current_id = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

                    AppCenterController.getInstance().removeAppconfig(appId, current_id);
                }
                mCallBack.success(data);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    /**
     * 添加app到我的分组下
     *
     * @param appId
     * @param callBack
     */
    public void AddApp(final String appId, int oid, ServiceCallback callBack) {
        // Convenience overload that sends full=false.
        AddApp(appId, oid, false, callBack);
    }

    /**
     * POSTs app_id and full as form fields to APPSTORE_APPS_MINE_ADD. isCheckFull is sent as the
     * string "true" or "false", and the response data is passed to the caller unchanged.
     */
    public void AddApp(final String appId, final int oid, boolean isCheckFull, ServiceCallback callBack) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setUploadFiles(null);
        config.setMethod(MXMethod.POST);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("app_id", appId));
        params.add(new BasicNameValuePair("full", String.valueOf(isCheckFull)));
        config.setFormParams(params);
        config.applyInterface(MXInterface.APPSTORE_APPS_MINE_ADD);

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object data) {
                if (data != null) {
                    mCallBack.success(data);
                } else {
                    mCallBack.success(data);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallback);

        executor.execute(config);
    }

    /**
     * 增加应用使用次数
     */
    public void logAppLaunch(Context context, final int appOid) {

        // Two independent steps: a silent GET to the ANALYSIS interface with "1" and the oid as
        // path parameters, and a local update of the recent-use list. The local step is started
        // right after execute and does not wait for or depend on the request's outcome.
        RequestConfig appUseConfig = new RequestConfig();
        appUseConfig.setParams(null);
        appUseConfig.setMethod(MXMethod.GET);
        appUseConfig.setSilent(true);

        // insertParam receives both values as strings, so the oid is converted with String.valueOf
        // first.
        appUseConfig.applyInterface(MXInterface.ANALYSIS.insertParam("1", String.valueOf(appOid)));

        ResponseCallback appUseCallBack = new ResponseCallback() {
            @Override
            public void success(Object data) {
                MXLog.i("AppCenterService", "analysys app success id is:" + appOid);
            }

            // Failures are dropped, so a failed analytics call never reaches the UI. The request
            // is also marked silent.
            @Override
            public void failure(MXError mError) {
            }

        };
        // A fresh ViewCallBack on the given context stands in for a caller callback, since this
        // method takes none.
        appUseCallBack.setViewCallBack(new ViewCallBack(context));

        RequestExecutor appUseExecutor = new RequestExecutor(appUseCallBack);
        appUseExecutor.execute(appUseConfig);

        //将oid加到sp记录最近使用的应用

        ThreadHelper.runOnWorker(()->{
            // Runs on a worker thread because it reads and writes preferences and sends a
            // broadcast. It returns early when no user or identity is cached, and then nothing is
            // recorded and no broadcast goes out.
            UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
            if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                return;
            }

            int current_id = currentUser.getCurrentIdentity().getId();
            List<String> recentUseAppList = MXPreferenceEngine.getInstance(context).getAppStoreLocalRecentUse(current_id);
            // Keeps the most recent first with no duplicates. For stored ["5","9","12"] and a
            // launch of 9, "9" is removed and reinserted at 0, giving ["9","5","12"]. With nothing
            // stored the list is just ["9"]. remove is called with the String, so it matches by
            // value, not by index.
            if (recentUseAppList == null){
                recentUseAppList = new ArrayList<>();
                recentUseAppList.add(String.valueOf(appOid));
            } else {
                String currentStr = String.valueOf(appOid);
                recentUseAppList.remove(currentStr);
                recentUseAppList.add(0, currentStr);
            }
            // The list is stored as a JSON array string, the same form loadAllApps saves from the
            // server's recent_used_apps.
            JSONArray jsonArray = new JSONArray();
            jsonArray.addAll(recentUseAppList);
            MXPreferenceEngine.getInstance(context).saveAppStoreLocalRecentUse(current_id, jsonArray.toJSONString());

            // The broadcast carries a one-element oid list holding "-100" under
            // refresh_category_oids, cast to ArrayList because putStringArrayListExtra requires
            // that type.
            List<String> oids = new ArrayList<>();
            oids.add("-100");
            Intent intent = new Intent("com.welbefen.action.APPCENTER_TAB_APPS_SERVER_REFRESH");
            intent.putStringArrayListExtra("refresh_category_oids" , (ArrayList<String>) oids);
            context.sendBroadcast(intent);
        });
    }

    /**
     * 获取应用信息
     *
     * @param app_id
     * @param callBack
     */
    public void requestAppInfoByAppId(String app_id, ServiceCallback callBack) {
        // GETs APPSTORE_APPS_INFO for one app_id and parses the object with the same field mapping
        // as AppParseTask. The difference is that commonUse is always "N" here, since there is no
        // added list to check.
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.GET);
        config.setParams(null);
        config.setUploadFiles(null);
        config.applyInterface(MXInterface.APPSTORE_APPS_INFO.insertParam(app_id));
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object data) {
                // The current user is read when the response arrives, and its identity id is
                // stamped on the row.
                UserAccount account = CacheManager.getInstance()
                        .getCurrentUser();
                JSONObject jsonObject = (JSONObject) data;
                AppInfo appInfo = new AppInfo();
                appInfo.setType(jsonObject.getIntValue("type"));
                appInfo.setApp_id(jsonObject.getString("app_id"));
                appInfo.setOid(jsonObject.getIntValue("id"));
                appInfo.setCommonUse("N");
                appInfo.setName(jsonObject.getString("name"));
                appInfo.setDescription(jsonObject.getString("description"));
                appInfo.setNetwork_id(jsonObject.getIntValue("network_id"));
                appInfo.setAvatar_url(jsonObject.getString("avatar_url"));
                appInfo.setApp_order(jsonObject.getIntValue("display_order"));
                appInfo.setCurrent_user_id(account.getCurrentIdentity()
                        .getId());
                Boolean isAuth = jsonObject.getBoolean("auth_enable");
                appInfo.setAuth_enable(isAuth != null ? jsonObject
                        .getBoolean("auth_enable") : false);
                appInfo.setAndroid_launcher(jsonObject
                        .getString("android_launcher"));
                appInfo.setIs_default_install(jsonObject
                        .getBooleanValue("is_default_install"));
                appInfo.setPackage_name(jsonObject.getString("package_name"));
                appInfo.setUpgrade_info_url(jsonObject
                        .getString("upgrade_info_url"));
                appInfo.setUrl(jsonObject.getString("url"));
                appInfo.setVersion(jsonObject.getString("version"));
                appInfo.setVersion_code(jsonObject
                        .getIntValue("version_code"));

                appInfo.setShow_in_flipper(jsonObject
                        .getIntValue("show_in_flipper"));

                appInfo.setFlipper_avatar_url(jsonObject
                        .getString("flipper_avatar_url"));

                try {
                    appInfo.setHidden(jsonObject.getBoolean("hidden"));
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }

                List<String> categories = new ArrayList<String>();
                JSONArray categoriesArray = jsonObject
                        .getJSONArray("categories");
                if (categoriesArray != null) {
                    for (int j = 0; j < categoriesArray.size(); j++) {
                        categories.add(categoriesArray.getString(j));
                    }
                    appInfo.setCategories(categories);
                }
                appInfo.setMax_version_fingerprint(jsonObject
                        .getString("max_version_fingerprint"));
                String apkSize = jsonObject.getString("max_version_size");
                if (!TextUtils.isEmpty(apkSize)) {
                    try {
                        appInfo.setMax_version_size(Long.parseLong(apkSize));
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }

                boolean isIntranetEnable = true, isInternetEnable = true;
                try {
                    isIntranetEnable = jsonObject
                            .getBoolean("intranet_enable");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    isInternetEnable = jsonObject
                            .getBoolean("internet_enable");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                appInfo.setIntranet_enable(isIntranetEnable);
                appInfo.setInternet_enable(isInternetEnable);

                // The single AppInfo is written to ChatDatabase through the list-based
                // saveAppInfos before the caller gets it, so the local row is saved by the time
                // success runs.
                List<AppInfo> appInfos = new ArrayList<AppInfo>();
                appInfos.add(appInfo);
                ChatDatabase.getInstance(mContext).saveAppInfos(appInfos);

                mCallBack.success(appInfo);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    /**
     * 请求最近使用app的oid列表
     *
     * @param callBack
     */
    public void requestRecentUseAppOidList(ServiceCallback callBack) {
        // GETs APP_RECENT_USE_OID and passes the caller the raw "recent_used_apps" JSONArray, or
        // null when the body or that key is missing. Nothing is stored locally here, unlike in
        // loadAllApps.
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.GET);
        config.setParams(null);
        config.setUploadFiles(null);
        config.applyInterface(MXInterface.APP_RECENT_USE_OID);
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object data) {
                if (data == null) {
                    mCallBack.success(null);
                } else {
                    JSONObject jsonObject = (JSONObject) data;
                    JSONArray jsonArray = jsonObject.getJSONArray("recent_used_apps");
                    if (jsonArray != null) {
                        mCallBack.success(jsonArray);
                    } else {
                        mCallBack.success(null);
                    }
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);

        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    /**
     * 取得用户所有应用列表
     */
    public void loadAllApps(final ServiceCallback callBack) {
        // Fetches categories, apps, the added oids and the recent-use oids in one GET to
        // APPSTORE_ALL_APPS, asking for hidden apps and multi-level categories. The
        // setFormParams(null) call is replaced by the real list further down.
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.GET);
        config.applyInterface(MXInterface.APPSTORE_ALL_APPS);
        config.setFormParams(null);
        config.setParams(null);
        config.setUploadFiles(null);
        List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
        formParams.add(new BasicNameValuePair("include_hidden_apps", String
                .valueOf(true)));
        formParams.add(new BasicNameValuePair("multi_level_category", String
                .valueOf(true)));
        config.setFormParams(formParams);

        ResponseCallback responseCallBack = new ResponseCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(final Object data) {
                MXLog.log("mxdebug", "[AppCenterService] loadAllApps   request All Apps Data Complete");
                // A null body, or a missing user or identity, ends with success(null) through
                // mCallBack before any thread is started.
                if (data != null) {
                    final UserAccount account = CacheManager.getInstance().getCurrentUser();
                    if (account == null || account.getCurrentIdentity() == null) {
                        mCallBack.success(null);
                        return;
                    }

                    // Parsing and database work run on a new plain thread, off the thread that
                    // delivered the response.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The user is read again inside the thread because it may have changed
                            // since the check above. If it is gone, success(null) is called on the
                            // passed callBack from this background thread.
                            UserAccount account = CacheManager.getInstance()
                                    .getCurrentUser();
                            if (account == null || account.getCurrentIdentity() == null) {
                                callBack.success(null);
                            } else {


                                int current_id = account.getCurrentIdentity().getId();
                                JSONObject jsonObject = (JSONObject) data;

                                //  added 是全部常用应用的oid
                                JSONArray addJsonArray = jsonObject.getJSONArray("added");
                                // Any of these arrays may be null. The added and recent lists
                                // guard against that below, while the two parse tasks catch it and
                                // yield empty lists.
                                JSONArray AppArray = jsonObject.getJSONArray("apps");
                                JSONArray CategoryArray = jsonObject.getJSONArray("categories");
                                JSONArray RecentUseJsonArray = jsonObject.getJSONArray("recent_used_apps");


                                // getString turns each added oid into a string so that it matches
                                // String.valueOf(oid) in AppParseTask.
                                final List<String> commonUseApps = new ArrayList<>();
                                if (addJsonArray != null) {
                                for (int j = 0; j < addJsonArray.size(); j++) {
                                    commonUseApps.add(addJsonArray.getString(j));

                                }
                                }

                                // The server's recent-use list replaces the local one in
                                // preferences only when it is present. A missing array leaves the
                                // stored list untouched, and the caller gets an empty recent list.
                                final List<String> recentUseAppList = new ArrayList<>();
                                if (RecentUseJsonArray != null) {
                                    for (int j = 0; j < RecentUseJsonArray.size(); j++) {
                                        recentUseAppList.add(RecentUseJsonArray.getString(j));
                                    }
                                    MXPreferenceEngine.getInstance(mContext).saveAppStoreLocalRecentUse(current_id, RecentUseJsonArray.toJSONString());
                                }
                                final List<AppInfo> categoryList = new ArrayList<AppInfo>();
                                final List<AppInfo> appInfoList = new ArrayList<AppInfo>();
                                try {
                                    // The count of 2 matches the two tasks submitted. Each counts
                                    // down once in its finally, so await returns after both finish
                                    // whether or not they threw. Each task fills its own list, so
                                    // no list is written by two threads.
                                    CountDownLatch latch = new CountDownLatch(2);
                                    parseAppInfoExecutor.execute(new CategoryParseTask(latch, categoryList, CategoryArray, account));
                                    parseAppInfoExecutor.execute(new AppParseTask(latch, appInfoList, AppArray, account, commonUseApps));
                                    latch.await();
                                } catch (InterruptedException e) {
                                    // On interrupt the error is logged and the method goes on with
                                    // whatever the lists hold at that point.
                                    MXLog.log("mxdebug", "[AppCenterService][loadAllApps] parse app error {} ", e);
                                }

                                // The AllAppInfo is built and handed to the caller's success on
                                // the main thread, while the database reconciliation below runs on
                                // this background thread.
                                ThreadHelper.runOnMain(()->{
                                    AllAppInfo allAppInfo = new AllAppInfo();
                                    allAppInfo.setAddAppOids(commonUseApps);
                                    allAppInfo.setAllCategoryList(categoryList);
                                    allAppInfo.setAllAppList(appInfoList);
                                    allAppInfo.setRecentUseAppOidList(recentUseAppList);

                                    callBack.success(allAppInfo);
                                    MXLog.log("mxdebug", "[AppCenterService] loadAllApps request All Apps Data and Handle Data Complete");
                                });

                                // The cached rows for the identity are the baseline. Each fetched
                                // app or category removes its first cached match by non-empty
                                // app_id, so the leftovers are rows the server no longer returns.
                                // Example: cached a,b,c and fetched a,c,d leave b, and saveList is
                                // a,c,d.
                                List<AppInfo> oldAppList = ChatDatabase.getInstance(
                                        mContext).getAppInfoList(
                                        account.getCurrentIdentity().getId());

                                final List<AppInfo> saveList = new ArrayList<AppInfo>();
                                for (int i = 0; i < appInfoList.size(); i++) {
                                    AppInfo appInfo = appInfoList.get(i);
                                    String newAppId = appInfo.getApp_id();
                                    if (oldAppList != null && !oldAppList.isEmpty()) {
                                        for (int j = 0; j < oldAppList.size(); j++) {
                                            AppInfo oldAppInfo = oldAppList.get(j);
                                            if (!TextUtils.isEmpty(oldAppInfo.getApp_id())
                                                    && oldAppInfo.getApp_id().equals(newAppId)) {
                                                oldAppList.remove(oldAppInfo);
                                                break;
                                            }
                                        }
                                    }
                                    saveList.add(appInfo);
                                }

                                // Categories go through the same matching, so a cached category
                                // row that is still returned is not treated as stale.
                                for (int i = 0; i < categoryList.size(); i++) {
                                    AppInfo appInfo = categoryList.get(i);
                                    String newAppId = appInfo.getApp_id();
                                    if (oldAppList != null && !oldAppList.isEmpty()) {
                                        for (int j = 0; j < oldAppList.size(); j++) {
                                            AppInfo oldAppInfo = oldAppList.get(j);
                                            if (!TextUtils.isEmpty(oldAppInfo.getApp_id())
                                                    && oldAppInfo.getApp_id().equals(newAppId)) {
                                                oldAppList.remove(oldAppInfo);
                                                break;
                                            }
                                        }
                                    }
                                    saveList.add(appInfo);
                                }

                                // updateAppList receives apps and categories together, with apps
                                // first.
                                if (!saveList.isEmpty()) {
                                    AppCenterController
                                            .getInstance().updateAppList(mContext, saveList);
                                }

                                // Stale rows are deleted only when something was fetched, so an
                                // empty response never wipes the cache. A null cached list skips
                                // deletion.
                                if (oldAppList != null && !saveList.isEmpty()) {

                                    ChatDatabase.getInstance(
                                            mContext).deleteAppStoreApps(
                                            oldAppList);
                                }
                                // Categories are also written directly with saveAppInfos after the
                                // controller update.
                                ChatDatabase.getInstance(mContext).saveAppInfos(categoryList);

                                // updateDbComplete gets categories followed by apps and is called
                                // from this background thread, not on the main thread.
                                List<AppInfo> saveAppInfoList = new ArrayList<>();
                                saveAppInfoList.addAll(categoryList);
                                saveAppInfoList.addAll(appInfoList);
                                callBack.updateDbComplete(saveAppInfoList);
                            }
                        }
                    }).start();

                } else {
                    mCallBack.success(null);
                }
            }
        };

        responseCallBack.setViewCallBack(callBack);
        MXLog.log("mxdebug", "[AppCenterService] loadAllApps start  request All Apps Data ");
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);

    }

    /**
     * Synchronous database read of the cached rows for currentId, run on the calling thread.
     */
    public List<AppInfo> loadAppList(Context context, int currentId) {
        return ChatDatabase.getInstance(context).getAppInfoList(currentId);
    }

    /**
     * 加载应用列表。
     *
     * @param mxInterface - 获取加载应用列表的接口
     * @param currentId   - 当前登陆用户id
     * @param retryCount  - 错误重试次数, 如果不设置(-1)则使用默认的错误重试次数
     * @param callBack    - 回调接口
     */
    public void loadApps(MXInterface mxInterface, final int currentId, final int retryCount, ServiceCallback callBack) {
        // GETs any app-list interface with include_category, include_hidden_apps and
        // multi_level_category set to true. A retryCount of -1 keeps RequestConfig's own retry
        // count, and any other value, including 0, replaces it.
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setMethod(MXMethod.GET);
        config.applyInterface(mxInterface);
        if (retryCount != -1) {
            config.setRetryCount(retryCount);
        }
        List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
        formParams.add(new BasicNameValuePair("include_category", String
                .valueOf(true)));
        formParams.add(new BasicNameValuePair("include_hidden_apps", String
                .valueOf(true)));
        formParams.add(new BasicNameValuePair("multi_level_category", String
                .valueOf(true)));
        config.setFormParams(formParams);

        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                // The body is cast to JSONArray. A null body gives success(null), while an empty
                // array gives success with an empty list, unlike loadCategoryApps, which maps an
                // empty array to null.
                JSONArray jsonArray = (JSONArray) data;
                if (jsonArray == null) {
                    mCallBack.success(null);
                } else {
                    final List<AppInfo> appInfoList = new ArrayList<AppInfo>();
                    if (jsonArray != null && jsonArray.size() != 0) {
                        // The raw double cast is needed because JSONArray iterates as Object, and
                        // each element is treated as a JSONObject.
                        for (JSONObject jsonObject : (Iterable<JSONObject>) (Iterable) jsonArray) {
                            AppInfo appInfo = new AppInfo();

                            // type is read once to choose the branch below. Category rows get
                            // depth, apps and bundled_install, and the other rows get the install,
                            // version, flipper and network fields.
                            int type = jsonObject.getIntValue("type");

                            appInfo.setType(jsonObject.getIntValue("type"));
                            appInfo.setApp_id(jsonObject.getString("app_id"));
                            appInfo.setOid(jsonObject
                                    .getIntValue("id"));
                            appInfo.setName(jsonObject.getString("name"));
                            appInfo.setDescription(jsonObject
                                    .getString("description"));
                            appInfo.setNetwork_id(jsonObject
                                    .getIntValue("network_id"));
                            appInfo.setAvatar_url(jsonObject
                                    .getString("avatar_url"));
                            appInfo.setApp_order(jsonObject
                                    .getIntValue("display_order"));
                            // currentId comes from the caller, not from CacheManager, so rows can
                            // be built for an identity other than the logged-in one.
                            appInfo.setCurrent_user_id(currentId);
                            Boolean isAuth = jsonObject
                                    .getBoolean("auth_enable");
                            appInfo.setAuth_enable(isAuth != null ? jsonObject
                                    .getBoolean("auth_enable") : false);
                            appInfo.setApp_order(jsonObject
                                    .getIntValue("display_order"));

                            // type 0 是分类
                            if (type != 0) {
                                appInfo.setAndroid_launcher(jsonObject
                                        .getString("android_launcher"));
                                appInfo.setIs_default_install(jsonObject
                                        .getBooleanValue("is_default_install"));
                                appInfo.setPackage_name(jsonObject
                                        .getString("package_name"));
                                appInfo.setUpgrade_info_url(jsonObject
                                        .getString("upgrade_info_url"));
                                appInfo.setUrl(jsonObject.getString("url"));
                                appInfo.setCurrent_user_id(currentId);
                                appInfo.setVersion(jsonObject
                                        .getString("version"));
                                appInfo.setVersion_code(jsonObject
                                        .getIntValue("version_code"));

                                appInfo.setShow_in_flipper(jsonObject
                                        .getIntValue("show_in_flipper"));

                                appInfo.setFlipper_avatar_url(jsonObject
                                        .getString("flipper_avatar_url"));

                                try {
                                    appInfo.setHidden(jsonObject
                                            .getBoolean("hidden"));
                                } catch (Exception e) {
                                    MXLog.e("mx_app_warning", e);
                                }

                                List<String> categories = new ArrayList<String>();
                                JSONArray categoriesArray = jsonObject
                                        .getJSONArray("categories");
                                if (categoriesArray != null) {
                                    for (int j = 0; j < categoriesArray.size(); j++) {
                                        categories.add(categoriesArray
                                                .getString(j));
                                    }
                                    appInfo.setCategories(categories);
                                }
                                appInfo.setMax_version_fingerprint(jsonObject
                                        .getString("max_version_fingerprint"));
                                String apkSize = jsonObject
                                        .getString("max_version_size");

                                if (!TextUtils.isEmpty(apkSize)) {
                                    try {
                                        appInfo.setMax_version_size(Long
                                                .parseLong(apkSize));
                                    } catch (Exception e) {
                                        MXLog.e("mx_app_warning", e);
                                    }
                                }

                                // As in AppParseTask, a missing flag unboxes null, the
                                // NullPointerException is caught, and the flag stays true.
                                boolean isIntranetEnable = true, isInternetEnable = true;

                                try {
                                    isIntranetEnable = jsonObject
                                            .getBoolean("intranet_enable");
                                } catch (Exception e) {
                                    MXLog.e("mx_app_warning", e);
                                }
                                try {
                                    isInternetEnable = jsonObject
                                            .getBoolean("internet_enable");
                                } catch (Exception e) {
                                    MXLog.e("mx_app_warning", e);
                                }
                                appInfo.setIntranet_enable(isIntranetEnable);
                                appInfo.setInternet_enable(isInternetEnable);
                            } else {
                                // 设置可安装标识
                                appInfo.setBundled_install(jsonObject.getBooleanValue("bundled_install"));

                                try {
                                    appInfo.setDepth(jsonObject
                                            .getInteger("depth"));
                                } catch (Exception e) {
                                    MXLog.log("apps",
                                            "[AppCenterService][loadApps] set depth exception");
                                }
                                List<String> apps = new ArrayList<String>();
                                JSONArray appsArray = jsonObject
                                        .getJSONArray("apps");
                                if (appsArray != null) {
                                    for (int j = 0; j < appsArray.size(); j++) {
                                        apps.add(appsArray.getString(j));
                                    }
                                }
                                appInfo.setApps(apps);
                            }
                            appInfoList.add(appInfo);
                        }

                        mCallBack.success(appInfoList);
                    } else {
                        mCallBack.success(appInfoList);
                    }
                }
            }
        };
        responseCallBack.setViewCallBack(callBack);

        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    /**
     * 加载分类下的应用列表
     *
     * @param context
     * @param currentId  - 当前登陆用户id
     * @param categoryId - 分类id
     * @param callBack   - 回调接口
     */
    public void loadCategoryApps(Context context, final int currentId, int categoryId, ServiceCallback callBack) {
        // GETs the apps of one category, with categoryId inserted into
        // APPSTORE_APPS_CATEGORY_APPS. Rows carry only the fields mapped here, with no size,
        // fingerprint, depth or network flags.
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.GET);
        config.setFormParams(null);
        config.applyInterface(MXInterface.APPSTORE_APPS_CATEGORY_APPS.insertParam(categoryId));
        config.setParams(null);
        config.setUploadFiles(null);

        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                JSONArray jsonArray = (JSONArray) data;
                // Both a null body and an empty array give success(null). Only a non-empty array
                // produces a list.
                if (jsonArray == null) {
                    mCallBack.success(null);
                } else if (jsonArray != null && jsonArray.size() != 0) {
                    final List<AppInfo> appInfoList = new ArrayList<AppInfo>();
                    for (JSONObject jsonObject : (Iterable<JSONObject>) (Iterable) jsonArray) {
                        AppInfo appInfo = new AppInfo();
                        appInfo.setOid(jsonObject.getIntValue("id"));
                        appInfo.setApp_id(jsonObject.getString("app_id"));
                        appInfo.setName(jsonObject.getString("name"));
                        appInfo.setDescription(jsonObject.getString("description"));
                        appInfo.setType(jsonObject.getIntValue("type"));
                        appInfo.setIs_default_install(jsonObject.getBooleanValue("is_default_install"));
                        appInfo.setShow_in_flipper(jsonObject.getIntValue("show_in_flipper"));
                        appInfo.setFlipper_avatar_url(jsonObject.getString("flipper_avatar_url"));
                        appInfo.setNetwork_id(jsonObject.getIntValue("network_id"));
                        appInfo.setVersion(jsonObject.getString("version"));
                        appInfo.setVersion_code(jsonObject.getIntValue("version_code"));
                        appInfo.setAvatar_url(jsonObject.getString("avatar_url"));
                        appInfo.setUpgrade_info_url(jsonObject.getString("upgrade_info_url"));
                        appInfo.setUrl(jsonObject.getString("url"));
                        try {
                            appInfo.setHidden(jsonObject.getBoolean("hidden"));
                        } catch (Exception e) {
                            MXLog.e("mx_app_warning", e);
                        }
                        appInfo.setAndroid_launcher(jsonObject.getString("android_launcher"));
                        appInfo.setPackage_name(jsonObject.getString("package_name"));
                        appInfo.setCurrent_user_id(currentId);
                        Boolean isAuth = jsonObject.getBoolean("auth_enable");
                        appInfo.setAuth_enable(isAuth != null ? jsonObject
                                .getBoolean("auth_enable") : false);
                        List<String> categories = new ArrayList<String>();
                        JSONArray categoriesArray = jsonObject.getJSONArray("categories");
                        // A missing "categories" leaves the list empty.
                        if (categoriesArray != null) {
                            for (int j = 0; j < categoriesArray.size(); j++) {
                                categories.add(categoriesArray.getString(j));
                            }
                        }
                        // categories is set on every row here, even when it is empty.
                        appInfo.setCategories(categories);
                        appInfo.setApp_order(jsonObject.getIntValue("display_order"));
                        appInfoList.add(appInfo);
                    }
                    mCallBack.success(appInfoList);
                } else {
                    mCallBack.success(null);
                }
            }
        };
        responseCallBack.setViewCallBack(callBack);

        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    /**
     * Refreshes the user's own apps. It snapshots the cached rows for currentId synchronously
     * before the request, then loads APPSTORE_APPS_MINE through loadApps with a custom
     * ViewCallBack that reconciles the result and forwards to the optional callBack.
     */
    public void loadCurrentNetworkApps(final Context context, final int currentId, int retryCount, final ServiceCallback callBack) {
        final List<AppInfo> oldAppList = loadAppList(context, currentId);
        ViewCallBack custom = new ViewCallBack(context) {
            @Override
            public void success(Object data) {
                // A null list ends quietly: neither the cache nor callBack is touched.
                if (data == null) {
                    return;
                }
                // Uses the same first-match-by-app_id pruning as loadAllApps, leaving cached rows
                // that are missing from the new list. Here they go to clearCommonUseApps instead
                // of being deleted.
                List<AppInfo> appInfoList = (ArrayList<AppInfo>) data;
                final List<AppInfo> saveList = new ArrayList<AppInfo>();
                for (int i = 0; i < appInfoList.size(); i++) {
                    AppInfo appInfo = appInfoList.get(i);
                    String newAppId = appInfo.getApp_id();
                    if (oldAppList != null && !oldAppList.isEmpty()) {
                        for (int j = 0; j < oldAppList.size(); j++) {
                            AppInfo oldAppInfo = oldAppList.get(j);
                            if (oldAppInfo.getApp_id() != null && !"".equals(oldAppInfo.getApp_id())
                                    && oldAppInfo.getApp_id().equals(newAppId)) {
                                oldAppList.remove(oldAppInfo);
                                break;
                            }
                        }
                    }
                    saveList.add(appInfo);
                }

                if (!saveList.isEmpty()) {
                    AppCenterController
                            .getInstance().updateAppList(mContext, saveList);
                }
                if (oldAppList != null && !saveList.isEmpty()) {
                    ChatDatabase.getInstance(
                            mContext).clearCommonUseApps(oldAppList);
                }
                // With no cached user or identity, no identity counts as logged in.
                UserAccount loginUser = CacheManager.getInstance().getCurrentUser();
                boolean isLoginUser = loginUser != null && loginUser.getCurrentIdentity() != null
                        && currentId == loginUser.getCurrentIdentity().getId();
                // The refresh broadcast is sent only for the logged-in identity, and only
                // receivers holding the kit's signature permission get it. Refreshing another
                // identity's list therefore does not trigger the reload.
                if (isLoginUser) {
                    Intent intent = new Intent(
                            "com.welbefen.appstore.refresh");
                    intent.putExtra("com.welbefen.appstore.refresh.isNeedReoload", true);
                    context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                }

                // callBack is optional, and null skips notification.
                if (callBack != null) {
                    callBack.success(data);
                }
            }

            @Override
            public void failure(MXError error) {
                MXLog.i("[AppCenterService]", "[loadCurrentNetworkApps]init load apps error!");
                if (callBack != null) {
                    callBack.failure(error);
                }
            }
        };
        loadApps(MXInterface.APPSTORE_APPS_MINE, currentId, retryCount, custom);
    }

    /**
     * 获取应用的SSO token
     *
     * @param packageId
     * @param callBack
     */
    public void getAppSSOToken(final String packageId, ServiceCallback callBack) {
        // A non-empty sso_token is cached under the identity id and the package id through
        // saveCustomString and then returned. An empty or missing token, or a null body, yields
        // success(null).
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                JSONObject jsonObejct = (JSONObject) data;
                if (jsonObejct != null) {
                    String ssoToken = jsonObejct.getString("sso_token");
                    if (ssoToken != null && !"".equals(ssoToken)) {
                        UserAccount account = CacheManager.getInstance().getCurrentUser();
                        if (account == null) {
                            return;
                        }
                        int userId = account.getCurrentIdentity().getId();
                        CacheManager.getInstance().saveCustomString(userId, packageId, ssoToken);
                        mCallBack.success(ssoToken);
                    } else {
                        mCallBack.success(null);
                    }
                } else {
                    mCallBack.success(null);
                }
            }
        };

        // The request is built after the callback but before execute, and app_id is sent as a POST
        // form field holding packageId.
        RequestConfig getAppSSOTokenRequest = new RequestConfig();
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("app_id", packageId));

        getAppSSOTokenRequest.setParams(null);
        getAppSSOTokenRequest.setUploadFiles(null);
        getAppSSOTokenRequest.setFormParams(params);
        getAppSSOTokenRequest.setMethod(MXMethod.POST);
        getAppSSOTokenRequest.applyInterface(MXInterface.APP_SSO_TOKEN);

        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(getAppSSOTokenRequest);
    }

    /**
     * 请求服务器检测该应用是否需要检查更新
     */
    public void getAppUpgradeInfo(String appId, final int currentVersionCode, ServiceCallback callBack) {
        // GETs COMMON_SERVER_REQUEST for appId with the installed version_code as a form field. On
        // success the caller always receives an AppUpgradeInfo, never null.
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setMethod(MXMethod.GET);
        List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
        formParams.add(new BasicNameValuePair("version_code", String
                .valueOf(currentVersionCode)));
        config.setFormParams(formParams);
        config.applyInterface(MXInterface.COMMON_SERVER_REQUEST.insertParam(appId));

        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                // Starts blank, so a null body or a version that is not newer still yields an
                // object, with needUpgrade left at its default.
                AppUpgradeInfo upgradeInfo = new AppUpgradeInfo();
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    int versionCode = jsonObject.getIntValue("version_code");

                    // Only a strictly greater server version fills the object. Installed 10 and
                    // server 12 sets needUpgrade. Server 10, or a missing version_code read as 0,
                    // leaves it blank.
                    if (versionCode > currentVersionCode) {
                        upgradeInfo.setNeedUpgrade(true);
                        upgradeInfo.setApp_name(jsonObject.getString("app_name"));
                        // created_at is reformatted with the pattern yyyy-M-d, which does not
                        // zero-pad the month or day.
                        upgradeInfo.setUpdateTime(DateUtils.formatDateString(jsonObject.getString("created_at"), "yyyy-M-d"));
                        upgradeInfo.setSize(jsonObject.getLongValue("size"));
                        upgradeInfo.setFingerprint(jsonObject.getString("fingerprint"));
                        upgradeInfo.setVersion(jsonObject.getString("version"));
                        upgradeInfo.setVersion_code(versionCode);
                        upgradeInfo.setDescription(jsonObject.getString("description"));
                        upgradeInfo.setUpgrade_url(jsonObject.getString("upgrade_url"));
                        upgradeInfo.setApp_id(jsonObject.getString("app_id"));
                        upgradeInfo.setMandatoryUpgrade(jsonObject.getBooleanValue("mandatory_upgrade"));
                        // The smart fields are filled only for a non-empty smart_url, and
                        // otherwise keep their defaults.
                        if (jsonObject.getString("smart_url") != null && !"".equals(jsonObject.getString("smart_url"))) {
                            upgradeInfo.setSmart_url(jsonObject.getString("smart_url"));
                            upgradeInfo.setSmart_size(jsonObject.getLongValue("smart_size"));
                            upgradeInfo.setSmartUpgrade(true);//在设置SmartUrl之后设置为true
                        }
                    }
                }
                mCallBack.success(upgradeInfo);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(
                responseCallBack);
        executor.execute(config);
    }

    /**
     * 获取应用的自动更新信息列表
     *
     * @param callBack
     */
    public void getAppAutoUpdateInfo(String mPackageId, final ServiceCallback callBack) {
        RequestConfig config = new RequestConfig();
        String packageId = mPackageId;
        // The package id is URL-encoded as UTF-8 before going into the path, so reserved
        // characters are escaped. If encoding throws, the raw id is used.
        try {
            packageId = URLEncoder.encode(mPackageId, "UTF-8");
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        config.setMethod(MXMethod.GET);
        config.setFormParams(null);
        config.applyInterface(MXInterface.APPSTORE_UPDATE_INFO_LIST.insertParam(packageId));
        config.setParams(null);
        config.setUploadFiles(null);

        ResponseCallback autoUpdateCallBack = new ResponseCallback() {
            @Override
            public void success(Object data) {
                // A null body is passed on as null, and an empty array gives an empty list.
                if (data == null) {
                    mCallBack.success(data);
                } else {
                    JSONArray jsonArray = (JSONArray) data;
                    List<AppUpgradeInfo> appUpgradeInfoList = new ArrayList<AppUpgradeInfo>();

                    // Every returned entry is marked needUpgrade without comparing versions, so
                    // each element of the server's list counts as a pending update.
                    for (int j = 0; j < jsonArray.size(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        AppUpgradeInfo appUpgradeInfo = new AppUpgradeInfo();

                        appUpgradeInfo.setNeedUpgrade(true);
                        appUpgradeInfo.setApp_name(jsonObject
                                .getString("app_name"));
                        appUpgradeInfo.setUpdateTime(DateUtils
                                .formatDateString(jsonObject
                                        .getString("created_at"), "yyyy-M-d"));
                        appUpgradeInfo.setSize(jsonObject
                                .getLongValue("size"));
                        appUpgradeInfo.setFingerprint(jsonObject
                                .getString("fingerprint"));
                        appUpgradeInfo.setVersion(jsonObject
                                .getString("version"));
                        appUpgradeInfo.setVersion_code(jsonObject
                                .getIntValue("version_code"));
                        appUpgradeInfo.setDescription(jsonObject
                                .getString("description"));
                        appUpgradeInfo.setUpgrade_url(jsonObject
                                .getString("upgrade_url"));
                        appUpgradeInfo.setApp_id(jsonObject
                                .getString("app_id"));
                        appUpgradeInfo.setMandatoryUpgrade(jsonObject.getBooleanValue("mandatory_upgrade"));
                        if (jsonObject.getString("smart_url") != null && !"".equals(jsonObject.getString("smart_url"))) {
                            appUpgradeInfo.setSmart_url(jsonObject.getString("smart_url"));
                            appUpgradeInfo.setSmart_size(jsonObject.getLongValue("smart_size"));
                            appUpgradeInfo.setSmartUpgrade(true);//在设置SmartUrl之后设置为true
                        }
                        appUpgradeInfoList.add(appUpgradeInfo);
                    }
                    mCallBack.success(appUpgradeInfoList);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        autoUpdateCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(
                autoUpdateCallBack);
        executor.execute(config);
    }

    public void getNoauthAppUpdateInfos(String mPackageId, final ServiceCallback callBack) {
        // Same parsing as getAppAutoUpdateInfo, but against the no-auth interface, marked silent
        // and carrying the kit's client_id.
        RequestConfig request = new RequestConfig();

        String packageId = mPackageId;
        try {
            packageId = URLEncoder.encode(mPackageId, "UTF-8");
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        request.setMethod(MXMethod.GET);
        request.setFormParams(null);
        request.applyInterface(MXInterface.APPSTORE_NOAUTH_UPDATE_INFO_LIST.insertParam(packageId));
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));
        // Replaces the null form set above with the single client_id field from the kit
        // configuration.
        request.setFormParams(params);
        request.setParams(null);
        request.setUploadFiles(null);
        request.setSilent(true);

        ResponseCallback updateCallback = new ResponseCallback() {
            @Override
            public void success(Object body) {
                if (body == null) {
                    mCallBack.success(body);
                } else {
                    JSONArray jsonArray = (JSONArray) body;
                    List<AppUpgradeInfo> appUpgradeInfoList = new ArrayList<>();

                    for (int j = 0; j < jsonArray.size(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        AppUpgradeInfo appUpgradeInfo = new AppUpgradeInfo();

                        appUpgradeInfo.setNeedUpgrade(true);
                        appUpgradeInfo.setApp_name(jsonObject.getString("app_name"));
                        appUpgradeInfo.setUpdateTime(DateUtils.formatDateString(jsonObject.getString("created_at"), "yyyy-M-d"));
                        appUpgradeInfo.setSize(jsonObject.getLongValue("size"));
                        appUpgradeInfo.setFingerprint(jsonObject.getString("fingerprint"));
                        appUpgradeInfo.setVersion(jsonObject.getString("version"));
                        appUpgradeInfo.setVersion_code(jsonObject.getIntValue("version_code"));
                        appUpgradeInfo.setDescription(jsonObject.getString("description"));
                        appUpgradeInfo.setUpgrade_url(jsonObject.getString("upgrade_url"));
                        appUpgradeInfo.setApp_id(jsonObject.getString("app_id"));
                        appUpgradeInfo.setMandatoryUpgrade(jsonObject.getBooleanValue("mandatory_upgrade"));

                        if (jsonObject.getString("smart_url") != null && !"".equals(jsonObject.getString("smart_url"))) {
                            appUpgradeInfo.setSmart_url(jsonObject.getString("smart_url"));
                            appUpgradeInfo.setSmart_size(jsonObject.getLongValue("smart_size"));
                            appUpgradeInfo.setSmartUpgrade(true);
                        }
                        appUpgradeInfoList.add(appUpgradeInfo);
                    }

                    mCallBack.success(appUpgradeInfoList);
                }
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };

        updateCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(updateCallback);
        executor.execute(request);
    }

    public void searchGTasksMobile(int mGtaskId, final ServiceCallback callBack) {
        // GETs SEARCH_GTASKS_MOBILE with the id inserted as the path parameter.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.SEARCH_GTASKS_MOBILE.insertParam(mGtaskId));

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object data) {
                if (data == null) {
                    mCallBack.success(null);
                } else {
                    // The caller receives the response's "data" object serialized back to a JSON
                    // string, not a parsed object. A null body gives null.
                    JSON json = ((JSONObject) data).getJSONObject("data");
                    mCallBack.success(json.toJSONString());
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(responseCallback);
        requestExecutor.execute(requestConfig);
    }

    /**
     * 获取应用中心banner轮播图片和文字
     */
    public void getOcusImages(final ServiceCallback callBack) {
        // Silent GET of the app-center banner. Success gets an OcuImageInfo holding
        // last_timestamps and one OcuImgItemInfo per entry in "data".
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setFormParams(null);
        requestConfig.setSilent(true);
        requestConfig.applyInterface(MXInterface.APPCENTER_OCU_BANNER);
        requestConfig.setSilent(true);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object data) {
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    String timestamps = jsonObject.getString("last_timestamps");
                    OcuImageInfo ocuImageInfo = new OcuImageInfo();
                    ocuImageInfo.setLast_timestamps(timestamps);
                    List<OcuImgItemInfo> ocuList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // A missing or empty data array still yields an OcuImageInfo, with an empty
                    // item list.
                    if (jsonArray != null && jsonArray.size() != 0) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            OcuImgItemInfo itemInfo = new OcuImgItemInfo();
                            JSONObject itemJson = jsonArray.getJSONObject(i);
                            itemInfo.setPic_url(itemJson.getString("pic_url"));
                            itemInfo.setTitle(itemJson.getString("title"));
                            itemInfo.setUrl(itemJson.getString("url"));
                            // app_url is copied only when the key exists, so an absent key leaves
                            // the item's default instead of setting null.
                            if (itemJson.containsKey("app_url")) {
                                itemInfo.setApp_url(itemJson.getString("app_url"));
                            }
                            ocuList.add(itemInfo);
                        }
                    }
                    ocuImageInfo.setData(ocuList);
                    mCallBack.success(ocuImageInfo);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallback);
        executor.execute(requestConfig);
    }
}
