/*
 * Shows the current user's apps in a vertical list that can be reordered by long-press drag, and
 * saves the new order when the title bar's right button is pressed. onCreate wires the views and
 * the drag helper, then requestSubscribeApps loads apps on a worker thread and refreshAppListUI
 * refills subscribeAppList on the main thread. Whether the "new_subscribe_app_oid_list" extra is
 * present decides both loading and saving. With it, only those apps are listed, and confirmSort
 * posts them to the server before storing them locally. Without it, all local apps are listed and
 * only the local order is stored.
 */
package com.welbefen.kit.ui.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class MXSubscribeAppSortActivity extends BaseActivity {

    private ImageButton leftBtn;
    private TextView    titleView;
    private Button      rightBtn;

    private MXSubscribeAppSortAdapter adapter;
    /**
     * Handed to the adapter at creation; refreshAppListUI replaces its contents on the main
     * thread, and confirmSort passes it to saveLocalSort and, in subscribe mode, to the server.
     */
    List<AppInfo>                     subscribeAppList = new ArrayList<>();
    private RecyclerView              subscribeAppsLayout;
    private ArrayList<String>         newSubscribeAppOids;
    /**
     * Set once in onCreate and read by both requestSubscribeApps and confirmSort to choose the
     * subscribe path over the plain reorder path.
     */
    private boolean needSubscribeApps = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_subscribe_app_sort_layout);
        this.leftBtn = findViewById(R.id.title_left_button);
        this.titleView = findViewById(R.id.title_name);
        this.rightBtn = findViewById(R.id.title_right_button);
        this.rightBtn.setVisibility(View.VISIBLE);
        this.rightBtn.setText(R.string.mx_complete);

        // A changed skin takes priority. Otherwise title bar style 1 gets white text, style 2 gets
        // black, and any other style falls back to the theme's group-1 colour, as in the skin
        // case.
        int titlebarStyle = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this);
        if (MXThemeSkinPreferenceUtil.getManagerChangeSkin(this)) {
            this.rightBtn.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
        } else if (titlebarStyle == 1) {
            this.rightBtn.setTextColor(Color.WHITE);
        } else if (titlebarStyle == 2) {
            this.rightBtn.setTextColor(Color.BLACK);
        } else {
            this.rightBtn.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
        }
        this.titleView.setText(R.string.mx_sort);

        this.leftBtn.setOnClickListener(view -> {
            finish();
        });
        this.rightBtn.setOnClickListener(view -> {
            confirmSort();
        });
        subscribeAppsLayout = findViewById(R.id.mx_subscribe_app_layout);
        subscribeAppsLayout.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MXSubscribeAppSortAdapter(subscribeAppList);
        subscribeAppsLayout.setAdapter(adapter);

        // Read before requestSubscribeApps starts, because that worker checks needSubscribeApps
        // and iterates this list; an empty list still counts as present.
        newSubscribeAppOids = getIntent().getStringArrayListExtra("new_subscribe_app_oid_list");
        if (null != newSubscribeAppOids) {
            needSubscribeApps = true;
        }
        // Long-press drag only, vertical, with no swipe; see AppItemTouchHelperCallBack.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new AppItemTouchHelperCallBack());
        itemTouchHelper.attachToRecyclerView(subscribeAppsLayout);

        requestSubscribeApps();
    }

    /**
     * Starts for a result with request code 1000 and no oid extra, so the screen runs in plain
     * reorder mode.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MXSubscribeAppSortActivity.class);
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * Starts for a result with request code 1001 and the oid list; passing null makes
     * getStringArrayListExtra return null, so reorder mode is used instead.
     */
    public static void start(Activity activity, ArrayList<String> newSubscribeAppOids) {
        Intent intent = new Intent(activity, MXSubscribeAppSortActivity.class);
        intent.putStringArrayListExtra("new_subscribe_app_oid_list", newSubscribeAppOids);
        activity.startActivityForResult(intent, 1001);
    }

    /**
     * Starts without a result. Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started
     * from a context that is not an Activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MXSubscribeAppSortActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, ArrayList<String> newSubscribeAppOids) {
        Intent intent = new Intent(context, MXSubscribeAppSortActivity.class);
        intent.putStringArrayListExtra("new_subscribe_app_oid_list", newSubscribeAppOids);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Subscribe mode leaves setResult and finish to the server callback. Reorder mode saves the
     * local order, broadcasts a local refresh of common apps, and closes at once with RESULT_OK.
     */
    private void confirmSort() {
        if (needSubscribeApps) {
            /** 订阅应用需要更新服务端和本地端 **/
            postNewSubscribeAppList();
        } else {
            /** 重新排序只需要更新本地端即可 **/
            HandleAppCenterData.getInstance().saveLocalSort(this, subscribeAppList);
            Intent broadcast = new Intent("com.welbefen.action.APPCENTER_COMMON_APPS_LOCAL_REFRESH");
            sendBroadcast(broadcast);
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Runs on a worker. Without a current user and identity nothing is sent and the screen stays
     * open.
     */
    private void postNewSubscribeAppList() {
        ThreadHelper.runOnWorker(() -> {
            UserAccount mAccount = CacheManager.getInstance().getCurrentUser();
            if (null != mAccount && null != mAccount.getCurrentIdentity()) {
                int accountId = mAccount.getCurrentIdentity().getId();
                StringBuilder newSubscribeAppList = new StringBuilder();
                List<AppInfo> appInfoList = new ArrayList<>();
                /** 刷新到应用中心的分类oid **/
                ArrayList<String> refresh_category_oids = new ArrayList<>();
                // Null rows are skipped both in the id string and in the list later passed to
                // syncLocalSubscribeApp.
                for (AppInfo appInfo: subscribeAppList) {
                    if (null == appInfo) {
                        continue;
                    }
                    // Ids are joined with a trailing comma, so apps a and b give "a,b,".
                    newSubscribeAppList.append(appInfo.getApp_id()).append(",");
                    // Each posted app is marked for common use before the local sync stores it.
                    appInfo.setCommonUse("Y");
                    appInfoList.add(appInfo);
                }
                // On failure only the base callback handling runs, so nothing is stored locally
                // and the screen stays open.
                new AppCenterService().AddApp(newSubscribeAppList.toString(), accountId, true,
                        new ServiceCallback(getApplicationContext()) {
                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override
                            public void success(Object response) {
                                super.success(response);
                                // Local storage and broadcasts go to another worker, while
                                // setResult and finish below run right away without waiting for
                                // them.
                                ThreadHelper.runOnWorker(() -> {
                                    /** 本地同步订阅、排序的逻辑，refresh_category_oids是指更新到应用中心的分类oid **/
                                    HandleAppCenterData.getInstance().syncLocalSubscribeApp(getContext(), accountId,
                                            appInfoList);
                                    HandleAppCenterData.getInstance().saveLocalSort(getContext(), subscribeAppList);
                                    /** 订阅、排序后更新"我的订阅"的应用列表 **/
                                    Intent broadcast = new Intent("com.welbefen.action.APPCENTER_COMMON_APPS_LOCAL_REFRESH");
                                    sendBroadcast(broadcast);
                                    // A second broadcast asks the app center tabs to refresh from
                                    // the server, with the category oid list attached as an extra.
                                    broadcast =
                                            new Intent("com.welbefen.action.APPCENTER_TAB_APPS_SERVER_REFRESH");
                                    broadcast.putStringArrayListExtra("refresh_category_oids", refresh_category_oids);
                                    sendBroadcast(broadcast);
                                });
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
            }
        });
    }

    private void refreshAppListUI(List<AppInfo> appInfoList) {
        // The list is built on a worker thread, but the adapter's list is refilled and notified on
        // the main thread.
        ThreadHelper.runOnMain(() -> {
            subscribeAppList.clear();
            subscribeAppList.addAll(appInfoList);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads rows on a worker; without a current user and identity the list stays empty.
     */
    private void requestSubscribeApps() {
        ThreadHelper.runOnWorker(() -> {
            UserAccount mAccount = CacheManager.getInstance().getCurrentUser();
            if (null != mAccount && null != mAccount.getCurrentIdentity()) {
                int accountId = mAccount.getCurrentIdentity().getId();
                if (needSubscribeApps) {
                    List<AppInfo> appInfoList = new ArrayList<>();
                    // Looks up each oid in the local database in the order passed; oids with no
                    // stored app are dropped.
                    for (String oid: newSubscribeAppOids) {
                        AppInfo appInfo = ChatDatabase.getInstance(getApplicationContext()).queryAppInfo(accountId, oid);
                        if (null != appInfo) {
                            appInfoList.add(appInfo);
                        }
                    }
                    // Hidden apps are removed before display in both modes.
                    HandleAppCenterData.getInstance().filterHideApps(getApplicationContext(), accountId, appInfoList);
                    refreshAppListUI(appInfoList);
                } else {
                    /** 从本地数据库读取应用并做隐藏的处理 **/
                    List<AppInfo> appInfoList = ChatDatabase.getInstance(getApplicationContext()).getAppInfoList(accountId);
                    // In reorder mode all stored apps are filtered and then arranged by the
                    // locally saved order before display.
                    HandleAppCenterData.getInstance().filterHideApps(getApplicationContext(), accountId, appInfoList)
                            .sortAppListFromLocal(getApplicationContext(), accountId, appInfoList,
                                    -1);
                    refreshAppListUI(appInfoList);
                }
            }
        });
    }

    /**
     * Static, so it reaches the adapter only through the RecyclerView passed to each callback.
     */
    static class AppItemTouchHelperCallBack extends ItemTouchHelper.Callback {

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int swipeFlags = 0;
            // Vertical drag only; a swipe flag of zero together with isItemViewSwipeEnabled
            // returning false keeps rows from being swiped.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Each drag step moves one row from the source position to the target position through
            // the adapter's move.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (null != adapter) {
                ((MXSubscribeAppSortAdapter) adapter).move(source.getAdapterPosition(), target.getAdapterPosition());
            }
            // Returning true tells ItemTouchHelper the move happened, so it keeps tracking the
            // dragged row at its new position.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Removes the grey highlight that onSelectedChanged set when the drag began.
            viewHolder.itemView.setBackgroundResource(R.color.mx_transparent);
            super.clearView(recyclerView, viewHolder);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Any non-idle state, which here can only be a drag, gets a grey background until
            // clearView resets it.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#dddddd"));
            }
            super.onSelectedChanged(viewHolder, actionState);
        }
    }
}
