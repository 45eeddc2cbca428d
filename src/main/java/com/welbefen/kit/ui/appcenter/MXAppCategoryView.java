/*
 * Shows the app center as a vertical stack of category sections, each a title plus an
 * MXAppCenterView grid, and keeps them in step with server and local data. loadData(true) reads
 * the locally stored app list and fetches the user's own apps through requestUserApps, which
 * reconciles the two and then calls loadData(false). That call reads the category list, sorts it
 * and posts notifyDataSetChanged to the main thread, which rebuilds the sections and then starts
 * autoInstallOrUpgrade. categoryAppViewMap, keyed by category app id, is the shared state that
 * lets sections be reused across rebuilds and lets the monitor, edit and query methods reach every
 * grid.
 */
package com.welbefen.kit.ui.appcenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppCategoryInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterAutoDownHelper;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class MXAppCategoryView extends LinearLayout {

    private Context mContext;

    /**
     * Set by loadData(callback); once it is non-null, each server answer for the user's apps first
     * ends any edit and then reports loadComplete.
     */
    private MXAppCenterView.OnAppCenterViewLoadCallBack callBack;

    private MXAppCenterStyleManager mStyleManager;

    /**
     * Read from the cache at construction and refreshed only by reLoad; while it is null, loadData
     * returns at once and nothing is shown.
     */
    private UserAccount currentUserInfo = null;

    /**
     * Sorted category list that loadData(false) refills and notifyDataSetChanged renders in order.
     */
    private List<AppCategoryInfo> categoryInfoList = new ArrayList<>();

    /**
     * Maps a category app id to its section view, whose tag is a ViewHolder; the whole map is
     * replaced on each rebuild.
     */
    private Map<String, View> categoryAppViewMap = new HashMap<>();

    /**
     * Set by a grid's gridEditStart callback and cleared in gridEditEnd; endEdit returns early
     * while it is false.
     */
    private boolean mIsEditMode = false;



    /**
     * All three constructors do the same setup: vertical orientation, the shared style manager and
     * the current user from the cache.
     */
    public MXAppCategoryView(Context context) {
        super(context);
        this.mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        mStyleManager = MXAppCenterStyleManager.getInstance();
        currentUserInfo = CacheManager.getInstance().getCurrentUser();
    }


    /**
     * Linear search by app id. It returns null for a null or empty list, a null id or no match,
     * and otherwise returns the first match.
     */
    private AppInfo getDownAppByAppID(List<AppInfo> appInfos, String appId) {
        if (appInfos == null || appInfos.size() == 0 || appId == null)
            return null;
        for (AppInfo appInfo : appInfos) {
            if (TextUtils.equals(appId, appInfo.getApp_id()))
                return appInfo;
        }
        return null;
    }

    /**
     * Puts every known section grid into delete-enabled edit mode, so an edit started in one
     * category spreads to all of them.
     */
    private void handleEditStatus() {
        Set<String> keys = categoryAppViewMap.keySet();
        for (String key : keys) {
            View categoryAppView = categoryAppViewMap.get(key);
            if (categoryAppView != null) {
                final ViewHolder holder = (ViewHolder) categoryAppView.getTag();
                if (holder != null) {
                    holder.appCenterView.enableDeleteStatus();
                    holder.appCenterView.startEditMode();
                }
            }
        }
    }

    /**
     * Rebuilds the children in categoryInfoList order. A section view is reused when its category
     * id is already in categoryAppViewMap and inflated otherwise. Every section is then rebound to
     * the latest category data and given a listener. The map is finally replaced with only the ids
     * seen in this pass, and auto install or upgrade is started.
     */
    private void notifyDataSetChanged() {
        this.removeAllViews();
        Map<String, View> newContainer = new HashMap<>();
        for (final AppCategoryInfo categoryInfo : categoryInfoList) {

            View view = null;
            ViewHolder holder = null;

            // The layout of a new section depends on the configured style. For example, CARD_STYLE
            // inflates the card background layout and gives this container 10dp of left and right
            // padding.
            if (!categoryAppViewMap.containsKey(categoryInfo.getCategoryAppId())) {
                holder = new ViewHolder();
                MXAppCenterStyleManager.AppCenterStyle appCenterStyle = mStyleManager.getAppCenterStyle();
                if (appCenterStyle == MXAppCenterStyleManager.AppCenterStyle.NORMAL_STYLE) {
                    view = View.inflate(mContext, R.layout.mx_app_category_list_item, null);
                    holder.titleView = (TextView) view.findViewById(R.id.mx_app_category_list_item_title);
                    holder.appCenterView = (MXAppCenterView) view.findViewById(R.id.app_center_view);
                } else if (appCenterStyle == MXAppCenterStyleManager.AppCenterStyle.CARD_STYLE) {
                    view = View.inflate(mContext, R.layout.mx_app_category_list_item_with_card_bg, null);
                    int padding = WindowUtils.dip2px(getContext(), 10);
                    setPadding(padding, 0, padding, 0);
                    holder.titleView = (TextView) view.findViewById(R.id.mx_app_category_list_item_title);
                    holder.appCenterView = (MXAppCenterView) view.findViewById(R.id.app_center_view);
                }
                if (view != null) {
                    view.setTag(holder);
                }
                newContainer.put(categoryInfo.getCategoryAppId(), view);
                this.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            } else {
                view = categoryAppViewMap.get(categoryInfo.getCategoryAppId());
                if (view != null) {
                    holder = (ViewHolder) view.getTag();
                }
                newContainer.put(categoryInfo.getCategoryAppId(), view);
                // addView throws if the view still has a parent, so a reused view is detached
                // first.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                this.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }


            // Captured for gridEditEnd, so a saved order is stored under this section's category.
            final String categoryAppId = categoryInfo.getCategoryAppId();

            // The resource flag, with true passed as the fallback, decides whether the grid allows
            // edit dragging.
            if (ResourceUtils.getBoolean(mContext, "mx_appcenter_drag_enable", true)) {
                holder.appCenterView.setGridViewEditEnable(true);
            } else {
                holder.appCenterView.setGridViewEditEnable(false);
            }

            holder.titleView.setText(categoryInfo.getCategoryName());
            holder.appCenterView.setIsCategoryPage(true);
            // New and reused sections alike get fresh titles and child apps here, because
            // categories may change between reloads.
            holder.appCenterView.loadCategoryData(categoryInfo.getChildApps(), true);
            holder.appCenterView.setCurrentCategoryId(String.valueOf(categoryInfo.getOid()));
            holder.appCenterView.setCategoryChangeListener(new AppCenterCategoryActivity.CategoryChangeListener() {
                @Override
                public void gridCategoryReLoadData() {

                    // Redraws from local data only, without a server request.
                    MXAppCategoryView.this.loadData(false);

                }

                @Override
                public void gridEditStart() {
                    if (MXUIEngine.getInstance().getAppCenterManager().getEditModeListener() != null) {
                        MXUIEngine.getInstance().getAppCenterManager().getEditModeListener().onStartEditMode();
                    }
                    // Edit mode is spread to all grids before the flag is set, and the external
                    // listener hears of it first.
                    MXAppCategoryView.this.handleEditStatus();
                    mIsEditMode = true;
                }

                @Override
                public void gridEditEnd(List<String> appIds) {
                    // Edit mode is marked as ended even when no user is cached, but the new order
                    // is saved, under the current identity's network id, only when a user exists.
                    mIsEditMode = false;
                    if (currentUserInfo == null)
                        return;
                    int networkId = currentUserInfo.getCurrentIdentity().getId();
                    // appIds is the grid's order after editing, stored for this category.
                    ChatDatabase.getInstance(mContext).updateAppStoreApps(categoryAppId, appIds, networkId);
                    if (MXUIEngine.getInstance().getAppCenterManager().getEditModeListener() != null) {
                        MXUIEngine.getInstance().getAppCenterManager().getEditModeListener().onEndEditMode();
                    }

                }

            });

        }
        // Categories missing from this pass drop out of the map, so the monitor and edit methods
        // no longer reach their views.
        categoryAppViewMap.clear();
        categoryAppViewMap.putAll(newContainer);
        autoInstallOrUpgrade();
    }


    /**
     * Fetches the user's apps from the server and reconciles them with appLists, the locally
     * loaded list. Each server app is kept in mineApp, and the local app with the same id is
     * removed from appLists. What remains in appLists are local apps the server no longer returns.
     * For example, local [A,B,C] and server [A,C] leave appLists as [B]. The server list goes to
     * updateAppList and the leftovers go to clearCommonUseApps.
     */
    private void requestUserApps(final List<AppInfo> appLists) {

        ServiceCallback mineCallback = new ServiceCallback(mContext) {
            @Override
            public void success(Object minetObject) {
                // Success and failure both close any open edit and report completion before the
                // local reload.
                if (callBack != null) {
                    endEdit();
                    callBack.loadComplete();
                }
                // With the force-refresh option on, AppSessionState's loading state is cleared
                // here.
                if (MXKit.getInstance().getKitConfiguration() != null && MXKit.getInstance().getKitConfiguration().isAppForceRefresh()) {
                    AppSessionState.getInstance().clearLoading();
                }

                // A null result returns here, so the local reload at the end of this method is not
                // reached on this path.
                if (minetObject == null)
                    return;
                List<AppInfo> names = (ArrayList<AppInfo>) minetObject;
                List<AppInfo> mineApp = new ArrayList<AppInfo>();
                for (int i = 0; i < names.size(); i++) {
                    AppInfo appInfo = names.get(i);
                    String app_id = appInfo.getApp_id();
                    // The inner loop breaks right after a removal, so it never goes on indexing
                    // the shortened list.
                    if (appLists != null && !appLists.isEmpty() && appLists.size() > 0) {
                        for (int j = 0; j < appLists.size(); j++) {
                            AppInfo appInfoTemp = appLists.get(j);
                            if (appInfoTemp.getApp_id() != null
                                    && !"".equals(appInfoTemp.getApp_id())) {
                                if (appInfoTemp.getApp_id().equals(app_id)) {
                                    appLists.remove(appInfoTemp);
                                    break;
                                }
                            }
                        }
                    }
                    mineApp.add(appInfo);
                }
                if (!mineApp.isEmpty()) {
                    AppCenterController.getInstance().updateAppList(mContext, mineApp);
                }
                // Leftovers are cleared only when the server returned at least one app, so an
                // empty answer leaves local data as it was.
                if (!(appLists == null || mineApp.isEmpty())) {
                    ChatDatabase.getInstance(mContext).clearCommonUseApps(appLists);
                }
                MXAppCategoryView.this.loadData(false);

            }

            @Override
            public void failure(MXError error) {
                if (callBack != null) {
                    endEdit();
                    callBack.loadComplete();
                }
                // A failed request still redraws from whatever is stored locally.
                MXAppCategoryView.this.loadData(false);
            }
        };
        // Uses the current identity's id, so currentUserInfo must be non-null; loadData checks
        // this before it calls here.
        AppCenterController.getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE, currentUserInfo.getCurrentIdentity().getId(), -1, mineCallback);

    }

    /**
     * Builds a JSON array of {app_id, version_code} for the apps flagged for automatic install or
     * upgrade and asks the server for their update info. For each update returned, it checks the
     * incremental size against the limit when an incremental package is offered and a local zip
     * for the current version exists, and the full size otherwise. Updates over the limit are
     * skipped, and type 3 apps are handed to AppCenterAutoDownHelper.
     */
    public void autoInstallOrUpgrade() {
        final List<AppInfo> autoInstallApps = HandleAppCenterData.getInstance().getAutoUpgradeOrInstallApp(mContext);
        AppCenterManager appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
        JSONArray updateJsonArray = new JSONArray();
        // Writes the configured limit into MXAppCenterView's static field, so both classes compare
        // against the same value.
        MXAppCenterView.MAX_AUTO_DOWN_SIZE = MXKit.getInstance().getKitConfiguration().getAppCenterAutoDownMaxSize();
        for (AppInfo appInfo : autoInstallApps) {
            JSONObject singleUpgradeObj = new JSONObject();
            singleUpgradeObj.put("app_id", appInfo.getApp_id());
            int version_current_code = appCenterManager.getCurrentVersion(mContext, appInfo);
            singleUpgradeObj.put("version_code", version_current_code);
            // A current version of 0 means the app is not installed. Such an app is included only
            // when its maximum version size is non-zero and below the limit. For example, with a
            // limit of 100, sizes 0 and 120 are left out and 50 is sent, while installed apps are
            // always sent.
            if (version_current_code == 0) {// 安装
                if (appInfo.getMax_version_size() != 0
                        && appInfo.getMax_version_size() < MXAppCenterView.MAX_AUTO_DOWN_SIZE) {
                    updateJsonArray.add(singleUpgradeObj);
                }

            } else {
                updateJsonArray.add(singleUpgradeObj);
            }
        }

        // No request is made when no app qualifies.
        if (updateJsonArray.size() != 0) {
            AppCenterService upApi = new AppCenterService();
            upApi.getAppAutoUpdateInfo(updateJsonArray.toJSONString(), new ServiceCallback(mContext) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object object) {
                    super.success(object);
                    if (object == null)
                        return;
                    List<AppUpgradeInfo> autoUpdate = (List<AppUpgradeInfo>) object;
                    for (AppUpgradeInfo updateInfo : autoUpdate) {
                        // Matches each server entry back to the local app it was requested for,
                        // and skips entries that match none.
                        AppInfo currentApp = getDownAppByAppID(autoInstallApps, updateInfo.getApp_id());
                        if (currentApp == null) continue;

                        int vid = AppcenterUtils.getAPPVsrsionCode(context, currentApp.getApp_id());
                        // Zip named after the installed version code inside the app's folder;
                        // whether it exists decides which size is checked.
                        String tapkpath = AppcenterUtils.getAppPath(currentApp.getApp_id()) + File.separator + vid + ".zip";
                        // Example with a limit of 100: with no incremental offer, a full size of
                        // 150 is skipped. An incremental size of 40 with the zip present is kept.
                        // If the zip is missing, the full size is checked instead.
                        if (updateInfo.getSmart_url() == null || updateInfo.getSmart_size() == 0) {
                            if (updateInfo.getSize() > MXAppCenterView.MAX_AUTO_DOWN_SIZE) {
                                continue;
                            }
                        } else {
                            File answerDir = new File(tapkpath);
                            if (answerDir.exists()) { // 查看是否存在增量包
                                if (updateInfo.getSmart_size() > MXAppCenterView.MAX_AUTO_DOWN_SIZE) {
                                    continue;
                                }
                            } else {
                                if (updateInfo.getSize() > MXAppCenterView.MAX_AUTO_DOWN_SIZE) {
                                    continue;
                                }
                            }
                        }

                        if (currentApp.getType() == 1) {

                        } else if (currentApp.getType() == 3) {
                            AppCenterAutoDownHelper autoDown = AppCenterAutoDownHelper.getInstance();
                            autoDown.startPluginAutoDown(mContext, updateInfo, currentApp);

                        }
                    }
                }
            });
        }

    }

    /**
     * Forwards to every section grid; a section whose tag is not set is skipped.
     */
    public void disableAppChangeMonitor() {
        Set<String> keys = categoryAppViewMap.keySet();
        for (String key : keys) {
            View categoryAppView = categoryAppViewMap.get(key);
            if (categoryAppView != null) {
                final ViewHolder holder = (ViewHolder) categoryAppView.getTag();
                if (holder != null) {
                    holder.appCenterView.disableAppChangeMonitor();
                }
            }
        }
    }


    /**
     * Same traversal as disableAppChangeMonitor, applied to the network monitor.
     */
    public void disableAppNetworkMonitor() {
        Set<String> keys = categoryAppViewMap.keySet();
        for (String key : keys) {
            View categoryAppView = categoryAppViewMap.get(key);
            if (categoryAppView != null) {
                final ViewHolder holder = (ViewHolder) categoryAppView.getTag();
                if (holder != null) {
                    holder.appCenterView.disableAppNetworkMonitor();
                }
            }
        }
    }

    /**
     * Undoes disableAppChangeMonitor on every section currently in the map.
     */
    public void enableAppChangeMonitor() {
        Set<String> keys = categoryAppViewMap.keySet();
        for (String key : keys) {
            View categoryAppView = categoryAppViewMap.get(key);
            if (categoryAppView != null) {
                final ViewHolder holder = (ViewHolder) categoryAppView.getTag();
                if (holder != null) {
                    holder.appCenterView.enableAppChangeMonitor();
                }
            }
        }
    }

    /**
     * Undoes disableAppNetworkMonitor on every section currently in the map.
     */
    public void enableAppNetworkMonitor() {
        Set<String> keys = categoryAppViewMap.keySet();
        for (String key : keys) {
            View categoryAppView = categoryAppViewMap.get(key);
            if (categoryAppView != null) {
                final ViewHolder holder = (ViewHolder) categoryAppView.getTag();
                if (holder != null) {
                    holder.appCenterView.enableAppNetworkMonitor();
                }
            }
        }
    }

    /**
     * Leaves edit mode and drops delete status on every grid, undoing handleEditStatus.
     * mIsEditMode itself is cleared only in gridEditEnd.
     */
    public void endEdit(){
        if(!mIsEditMode)
            return;
        Set<String> keys = categoryAppViewMap.keySet();
        for (String key : keys) {
            View categoryAppView = categoryAppViewMap.get(key);
            if (categoryAppView != null) {
                final ViewHolder holder = (ViewHolder) categoryAppView.getTag();
                if (holder != null) {
                    holder.appCenterView.endEdit();
                    holder.appCenterView.disableDeleteStatus();
                }
            }
        }
    }

    /**
     * Kept as each section view's tag, so a reused view still has its title and grid references.
     */
    class ViewHolder {
        TextView titleView;
        MXAppCenterView appCenterView;
    }

    /**
     * Returns true as soon as any section grid reports editing, and false when the map is empty.
     */
    public boolean isGridEdit() {
        Set<String> keys = categoryAppViewMap.keySet();
        for (String key : keys) {
            View categoryAppView = categoryAppViewMap.get(key);
            if (categoryAppView == null)
                continue;
            final ViewHolder holder = (ViewHolder) categoryAppView.getTag();
            if (holder == null)
                continue;
            if (holder.appCenterView.isGridEdit()) {
                return true;
            }

        }
        return false;
    }

    /**
     * Stores the load callback, then starts a full load that includes the server request.
     */
    public void loadData(MXAppCenterView.OnAppCenterViewLoadCallBack callBack) {
        this.callBack = callBack;
        loadData(true);
    }

    /**
     * Refreshes the cached user and reloads from the server only when that user has a current
     * identity.
     */
    public void reLoad() {
        this.currentUserInfo = CacheManager.getInstance().getCurrentUser();
        if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
            loadData(true);
        }
    }

    /**
     * With true, it goes through requestUserApps, which ends by calling this with false. With
     * false, it reads category data locally, sorts it and schedules a rebuild.
     */
    public void loadData(boolean requestServer) {

        if (currentUserInfo == null)
            return;
        int networkId = currentUserInfo.getCurrentIdentity().getId();
        if (requestServer) {
            final List<AppInfo> appLists = AppCenterController.getInstance().loadAppList(mContext, networkId);
            requestUserApps(appLists);
        } else {
            final List<AppCategoryInfo> tempCategoryInfos = HandleAppCenterData.getInstance().getCategoryApps(mContext);

            // An empty result tells the edit-mode listener that editing has ended; the list is
            // still cleared below, so the rebuild removes every section.
            if (tempCategoryInfos.isEmpty()) {
                if (MXUIEngine.getInstance().getAppCenterManager().getEditModeListener() != null) {
                    MXUIEngine.getInstance().getAppCenterManager().getEditModeListener().onEndEditMode();
                }

            }
            categoryInfoList.clear();
            categoryInfoList.addAll(tempCategoryInfos);
            // Sorts by display order descending, then network id ascending, then oid ascending.
            // For example, display orders 5 and 2 put the 5 first, and equal orders with network
            // ids 3 and 7 put the 3 first.
            Collections.sort(categoryInfoList, new Comparator<AppCategoryInfo>() {

                @Override
                public int compare(AppCategoryInfo lhs, AppCategoryInfo rhs) {
                    if (rhs.getDisPlayOrder() == lhs.getDisPlayOrder()) {

                        if (rhs.getNetWorkId() == lhs.getNetWorkId()) {
                            return lhs.getOid() - rhs.getOid();
                        } else {
                            return lhs.getNetWorkId() - rhs.getNetWorkId();
                        }

                    }
                    return rhs.getDisPlayOrder() - lhs.getDisPlayOrder();
                }

            });

            // The rebuild changes views, so it is posted to the main looper and runs on the main
            // thread whichever thread called loadData.
            new Handler(mContext.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

    }

    public MXAppCategoryView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        this.mContext = mContext;
        setOrientation(LinearLayout.VERTICAL);
        mStyleManager = MXAppCenterStyleManager.getInstance();
        currentUserInfo = CacheManager.getInstance().getCurrentUser();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MXAppCategoryView(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        this.mContext = mContext;
        setOrientation(LinearLayout.VERTICAL);
        mStyleManager = MXAppCenterStyleManager.getInstance();
        currentUserInfo = CacheManager.getInstance().getCurrentUser();
    }
}
