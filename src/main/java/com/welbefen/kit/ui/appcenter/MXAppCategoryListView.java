/*
 * Shows the user's apps grouped by category as a vertical stack of titled sections, each holding
 * an MXAppCenterListView for that category's apps. loadData(true), reached through
 * loadData(callback) or reLoad, reads the stored app list, then asks the server for the user's
 * apps; either reply leads to loadData(false). loadData(false) rebuilds the categories from stored
 * data, sorts them, and posts notifyDataSetChanged to the main looper. notifyDataSetChanged reuses
 * section views cached in categoryAppViewMap by category app id. The monitor, drag and edit
 * methods pass each call on to every cached section, and OnRequestDataListener hears onStart,
 * onSuccess and onFail during a load.
 */
package com.welbefen.kit.ui.appcenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppCategoryInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class MXAppCategoryListView extends LinearLayout {

    /**
     * Read from CacheManager in every constructor and read again in reLoad; while it is null,
     * loadData returns early and gridEditEnd saves nothing.
     */
    private UserAccount     currentUserInfo             = null;
    private Context         mContext;
    private List<AppCategoryInfo> categoryInfoList = new ArrayList<AppCategoryInfo>();
    /**
     * Holds only the sections built by the latest notifyDataSetChanged, because that method
     * replaces the whole content; all the fan-out methods walk this map, so sections not yet built
     * receive no calls.
     */
    private Map<String, View> categoryAppViewMap = new HashMap<String, View>();//分类应用id为key 视图为value
    /**
     * Set only by loadData(callback); after the server replies, the sections first get endEdit and
     * then loadComplete is called on it.
     */
    private MXAppCenterView.OnAppCenterViewLoadCallBack callBack;
    private OnRequestDataListener onRequestDataListener;
    /**
     * Set true when a request load starts and passed to onStart; it goes back to false only after
     * onSuccess in the posted refresh, and only when a listener is set.
     */
    private boolean isRefresh = false;//记录是否刷新中

    public MXAppCategoryListView(Context context) {
        super(context);
        mContext = context;
        setOrientation(VERTICAL);
        currentUserInfo = CacheManager.getInstance().getCurrentUser();
    }

    public MXAppCategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(VERTICAL);
        currentUserInfo = CacheManager.getInstance().getCurrentUser();
    }

    @TargetApi(11)
    public MXAppCategoryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setOrientation(VERTICAL);
        currentUserInfo = CacheManager.getInstance().getCurrentUser();
    }

    /**
     * Runs when any one section starts editing, so every category switches to delete status and
     * edit mode together.
     */
    private void handleEditStatus() {
        for (String categoryId : categoryAppViewMap.keySet()) {
            View categoryView = categoryAppViewMap.get(categoryId);
            if (categoryView != null) {
                MXAppCategoryListView.ViewHolder vh = (ViewHolder) categoryView.getTag();
                if (vh != null) {
                    vh.appListView.enableDeleteStatus();
                    vh.appListView.startEditMode();
                }
            }
        }
    }

    /**
     * 更新列表数据
     */
    private void notifyDataSetChanged() {
        // Removing every child and adding them back in list order keeps the screen order the same
        // as the sorted categoryInfoList.
        removeAllViews();
        // Collects only the views used in this pass; swapping it into categoryAppViewMap at the
        // end drops the views of categories that are gone.
        final Map<String, View> temp = new HashMap<String, View>();
        for (AppCategoryInfo categoryInfo : categoryInfoList) {
            View view = null;
            ViewHolder vh = null;
            if (!categoryAppViewMap.containsKey(categoryInfo.getCategoryAppId())) {
                vh = new ViewHolder();
                view = View.inflate(mContext, R.layout.mx_app_category_listview_item, null);
                vh.titleView = (TextView) view.findViewById(R.id.mx_app_category_list_item_title);
                vh.appListView = (MXAppCenterListView) view.findViewById(R.id.app_center_view);
                view.setTag(vh);
                temp.put(categoryInfo.getCategoryAppId(), view);
                addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            } else {
                view = categoryAppViewMap.get(categoryInfo.getCategoryAppId());

                if(view != null){
                    vh = (ViewHolder) view.getTag();
                }
                temp.put(categoryInfo.getCategoryAppId(), view);

                // A reused view may still have a parent; addView would throw IllegalStateException
                // for a child that already has one, so it is detached first.
                if(view.getParent() != null){
                    ((ViewGroup)view.getParent()).removeView(view);
                }
                addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Captured so that gridEditEnd saves the new order under the category this section was
            // bound to.
            final String handleCategoryAppId = categoryInfo.getCategoryAppId();
            // The resource flag decides whether grid editing is allowed; the value is true when
            // the resource is not defined.
            if(ResourceUtils.getBooleanByNameOrDefault(mContext, "mx_appcenter_drag_enable", true)) {
                vh.appListView.setGridViewEditEnable(true);
            } else {
                vh.appListView.setGridViewEditEnable(false);
            }
            vh.titleView.setText(categoryInfo.getCategoryName());
            vh.appListView.setIsCategoryPage(true);
            vh.appListView.loadCategoryData(categoryInfo.getChildApps());
            // The current category id comes from the oid, not from the category app id used as the
            // map key.
            vh.appListView.setCurrentCategoryId(String.valueOf(categoryInfo.getOid()));
            // A new listener is set on each pass, so a reused view stays bound to this pass's
            // category and id.
            vh.appListView.setCategoryChangeListener(new AppCenterCategoryActivity.CategoryChangeListener() {

                @Override
                public void gridEditEnd(List<String> newSortAppIds) {
                    // With no cached user, the new order is not written to ChatDatabase and the
                    // edit-mode listener is not told.
                    if(currentUserInfo == null) return;
                    int identityId = currentUserInfo.getCurrentIdentity().getId();
                    ChatDatabase.getInstance(mContext).updateAppStoreApps(handleCategoryAppId,newSortAppIds,identityId);
                    if(MXUIEngine.getInstance().getAppCenterManager().getEditModeListener() != null){
                        MXUIEngine.getInstance().getAppCenterManager().getEditModeListener().onEndEditMode();
                    }
                }

                @Override
                public void gridCategoryReLoadData() {
                    // Rebuilds from stored data only; no server request is made.
                    loadData(false);
                }

                @Override
                public void gridEditStart() {
                    if(MXUIEngine.getInstance().getAppCenterManager().getEditModeListener() != null){
                        MXUIEngine.getInstance().getAppCenterManager().getEditModeListener().onStartEditMode();
                    }
                    handleEditStatus();
                }
            });
        }
        // Clearing and then refilling the same map, rather than assigning a new one, keeps the
        // single instance that every method reads.
        categoryAppViewMap.clear();
        categoryAppViewMap.putAll(temp);
    }

    /**
     * Like the other fan-out methods, this reaches only the sections currently in
     * categoryAppViewMap and skips entries whose view or tag is null.
     */
    public void disableAppChangeMonitor() {
        for (String categoryId : categoryAppViewMap.keySet()) {
            View categoryView = categoryAppViewMap.get(categoryId);
            if (categoryView != null) {
                MXAppCategoryListView.ViewHolder vh = (ViewHolder) categoryView.getTag();
                if (vh != null) {
                    vh.appListView.disableAppChangeMonitor();
                }
            }
        }
    }

    public void disableAppNetworkMonitor() {
        for (String categoryId : categoryAppViewMap.keySet()) {
            View categoryView = categoryAppViewMap.get(categoryId);
            if (categoryView != null) {
                MXAppCategoryListView.ViewHolder vh = (ViewHolder) categoryView.getTag();
                if (vh != null) {
                    vh.appListView.disableAppNetworkMonitor();
                }
            }
        }
    }

    public void enableAppChangeMonitor() {
        for (String categoryId : categoryAppViewMap.keySet()) {
            View categoryView = categoryAppViewMap.get(categoryId);
            if (categoryView != null) {
                MXAppCategoryListView.ViewHolder vh = (ViewHolder) categoryView.getTag();
                if (vh != null) {
                    vh.appListView.enableAppChangeMonitor();
                }
            }
        }
    }

    public void enableAppNetworkMonitor() {
        for (String categoryId : categoryAppViewMap.keySet()) {
            View categoryView = categoryAppViewMap.get(categoryId);
            if (categoryView != null) {
                ViewHolder vh = (ViewHolder) categoryView.getTag();
                if (vh != null) {
                    vh.appListView.enableAppNetworkMonitor();
                }
            }
        }
    }

    /**
     * Also called from requestUserApps before loadComplete, so any open edit mode ends when a
     * server reply arrives.
     */
    public void endEdit() {
        for (String categoryId : categoryAppViewMap.keySet()) {
            View categoryView = categoryAppViewMap.get(categoryId);
            if (categoryView != null) {
                ViewHolder vh = (ViewHolder) categoryView.getTag();
                if (vh != null) {
                    vh.appListView.endEdit();
                }
            }
        }
    }

    /**
     * 加载数据
     *
     * @param callBack 加载完成回调
     */
    public void loadData(MXAppCenterView.OnAppCenterViewLoadCallBack callBack) {
        // Stores the callback first, so the server reply started by loadData(true) can report
        // loadComplete.
        this.callBack = callBack;
        loadData(true);
    }

    /**
     * 外部通知刷新
     *
     */
    public void reLoad() {
        // Reads the user again so that a change of account is picked up; with no user or no
        // current identity it returns without loading.
        currentUserInfo = CacheManager.getInstance().getCurrentUser();
        if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null)
            return;
        loadData(true);
    }

    public void setOnRequestDataListener(OnRequestDataListener onRequestDataListener) {
        this.onRequestDataListener = onRequestDataListener;
    }

    public void startDrag() {
        for (String categoryId : categoryAppViewMap.keySet()) {
            View categoryView = categoryAppViewMap.get(categoryId);
            if (categoryView != null) {
                ViewHolder vh = (ViewHolder) categoryView.getTag();
                if (vh != null) {
                    vh.appListView.startDrag();
                }
            }
        }
    }

    public void stopDrag() {
        for(String categoryId : categoryAppViewMap.keySet()){
            View categoryView = categoryAppViewMap.get(categoryId);
            if(categoryView != null){
                ViewHolder vh = (ViewHolder) categoryView.getTag();
                if(vh != null){
                    vh.appListView.stopDrag();
                }
            }
        }
    }


    /**
     * Stored as the tag of each section view, so reused views keep their title and list
     * references.
     */
    class ViewHolder {
        TextView titleView;
        MXAppCenterListView appListView;
    }

    /**
     * Builds categories from the lists passed in instead of stored data, and never calls the
     * request listener.
     */
    public void loadData(List<AppInfo> commonUseApps,List<AppInfo> appList){
        List<AppCategoryInfo> categoryInfos = HandleAppCenterData.getInstance().getCategoryApps(mContext,commonUseApps,appList);
        // With no categories left there is nothing to edit, so any edit mode is ended.
        if(categoryInfos.isEmpty()){
            if(MXUIEngine.getInstance().getAppCenterManager().getEditModeListener() != null){
                MXUIEngine.getInstance().getAppCenterManager().getEditModeListener().onEndEditMode();
            }
        }
        categoryInfoList.clear();
        categoryInfoList.addAll(categoryInfos);
        // Higher display order comes first; ties go to the lower network id, then the lower oid.
        // Example: orders 5 and 2 give 2 - 5 = -3, so the order-5 category sorts ahead.
        Collections.sort(categoryInfoList, new Comparator<AppCategoryInfo>() {
            @Override
            public int compare(AppCategoryInfo lhs, AppCategoryInfo rhs) {
                if (lhs.getDisPlayOrder() == rhs.getDisPlayOrder()){
                    if(lhs.getNetWorkId() == rhs.getNetWorkId()) {
                        return lhs.getOid() - rhs.getOid();
                    }else{
                        return lhs.getNetWorkId() - rhs.getNetWorkId();
                    }
                }else{
                    return rhs.getDisPlayOrder() - lhs.getDisPlayOrder();
                }
            }
        });
        // Sorting runs on the calling thread, while the view rebuild is posted to the main looper
        // because views must be changed on the UI thread.
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * True reads the stored list and starts a server request; false rebuilds the sections from
     * stored categories.
     */
    public void loadData(boolean isRequest) {
        if (isRequest) {
            isRefresh = true;
        }
        // isRefresh is set before this check, so it stays true even when no user is cached.
        if (currentUserInfo == null) return;

        int identityId = currentUserInfo.getCurrentIdentity().getId();
        if (isRequest) {
            // The stored list is read before the request so the reply can be compared against it
            // in requestUserApps.
            List<AppInfo> appList = AppCenterController.getInstance().loadAppList(mContext, identityId);
            requestUserApps(appList);
        } else {
            if (onRequestDataListener != null) {
                // isRefresh is true here when this rebuild follows a request load.
                onRequestDataListener.onStart(isRefresh);
            }
            List<AppCategoryInfo> categoryInfos = HandleAppCenterData.getInstance().getCategoryApps(mContext);
            if(categoryInfos.isEmpty()){
                if(MXUIEngine.getInstance().getAppCenterManager().getEditModeListener() != null){
                    MXUIEngine.getInstance().getAppCenterManager().getEditModeListener().onEndEditMode();
                }
            }
            categoryInfoList.clear();
            categoryInfoList.addAll(categoryInfos);
            Collections.sort(categoryInfoList, new Comparator<AppCategoryInfo>() {
                @Override
                public int compare(AppCategoryInfo lhs, AppCategoryInfo rhs) {
                    if (lhs.getDisPlayOrder() == rhs.getDisPlayOrder()) {
                        if(lhs.getNetWorkId() == rhs.getNetWorkId()) {
                            return lhs.getOid() - rhs.getOid();
                        }else{
                            return lhs.getNetWorkId() - rhs.getNetWorkId();
                        }
                    } else {
                        return rhs.getDisPlayOrder() - lhs.getDisPlayOrder();
                    }
                }
            });
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // onSuccess fires only after the sections are rebuilt on the UI thread.
                    notifyDataSetChanged();
                    if (onRequestDataListener != null) {
                        onRequestDataListener.onSuccess();
                        isRefresh = false;
                    }
                }
            });
        }
    }

    private void requestUserApps(final List<AppInfo> localApps) {

        // Either reply ends edit mode and calls loadComplete when a callback is set, then goes on
        // to its own handling.
        ServiceCallback sc = new ServiceCallback(mContext) {

            @Override
            public void failure(MXError error) {
                if (callBack != null) {
                    endEdit();
                    callBack.loadComplete();
                }
                // On failure the stored data is shown anyway; loadData(false) posts a rebuild that
                // later calls onSuccess, so the listener hears onFail first and then onSuccess.
                loadData(false);
                if (onRequestDataListener != null) {
                    onRequestDataListener.onFail();
                }
            }

            @Override
            public void success(Object object) {
                if (callBack != null) {
                    endEdit();
                    callBack.loadComplete();
                }
                if (MXKit.getInstance().getKitConfiguration() != null &&
                        MXKit.getInstance().getKitConfiguration().isAppForceRefresh()) {
                    // When the kit configuration asks for a forced refresh, the session's loading
                    // state is cleared once the server answers.
                    AppSessionState.getInstance().clearLoading();
                }
                // A null result counts as success but leaves the stored list and the sections
                // unchanged.
                if (object == null) {
                    if (onRequestDataListener != null) {
                        onRequestDataListener.onSuccess();
                    }
                    return;
                }
                // Every server app goes into appList, and its first stored match is removed from
                // localApps, so only stored apps the server no longer returns remain. Example:
                // stored [a, b, c] and server [a, c] leave localApps = [b] and appList = [a, c].
                List<AppInfo> serviceApps = (ArrayList<AppInfo>) object;
                List<AppInfo> appList = new ArrayList<AppInfo>();
                for (int i = 0; i < serviceApps.size(); i++) {
                    AppInfo appInfo = serviceApps.get(i);
                    String serviceAppId = appInfo.getApp_id();
                    if (localApps != null && !localApps.isEmpty()) {
                        for (int j = 0; j < localApps.size(); j++) {
                            AppInfo latestAppInfo = localApps.get(j);
                            // Stored entries with a null or empty id never match, so they always
                            // stay in localApps.
                            if (latestAppInfo.getApp_id() != null && !"".equals(latestAppInfo.getApp_id())) {
                                if (latestAppInfo.getApp_id().equals(serviceAppId)) {
                                    localApps.remove(latestAppInfo);
                                    break;
                                }
                            }
                        }
                    }
                    appList.add(appInfo);
                }
                // The stored list is replaced only when the server returned at least one app.
                if (!appList.isEmpty()) {
                    AppCenterController.getInstance().updateAppList(mContext, appList);
                }

                // Leftover stored apps are removed from the common-use apps only when the server
                // list is non-empty, so an empty reply never clears them.
                if(localApps != null && !appList.isEmpty()) {
                    ChatDatabase.getInstance(mContext).clearCommonUseApps(localApps);//删除失效的常用应用
                }

                // onSuccess is sent here, and the posted rebuild from loadData(false) sends it a
                // second time.
                if (onRequestDataListener != null) {
                    onRequestDataListener.onSuccess();
                }
                loadData(false);
            }
        };
        // The reply arrives through sc; currentUserInfo must be non-null here, which
        // loadData(true) checks before calling this method.
        AppCenterController.getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE, currentUserInfo.getCurrentIdentity().getId(), -1, sc);
    }

    /**
     * onStart gets the isRefresh flag; during a load the calls follow the order traced in
     * requestUserApps and loadData(false).
     */
    public interface OnRequestDataListener {

        public void onStart(boolean isRefresh);

        public void onSuccess();

        public void onFail();
    }
}
