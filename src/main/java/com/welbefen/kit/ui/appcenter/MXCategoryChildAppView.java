/*
 * Shows one app-center category as a four-column grid of app icons and handles taps and long
 * presses on them. The constructor stores the category and then builds the grid. loadChildApps
 * picks the apps on a worker thread from the local database, saved preferences or a server
 * request, and setChildApps swaps them into childAppList on the main thread. That is the same list
 * the adapter and both click handlers index by position. A tap opens a nested category page, opens
 * the add-apps screen or hands the app to AppcenterLaunchHelper; a long press opens an
 * AppOperationPopupWindow, replacing any popup this view still shows.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.AppOperationPopupWindow;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class MXCategoryChildAppView extends FrameLayout {

    /**
     * The category whose apps this view lists; when null, init builds no grid and loadChildApps
     * does nothing.
     */
    private AppInfo category;

    private RecyclerView appGridView;

    /**
     * Stays null when the category is null, which is why refreshUI and setChildApps check it
     * before notifying.
     */
    private MXTabAppGridAdapter adapter;

    // 点击间隔
    private long lastTimeClick = 0;

    // 震动
    private Vibrator vibrator;

    /**
     * Kept so a new long press can dismiss the popup that is still showing before opening another.
     */
    private AppOperationPopupWindow operationPopupWindow;

    /**
     * Backing list shared with the adapter; it is changed only inside the main-thread task in
     * setChildApps, so click positions match what the grid shows.
     */
    List<AppInfo> childAppList = new ArrayList<>();

    public MXCategoryChildAppView(@NonNull Context context, AppInfo category) {
        super(context);
        // The category must be assigned before init runs, because init checks it for null.
        this.category = category;
        init();
    }

    /**
     * Returns without launching if the helper already has this app loading, or if the app's
     * progress text contains a percent sign, as it does while an install or update is under way.
     */
    private void appInstallOrUpdate(final AppInfo appInfo, final View view, boolean needUpdate, boolean launchDirectly) {
        if (view == null) {
            return;
        }
        String app_id = appInfo.getApp_id();
        if (AppcenterLaunchHelper.getInstance().loadingAppContain(app_id)) {
            return;
        }
        TextView progressTextView = view.findViewById(R.id.app_upgrade_progress);
        String progressText = appInfo.getProgressText();
        if (!TextUtils.isEmpty(progressText) && progressText.contains("%")) {
            return;
        }
        ImageView appNeedInstallFlagIcon = getAppNeedInstallFlagIcon(view);
        ImageView appNewFlagIcon = getAppNewFlagIcon(view);
        // The helper gets this cell's badge views before launch, so it works on the icons of the
        // tapped cell.
        AppcenterLaunchHelper.getInstance().setAppNeedInstallMarkView(appNeedInstallFlagIcon);
        AppcenterLaunchHelper.getInstance().setAppNewMarkView(appNewFlagIcon);
        AppcenterLaunchHelper.getInstance().launch(getContext(), appInfo, needUpdate, launchDirectly);

    }

    private ImageView getAppNeedInstallFlagIcon(View view) {
        return view.findViewById(R.id.app_need_install_flag);
    }

    private ImageView getAppNewFlagIcon(View view) {
        return view.findViewById(R.id.app_new_flag);
    }

    /**
     * With a null category this returns before addView, so the view stays empty and no listeners
     * are set.
     */
    private void init() {
        View parent = View.inflate(getContext(), R.layout.mx_tab_app_grid_layout, null);
        appGridView = parent.findViewById(R.id.mx_app_grid_view);
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (category == null) {
            return;
        }
        // Four apps per row.
        appGridView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new MXTabAppGridAdapter(childAppList);
        appGridView.setAdapter(adapter);

        loadChildApps(false);
        adapter.setOnItemLongClickListener((baseQuickAdapter, view, position) -> {

            if (vibrator != null) {
                vibrator.vibrate(50);
            }
            // The position comes from the adapter, so it indexes the same childAppList the adapter
            // shows.
            AppInfo longClickApp = childAppList.get(position);
            if (longClickApp == null) {
                return true;
            }
            if (longClickApp.isAppCenterAddButton()) {
                return true;
            }
            boolean is_default_install = longClickApp.isIs_default_install();

            // 应用默认固定展示情况下，不可卸载。
            String commonUse = longClickApp.getCommonUse();
            // An app installed by default and marked "Y" as common use gets no popup, so it cannot
            // be removed from here.
            if (is_default_install && TextUtils.equals(commonUse, "Y")) {
                return true;
            }
            if (operationPopupWindow != null && operationPopupWindow.isShowing()) {
                operationPopupWindow.dismiss();
                operationPopupWindow = null;
            }
            // The cell's size and screen position are passed to the popup, which works out the
            // offsets read below.
            int parentWidth = view.getWidth();
            int parentHeight = view.getHeight();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            operationPopupWindow = new AppOperationPopupWindow(getContext(), longClickApp, commonUse, false, !is_default_install, parentWidth, parentHeight, location);
            int offsetX = operationPopupWindow.getOffsetX();
            int offsetY = operationPopupWindow.getOffsetY();
            if (WindowUtils.isPipWindowOverlay(getContext())) {
                // In picture-in-picture overlay mode the popup is widened by 20 dp beyond its
                // content width.
                operationPopupWindow.setWidth(operationPopupWindow.getContentWidth() + WindowUtils.dip2px(getContext(), 20));
            }
            operationPopupWindow.showAsDropDown(view, offsetX, offsetY);
            // Returning true consumes the long press in every branch, including the ones with no
            // popup.
            return true;
        });
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            AppInfo clickApp = childAppList.get(position);
            if (clickApp == null) {
                return;
            }

            if (clickApp.isAppCenterAddButton()) {
                // 添加应用
                MXEditSubscribeAppActivity.start(getContext());
                return;
            }

            // 避免点击的时候，应用已经安装，但是图标为未初始化完成
            if (AppcenterLaunchHelper.getInstance().getInstallingApps().contains(clickApp.getApp_id())) {
                return;
            }
            long tmp = System.currentTimeMillis();
            // Debounce of one second: with taps at 1000 ms and 1800 ms the second is dropped, and
            // lastTimeClick stays at 1000, so a third tap at 2100 ms goes through.
            if (tmp - lastTimeClick < 1000) {
                return;
            } else {
                lastTimeClick = tmp;
            }
            boolean canLaunch = true;
            AppCenterManager.OnAppClickListener clickListener = MXUIEngine.getInstance().getAppCenterManager().getAppListener();
            if (clickListener != null) {
                // A registered listener can veto the launch by returning false.
                canLaunch = (clickListener).onClick(getContext(), clickApp.getApp_id());
            }
            // The web manager gets the tapped app even when the listener vetoes the launch.
            MXUIEngine.getInstance().getWebManager().setAppInfo(clickApp);
            if (!canLaunch) {
                return;
            }

            // Type 0 marks a nested category, which opens on its own page instead of being
            // launched.
            if (clickApp.getType() == 0) {

                Intent intent = new Intent(getContext(), AppCenterCategoryActivity.class);
                intent.putExtra("INTER_CATEGORY_PAGE", clickApp);
                getContext().startActivity(intent);

            } else {
                try {
                    // Launch failures are caught so a tap shows a toast instead of crashing the
                    // grid.
                    appInstallOrUpdate(clickApp, view, true, false);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    e.printStackTrace();
                    KitCommonUtils.showToast(getContext(), getContext().getResources().getString(R.string.mx_app_store_app_launch_fail), Toast.LENGTH_SHORT);
                }

            }
        });

        addView(parent);
    }

    /**
     * loadChildApps loads on a worker thread, so the adapter is always notified on the
     * main thread.
     */
    final void refreshUI() {
        ThreadHelper.runOnMain(() -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Copies the given apps into childAppList on the main thread, so a subList view of a
     * worker-built list can be passed safely.
     */
    private void setChildApps(List<AppInfo> apps) {
        ThreadHelper.runOnMain(() -> {
            childAppList.clear();
            childAppList.addAll(apps);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns null when there is no category, otherwise the category oid as text.
     */
    public String getTabCategoryOid() {
        if (category == null) {
            return null;
        }
        return String.valueOf(category.getOid());
    }

    /**
     * Picks one of three sources: the "other" list, the recently used list, or the category's own
     * app oids. The onlyRemote flag affects only the recently used list, where it forces a server
     * request even when a local list is saved.
     */
    public void loadChildApps(boolean onlyRemote) {
        if (this.category == null) {
            return;
        }
        ThreadHelper.runOnWorker(() -> {
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                return;
            }
            int identityId = userAccount.getCurrentIdentity().getId();
            if (category.isOtherCategory()) {
                //"其他"应用列表
                List<AppInfo> allApp = ChatDatabase.getInstance(getContext()).getAppInfoList(identityId);
                ArrayList<AppInfo> otherApps = new ArrayList<>();
                for (AppInfo otherApp : allApp) {
                    if (otherApp == null) {
                        continue;
                    }
                    // Nested categories never appear under "other"; only apps with no category
                    // list are kept.
                    if (otherApp.getType() == 0) {
                        continue;
                    }
                    List<String> categories = otherApp.getCategories();
                    if (categories == null || categories.isEmpty()) {
                        otherApps.add(otherApp);
                    }
                }
                HandleAppCenterData.getInstance().filterHideApps(getContext(), identityId, otherApps);
                setChildApps(otherApps);
            } else {
                boolean recently = category.isRecently();
                if (recently) {
                    // 最近使用
                    List<String> recentUseJSONArray = MXPreferenceEngine.getInstance(getContext()).getAppStoreLocalRecentUse(identityId);
                    // The server is asked when the caller wants remote data or no recent list is
                    // saved for this identity.
                    if (onlyRemote || recentUseJSONArray == null || recentUseJSONArray.isEmpty()) {
                        AppCenterService appCenterService = new AppCenterService();
                        appCenterService.requestRecentUseAppOidList(new ServiceCallback(getContext()) {

                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override
                            public void success(Object deliverable) {
                                super.success(deliverable);
                                if (deliverable == null) {
                                    return;
                                }
                                JSONArray recentArray = (JSONArray) deliverable;
                                ThreadHelper.runOnWorker(() -> {
                                    // The current user is read again when the answer arrives, so
                                    // the result is stored under the identity active at that time.
                                    UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
                                    if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                                        return;
                                    }
                                    int offlineIdentityId = currentUser.getCurrentIdentity().getId();
                                    List<AppInfo> recentApps = new ArrayList<>();
                                    for (int i = 0; i < recentArray.size(); i++) {
                                        int oid = recentArray.getIntValue(i);
                                        AppInfo appInfo = ChatDatabase.getInstance(getContext()).getAppInfoByOid(offlineIdentityId, String.valueOf(oid));
                                        if (appInfo == null || appInfo.isHidden()) {
                                            continue;
                                        }
                                        recentApps.add(appInfo);
                                    }

                                    // At most 12 recent apps are shown: 20 usable entries give the
                                    // first 12, while 5 give all 5.
                                    setChildApps(recentApps.subList(0, Math.min(12, recentApps.size())));
                                    refreshUI();
                                    // The server's oid array is saved as JSON text for the
                                    // identity, so later loads can use the local path.
                                    MXPreferenceEngine.getInstance(context).saveAppStoreLocalRecentUse(offlineIdentityId, recentArray.toJSONString());
                                });
                            }
                        });
                        // Redraws the current list at once; the server's answer refills the list
                        // later.
                        refreshUI();
                        // Returning here skips the final refreshUI; the server callback fills the
                        // list later.
                        return;
                    }
                    List<AppInfo> recentApps = new ArrayList<>();
                    for (int i = 0; i < recentUseJSONArray.size(); i++) {
                        String app_id = recentUseJSONArray.get(i);
                        AppInfo appInfo = ChatDatabase.getInstance(getContext()).getAppInfoByOid(identityId, app_id);
                        if (appInfo == null || appInfo.isHidden()) {
                            continue;
                        }
                        recentApps.add(appInfo);
                    }

                    // The local path applies the same cap of 12, skipping entries missing from the
                    // database or hidden.
                    setChildApps(recentApps.subList(0, Math.min(12, recentApps.size())));
                } else {

                    List<String> childOids = category.getApps();
                    if (childOids == null || childOids.isEmpty()) {
                        // A category without app oids leaves the current list as it is and skips
                        // the final refreshUI.
                        return;
                    }
                    StringBuilder appIds = new StringBuilder();

                    // Only non-empty, all-digit oids are kept and joined with ", ": for ["12", "",
                    // "a3", "7"] this builds "12, 7".
                    for (int i = 0; i < childOids.size(); i++) {
                        String oid = childOids.get(i);
                        if (!TextUtils.isEmpty(oid) && TextUtils.isDigitsOnly(oid)) {
                            if (appIds.length() > 0) {
                                appIds.append(", ");
                            }
                            appIds.append(oid);
                        }
                    }
                    List<AppInfo> appList = ChatDatabase.getInstance(getContext()).getAppInfoListByOids(identityId, appIds);
                    HandleAppCenterData.getInstance().filterHideApps(getContext(), identityId, appList);
                    setChildApps(appList);
                }

            }

            // Reached after the "other" list, the locally saved recent list and a category's own
            // list; the early returns for a missing user, empty oids or the remote request skip
            // it.
            refreshUI();
        });
    }

}
