/*
 * Turns the app-center data of the current identity into the lists the UI shows: flat lists where
 * each header is followed by its apps, grids of GroupApp padded to full rows, per-category child
 * lists and the common-use home list. The filter and sort helpers edit the caller's list in place
 * and return the shared instance, so calls can be chained. A category's entries are strings:
 * all-digit ones are matched to app oids, others to the app ids of nested categories, looked up in
 * a passed list or in ChatDatabase. addCommonUseApp and showDeleteDialog call AppCenterService
 * and, on success, update ChatDatabase and the saved local display order, then send two refresh
 * broadcasts.
 */
package com.welbefen.kit.ui.appcenter.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AllAppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppCategoryInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfoOrder;
import com.welbefen.kit.internal.common.bean.appstore.GroupApp;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class HandleAppCenterData {
    /**
     * Created on the first getInstance call and reused after that. The class has no other fields,
     * so each method works only on its arguments and on the shared stores (CacheManager,
     * ChatDatabase, MXPreferenceEngine).
     */
    private static HandleAppCenterData instance = null;

    public static HandleAppCenterData getInstance() {
        if (instance == null) {
            instance = new HandleAppCenterData();
        }
        return instance;
    }

    private HandleAppCenterData() {
    }


    /**
     * 过来之后的数据按分布格式处理
     *
     * @param context     context
     * @param groupAppList 过来之后的数据
     * @param horizontal 几个为一组（横向）
     */
    private List<GroupApp> addGroupPlaceHolder(List<GroupApp> groupAppList, Context context, int horizontal) {
        // An empty list is returned as it is, because each placeholder copies its category oid and
        // name from element 0.
        if (groupAppList.isEmpty()) {
            return groupAppList;
        }
        int childListSize = groupAppList.size();
        // Pads the group to whole rows. With 7 apps and horizontal 4, 7 % 4 = 3, so 4 - 3 = 1
        // placeholder is added. With 8 apps nothing is added. A horizontal of 0 makes the modulo
        // throw ArithmeticException.
        int placeSize = (childListSize % horizontal) > 0 ?
                horizontal - (childListSize % horizontal) : 0;
        for (int j = 0; j < placeSize; j++) {
            GroupApp item = new GroupApp();
            item.setCategoryOid(groupAppList.get(0).getCategoryOid());
            item.setCategoryName(groupAppList.get(0).getCategoryName());
            item.setPlaceHolder(true);
            // Placeholders are appended to the passed list itself, so the caller's list grows and
            // the same object is returned.
            groupAppList.add(item);
        }

        return groupAppList;
    }

    /**
     * Linear scan that returns the first non-null entry whose app id equals app_id, or null when
     * there is none. Callers also use it on category lists to resolve non-numeric entries.
     */
    private AppInfo getAppInfoByAppId(String app_id, List<AppInfo> appInfoList) {
        for (int i = 0; i < appInfoList.size(); i++) {
            AppInfo temp = appInfoList.get(i);
            if (temp != null && TextUtils.equals(app_id, temp.getApp_id())) {
                return appInfoList.get(i);
            }
        }
        return null;
    }

    private AppInfo getAppInfoByOid(String oid, List<AppInfo> appInfoList) {
        for (AppInfo item : appInfoList) {
            // The match uses the decimal string of the int oid. The entry "7" matches oid 7, but
            // "007" never does.
            if (TextUtils.equals(oid, String.valueOf(item.getOid()))) {
                return item;
            }
        }
        return null;
    }

    private GroupApp parseGroupApp(AppInfo item) {
        // Builds a new GroupApp from the AppInfo's fields. It sets no category oid, category name
        // or placeholder flag, so callers that group by category must set those afterwards.
        GroupApp temp = new GroupApp();
        temp.setAndroid_launcher(item.getAndroid_launcher());
        temp.setApp_id(item.getApp_id());
        temp.setType(item.getType());
        temp.setDescription(item.getDescription());
        temp.setId(item.getId());
        temp.setOid(item.getOid());
        temp.setAvatar_url(item.getAvatar_url());
        temp.setIs_default_install(item.isIs_default_install());
        temp.setName(item.getName());
        temp.setNetwork_id(item.getNetwork_id());
        temp.setPackage_name(item.getPackage_name());
        temp.setUpgrade_info_url(item.getUpgrade_info_url());
        temp.setUrl(item.getUrl());
        temp.setCurrent_user_id(item.getCurrent_user_id());
        temp.setApp_order(item.getApp_order());
        temp.setShow_in_flipper(item.getShow_in_flipper());
        temp.setVersion(item.getVersion());
        temp.setVersion_code(item.getVersion_code());
        temp.setMax_version_fingerprint(item.getMax_version_fingerprint());
        temp.setMax_version_size(item.getMax_version_size());
        temp.setAuth_enable(item.isAuth_enable());
        temp.setApps(item.getApps());
        temp.setBundled_install(item.isBundled_install());
        temp.setCategories(item.getCategories());
        temp.setFlipper_avatar_url(item.getFlipper_avatar_url());
        temp.setProgressText(item.getProgressText());
        temp.setHidden(item.isHidden());
        temp.setInternet_enable(item.isInternet_enable());
        temp.setIntranet_enable(item.isIntranet_enable());
        temp.setCommonUse(item.getCommonUse());
        return temp;
    }


    /**
     * Subscribes appInfo as a common-use app of the current identity. count is the upper limit of
     * common apps; 0 or less means no limit. Nothing happens, and the callback is never called,
     * when no user or identity is cached.
     */
    public void addCommonUseApp(final Context context, final AppInfo appInfo, final int count, final MXCommonCallBack mxCallBack) {
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
        } else {
            final int identityId = user.getCurrentIdentity().getId();
            // The limit is checked against the visible common apps. Apps hidden by preference or
            // by flag are removed first. The sort call passes forceCount -1, so nothing is
            // trimmed. With count 8 and 8 visible apps, the toast is shown and no request is sent.
            List<AppInfo> dataList = ChatDatabase.getInstance(context).getCommonApps(identityId);

            HandleAppCenterData.getInstance().filterHideApps(context, identityId, dataList).sortAppListFromLocal(context, identityId, dataList, -1);
            if (count > 0 && dataList.size() >= count) {
                KitCommonUtils.showToastCharSequence(context, context.getString(R.string.mx_app_subscribe_app_max_num_tip, count));
                return;
            }
            AppCenterService appCenterService = new AppCenterService();
            // The failure path only defers to the ServiceCallback superclass. The success path
            // does its database and preference work inside ThreadHelper.runOnWorker.
            appCenterService.AddApp(appInfo.getApp_id(), identityId, new ServiceCallback(context) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object value) {
                    super.success(value);
                    ThreadHelper.runOnWorker(() -> {
                        // The identity is read again when the reply arrives instead of reusing
                        // identityId. If the user is gone by then, nothing is updated and
                        // mxCallBack is not called.
                        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
                        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                        } else {
                            final int currentIdentityId = currentUser.getCurrentIdentity().getId();
                            List<String> refreshGroups = new ArrayList<String>();
                            appInfo.setCommonUse("Y");
                            // The resource flag chooses the database path. When it is set, the app
                            // is marked common-use directly. Otherwise a one-element list holding
                            // the app goes to removeStaleApps with a null second argument.
                            if (ResourceUtils.getBooleanByNameOrDefault(mContext, "mx_appcenter_display_order_by_server_forever", false)) {
                                ChatDatabase.getInstance(context).setAppCommonUse(appInfo.getApp_id(), currentIdentityId);
                            } else {
                                List<AppInfo> apps = new ArrayList<AppInfo>();
                                apps.add(appInfo);
                                ChatDatabase.getInstance(context).removeStaleApps(apps, null);
                            }
                            List<String> strings = appInfo.getCategories();
                            if (strings != null && strings.size() != 0) {
                                // For each category the app belongs to, the app's oid is moved to
                                // the end of that category's stored child list, so it appears
                                // there once, in last position. For example [3,7,9] becomes
                                // [3,9,7] when adding oid 7. A null child list is replaced by a
                                // new list holding only the oid.
                                for (String categoryOid : strings) {
                                    AppInfo category = ChatDatabase.getInstance(context).queryAppInfo(currentIdentityId, categoryOid);
                                    if (category != null) {
                                        refreshGroups.add(categoryOid);
                                        List<String> apps = category.getApps();
                                        if (apps != null) {
                                            if (apps.contains(String.valueOf(appInfo.getOid()))) {
                                                apps.remove(String.valueOf(appInfo.getOid()));
                                                apps.add(String.valueOf(appInfo.getOid()));
                                            } else {
                                                apps.add(String.valueOf(appInfo.getOid()));
                                            }
                                            ChatDatabase.getInstance(mContext).updateAppStoreApps(category.getApp_id(), apps, currentIdentityId);
                                        } else {
                                            apps = new ArrayList<String>();
                                            apps.add(String.valueOf(appInfo.getOid()));
                                            ChatDatabase.getInstance(mContext).updateAppStoreApps(category.getApp_id(), apps, currentIdentityId);
                                        }
                                    }
                                }
                            } else {
                                // An app with no categories refreshes the built-in "others" group,
                                // named by its oid string resource.
                                refreshGroups.add(mContext.getString(R.string.mx_app_category_others_app_oid));
                            }
                            List<AppInfoOrder> list = MXPreferenceEngine.getInstance(context).getAppStoreLocalDisplayOrder(currentIdentityId);
                            if (list != null && !list.isEmpty()) {

                                // Sorts by localOrder, smallest first, so element 0 holds the
                                // lowest order. The new entry gets that value minus one, which
                                // puts it ahead of every saved app. For saved orders 0,1,2 the new
                                // app gets -1.
                                Collections.sort(list, (t1, t2) -> {
                                    if (t1 == null) {
                                        return -1;
                                    }
                                    if (t2 == null) {
                                        return -1;
                                    }
                                    return t1.getLocalOrder() - t2.getLocalOrder();
                                });
                                AppInfoOrder first = list.get(0);
                                AppInfoOrder appInfoOrder = new AppInfoOrder();
                                appInfoOrder.setAppId(appInfo.getApp_id());
                                appInfoOrder.setAppOid(appInfo.getOid());
                                appInfoOrder.setLocalOrder(first.getLocalOrder() - 1);
                                list.add(0, appInfoOrder);
                            } else {
                                // With no saved order yet, the new app starts a fresh order list
                                // at position 0.
                                list = new ArrayList<AppInfoOrder>();
                                AppInfoOrder appInfoOrder = new AppInfoOrder();
                                appInfoOrder.setAppId(appInfo.getApp_id());
                                appInfoOrder.setAppOid(appInfo.getOid());
                                appInfoOrder.setLocalOrder(0);
                                list.add(appInfoOrder);
                            }
                            // The merged order must be saved before the broadcasts, so that
                            // receivers reloading the common-use list read the new position.
                            HandleAppCenterData.getInstance().saveLocalSortByOrder(context, list);
                            Intent intent = new Intent("com.welbefen.action.APPCENTER_COMMON_APPS_LOCAL_REFRESH");
                            context.sendBroadcast(intent);
                            Intent tabRefreshIntent = new Intent("com.welbefen.action.APPCENTER_TAB_APPS_SERVER_REFRESH");
                            // The cast is valid because refreshGroups was created as an ArrayList
                            // above.
                            tabRefreshIntent.putStringArrayListExtra("refresh_category_oids", (ArrayList<String>) refreshGroups);
                            context.sendBroadcast(tabRefreshIntent);
                            if (mxCallBack != null) {
                                // The callback runs inside the worker task, not on the thread that
                                // called addCommonUseApp.
                                mxCallBack.onSuccess(null);
                            }

                        }
                    });
                }
            });
        }
    }

    public List<AppInfo> addPlaceHolder(List<AppInfo> childList, Context context, int horizontal) {
        // Same row padding as addGroupPlaceHolder, but the placeholders carry no category. An
        // empty list stays empty, since 0 % horizontal is 0.
        int childListSize = childList.size();
        int placeSize = (childListSize % horizontal) > 0 ?
                horizontal - (childListSize % horizontal) : 0;
        for (int j = 0; j < placeSize; j++) {
            AppInfo item = new AppInfo();
            item.setPlaceHolder(true);
            childList.add(item);
        }

        return childList;
    }

    /**
     * Builds one flat list in which each header item comes just before its apps. First comes the
     * recent-use header with its apps, then each category that has at least one visible app, then
     * "others" for uncategorised apps. Returns null when allAppInfo is null or has no apps.
     */
    public List<AppInfo> buildAllAppList(Context context, AllAppInfo allAppInfo) {
        if (allAppInfo == null) {
            return null;
        }
        List<AppInfo> resultAppList = new ArrayList<AppInfo>();
        AppInfo othersCategory = new AppInfo();
        // The oid comes from a string resource through Integer.valueOf, which throws
        // NumberFormatException if that resource is not all digits.
        othersCategory.setOid(Integer.valueOf(context.getString(R.string.mx_app_category_others_app_oid)));
        othersCategory.setName(context.getString(R.string.mx_app_category_others));
        othersCategory.setHidden(false);
        AppInfo recentUseAppCategory = new AppInfo();
        // The recent-use header is given oid -100 and the recently flag, so it cannot match a real
        // category taken from the server lists.
        recentUseAppCategory.setOid(-100);
        recentUseAppCategory.setName(context.getString(R.string.mx_app_recent_use_title));
        recentUseAppCategory.setHidden(false);
        recentUseAppCategory.setRecently(true);
        List<AppInfo> appCategoryList = allAppInfo.getAllCategoryList();
        List<AppInfo> allAppInfoList = allAppInfo.getAllAppList();
        List<String> recentUseAppOidList = allAppInfo.getRecentUseAppOidList();
        if (allAppInfoList == null || allAppInfoList.isEmpty()) {
            return null;
        }
        List<AppInfo> recentUseAppList = new ArrayList<AppInfo>();
        // Recent entries keep the order of the recent oid list. Oids with no matching app, or
        // whose app has the hidden flag, are dropped. The preference-based hide check is not
        // applied here.
        if (recentUseAppOidList != null && !recentUseAppOidList.isEmpty()) {
            for (String recentUseOid : recentUseAppOidList) {
                AppInfo targetApp = getAppInfoByOid(recentUseOid, allAppInfoList);
                if (targetApp == null || targetApp.isHidden()) {
                    continue;
                }
                recentUseAppList.add(targetApp);
            }
        }
        if (!recentUseAppList.isEmpty()) {
            resultAppList.add(recentUseAppCategory);
            resultAppList.addAll(recentUseAppList);
        }
        if (appCategoryList == null || appCategoryList.isEmpty()) {
            // With no category list, every app goes under "others" with no hide filtering.
            resultAppList.add(othersCategory);
            resultAppList.addAll(allAppInfoList);
        } else {
            for (AppInfo cate : appCategoryList) {
                if (cate == null) {
                    continue;
                }
                List<String> appOids = cate.getApps();
                if (appOids == null || appOids.isEmpty()) {
                    continue;
                }
                List<AppInfo> cateChildApps = new ArrayList<AppInfo>();
                for (String oid : appOids) {
                    // Non-numeric entries name nested categories. This flat list skips them, so
                    // apps inside a nested category appear only if the parent also lists their
                    // oids.
                    if (!oid.matches("[0-9]+")) {
                        continue;
                    }
                    AppInfo targetApp = getAppInfoByOid(oid, allAppInfoList);
                    if (targetApp == null || targetApp.isHidden() || MXPreferenceEngine.getInstance(context).isAppHide(targetApp.getCurrent_user_id(), targetApp.getApp_id())) {
                        continue;
                    }
                    cateChildApps.add(targetApp);
                }
                if (!cateChildApps.isEmpty()) {
                    // The category header is the category's own AppInfo, placed just before its
                    // filtered children.
                    resultAppList.add(cate);
                    resultAppList.addAll(cateChildApps);
                }
            }
            List<AppInfo> othersAppList = new ArrayList<AppInfo>();
            // "Others" collects apps whose categories list is null or empty. Such apps are not
            // filtered by the hidden flag here, unlike category children.
            for (AppInfo app : allAppInfoList) {
                if (app == null) {
                    continue;
                }
                List<String> categoryOids = app.getCategories();
                if (categoryOids == null || categoryOids.isEmpty()) {
                    othersAppList.add(app);
                }
            }
            if (!othersAppList.isEmpty()) {
                resultAppList.add(othersCategory);
                resultAppList.addAll(othersAppList);
            }
        }
        return resultAppList;
    }

    public HandleAppCenterData filterAppByNet(List<AppInfo> appInfoList) {
        List<AppInfo> needRemoveApps = new ArrayList<AppInfo>();
        // When the app-center manager does not ask for network filtering, the list is left as it
        // is.
        if (!MXUIEngine.getInstance().getAppCenterManager().isNeedFilterByNet()) {
            return this;
        }
        for (AppInfo app : appInfoList) {
            if (app.isIntranet_enable()) {
                needRemoveApps.add(app);
            }
        }
        // Matches are collected and removed after the loop, because removing during the for-each
        // would throw ConcurrentModificationException.
        appInfoList.removeAll(needRemoveApps);
        return this;
    }

    public HandleAppCenterData filterCategoryApps(List<AppInfo> appList) {
        List<AppInfo> needRemoveApps = new ArrayList<AppInfo>();
        for (AppInfo app : appList) {
            // Removes null entries and items of type 0. This code treats type 0 items as
            // categories that hold child oids. Short-circuit evaluation keeps getType from being
            // called on null.
            if (app == null || app.getType() == 0) {
                needRemoveApps.add(app);
            }
        }
        appList.removeAll(needRemoveApps);
        return this;
    }

    public HandleAppCenterData filterHideApps(Context context, int identityId, List<AppInfo> appInfoList) {
        List<AppInfo> needRemoveApps = new ArrayList<AppInfo>();
        for (AppInfo item : appInfoList) {
            // The preference check uses the identityId passed in. Several other methods here use
            // each item's own current user id instead.
            if (MXPreferenceEngine.getInstance(context).isAppHide(identityId, item.getApp_id()) || item.isHidden()) {
                needRemoveApps.add(item);
            }
        }
        appInfoList.removeAll(needRemoveApps);
        return this;
    }

    public HandleAppCenterData filterNoCommonUseApps(List<AppInfo> appList) {
        //过滤非常用应用
        List<AppInfo> needRemoveApps = new ArrayList<AppInfo>();
        for (AppInfo item : appList) {
            // Only an explicit "N" removes an app. A null or any other value keeps it.
            if (TextUtils.equals("N", item.getCommonUse())) {
                needRemoveApps.add(item);
            }
        }
        appList.removeAll(needRemoveApps);
        return this;
    }

    /**
     * The result follows the order of the added-oid list. The inner loop does not stop at a match,
     * so if two apps share an oid, every visible one is added. Returns an empty list, never null.
     */
    public List<AppInfo> getAddedApps(Context context, AllAppInfo allAppInfo) {
        List<AppInfo> resultList = new ArrayList<AppInfo>();
        if (allAppInfo == null || allAppInfo.getAllAppList() == null || allAppInfo.getAllAppList().isEmpty()) {
            return resultList;
        }
        List<String> allAddAppOids = allAppInfo.getAddAppOids();
        if (allAddAppOids == null || allAddAppOids.isEmpty()) {
            return resultList;
        }
        List<AppInfo> allAppList = allAppInfo.getAllAppList();
        for (String oid : allAddAppOids) {
            for (AppInfo item : allAppList) {
                if (TextUtils.equals(oid, String.valueOf(item.getOid()))) {
                    if (item.isHidden() || MXPreferenceEngine.getInstance(context).isAppHide(item.getCurrent_user_id(), item.getApp_id())) {
                    } else {
                        resultList.add(item);
                    }
                }
            }
        }
        return resultList;
    }

    public String getAppIds(Context context, AppInfo data) {
        if (data == null) {
            return "";
        }
        // For a type 0 item the ids of its resolved children are joined with commas. Children a,
        // b, c give "a,b,c". Nested categories that pass the recursion check add their own app id.
        // Any other item returns its single app id.
        if (data.getType() == 0) {
            List<AppInfo> vo = getAppInfoByCategoryId(context, data.getApps());
            StringBuilder appIds = new StringBuilder();
            for (int temp = 0; temp < vo.size(); ++temp) {
                // The first id is written without a leading comma; each later id is preceded by
                // one.
                if (temp == 0) {
                    appIds.append(vo.get(temp).getApp_id());
                } else {
                    appIds.append(",");
                    appIds.append(vo.get(temp).getApp_id());
                }
            }
            return appIds.toString();
        } else {
            return data.getApp_id();
        }
    }

    public List<AppInfo> getAppInfoByCategoryId(Context context, List<String> apps) {
        // Resolves the entries through ChatDatabase without requiring the common-use flag.
        return getAppInfoByCategoryId(context, apps, false);
    }

    /**
     * Collects the apps of the current identity that can be installed or upgraded. Common-use "N"
     * items and type 0 categories are skipped, and only items of type 3 are checked. Returns an
     * empty list when no user or identity is cached.
     */
    public List<AppInfo> getAutoUpgradeOrInstallApp(Context context) {
        List<AppInfo> retList = new ArrayList<AppInfo>();
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
        } else {
            int identityId = user.getCurrentIdentity().getId();
            AppCenterService appCenterService = new AppCenterService();
            List<AppInfo> list = appCenterService.loadAppList(context, identityId);
            for (AppInfo item : list) {
                if (TextUtils.equals(item.getCommonUse(), "N")) {
                    continue;
                }
                if (item.getType() == 0) {
                    continue;
                }
                if (item.getType() == 3) {
                    int currentVersion = MXUIEngine.getInstance().getAppCenterManager().getCurrentVersion(context, item);
                    int maxVersion = item.getVersion_code();
                    // A current version of 0 counts as not installed, so the app is listed.
                    // Otherwise it is listed only when the server version code is higher. Current
                    // 5 with max 7 is listed; 7 with 7 is not.
                    if (currentVersion == 0) {
                        //未安装此应用
                        retList.add(item);
                    } else {
                        if (maxVersion > currentVersion) {
                            retList.add(item);
                        } else {
                            continue;
                        }
                    }
                }
            }
        }
        return retList;
    }

    /**
     * Builds category sections from appList, resolving children against the in-memory allApps.
     * Returns null for a null or empty appList, and an empty list when no user is cached.
     */
    public List<AppCategoryInfo> getCategoryApps(Context context, List<AppInfo> appList, List<AppInfo> allApps) {
        if (appList == null || appList.isEmpty()) {
            return null;
        }
        List<AppCategoryInfo> categoryInfos = new ArrayList<AppCategoryInfo>();
        AppCategoryInfo other = new AppCategoryInfo();
        // The resource flag sets the display order of "others": Integer.MAX_VALUE when it is shown
        // first, -1 otherwise. The same flag decides where it is inserted below.
        if (ResourceUtils.getBooleanByName(context, "mx_appcenter_other_position_first")) {
            other.setDisPlayOrder(Integer.MAX_VALUE);
        } else {
            other.setDisPlayOrder(-1);
        }
        other.setCategoryName(context.getString(R.string.mx_app_category_others));
        other.setCategoryAppId(context.getString(R.string.mx_app_category_others_app_id));
        other.setOid(Integer.valueOf(context.getString(R.string.mx_app_category_others_app_oid)));
        other.setChildApps(new ArrayList<AppInfo>());
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
        } else {
            for (AppInfo item : appList) {
                if (item.getType() == 0) {
                    // A category becomes a section only if it is marked "Y" and at least one of
                    // its children survives the hide filters in the helper.
                    if (!TextUtils.equals("Y", item.getCommonUse())) {
                        continue;
                    }
                    AppCategoryInfo categoryInfo = new AppCategoryInfo();
                    categoryInfo.setCategoryName(item.getName());
                    categoryInfo.setDisPlayOrder(item.getApp_order());
                    categoryInfo.setCategoryAppId(item.getApp_id());
                    categoryInfo.setNetWorkId(item.getNetwork_id());
                    categoryInfo.setOid(item.getOid());
                    List<AppInfo> childList = getAppInfoByCategoryId(context, item.getApps(), allApps);
                    if (childList != null && !childList.isEmpty()) {
                        categoryInfo.setChildApps(childList);
                        categoryInfos.add(categoryInfo);
                    }
                } else {
                    // Only apps whose categories list is null go to "others". An empty, non-null
                    // list keeps an app out of this group.
                    if (item.getCategories() == null && TextUtils.equals("Y", item.getCommonUse())) {
                        if (!item.isHidden() && !MXPreferenceEngine.getInstance(context).isAppHide(item.getCurrent_user_id(), item.getApp_id())) {
                            other.getChildApps().add(item);
                        }
                    }
                }
            }
            if (other.getChildApps().isEmpty()) {
                // If no common uncategorised app was found, "others" falls back to every visible
                // uncategorised app in allApps. The helper returns null when allApps is empty,
                // leaving the child list null.
                other.setChildApps(getAppInfoByCategoryId(context, null, allApps));
            }
            //将其他分组插入到指定位置
            if (ResourceUtils.getBooleanByName(context, "mx_appcenter_other_position_first")) {
                categoryInfos.add(0, other);
            } else {
                categoryInfos.add(other);
            }

        }
        return categoryInfos;
    }

    /**
     * Returns one list of visible apps per category, in category order, plus the "others" list. A
     * non-null categoryId keeps only the category whose oid string equals it.
     */
    public List<List<AppInfo>> getChildListApps(Context context, AllAppInfo allAppInfo, String categoryId) {
        List<List<AppInfo>> childListApps = new ArrayList<List<AppInfo>>();
        if (allAppInfo == null || allAppInfo.getAllAppList() == null || allAppInfo.getAllAppList().isEmpty()) {
            return childListApps;
        }
        List<AppInfo> allAppList = allAppInfo.getAllAppList();
        List<AppInfo> otherApps = new ArrayList<AppInfo>();
        for (AppInfo item : allAppList) {
            if (item.getCategories() == null) {
                if (!item.isHidden() && !MXPreferenceEngine.getInstance(context).isAppHide(item.getCurrent_user_id(), item.getApp_id())) {
                    otherApps.add(item);
                }
            }
        }
        // The uncategorised apps are removed from allAppInfo's own app list, not a copy, so after
        // this call the caller's data no longer holds them.
        allAppList.removeAll(otherApps);
        // This loop reads getAllCategoryList without a null check, unlike the app list above.
        for (AppInfo category : allAppInfo.getAllCategoryList()) {
            int id = category.getOid();
            if (categoryId != null) {
                if (!categoryId.equals(String.valueOf(id))) {
                    continue;
                }
            }
            List<AppInfo> app_oids = new ArrayList<AppInfo>();
            List<String> temp = category.getApps();
            if (temp == null || temp.isEmpty()) {
                continue;
            }
            for (String oid : temp) {
                AppInfo appInfo = getAppInfoByOid(oid, allAppList);
                if (appInfo == null || appInfo.isHidden() || MXPreferenceEngine.getInstance(context).isAppHide(appInfo.getCurrent_user_id(), appInfo.getApp_id())) {
                    continue;
                }
                app_oids.add(appInfo);
            }
            // A category's list is added even when every child was filtered out, so the caller can
            // receive empty inner lists. Categories with no entries at all are skipped.
            childListApps.add(app_oids);
        }
        //将其他分组插入到指定位置
        if (ResourceUtils.getBooleanByName(context, "mx_appcenter_other_position_first")) {
            childListApps.add(0, otherApps);
        } else {
            childListApps.add(otherApps);
        }
        return childListApps;
    }

    /**
     * Builds the group headers only, with no apps: one entry per category that has entries, plus
     * "others" first or last. Returns an empty list for null input.
     */
    public List<GroupApp> getGroupApps(Context context, AllAppInfo allAppInfo) {
        List<GroupApp> groupAppList = new ArrayList<GroupApp>();
        if (allAppInfo == null) {
            return groupAppList;
        }
        GroupApp others = new GroupApp();
        others.setOid(Integer.valueOf(context.getString(R.string.mx_app_category_others_app_oid)));
        others.setName(context.getString(R.string.mx_app_category_others));
        others.setHidden(false);
        // Category display defaults to on. When it is off and the show-all flag is on, only the
        // "others" header is returned.
        if (ResourceUtils.getBooleanByNameOrDefault(context, "mx_appcenter_category_show", true)) {

        } else {
            if (ResourceUtils.getBooleanByNameOrDefault(context, "mx_appcenter_no_category_show_all", false)) {
                if (ResourceUtils.getBooleanByName(context, "mx_appcenter_other_position_first")) {
                    groupAppList.add(0, others);
                } else {
                    groupAppList.add(others);
                }
                return groupAppList;
            }
        }
        if (allAppInfo.getAllCategoryList() == null || allAppInfo.getAllCategoryList().isEmpty()) {
            if (ResourceUtils.getBooleanByName(context, "mx_appcenter_other_position_first")) {
                groupAppList.add(0, others);
            } else {
                groupAppList.add(others);
            }
            return groupAppList;
        }
        for (AppInfo category : allAppInfo.getAllCategoryList()) {
            if (category.getApps() == null || category.getApps().isEmpty()) {
                continue;
            }
            // Each header is a GroupApp copy of the category item. Whether its children will be
            // visible is not checked here.
            GroupApp temp = this.parseGroupApp(category);
            groupAppList.add(temp);
        }
        if (ResourceUtils.getBooleanByName(context, "mx_appcenter_other_position_first")) {
            groupAppList.add(0, others);
        } else {
            groupAppList.add(others);
        }
        return groupAppList;

    }

    /**
     * Builds one flat grid with no per-category rows. The children of every category come in
     * category order, and the uncategorised apps are placed before or after them. Placeholders are
     * added once at the end, so only the last row is padded.
     */
    public List<GroupApp> handleAppsForNoCategoryShowAll(Context context, AllAppInfo data, int horizontal) {
        List<GroupApp> result = new ArrayList<GroupApp>();
        if (data == null) {
            return result;
        }
        if (data.getAllAppList() == null || data.getAllAppList().isEmpty()) {
            return result;
        }
        List<GroupApp> notCategoryAppList = new ArrayList<GroupApp>();
        for (AppInfo item : data.getAllAppList()) {
            GroupApp temp = this.parseGroupApp(item);
            // An app is taken as uncategorised only when its categories list is null. The
            // emptiness test repeats the check already made above.
            if (item.getCategories() != null && !data.getAllAppList().isEmpty()) {
                continue;
            }
            if (temp.isHidden()) {
                continue;
            }
            if (MXPreferenceEngine.getInstance(context).isAppHide(temp.getCurrent_user_id(), temp.getApp_id())) {
                continue;
            }
            notCategoryAppList.add(temp);
        }
        List<List<GroupApp>> appLists = new ArrayList<List<GroupApp>>();
        if (data.getAllCategoryList() != null && !data.getAllCategoryList().isEmpty()) {
            for (AppInfo category : data.getAllCategoryList()) {
                List<GroupApp> appList = new ArrayList<GroupApp>();
                if (category.getApps() != null && !category.getApps().isEmpty()) {
                    for (String appOid : category.getApps()) {
                        AppInfo childApp = getAppInfoByOid(appOid, data.getAllAppList());
                        if (childApp == null || childApp.isHidden()) {
                            continue;
                        }
                        if (MXPreferenceEngine.getInstance(context).isAppHide(childApp.getCurrent_user_id(), childApp.getApp_id())) {
                            continue;
                        }
                        GroupApp temp = this.parseGroupApp(childApp);
                        appList.add(temp);
                    }
                    // An app listed in several categories is added once for each of them, so it
                    // can appear more than once in this grid.
                    appLists.add(appList);
                }
            }
        }
        List<GroupApp> endList = new ArrayList<GroupApp>();
        for (List<GroupApp> item : appLists) {
            endList.addAll(item);
        }
        if (ResourceUtils.getBooleanByName(context, "mx_appcenter_other_position_first")) {
            endList.addAll(0, notCategoryAppList);
        } else {
            endList.addAll(notCategoryAppList);
        }
        result.addAll(addGroupPlaceHolder(endList, context, horizontal));
        return result;
    }

    /**
     * Builds the grouped grid. For each top-level category with entries, its children are padded
     * to full rows, and each child is stamped with the category oid and name so rows can be
     * grouped by section. With horizontal 4, a category of 5 apps yields 8 entries, 3 of them
     * placeholders.
     */
    public List<GroupApp> handleGroupApps(Context context, AllAppInfo allAppInfo, int horizontal) {
        List<GroupApp> result = new ArrayList<GroupApp>();
        if (allAppInfo == null) {
            return result;
        }
        if (allAppInfo.getAllAppList() == null || allAppInfo.getAllAppList().isEmpty()) {
            return result;
        }
        List<GroupApp> notCategoryAppList = new ArrayList<GroupApp>();
        for (AppInfo item : allAppInfo.getAllAppList()) {
            GroupApp temp = this.parseGroupApp(item);
            if (item.getCategories() != null && !allAppInfo.getAllAppList().isEmpty()) {
                continue;
            }
            // Uncategorised apps are stamped with the "others" oid and name, which the
            // placeholders then copy from element 0.
            temp.setCategoryOid(Integer.valueOf(context.getString(R.string.mx_app_category_others_app_oid)));
            temp.setCategoryName(context.getString(R.string.mx_app_category_others));
            if (temp.isHidden()) {
                continue;
            }
            if (MXPreferenceEngine.getInstance(context).isAppHide(temp.getCurrent_user_id(), temp.getApp_id())) {
                continue;
            }
            notCategoryAppList.add(temp);
        }
        List<List<GroupApp>> appLists = new ArrayList<List<GroupApp>>();
        if (allAppInfo.getAllCategoryList() != null && !allAppInfo.getAllCategoryList().isEmpty()) {
            for (AppInfo category : allAppInfo.getAllCategoryList()) {
                List<GroupApp> appList = new ArrayList<GroupApp>();
                if (category.getApps() != null && !category.getApps().isEmpty()) {
                    // Categories with depth above 0 are skipped. The depth check sits inside the
                    // non-empty test, so empty categories are skipped first.
                    if (category.getDepth() > 0) {
                        continue;
                    }
                    for (String appOid : category.getApps()) {
                        if (appOid.matches("[0-9]+")) {
                            AppInfo childApp = getAppInfoByOid(appOid, allAppInfo.getAllAppList());
                            if (childApp == null) {
                                continue;
                            }
                            if (childApp.isHidden()) {
                                continue;
                            }
                            if (MXPreferenceEngine.getInstance(context).isAppHide(childApp.getCurrent_user_id(), childApp.getApp_id())) {
                                continue;
                            }
                            GroupApp temp = this.parseGroupApp(childApp);
                            temp.setCategoryOid(category.getOid());
                            temp.setCategoryName(category.getName());
                            appList.add(temp);
                        } else {
                            // Non-numeric entries are looked up by app id among the categories,
                            // and are added without the hide checks used for apps.
                            AppInfo childApp = getAppInfoByAppId(appOid, allAppInfo.getAllCategoryList());
                            if (childApp != null) {
                                GroupApp temp = this.parseGroupApp(childApp);
                                temp.setCategoryOid(category.getOid());
                                temp.setCategoryName(category.getName());
                                appList.add(temp);
                            }

                        }
                    }
                    appLists.add(appList);
                }
            }
        }
        for (List<GroupApp> item : appLists) {
            result.addAll(addGroupPlaceHolder(item, context, horizontal));
        }
        if (ResourceUtils.getBooleanByName(context, "mx_appcenter_other_position_first")) {
            // addAll at index 0 puts the padded "others" rows ahead of every category row.
            result.addAll(0, addGroupPlaceHolder(notCategoryAppList, context, horizontal));
        } else {
            result.addAll(addGroupPlaceHolder(notCategoryAppList, context, horizontal));
        }
        return result;
    }

    /**
     * Builds the home list for the current identity. Items flagged as the add button are always
     * kept. Returns an empty list when no user or identity is cached.
     */
    public List<AppInfo> handleMainData(Context context, List<AppInfo> src) {
        List<AppInfo> dataList = new ArrayList<>();
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
        } else {
            int identityId = user.getCurrentIdentity().getId();
            for (AppInfo app : src) {
                if (app.isAppCenterAddButton()) {
                    dataList.add(app);
                } else {
                    // In show-all mode categories are dropped, and every visible, non-hidden
                    // common-use app is listed directly, whether or not it belongs to a category.
                    if (ResourceUtils.getBooleanByNameOrDefault(context, "mx_appcenter_no_category_show_all", false)) {
                        if (app.getType() == 0) {
                            //过滤分组应用
                        } else {
                            if (!app.isHidden() && TextUtils.equals("Y", app.getCommonUse())) {
                                if (MXPreferenceEngine.getInstance(context).isAppHide(app.getCurrent_user_id(), app.getApp_id())) {

                                } else {
                                    dataList.add(app); //常用应用分布显示
                                }
                            }
                        }
                    } else {

                        if (app.getType() == 0) {
                            // In grouped mode, a top-level category is kept only when the
                            // recursive check finds at least one visible common app somewhere
                            // inside it.
                            if (app.getDepth() == 0 && !recursionCategoryIsEmpty(context, identityId, app)) {
                                dataList.add(app);
                            }
                        } else {
                            // Apps that belong to a category are shown through their category.
                            // Uncategorised "Y" apps are listed directly, without the hide checks
                            // used in show-all mode.
                            if (app.getCategories() != null && !app.getCategories().isEmpty()) {
                                //应用所属于分组
                            } else if (TextUtils.equals("Y", app.getCommonUse())) {
                                dataList.add(app);
                            }
                        }
                    }
                }
            }
        }
        return dataList;
    }

    public HandleAppCenterData insertAddBtn(Context context, List<AppInfo> dataList) {
        // Appends a synthetic item flagged as the add button and named by a string resource.
        // handleMainData keeps such items without filtering them.
        AppInfo item = new AppInfo();
        item.setAppCenterAddButton(true);
        item.setName(context.getResources().getString(R.string.mx_app_operation_common_use));
        dataList.add(item);
        return this;
    }

    /**
     * Searches depth-first and returns false at the first visible common-use app. A null category,
     * or one with no entries, counts as empty. For entries ["12", "sub"], where app 12 is "N" and
     * nested "sub" holds visible "Y" app 30, the recursion returns false.
     */
    public boolean recursionCategoryIsEmpty(Context context, int identityId, AppInfo categoryInfo) {
        if (categoryInfo == null || categoryInfo.getApps() == null || categoryInfo.getApps().isEmpty()) {
            return true;
        }
        ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
        for (String temp : categoryInfo.getApps()) {
            if (temp.matches("[0-9]+")) {
                AppInfo app = chatDatabase.getAppInfoByOid(identityId, temp);
                if (app != null && !app.isHidden() && TextUtils.equals("Y", app.getCommonUse()) && !MXPreferenceEngine.getInstance(context).isAppHide(app.getCurrent_user_id(), app.getApp_id())) {
                    // When network filtering is on, intranet apps do not count, so a category
                    // holding only such apps is reported empty.
                    if (MXUIEngine.getInstance().getAppCenterManager().isNeedFilterByNet() && app.isIntranet_enable()) {
                        continue;
                    } else {
                        return false;
                    }
                }
            } else {
                // Entries that are not all digits are resolved as nested categories by app id. Ids
                // not found in the database are ignored.
                AppInfo childCategory = chatDatabase.getAppInfoByAppId(identityId, temp);
                if (childCategory == null) {
                    continue;
                }
                boolean result = recursionCategoryIsEmpty(context, identityId, childCategory);
                // Only a non-empty child ends the search early. An empty child lets the loop go on
                // to the next entry.
                if (!result) {
                    return result;
                }
            }
        }
        return true;
    }

    /**
     * Saves the order of the list as given, using each index as localOrder. Null entries are
     * skipped but still use up their index, so [a, null, b] stores a at 0 and b at 2.
     */
    public void saveLocalSort(Context context, List<AppInfo> commonUseList) {
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
        } else {
            int identityId = user.getCurrentIdentity().getId();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < commonUseList.size(); i++) {
                AppInfo appInfo = commonUseList.get(i);
                if (appInfo == null) {
                    continue;
                }
                JSONObject json = new JSONObject();
                json.put("appId", appInfo.getApp_id());
                json.put("appOid", appInfo.getOid());
                json.put("localOrder", i);
                jsonArray.add(json);
            }
            // The JSON uses the same keys as saveLocalSortByOrder, so both methods write the same
            // format to the same store.
            String jsonString = jsonArray.toJSONString();
            MXPreferenceEngine.getInstance(context).saveAppStoreLocalDisplayOrder(identityId, jsonString);
        }
    }

    public void saveLocalSortByOrder(Context context, List<AppInfoOrder> commonUseList) {
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
        } else {
            int identityId = user.getCurrentIdentity().getId();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < commonUseList.size(); i++) {
                AppInfoOrder appInfo = commonUseList.get(i);
                if (appInfo == null) {
                    continue;
                }
                JSONObject json = new JSONObject();
                json.put("appId", appInfo.getAppId());
                json.put("appOid", appInfo.getAppOid());
                // Each entry's own localOrder is stored unchanged, so the negative values created
                // by addCommonUseApp are kept.
                json.put("localOrder", appInfo.getLocalOrder());
                jsonArray.add(json);
            }
            String jsonString = jsonArray.toJSONString();
            MXPreferenceEngine.getInstance(context).saveAppStoreLocalDisplayOrder(identityId, jsonString);
        }
    }

    public void showDeleteDialog(Context context, AppInfo app, MXCommonCallBack mxCommonCallBack) {
        // Delegates to the four-argument form with showTip false, so no success toast is shown.
        showDeleteDialog(context, app, false, mxCommonCallBack);
    }

    /**
     * Moves the apps found in the saved order to the front, ordered by localOrder, and keeps the
     * others after them in their current order. forceCount above 0 then keeps only that many. For
     * [A,B,C,D] with saved C:-1 and A:0, the result is [C,A,B,D], and [C,A,B] with forceCount 3.
     */
    public HandleAppCenterData sortAppListFromLocal(Context context, int identityId, List<AppInfo> dataList, int forceCount) {
        List<AppInfoOrder> list = MXPreferenceEngine.getInstance(context).getAppStoreLocalDisplayOrder(identityId);
        // With no saved order, the list keeps its order and only the trim below applies.
        if (list != null) {
            Collections.sort(list, (t1, t2) -> {
                if (t1 == null) {
                    return -1;
                }
                if (t2 == null) {
                    return -1;
                }
                return t1.getLocalOrder() - t2.getLocalOrder();
            });
            List<AppInfo> localSortApps = new ArrayList<>();
            for (AppInfoOrder appInfo : list) {
                // Saved entries are matched by app id. Entries for apps no longer in dataList are
                // ignored.
                AppInfo targetApp = getAppInfoByAppId(appInfo.getAppId(), dataList);
                if (targetApp == null) {
                    continue;
                }
                // Two saved entries with the same app id place that app only once, at the earlier
                // position.
                if (localSortApps.contains(targetApp)) {
                    continue;
                }
                localSortApps.add(targetApp);
            }
            dataList.removeAll(localSortApps);
            dataList.addAll(0, localSortApps);
        }
        List<AppInfo> needRemoveApps = new ArrayList<>();

        if (forceCount > 0) {
            // Entries are collected by index and removed afterwards, so the loop's indexes stay
            // valid during the scan.
            for (int i = 0; i < dataList.size(); i++) {
                AppInfo appInfo = dataList.get(i);
                if (i >= forceCount) {
                    needRemoveApps.add(appInfo);
                }
            }
            dataList.removeAll(needRemoveApps);
        }
        return this;
    }

    /**
     * Reconciles the server's subscribe list with local data. All subscribed apps are written
     * through updateAppList, and local apps not in that list go to clearCommonUseApps. Local
     * [a,b,c] with subscribed [b,d] writes [b,d] and clears [a,c].
     */
    public void syncLocalSubscribeApp(Context context, int identityId, List<AppInfo> subscribeApps) {
        // 先获取本地常用的
        List<AppInfo> localData = ChatDatabase.getInstance(context).getAppInfoList(identityId);
        List<AppInfo> commonuseInfoList = new ArrayList<AppInfo>();
        for (int i = 0; i < subscribeApps.size(); i++) {
            AppInfo appInfo = subscribeApps.get(i);
            String appId = appInfo.getApp_id();
            // Local entries without an app id are never matched, so they always end up in the
            // clear list.
            if (localData != null && !localData.isEmpty()) {
                for (int j = 0; j < localData.size(); j++) {
                    AppInfo compareApp = localData.get(j);
                    if (TextUtils.isEmpty(compareApp.getApp_id())) {
                        continue;
                    }
                    if (compareApp.getApp_id().equals(appId)) {
                        //当本地已有此常用应用时，删除已有应用。保留最新的应用数据
                        localData.remove(compareApp);
                        // Only the first local entry with that app id is removed. The break also
                        // ends the loop right after the removal, so the shifted indexes are never
                        // used.
                        break;
                    }
                }
            }
            commonuseInfoList.add(appInfo);

        }
        if (!commonuseInfoList.isEmpty()) {
            AppCenterController.getInstance().updateAppList(context, commonuseInfoList);
        }
        // 将旧数据中剩余的非常用应用删除
        if (localData != null) {
            ChatDatabase.getInstance(context).clearCommonUseApps(localData);
        }
    }

    /**
     * Resolves entries through ChatDatabase for the current identity. Returns null for null or
     * empty input. The current user and identity are read without a null check.
     */
    public List<AppInfo> getAppInfoByCategoryId(Context context, List<String> apps, boolean needCommon) {
        if (apps == null || apps.isEmpty()) {
            return null;
        }
        List<AppInfo> sub_apps = new ArrayList<AppInfo>();
        int identityId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        for (String ele : apps) {
            if (ele.matches("[0-9]+")) {
                AppInfo app = ChatDatabase.getInstance(context).getAppInfoByOid(identityId, ele);
                // When network filtering is on, intranet apps go into this empty branch and are
                // left out.
                if (app != null && MXUIEngine.getInstance().getAppCenterManager().isNeedFilterByNet() && app.isIntranet_enable()) {
                } else {
                    if (app == null || app.isHidden() || MXPreferenceEngine.getInstance(context).isAppHide(app.getCurrent_user_id(), app.getApp_id())) {
                        continue;
                    } else {
                        // With needCommon set, only apps marked "Y" are kept. Otherwise every
                        // visible app is kept.
                        if (needCommon) {
                            if (TextUtils.equals("Y", app.getCommonUse())) {
                                sub_apps.add(app);
                            }
                        } else {
                            sub_apps.add(app);
                        }
                    }
                }
            } else {
                AppInfo appCategory = ChatDatabase.getInstance(context).getAppInfoByAppId(identityId, ele);
                // A nested category is added only if the recursive check finds a visible common
                // app in it. That check returns true for null, so a missing category is never
                // added.
                if (this.recursionCategoryIsEmpty(context, identityId, appCategory)) {

                } else {
                    if (appCategory != null) {
                        sub_apps.add(appCategory);
                    }
                }
            }
        }
        return sub_apps;
    }

    /**
     * Sends the delete request for the app or, for a category, the comma-joined ids of its
     * children. The callback is built with a progress title and message. On success the worker
     * task clears unread counts and common-use marks, updates the saved order, broadcasts, and
     * optionally shows a toast. Nothing happens when no user is cached.
     */
    public void showDeleteDialog(Context context, final AppInfo appInfo, final boolean showTip, MXCommonCallBack mxCommonCallBack) {
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
        } else {
            String appIds = HandleAppCenterData.getInstance().getAppIds(context, appInfo);
            AppCenterService appCenterService = new AppCenterService();
            appCenterService.deleteApp(appIds, new ServiceCallback(context, true, context.getResources().getString(R.string.mx_warning_dialog_title), context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object value) {
                    ThreadHelper.runOnWorker(() -> {
                        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
                        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                        } else {
                            final int currentIdentityId = currentUser.getCurrentIdentity().getId();
                            List<String> refreshGroups = new ArrayList<String>();
                            // The item itself is marked "N" and cleared in the database. For type
                            // 0 items each resolved child is cleared too, and its unread count set
                            // to 0.
                            MXUIEngine.getInstance().getAppCenterManager().setAppUnreadCount(context, appInfo.getApp_id(), 0);
                            appInfo.setCommonUse("N");
                            ChatDatabase.getInstance(mContext).clearAppCommonUse(appInfo.getApp_id(), currentIdentityId);
                            if (appInfo.getType() == 0) {
                                // Children are resolved without requiring common use. An empty
                                // category entry list would give null here.
                                List<AppInfo> dataList = HandleAppCenterData.getInstance().getAppInfoByCategoryId(mContext, appInfo.getApps());
                                for (AppInfo app : dataList) {
                                    MXUIEngine.getInstance().getAppCenterManager().setAppUnreadCount(context, app.getApp_id(), 0);
                                    ChatDatabase.getInstance(mContext).clearAppCommonUse(app.getApp_id(), currentIdentityId);
                                }
                            }
                            List<AppInfoOrder> list = MXPreferenceEngine.getInstance(context).getAppStoreLocalDisplayOrder(currentIdentityId);
                            // Only the first saved entry with the app's id is removed. The list is
                            // saved again even when nothing matched, and is skipped when it is
                            // null or empty.
                            if (list != null && !list.isEmpty()) {
                                AppInfoOrder targetOrder = null;
                                for (AppInfoOrder order : list) {
                                    if (order != null && TextUtils.equals(order.getAppId(), appInfo.getApp_id())) {
                                        targetOrder = order;
                                        break;
                                    }
                                }
                                if (targetOrder != null) {
                                    list.remove(targetOrder);
                                }
                                HandleAppCenterData.getInstance().saveLocalSortByOrder(context, list);
                            }
                            Intent intent = new Intent("com.welbefen.action.APPCENTER_COMMON_APPS_LOCAL_REFRESH");
                            context.sendBroadcast(intent);
                            // A null categories list refreshes "others". An empty list adds no
                            // group, so no category oid is sent in the tab refresh.
                            List<String> categoryIds = appInfo.getCategories();
                            if (categoryIds != null) {
                                refreshGroups.addAll(categoryIds);
                            } else {
                                refreshGroups.add(mContext.getString(R.string.mx_app_category_others_app_oid));
                            }
                            Intent tabRefreshIntent = new Intent("com.welbefen.action.APPCENTER_TAB_APPS_SERVER_REFRESH");
                            tabRefreshIntent.putStringArrayListExtra("refresh_category_oids", (ArrayList<String>) refreshGroups);
                            context.sendBroadcast(tabRefreshIntent);
                            if (showTip) {
                                KitCommonUtils.showToastCharSequence(context, context.getString(R.string.mx_app_un_subscribe_success));
                            }
                            if (mxCommonCallBack != null) {
                                mxCommonCallBack.onSuccess(null);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Resolves oids against the in-memory allApps, in the order of appOids. Returns null when
     * allApps is null or empty. With no oids, it returns every visible uncategorised non-category
     * app.
     */
    public List<AppInfo> getAppInfoByCategoryId(Context context, List<String> appOids, List<AppInfo> allApps) {
        if (allApps == null || allApps.isEmpty()) {
            return null;
        }
        List<AppInfo> childApps = new ArrayList<AppInfo>();
        if (appOids == null || appOids.isEmpty()) {
            for (AppInfo item : allApps) {
                if (item.getType() == 0) {

                } else {
                    if (item.getCategories() == null) {
                        if (item.isHidden() || MXPreferenceEngine.getInstance(context).isAppHide(item.getCurrent_user_id(), item.getApp_id())) {
                            continue;
                        } else {
                            childApps.add(item);
                        }
                    }
                }
            }
        } else {
            for (String categoryId : appOids) {
                for (AppInfo item : allApps) {
                    // A match with the hidden flag, or one hidden by preference, does not end the
                    // inner loop, so a later app with the same oid can still be added. A visible
                    // match is added and stops the search.
                    if (TextUtils.equals(String.valueOf(item.getOid()), categoryId)) {
                        if (item.isHidden()) {
                            continue;
                        }
                        if (MXPreferenceEngine.getInstance(context).isAppHide(item.getCurrent_user_id(), item.getApp_id())) {
                        } else {
                            childApps.add(item);
                            break;
                        }
                    }
                }
            }
        }
        return childApps;
    }

    /**
     * Same section layout as the three-argument getCategoryApps, but the apps are loaded through
     * AppCenterService for the current identity. Only top-level "Y" categories whose "Y" children
     * resolve from ChatDatabase become sections. "Others" is added only when it has apps, since
     * this overload has no fallback.
     */
    public List<AppCategoryInfo> getCategoryApps(Context context) {
        List<AppCategoryInfo> appCategoryList = new ArrayList<AppCategoryInfo>();
        AppCategoryInfo other = new AppCategoryInfo();
        if (ResourceUtils.getBooleanByName(context, "mx_appcenter_other_position_first")) {
            // "Others" gets display order Integer.MAX_VALUE when the flag puts it first, and -1
            // otherwise.
            other.setDisPlayOrder(Integer.MAX_VALUE);
        } else {
            other.setDisPlayOrder(-1);
        }
        other.setCategoryName(context.getString(R.string.mx_app_category_others));
        other.setCategoryAppId(context.getString(R.string.mx_app_category_others_app_id));
        other.setOid(Integer.valueOf(context.getString(R.string.mx_app_category_others_app_oid)));
        other.setChildApps(new ArrayList<AppInfo>());

        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
        } else {
            int identityId = user.getCurrentIdentity().getId();
            AppCenterService appCenterService = new AppCenterService();
            List<AppInfo> list = appCenterService.loadAppList(context, identityId);
            for (AppInfo item : list) {
                if (item.getType() == 0) {
                    if (item.getDepth() == 0 && TextUtils.equals("Y", item.getCommonUse())) {
                        AppCategoryInfo categoryInfo = new AppCategoryInfo();
                        categoryInfo.setCategoryName(item.getName());
                        categoryInfo.setDisPlayOrder(item.getApp_order());
                        categoryInfo.setCategoryAppId(item.getApp_id());
                        categoryInfo.setNetWorkId(item.getNetwork_id());
                        categoryInfo.setOid(item.getOid());
                        // needCommon is true, so a category section lists only its common-use
                        // children. A section left empty is dropped.
                        List<AppInfo> childList = getAppInfoByCategoryId(context, item.getApps(), true);
                        if (childList != null && !childList.isEmpty()) {
                            categoryInfo.setChildApps(childList);
                            appCategoryList.add(categoryInfo);
                        } else {
                            continue;
                        }
                    }
                } else {
                    if (item.getCategories() == null && TextUtils.equals("Y", item.getCommonUse())) { //分布常用应用
                        if (!item.isHidden() && !MXPreferenceEngine.getInstance(context).isAppHide(item.getCurrent_user_id(), item.getApp_id())) {
                            other.getChildApps().add(item);
                        }
                    }
                }
            }
            // An empty "others" group is left out, and the result can be an empty list.
            if (!other.getChildApps().isEmpty()) {
                //将其他分组插入到指定位置
                if (ResourceUtils.getBooleanByName(context, "mx_appcenter_other_position_first")) {
                    appCategoryList.add(0, other);
                } else {
                    appCategoryList.add(other);
                }
            }
        }
        return appCategoryList;

    }

}
