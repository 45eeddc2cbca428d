/*
 * Lets the user choose which apps from the full app catalogue are subscribed for the current
 * identity, then submits that choice. onCreate wires the title buttons, the sort entry and a
 * four-column grid, and requestAllApps loads the catalogue, seeds addedAppOids from the server's
 * subscribed list, and builds the display rows on a worker before swapping them into allAppList on
 * the main thread. Taps in the grid reach onItemClick through EventHandler messages. onItemClick
 * moves an oid in or out of addedAppOids (already subscribed) or editAppOid (picked on this
 * screen), then rebuilds the adapter's selected set from both lists. editComplete merges both
 * lists, sends them to AppCenterService, and on success stores the local subscription and order,
 * broadcasts refresh intents and closes the screen.
 */
package com.welbefen.kit.ui.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AllAppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfoOrder;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CacheManager;

public class MXEditSubscribeAppActivity extends BaseActivity {

    private ImageButton leftBtn;

    private Button rightBtn;

    private TextView titleView;

    private AllAppInfo allAppInfo;

    private RecyclerView allAppListView;

    private MXEditSubscribeAppAdapter adapter;

    /**
     * Display rows: category headers (type 0) and app tiles. The adapter holds this same list
     * object, so it must only be changed in place with clear/addAll, never reassigned.
     */
    private List<AppInfo> allAppList = new ArrayList<AppInfo>();

    /**
     * Oids already subscribed on the server, seeded once in requestAllApps. The user can drop
     * entries, but this screen never adds to it.
     */
    private List<String> addedAppOids = new ArrayList<String>();

    /**
     * Oids picked on this screen, newest first because onItemClick inserts at index 0.
     */
    private List<String> editAppOid = new ArrayList<String>();

    private EventHandler eventHandler;

    /**
     * Subscription limit read in onCreate. Any value of 0 or less disables the check in
     * onItemClick.
     */
    private int maxAddAppNum;

    private TextView addedAppNumView;

    private RelativeLayout appSortLayout;

    /**
     * Holds only a weak reference, so a queued tap message does not keep a finished activity
     * alive. A message with what == 1 carries the tapped adapter position in arg1.
     */
    static class EventHandler extends Handler {

        WeakReference<MXEditSubscribeAppActivity> activityRef;

        EventHandler(MXEditSubscribeAppActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                int position = msg.arg1;
                final MXEditSubscribeAppActivity activity = activityRef.get();
                // Drops the tap if the activity was collected or destroyed while the message
                // waited in the queue.
                if (activity == null || activity.isDestroyed()) {
                    return;
                }
                activity.onItemClick(position);
            }
        }
    }

    /**
     * Runs on a worker thread. It looks up each picked oid (new picks first, then earlier
     * subscriptions) and builds a comma-separated app_id string with a trailing comma; for
     * example, app_ids 7 and 9 give "7,9,". It also builds the order to save and then submits
     * everything. The screen closes only when the service reports success.
     */
    private void editComplete() {
        ThreadHelper.runOnWorker(() -> {
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            // Without a current user or identity nothing is submitted, and the screen stays open
            // with its selections.
            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                return;
            }
            final int identityId = userAccount.getCurrentIdentity().getId();
            ArrayList<String> oidList = new ArrayList<String>();
            oidList.addAll(editAppOid);
            oidList.addAll(addedAppOids);

            StringBuilder oneOidsSB = new StringBuilder();
            final List<AppInfo> finalCommonUseApps = new ArrayList<AppInfo>();
            final List<AppInfo> finalSortList = new ArrayList<AppInfo>();
            final ArrayList<String> refreshCategoryOids = new ArrayList<>();

            // Oids that match no app row are skipped, so they appear neither in the submitted
            // string nor in the saved subscription. Category rows never match, because
            // queryAppInfoByOId ignores them.
            for (String oid : oidList) {
                AppInfo appInfo = queryAppInfoByOId(allAppList, oid);
                if (appInfo == null) {
                    continue;
                }
                oneOidsSB.append(appInfo.getApp_id());
                oneOidsSB.append(",");
                // This flag is set on the same AppInfo objects the adapter is showing.
                appInfo.setCommonUse("Y");
                finalCommonUseApps.add(appInfo);
            }

            List<AppInfoOrder> localLocalSortList = MXPreferenceEngine.getInstance(getApplicationContext()).getAppStoreLocalDisplayOrder(identityId);

            List<AppInfoOrder> localRemoveList = new ArrayList<AppInfoOrder>();
            for (AppInfoOrder order : localLocalSortList) {
                if (order == null) {
                    continue;
                }
                int localOid = order.getAppOid();
                if (editAppOid.contains(String.valueOf(localOid))) {
                    localRemoveList.add(order);
                }
            }
            localLocalSortList.removeAll(localRemoveList);

            List<AppInfo> finalAddedAppSortList = new ArrayList<AppInfo>();
            final List<AppInfo> finalEditAppSortList = new ArrayList<AppInfo>();
            for (String oid : addedAppOids) {
                AppInfo appInfo = queryAppInfoByOId(allAppList, oid);
                if (appInfo == null) {
                    continue;
                }
                finalAddedAppSortList.add(appInfo);
            }

            for (String oid : editAppOid) {
                AppInfo appInfo = queryAppInfoByOId(allAppList, oid);
                if (appInfo == null) {
                    continue;
                }
                finalEditAppSortList.add(appInfo);
            }

            // 已添加的应用按本地顺序排序
            HandleAppCenterData.getInstance().sortAppListFromLocal(this, identityId, finalAddedAppSortList, 0);
            // New picks are placed ahead of earlier subscriptions, the same order the sort screen
            // receives from the sort entry in onCreate.
            finalSortList.addAll(finalEditAppSortList);
            finalSortList.addAll(finalAddedAppSortList);

            AppCenterService appCenterService = new AppCenterService();
            // Sends the whole resulting selection as one string, not just the changes.
            appCenterService.AddApp(oneOidsSB.toString(), identityId, true, new ServiceCallback(getApplicationContext()) {
                @Override
                public void failure(MXError error) {
                    // On failure only the base callback handling runs. The screen stays open and
                    // its selections are kept, so the user can retry.
                    super.failure(error);
                }

                @Override
                public void success(Object data) {
                    super.success(data);
                    // Local persistence and broadcasts run on a further worker. finish() runs
                    // right away and does not wait for them.
                    ThreadHelper.runOnWorker(() -> {
                        HandleAppCenterData.getInstance().syncLocalSubscribeApp(getContext(), identityId, finalCommonUseApps);
                        HandleAppCenterData.getInstance().saveLocalSort(context, finalSortList);
                        Intent intent = new Intent("com.welbefen.action.APPCENTER_COMMON_APPS_LOCAL_REFRESH");
                        MXEditSubscribeAppActivity.this.sendBroadcast(intent);

                        Intent appTabLoadedIntent = new Intent("com.welbefen.action.APPCENTER_TAB_APPS_SERVER_REFRESH");
                        appTabLoadedIntent.putStringArrayListExtra("refresh_category_oids", refreshCategoryOids);
                        MXEditSubscribeAppActivity.this.sendBroadcast(appTabLoadedIntent);
                    });
                    MXEditSubscribeAppActivity.this.finish();
                }
            });
        });

    }

    /**
     * The selection counts as changed when editAppOid is non-empty or addedAppOids has shrunk. For
     * example, if the server listed 5 apps and the user removed one, 4 ≠ 5 and the discard dialog
     * appears. Before the catalogue loads there is nothing to lose, so the screen just closes.
     */
    private void handleFinish() {
        if (allAppInfo == null) {
            finish();
        } else {
            int local_added_num = addedAppOids.size();
            int server_added_num = allAppInfo.getAddAppOids().size();
            if (editAppOid.isEmpty() && local_added_num == server_added_num) {
                finish();
            } else {
                // OK finishes without saving. The cancel button has no listener and only dismisses
                // the dialog.
                KitCommonUtils.showTextButtonsDialog(this, getString(R.string.mx_app_edit_cancel_dialog_title), getString(R.string.mx_app_edit_cancel_dialog_tip), getString(R.string.mx_ok), getString(R.string.mx_cancel),
                        (dialog, which) -> finish(), null, true);
            }
        }
    }

    /**
     * Handles three cases: remove an earlier subscription, undo a new pick, or add a new pick if
     * the limit allows. Afterwards the adapter's selected set is cleared and refilled from both
     * lists, because a removal cannot be shown by appending alone.
     */
    private void onItemClick(int position) {
        AppInfo item = this.allAppList.get(position);
        if (item == null) {
            return;
        }
        String itemOId = String.valueOf(item.getOid());
        if (addedAppOids.contains(itemOId)) {
            addedAppOids.remove(itemOId);
        } else if (editAppOid.contains(itemOId)) {
            editAppOid.remove(itemOId);
        } else {
            int addedNum = queryAddedAppNum();
            // 0的时候不作限制
            if (maxAddAppNum > 0) {
                // Counts only visible, resolvable apps (see queryAddedAppNum). For example, with a
                // limit of 8 and 8 visible apps already selected, a ninth tap shows the toast and
                // changes nothing.
                if (addedNum >= maxAddAppNum) {
                    KitCommonUtils.showToastCharSequence(MXEditSubscribeAppActivity.this, getString(R.string.mx_app_subscribe_app_max_num_tip, maxAddAppNum));
                    return;
                }
            }
            editAppOid.add(0, itemOId);
        }
        adapter.clearAddedOids();
        adapter.addSubscribeAppList(addedAppOids);
        adapter.addSubscribeAppList(editAppOid);
        addedAppNumView.setText(getString(R.string.mx_app_edit_added_num_text, queryAddedAppNum()));
        refreshUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 排序预览界面完成后关闭currentActivity
        if ((requestCode == 1000 || requestCode == 1001) && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * 已订阅应用数量
     */
    private int queryAddedAppNum() {
        // Hidden apps and oids with no matching app row are not counted. For example, 3 earlier
        // subscriptions with 1 hidden, plus 2 new picks, gives 4.
        int addedNum = 0;
        for (int i = 0; i < addedAppOids.size(); i++) {
            String tempOid = addedAppOids.get(i);
            AppInfo addedApp = queryAppInfoByOId(allAppList, tempOid);
            if (addedApp == null || addedApp.isHidden()) {
                continue;
            }
            addedNum++;
        }

        for (int i = 0; i < editAppOid.size(); i++) {
            String tempOid = editAppOid.get(i);
            AppInfo editApp = queryAppInfoByOId(allAppList, tempOid);
            if (editApp == null || editApp.isHidden()) {
                continue;
            }
            addedNum++;
        }
        return addedNum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_edit_subscribe_app_layout);
        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        rightBtn = (Button) findViewById(R.id.title_right_button);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.mx_complete);
        // The manager skin setting takes priority. Otherwise title style 1 uses white, style 2
        // uses black, and any other style uses the theme's group-1 color.
        int style = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this);
        if (MXThemeSkinPreferenceUtil.getManagerChangeSkin(this)) {
            rightBtn.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
        } else if (style == 1) {
            rightBtn.setTextColor(Color.WHITE);
        } else if (style == 2) {
            rightBtn.setTextColor(Color.BLACK);
        } else {
            rightBtn.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
        }
        titleView.setText(R.string.mx_app_store_app_install);
        leftBtn.setOnClickListener(view -> handleFinish());
        rightBtn.setOnClickListener(view -> {
            editComplete();
        });
        addedAppNumView = (TextView) findViewById(R.id.app_added_num_view);
        appSortLayout = (RelativeLayout) findViewById(R.id.app_sort_layout);
        // Ignored until the catalogue has loaded. With no changes, the sort screen opens on its
        // own data. Otherwise it receives the pending selection: new picks first, then earlier
        // subscriptions reordered by the stored local order.
        appSortLayout.setOnClickListener(view -> {
            if (allAppInfo == null) {
                return;
            }
            int local_added_num = addedAppOids.size();
            int server_added_num = allAppInfo.getAddAppOids().size();
            if (editAppOid.isEmpty() && local_added_num == server_added_num) {
                MXSubscribeAppSortActivity.start(this);
                return;
            }
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                return;
            }
            final int identityId = userAccount.getCurrentIdentity().getId();

            List<AppInfoOrder> localLocalSortList = MXPreferenceEngine.getInstance(this).getAppStoreLocalDisplayOrder(identityId);
            if (localLocalSortList != null) {
                // Sorts by ascending local order. A null on either side compares as smaller.
                Collections.sort(localLocalSortList, (AppInfoOrder lhs, AppInfoOrder rhs) -> {
                    if (lhs == null) {
                        return -1;
                    }
                    if (rhs == null) {
                        return -1;
                    }
                    return lhs.getLocalOrder() - rhs.getLocalOrder();
                });

                List<String> tempAppSortList = new ArrayList<String>();
                for (AppInfoOrder order : localLocalSortList) {
                    int localOid = order.getAppOid();
                    if (addedAppOids.contains(String.valueOf(localOid))) {
                        tempAppSortList.add(String.valueOf(localOid));
                    }
                }
                // Moves oids that have a stored order to the front, in stored order. The rest keep
                // their relative order behind them. For example, [a, b, c] with stored order c
                // then a becomes [c, a, b].
                addedAppOids.removeAll(tempAppSortList);
                addedAppOids.addAll(0, tempAppSortList);
            }

            ArrayList<String> sortAppOids = new ArrayList<String>();
            sortAppOids.addAll(editAppOid);
            sortAppOids.addAll(addedAppOids);
            MXSubscribeAppSortActivity.start(this, sortAppOids);
        });

        allAppListView = (RecyclerView) findViewById(R.id.mx_all_app_list_view);
        // Four columns. The adapter's span lookup, set when setAdapter attaches it, makes category
        // rows span all four, so the layout manager must be set before the adapter.
        allAppListView.setLayoutManager(new GridLayoutManager(this, 4));
        eventHandler = new EventHandler(this);
        // The adapter receives the allAppList object itself, so later in-place changes show up
        // after refreshUI.
        adapter = new MXEditSubscribeAppAdapter(allAppList);
        adapter.setHandler(eventHandler);
        allAppListView.setAdapter(adapter);

        // Read before the catalogue request so that the limit is already in place when taps
        // arrive.
        maxAddAppNum = MXUIEngine.getInstance().getAppCenterManager().getSubscribeAppMaxNum();
        requestAllApps();
    }

    /**
     * Linear scan returning the first app row whose oid, as a string, equals oid. It skips null
     * entries and type-0 rows, which the adapter renders as category headers, and returns null
     * when nothing matches.
     */
    private AppInfo queryAppInfoByOId(List<AppInfo> apps, String oid) {
        for (AppInfo app : apps) {
            if (app == null) {
                continue;
            }
            if (app.getType() == 0) {
                continue;
            }
            if (TextUtils.equals(oid, String.valueOf(app.getOid()))) {
                return app;
            }
        }
        return null;
    }

    private void refreshUI() {
        // Posts to the main thread so it can be called from worker callbacks such as the list swap
        // in requestAllApps.
        ThreadHelper.runOnMain(() -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called once from onCreate. addedAppOids is appended to without being cleared, so a second
     * call would duplicate its entries.
     */
    private void requestAllApps() {
        AppCenterService appCenterService = new AppCenterService();
        appCenterService.loadAllApps(new ServiceCallback(this) {

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object data) {
                super.success(data);
                if (data == null) {
                    return;
                }
                allAppInfo = (AllAppInfo) data;
                addedAppOids.addAll(allAppInfo.getAddAppOids());
                if (adapter != null) {
                    adapter.clearAddedOids();
                    adapter.addSubscribeAppList(addedAppOids);
                }
                int addedNum = 0;
                for (int i = 0; i < addedAppOids.size(); i++) {
                    String tempOid = addedAppOids.get(i);
                    // Counts against allAppInfo's own list, because allAppList is only filled
                    // later, once the worker below has built it.
                    AppInfo addedApp = queryAppInfoByOId(allAppInfo.getAllAppList(), tempOid);
                    if (addedApp == null || addedApp.isHidden()) {
                        continue;
                    }
                    addedNum++;
                }
                addedAppNumView.setText(getString(R.string.mx_app_edit_added_num_text, addedNum));
                // Builds the display rows off the main thread. They replace the contents of
                // allAppList only on the main thread, where the adapter reads them. A null result
                // leaves the grid empty.
                ThreadHelper.runOnWorker(() -> {
                    List<AppInfo> appTabData = HandleAppCenterData.getInstance().buildAllAppList(getContext(), allAppInfo);
                    if (appTabData == null) {
                        return;
                    }
                    ThreadHelper.runOnMain(() -> {
                        allAppList.clear();
                        allAppList.addAll(appTabData);
                        refreshUI();
                    });
                });
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MXEditSubscribeAppActivity.class);
        // Contexts that are not an Activity have no task to start into, so the new-task flag is
        // needed for startActivity to work from them.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back goes through handleFinish so that unsaved changes trigger the same discard
            // prompt as the left title button.
            case KeyEvent.KEYCODE_BACK:
                handleFinish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
