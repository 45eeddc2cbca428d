/*
 * Shows the user's app center as a grid and builds its contents from the local app database and
 * the server; it also handles launching, installing, reordering and deleting apps. A stack of app
 * lists holds what the grid shows: the top list goes to the adapter, the main page rewrites the
 * top level, and category data is pushed as a new level so onBack can return. loadData(true) reads
 * local apps, asks the server for the user's apps, writes the reply back and then calls
 * loadData(false). That call filters the list, adds the More entry and placeholders, renders it
 * and starts automatic plugin downloads. A long press enters edit mode and endEdit saves the new
 * order; broadcast receivers and the install listener trigger reloads, and owners must pair each
 * enable call for a receiver with its disable call.
 */
package com.welbefen.kit.ui.appcenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.third.grid.DynamicGridView;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterAutoDownHelper;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.AppCenterGridAdapter;

/**
 * Callers pick the page kind with setIsCategoryPage and setCategoryChangeListener. On a category
 * page, the edit, reload and uninstall paths call the listener without a null check, so it must be
 * set before those paths run.
 */
public class MXAppCenterView extends LinearLayout {
    private static final String TAG = MXAppCenterView.class.getName();
    public static final double SCREEN_SIZE_DIVIDER = 4.92;
    // 默认最大允许自动下载的大小。
    public static long MAX_AUTO_DOWN_SIZE = 0;
    Context mContext;
    /**
     * The top entry is the list the grid shows. initAppList creates the bottom level, the main
     * page replaces the top level after popping it, loadCategoryData pushes a new level, and
     * onBack pops levels but never the last one.
     */
    private Stack<List<AppInfo>> appCenterDataStack;
    private View content = null;
    private DynamicGridView gridView = null;
    private ImageView nodata = null;
    private ProgressBar loading = null;
    private AppCenterGridAdapter adapter = null;
    AppCenterService appCenterService = null;
    UserAccount currentUserInfo = null;
    AppCenterManager appCenterManager = null;
    private AppCenterController appCenterController = null;
    private BroadcastReceiver refreshBroadcastReceiver = null;
    private BroadcastReceiver networkMonitor = null;
    /**
     * Time of the last accepted tap, used to drop taps that come less than a second after it.
     */
    private long lastTimeClick = 0;
    /**
     * True while the adapter shows delete controls; item taps are ignored while it is set.
     */
    private boolean isDeleteStatus = false;
    private boolean appCenterAddButton = false;
    private float mBorderSize;
    /**
     * Read from the boolean resource mx_app_center_assign_category. When true, category lists get
     * a More entry, and that entry opens the store for currentCategoryId.
     */
    private boolean assignCategory = false;
    boolean isCategoryPage = false;
    /**
     * Default until init replaces it with the result of getColumn; it is also passed to
     * addPlaceHolder so rows are padded to this width.
     */
    private int columnNum = 3;
    private String currentCategoryId;
    AppCenterCategoryActivity.CategoryChangeListener categoryChangeListener;
    private OnAppCenterViewLoadCallBack callBack;
    /**
     * Kept in a field so the attach and detach callbacks add and remove the same instance; stays
     * null when init did not create it.
     */
    private AppCenterController.OnAppInstallListener installListener = null;

    /**
     * Both constructors make the container itself take no clicks, long clicks or focus before init
     * builds the content.
     */
    public MXAppCenterView(Context context) {
        super(context);

        mContext = context;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setClickable(false);
        this.setLongClickable(false);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        init();
    }

    public MXAppCenterView(final Context context, AttributeSet attrs) {

        super(context, attrs);
        mContext = context;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setClickable(false);
        this.setLongClickable(false);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        init();
    }

    /**
     * Read at call time by the reload, broadcast, edit and uninstall paths, so set it before
     * loading data.
     */
    public void setIsCategoryPage(boolean isCategoryPage) {
        this.isCategoryPage = isCategoryPage;
    }

    public void setCategoryChangeListener(AppCenterCategoryActivity.CategoryChangeListener listener) {
        this.categoryChangeListener = listener;
    }

    public void setCurrentCategoryId(String categoryId) {
        this.currentCategoryId = categoryId;
    }

    /**
     * Reads configuration and the current user, inflates the layout, seeds the data stack and
     * wires the adapter and grid listeners. The stack must be seeded before the adapter is built,
     * because the adapter is created with the stack's top list.
     */
    @SuppressLint("InflateParams")
    private void init() {
        appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
        appCenterAddButton = MXKit.getInstance().getKitConfiguration().isAppCenterAddButton();
        assignCategory = ResourceUtils.getBooleanByNameOrDefault(mContext, "mx_app_center_assign_category", false);
        currentUserInfo = CacheManager.getInstance().getCurrentUser();
        content = LayoutInflater.from(mContext).inflate(R.layout.mx_app_center_view, null);
        gridView = (DynamicGridView) content.findViewById(R.id.mx_gridview);
        nodata = (ImageView) content.findViewById(R.id.nodata);
        loading = (ProgressBar) content.findViewById(R.id.firstloading);
        appCenterDataStack = new Stack<>();
        initAppList();
        appCenterService = new AppCenterService();

        // The column count is computed once here from the screen width; nothing in this view
        // recomputes it later.
        columnNum = getColumn(mContext);
        adapter = new AppCenterGridAdapter(mContext, appCenterDataStack.peek(), columnNum);
        // The handler receives uninstall requests from the adapter and asks for confirmation; see
        // PublicGridHandler.
        PublicGridHandler handler = new PublicGridHandler();
        adapter.setPublicGridHandler(handler);
        gridView.setNumColumns(columnNum);
        gridView.setAdapter(adapter);
        adapter.setOnInstallListener(new AppCenterGridAdapter.OnInstallListener() {
            @Override
            public boolean onInstall(AppInfo appInfo, View view) {
                // Comes from the adapter's install control, so the app is launched without a page
                // switch or loading flag, unlike a normal tap.
                appInstallOrUpdate(appInfo, view, false, false);
                return false;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {

                AppInfo appInfo = (AppInfo) adapter.getItem(position);
                if (isDeleteStatus) {
                    // 如果当前是编辑状态。 暂时屏蔽点击之后的响应。

                    return;
                }
                // 检查是否在安装中。
                if (AppcenterLaunchHelper.getInstance().getInstallingApps().contains(appInfo.getApp_id())) {

                    return;
                }
                // Example: a tap at 5000 ms is accepted; a tap at 5600 ms is dropped and does not
                // move lastTimeClick, so a tap at 6100 ms is accepted because 1100 ms have passed
                // since 5000.
                long currentTimeMillis = System.currentTimeMillis();
                long timeSpace = currentTimeMillis - lastTimeClick;
                if (timeSpace < 1000) {
                    return;
                } else {
                    lastTimeClick = currentTimeMillis;
                }

                // Placeholders only pad the last row. This check runs after the debounce, so a tap
                // on a placeholder still restarts the one-second window.
                if (appInfo.isPlaceHolder()) {
                    return;
                }

                // A registered app listener can veto the launch by returning false. The app info
                // is still handed to the web manager before the answer is checked.
                AppCenterManager.OnAppClickListener onAppClickListener = appCenterManager.getAppListener();
                boolean launch = true;
                if (onAppClickListener != null) {
                    launch = onAppClickListener.onClick(mContext, appInfo.getApp_id());
                }
                // 将 appinfo 传给 MXWebActivity
                MXUIEngine.getInstance().getWebManager().setAppInfo(appInfo);
                if (!launch) {
                    return;
                }

                if (appInfo.isAppCenterAddButton()) {
                    // 点击‘更多应用’按钮，跳转到应用商店界面。
                    if (assignCategory) {
                        // 指定分类页面
                        appCenterManager.addApp(mContext, currentCategoryId);
                    } else {
                        appCenterManager.addApp(mContext);
                    }
                } else if (appInfo.getType() == 0) {
                    // 点击分组，应用中心跳转到对应分组的页面
                    Intent intent = new Intent(mContext, AppCenterCategoryActivity.class);
                    // Type 0 marks a group, and the whole AppInfo goes to the category activity as
                    // an extra.
                    intent.putExtra("INTER_CATEGORY_PAGE", appInfo);
                    mContext.startActivity(intent);
                } else {

                    // Any exception from launching is logged and shown as a launch-failure toast
                    // instead of leaving the click handler.
                    try {
                        appInstallOrUpdate(appInfo, view, true, true);
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                        e.printStackTrace();
                        KitCommonUtils.showToast(mContext, mContext.getResources().getString(R.string.mx_app_store_app_launch_fail), Toast.LENGTH_SHORT);
                    }

                }

            }

        });

        AppCenterController instance = AppCenterController.getInstance();
        boolean mx_appcenter_category_show = isCategoryPage && ResourceUtils.getBooleanByNameOrDefault(mContext, "mx_appcenter_category_show", false);
        // 首页或者分类页使用相同组件，后台关闭了分类中的显示按钮。认为分类中没有此功能。
        if (!isCategoryPage || mx_appcenter_category_show) {
            // When an install is reported for an app that is not already present, the app is added
            // to the grid at once, and the list is then rebuilt from local data.
            installListener = new AppCenterController.OnAppInstallListener() {

                @Override
                public boolean onInstall(AppInfo appInfo) {

                    boolean appExist = AppCenterManager.isAppAvaliableAppExist(mContext, appInfo);
                    if (!appExist) {
                        adapter.addAppItem(appInfo);
                        // 拉取数据刷新列表。
                        loadData(false);
                    }

                    return false;
                }
            };
            instance.addInstallListeners(installListener);
        }

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Placeholders and the More entry never enter edit mode; returning false leaves
                // the long press unconsumed.
                AppInfo appInfo = (AppInfo) adapter.getItem(position);
                if (appInfo.isPlaceHolder()) {
                    return false;
                }

                if (appInfo.isAppCenterAddButton()) {
                    return false;
                }

                // Both switches default to true, and edit mode is allowed if either one is on.
                boolean delete_enable = ResourceUtils.getBooleanByNameOrDefault(mContext, "mx_appcenter_delete_enable", true);
                boolean drag_enable = ResourceUtils.getBooleanByNameOrDefault(mContext, "mx_appcenter_drag_enable", true);

                if (delete_enable || drag_enable) {
                    // 条件满足，允许进入编辑状态。
                } else {
                    return false;
                }

                // Returning true consumes the long press, so no item click follows it.
                switchViewStateToEdit(position);

                return true;
            }
        });

        // The drag callbacks only log; endEdit reads the new order from the adapter.
        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {

            @Override
            public void onDragStarted(int position) {
                MXLog.d(TAG, "drag started at position " + position);
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                MXLog.d(TAG, String.format("drag item position changed from %d to %d", oldPosition, newPosition));
            }
        });
        this.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Resources resources = mContext.getResources();
        mBorderSize = resources.getDimension(R.dimen.mx_appcenter_grid_item_stroke);

    }

    /**
     * Enters edit mode from a long press at position. Delete mode is turned on only if it was off
     * and the delete switch allows it. isDeleteStatus is flipped on every call, and grid edit mode
     * starts only if it is not already running. notify becomes true when either state changed, and
     * only then is the main-page edit listener told; a category page always informs its category
     * listener.
     */
    private void switchViewStateToEdit(int position) {

        boolean notify = false;
        if (!isDeleteStatus) {
            boolean delete_enable = ResourceUtils.getBooleanByNameOrDefault(mContext, "mx_appcenter_delete_enable", true);
            if (delete_enable) {
                adapter.enableDeleteMode();
            }

            notify = true;
        }
        // Rebuilds the shown list, with its filters, More entry and placeholders, before the grid
        // starts its edit session.
        prepareViewData();
        isDeleteStatus = !isDeleteStatus;

        if (!gridView.isEditMode()) {
            // 调整当前的显示状态为编辑模式。
            gridView.startEditMode(position);
            notify = true;
        }

        if (isCategoryPage) {
            categoryChangeListener.gridEditStart();
        } else if (appCenterManager.getEditModeListener() != null && notify) {
            // 如果是點擊長按啟動編輯模式，并且是在第一頁。
            appCenterManager.getEditModeListener().onStartEditMode();
        }

    }

    /**
     * Unlike a long press, this only switches the adapter to delete mode and redraws; it neither
     * starts grid edit mode nor notifies any listener.
     */
    public void enableDeleteStatus() {
        adapter.enableDeleteMode();
        adapter.notifyDataSetChanged();
        isDeleteStatus = true;
    }

    /**
     * Mirrors enableDeleteStatus: it redraws without delete controls and leaves grid edit mode as
     * it is.
     */
    public void disableDeleteStatus() {
        adapter.disableDeleteMode();
        adapter.notifyDataSetChanged();
        isDeleteStatus = false;
    }

    /**
     * Hands a tapped app to the shared launch helper. It does nothing when there is no row view,
     * when the helper is already loading this app, or while the row's progress text contains a
     * percent sign, which marks a running download. Because the helper is a singleton, the row's
     * flag icons, the spinner and the adapter are set on it on each call before launch.
     */
    private void appInstallOrUpdate(AppInfo appInfo, View view, boolean switchPage, boolean showloading) {

        if (view == null) {
            return;
        }

        if (AppcenterLaunchHelper.getInstance().loadingAppContain(appInfo.getApp_id())) {
            return;
        }

        TextView progressView = (TextView) view.findViewById(R.id.app_upgrade_progress);
        String progress = appInfo.getProgressText();

        // 下载中的app不处理。
        if (!TextUtils.isEmpty(progress) && progress.contains("%")) {
            return;
        }
        // The spinner is shown here and passed to the helper below; this method never hides it.
        loading.setVisibility(VISIBLE);
        ImageView needInstallMark = getAppNeedInstallFlagIcon(view);

        ImageView appNewFlagIcon = getAppNewFlagIcon(view);
        AppcenterLaunchHelper.getInstance().setAppNeedInstallMarkView(needInstallMark);
        AppcenterLaunchHelper.getInstance().setAppNewMarkView(appNewFlagIcon);
        AppcenterLaunchHelper.getInstance().setLoadingView(loading);
        AppcenterLaunchHelper.getInstance().setAdapter(adapter);

        AppcenterLaunchHelper.getInstance().launch(mContext, appInfo, switchPage, showloading);
    }

    private ImageView getAppNeedInstallFlagIcon(View view) {
        return (ImageView) view.findViewById(R.id.app_need_install_flag);
    }

    private ImageView getAppNewFlagIcon(View view) {
        return (ImageView) view.findViewById(R.id.app_new_flag);
    }

    /**
     * Does nothing when no receiver is registered. Clearing the field lets a later
     * enableAppNetworkMonitor register a new receiver.
     */
    public void disableAppNetworkMonitor() {

        if (networkMonitor != null) {
            mContext.unregisterReceiver(networkMonitor);
            networkMonitor = null;
        }
    }

    /**
     * Any earlier receiver is unregistered first, so repeated calls leave only one registered. On
     * each matching broadcast, the main page reloads from the server only while the network is up;
     * category pages ignore the broadcast.
     */
    public void enableAppNetworkMonitor() {

        if (networkMonitor != null) {
            mContext.unregisterReceiver(networkMonitor);
            networkMonitor = null;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.action.network.status");
        networkMonitor = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                if (!"com.welbefen.action.network.status".equals(action)) {
                    return;
                }

                Boolean isNetworkAvailable = KitCommonUtils.isNetworkAvailable(MXAppCenterView.this.mContext);

                if (!isNetworkAvailable || isCategoryPage) {
                    return;
                }

                loadData(true);
            }
        };

        // Only senders that hold the kit's signature permission can deliver this broadcast; pair
        // this call with disableAppNetworkMonitor.
        mContext.registerReceiver(networkMonitor, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null);

    }

    /**
     * Enable app change monitor, which refreshes or reloads the app list when an app change is broadcast.
     */
    public void enableAppChangeMonitor() {

        if (refreshBroadcastReceiver != null) {
            mContext.unregisterReceiver(refreshBroadcastReceiver);
            refreshBroadcastReceiver = null;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.appstore.refresh");
        refreshBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                if (action.equals("com.welbefen.appstore.refresh")) {

                    // When the reload extra is false, the current data is only re-rendered. When
                    // it is true, the main page rebuilds from local data and a category page
                    // defers to its listener.
                    boolean needReload = intent.getBooleanExtra("com.welbefen.appstore.refresh.isNeedReoload", false);

                    if (!needReload) {

                        refresh();

                    } else {
                        if (isCategoryPage) {
                            categoryChangeListener.gridCategoryReLoadData();
                        } else {
                            loadData(false);
                        }
                    }
                }
            }
        };

        // Uses the same permission rule as the network receiver; pair this call with
        // disableAppChangeMonitor.
        mContext.registerReceiver(refreshBroadcastReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null);
    }

    /**
     * Disable app change monitor
     */
    public void disableAppChangeMonitor() {

        if (refreshBroadcastReceiver != null) {
            mContext.unregisterReceiver(refreshBroadcastReceiver);
            refreshBroadcastReceiver = null;
        }
    }

    /**
     * Listens to installs again when attached anew after a detach; the listener added in init is
     * not added twice.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppCenterController controller = AppCenterController.getInstance();
        if (installListener != null && !controller.getInstallListenerList().contains(installListener)) {
            controller.addInstallListeners(installListener);
        }
    }

    /**
     * Off the window the view stops listening to installs, so the controller no longer holds it
     * and its context.
     */
    @Override
    protected void onDetachedFromWindow() {
        AppCenterController.getInstance().removeInstallListener(installListener);
        super.onDetachedFromWindow();
    }

    /**
     * Shows a category level. The given list is filtered in place: network-filtered and hidden
     * apps are removed, and on the first load so are apps marked not for common use. An
     * assigned-category page gets a More entry if it lacks one. The list is then padded with
     * placeholders and pushed as a new stack level so onBack can return, and the caller's list is
     * changed by the filters.
     */
    public void loadCategoryData(List<AppInfo> appInfos, boolean isFirst) {
        filterAppByNet(appInfos);
        filterHideApps(appInfos);
        if (isFirst) {
            filterNoCommonUseApps(appInfos);
        }

        if (assignCategory && !containMoreBtn(appInfos)) {
            // 是指定分類頁面，并且没有“更多”按鈕。
            AppInfo appInfo = new AppInfo();
            appInfo.setAppCenterAddButton(appCenterAddButton);
            appInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
            appInfos.add(appInfo);
        }

        appInfos = HandleAppCenterData.getInstance().addPlaceHolder(appInfos, mContext, columnNum);
        appCenterDataStack.push(appInfos);

        onLoad();
        adapter.setData(appCenterDataStack.peek());
    }

    /**
     * With category ids, the local app list is read and the server reply is later narrowed to
     * those categories, which needs a cached user. Without ids, this is a plain network load. The
     * callback is kept in a field so requestUserApps can report completion.
     */
    public synchronized void loadData(final List<String> appCategorys, OnAppCenterViewLoadCallBack callBack) {
        this.callBack = callBack;
        if (appCategorys != null) {
            int identityId = currentUserInfo.getCurrentIdentity().getId();
            List<AppInfo> appList = AppCenterController.getInstance().loadAppList(mContext, identityId);
            requestUserApps(appList, appCategorys);

        } else {
            loadData(true);
        }
    }

    /**
     * Rebuilds the top list from the local database: it clears the list while keeping the More
     * entry, loads the apps for the current identity, drops those marked N for common use and
     * appends the rest. With needNet, the server is queried and its callback calls loadData(false)
     * again; without it, the list is rendered and automatic downloads start. Both overloads are
     * synchronized on the view, so they do not interleave.
     */
    public synchronized void loadData(boolean needNet) {
        if (currentUserInfo == null) {
            return;
        }
        int identityId = currentUserInfo.getCurrentIdentity().getId();

        clearAppList();
        List<AppInfo> appList = AppCenterController.getInstance().loadAppList(mContext, identityId);
        filterNoCommonUseApps(appList);
        addToAppList(appList);

        if (needNet) {
            requestUserApps(appList, null);
        } else {
            prepareViewData();

            onLoad();

            autoInstallOrUpgrade();
        }

    }

    /**
     * Clears the top list in place, locking on that list object while it changes. On the main page
     * with the button enabled, the More entry is left as the only item, and addToAppList relies on
     * that.
     */
    private void clearAppList() {

        synchronized (appCenterDataStack.peek()) {

            List<AppInfo> appList = appCenterDataStack.peek();
            appList.clear();
            if (appCenterAddButton && !isCategoryPage) {
                AppInfo appInfo = new AppInfo();
                appInfo.setAppCenterAddButton(appCenterAddButton);
                appInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
                appList.add(appInfo);
            }

        }

    }

    /**
     * Creates the bottom stack level, which holds only the More entry when the button is enabled
     * on the main page.
     */
    private void initAppList() {

        List<AppInfo> appList = new ArrayList<>();
        if (appCenterAddButton && !isCategoryPage) {
            AppInfo appInfo = new AppInfo();
            appInfo.setAppCenterAddButton(appCenterAddButton);
            appInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
            appList.add(appInfo);
        }
        appCenterDataStack.push(appList);
    }

    /**
     * Keeps the More entry last. On the main page with the button enabled, it removes the current
     * last item, which clearAppList left as the More entry, appends the apps and adds a fresh More
     * entry; the top list must then hold at least one item. Example: [More] plus [A, B] gives [A,
     * B, More].
     */
    private void addToAppList(List<AppInfo> appList) {

        synchronized (appCenterDataStack.peek()) {

            if (appCenterAddButton && !isCategoryPage) {
                List<AppInfo> currentList = appCenterDataStack.peek();
                currentList.remove(currentList.size() - 1);
                currentList.addAll(appList);
                AppInfo appInfo = new AppInfo();
                appInfo.setAppCenterAddButton(appCenterAddButton);
                appInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
                currentList.add(appInfo);
            } else {
                appCenterDataStack.peek().addAll(appList);
            }

        }

    }

    /**
     * Linear scan that returns true at the first More entry; an empty list gives false.
     */
    private boolean containMoreBtn(List<AppInfo> appInfos) {
        boolean exist = false;
        for (AppInfo info : appInfos) {
            if (info.isAppCenterAddButton()) {
                exist = true;
                break;
            }
        }
        return exist;
    }


    private boolean isBoderShown() {

        MXAppCenterStyleManager mxAppCenterStyleManager = MXAppCenterStyleManager.getInstance();
        MXAppCenterStyleManager.AppCenterStyle appCenterStyle = mxAppCenterStyleManager.getAppCenterStyle();
        float boder = 0;

        // Only the normal style shows item borders.
        if (appCenterStyle == MXAppCenterStyleManager.AppCenterStyle.NORMAL_STYLE) {
            boder = mBorderSize;
        } else if (appCenterStyle == MXAppCenterStyleManager.AppCenterStyle.CARD_STYLE) {
            boder = 0;
        }

        return boder != 0;
    }

    /**
     * Removes intranet-enabled apps in place, but only when the app center manager asks for
     * network filtering; otherwise the list is left unchanged.
     */
    private void filterAppByNet(List<AppInfo> appInfos) {

        if (!MXUIEngine.getInstance().getAppCenterManager().isNeedFilterByNet()) {
            return;
        }

        List<AppInfo> removeApps = new ArrayList<>();

        for (AppInfo app : appInfos) {
            if (app.isIntranet_enable()) {
                removeApps.add(app);
            }
        }
        appInfos.removeAll(removeApps);
    }

    /**
     * Removes apps that the user hid in preferences for the current identity, or that carry the
     * hidden flag; does nothing without a current user. Matches are collected first and removed
     * after the loop, because removing inside a for-each loop would throw
     * ConcurrentModificationException.
     */
    private void filterHideApps(List<AppInfo> appList) {

        if (currentUserInfo == null) {
            return;
        }

        List<AppInfo> removeApps = new ArrayList<>();
        for (AppInfo appInfo : appList) {

            boolean appHide = MXPreferenceEngine.getInstance(mContext).isAppHide(currentUserInfo.getCurrentIdentity().getId(), appInfo.getApp_id());

            if (appHide || appInfo.isHidden()) {
                removeApps.add(appInfo);
            }
        }

        appList.removeAll(removeApps);
    }
    
    /**
     * Drops apps whose common-use value is exactly "N"; a null or any other value keeps the app.
     */
    private void filterNoCommonUseApps(List<AppInfo> appInfos) {

        List<AppInfo> removeApps = new ArrayList<>();

        for (AppInfo app : appInfos) {
            if (TextUtils.equals("N", app.getCommonUse())) {
                removeApps.add(app);
            }
        }

        appInfos.removeAll(removeApps);
    }
    
    
    /**
     * Shows the empty image only when the top list has no items. Placeholders and the More entry
     * count as items, so on the main page with the button enabled the image stays hidden.
     */
    private void onLoad() {
        if (appCenterDataStack.peek() != null && appCenterDataStack.peek().size() > 0) {
            nodata.setVisibility(View.GONE);
        } else {
            nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders the top list, and both page kinds filter it in place first. The main page pops the
     * list, reshapes it through handleMainData, appends More if missing, pads it with placeholders
     * and pushes the result back, so the stack depth is unchanged. The category page adds More to
     * the top list in place if needed, then passes the list returned by addPlaceHolder to the
     * adapter without pushing it.
     */
    private void prepareViewData() {
        // Let's render the data
        filterAppByNet(appCenterDataStack.peek());
        filterHideApps(appCenterDataStack.peek());
        if (!isCategoryPage) {
            List<AppInfo> handledAppInfoList = HandleAppCenterData.getInstance().handleMainData(mContext, appCenterDataStack.pop());
            if (appCenterAddButton && !containMoreBtn(handledAppInfoList)) {
                AppInfo appInfo = new AppInfo();
                appInfo.setAppCenterAddButton(appCenterAddButton);
                appInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
                handledAppInfoList.add(appInfo);
            }

            handledAppInfoList = HandleAppCenterData.getInstance().addPlaceHolder(handledAppInfoList, mContext, columnNum);
            appCenterDataStack.push(handledAppInfoList);
            onLoad();
            adapter.setData(appCenterDataStack.peek());
        } else {
            // 分類頁面
            // 是指定分類頁面，并且没有“更多”按鈕。
            if (assignCategory && !containMoreBtn(appCenterDataStack.peek())) {

                AppInfo appInfo = new AppInfo();
                appInfo.setAppCenterAddButton(appCenterAddButton);
                appInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
                appCenterDataStack.peek().add(appInfo);

            }
            List<AppInfo> apps = HandleAppCenterData.getInstance().addPlaceHolder(appCenterDataStack.peek(), mContext, columnNum);
            onLoad();
            adapter.setData(apps);
        }

    }

    /**
     * Fetches the user's apps from the server for the current identity and merges them into local
     * data. Each returned app removes the first entry in appList with the same non-empty id, so
     * appList ends up holding only local apps that the server no longer lists. Example: local [A,
     * B, C] and server [A, C, D] leave appList as [B] and newAppInfos as [A, C, D].
     */
    private void requestUserApps(final List<AppInfo> appList, final List<String> categoryIds) {
        ServiceCallback callback = new ServiceCallback(mContext) {

            @Override
            public void success(Object returnValue) {
                
                // Completion is reported before any processing, even when the result is null.
                if (callBack != null)
                    callBack.loadComplete();

                if (MXKit.getInstance().getKitConfiguration() != null && MXKit.getInstance().getKitConfiguration().isAppForceRefresh()) {
                    AppSessionState.getInstance().clearLoading();
                }
                
                if (returnValue == null) {
                    return;
                }

                ArrayList<AppInfo> appLists = (ArrayList<AppInfo>) returnValue;
                List<AppInfo> newAppInfos = new ArrayList<AppInfo>();

                for (int i = 0; i < appLists.size(); i++) {
                    AppInfo newApp = appLists.get(i);
                    String app_id = newApp.getApp_id();

                    if (appList != null && !appList.isEmpty()) {
                        for (int j = 0; j < appList.size(); j++) {
                            AppInfo oldItem = appList.get(j);
                            // 先移除老数据。
                            if (oldItem.getApp_id() != null && !"".equals(oldItem.getApp_id())) {
                                if (oldItem.getApp_id().equals(app_id)) {
                                    // Removing the entry and breaking out at once keeps the index
                                    // loop from reading past the changed list.
                                    appList.remove(oldItem);
                                    break;
                                }
                            }
                        }
                    }
                  
                    newAppInfos.add(newApp);
                }
                
                if (!newAppInfos.isEmpty()) {
                    // 更新新数据。
                    AppCenterController.getInstance().updateAppList(mContext, newAppInfos);
                }
                
                // Leftover apps lose common use only when the server returned at least one app, so
                // an empty reply clears nothing.
                if (appList != null && !newAppInfos.isEmpty()) {
                    // 处理服务器未返回的旧应用。
                    ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
                    chatDatabase.clearCommonUseApps(appList);
                }
                
                if (categoryIds == null) {
                    loadData(false);
                } else {
                  // 获取app分类。指定的app
                    List<AppInfo> appInfos = HandleAppCenterData.getInstance().getAppInfoByCategoryId(
                        mContext, categoryIds);
                    loadCategoryData(appInfos, true);
                }
            }

            @Override
            public void failure(MXError error) {
                // On failure the spinner is hidden and the main page still shows its local list; a
                // category request just ends.
                if (callBack != null)
                    callBack.loadComplete();
                loading.setVisibility(GONE);
                if (categoryIds == null) {
                    loadData(false);
                }
            }
        };

        AppCenterController controller = AppCenterController.getInstance();
        controller.loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE, currentUserInfo.getCurrentIdentity().getId(), -1, callback);
    }

    /**
     * Re-renders only when the top list has items. prepareViewData already calls onLoad, so the
     * second call repeats the empty check.
     */
    public void refresh() {

        if (appCenterDataStack.peek() == null || appCenterDataStack.peek().isEmpty()) {
            // 没有数据。 不刷新。
            return;
        }
        prepareViewData();
        onLoad();

    }

    /**
     * Re-reads the current user and needs both a user and an identity before starting a network
     * load; the empty image is hidden while the load runs.
     */
    public void reLoad() {
        currentUserInfo = CacheManager.getInstance().getCurrentUser();
        if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
            return;
        }
        nodata.setVisibility(View.GONE);
        loadData(true);
    }

    /**
     * Returns the view's own stack, so callers that change it change what later renders show.
     */
    public Stack<List<AppInfo>> getStack() {
        return appCenterDataStack;
    }

    /**
     * Pops a category level and shows the one below it. The bottom level is never popped, so a
     * call at the root does nothing.
     */
    public void onBack() {
        if (appCenterDataStack.size() > 1) {

            appCenterDataStack.pop();
            onLoad();
            List<AppInfo> datas = appCenterDataStack.peek();
            adapter.setData(datas);
        }

    }

    public boolean isGridEdit() {
        return gridView.isEditMode();
    }

    /**
     * Starts grid edit mode without a chosen item and without touching delete mode or
     * isDeleteStatus; endEdit ends it later.
     */
    public void startEditMode() {

        if (gridView != null) {
            gridView.startEditMode();
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * Leaves edit mode and saves the order, and only runs while the grid is in edit mode. The top
     * list is rebuilt from the adapter's current order without placeholders or the More entry, the
     * app ids are stored in that order for the current identity, and prepareViewData then adds
     * More and the placeholders back. Example: an adapter holding [B, A, More, placeholder] stores
     * [B, A].
     */
    public void endEdit() {

        if (!isGridEdit()) {
            return;
        }
        boolean notify = false;
        List<String> appOids = new ArrayList<String>();
        if (isDeleteStatus) {
            // 先调用的disable。 从编辑到普通模式。
            adapter.disableDeleteMode();
            isDeleteStatus = !isDeleteStatus;
            notify = true;
        }
        if (gridView.isEditMode()) {
            gridView.stopEditMode();
            notify = true;
            List<AppInfo> dataList = appCenterDataStack.peek();
            dataList.clear();
            List<Object> appInfos = adapter.getItems();
            // 需要保存到数据库的app 顺序列表。
            List<String> appIds = new ArrayList<String>();
            // 增加占位符参数也会跟着改变位置。 所以在保存新的分配结果时，只保留非占位符的item。
            for (Object obj : appInfos) {
                AppInfo appInfo = (AppInfo) obj;
                if (appInfo.isPlaceHolder() || appInfo.isAppCenterAddButton()) {
                    continue;
                }
                appIds.add(String.valueOf(appInfo.getApp_id()));
                // The oids, in the same order, go to the category listener when this is a category
                // page.
                appOids.add(String.valueOf(appInfo.getOid()));
                dataList.add(appInfo);
            }
            // 保存新的顺序到本地。
            ChatDatabase instance = ChatDatabase.getInstance(mContext);

            instance.updateAppOrder(appIds, currentUserInfo.getCurrentIdentity().getId());
        }
        if (currentUserInfo != null) {
            prepareViewData();
        }
        if (isCategoryPage) {
            categoryChangeListener.gridEditEnd(appOids);
        } else if (appCenterManager.getEditModeListener() != null && notify) {
            appCenterManager.getEditModeListener().onEndEditMode();
        }

    }

    /**
     * Do app resource update via app store APIs automatically.
     */
    public void autoInstallOrUpgrade() {

        final List<AppInfo> apps = HandleAppCenterData.getInstance().getAutoUpgradeOrInstallApp(mContext);
        AppCenterManager appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
        JSONArray jsonArray = new JSONArray();

        MAX_AUTO_DOWN_SIZE = MXKit.getInstance().getKitConfiguration().getAppCenterAutoDownMaxSize();

        for (AppInfo app : apps) {
            JSONObject jo = new JSONObject();
            jo.put("app_id", app.getApp_id());
            int versionCode = appCenterManager.getCurrentVersion(mContext, app);

            // 安装前获取不到版本号。

            jo.put("version_code", versionCode);
            // A version code of 0 is taken as not installed. Such an app is sent only when its
            // size is known (non-zero) and below the limit: with a limit of 5,000,000, size
            // 3,000,000 is sent and size 0 is not. Installed apps are always sent.
            if (versionCode == 0) {
                // 安装前
                if (app.getMax_version_size() != 0 && app.getMax_version_size() < MAX_AUTO_DOWN_SIZE) {
                    jsonArray.add(jo);
                }

            } else {
                // 升级
                jsonArray.add(jo);
            }
        }

        // No app qualified, so no request is sent.
        if (jsonArray.size() == 0) {
            return;
        }
        appCenterService.getAppAutoUpdateInfo(jsonArray.toJSONString(), new ServiceCallback(mContext) {

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object returnValue) {
                super.success(returnValue);
                if (returnValue == null) {
                    return;
                }

                List<AppUpgradeInfo> upgradeInfo = (List<AppUpgradeInfo>) returnValue;

                for (AppUpgradeInfo info : upgradeInfo) {
                    AppInfo appInfo = getDownAppByAppID(apps, info.getApp_id());

                    if (appInfo == null) {
                        continue;
                    }

                    // Whether the zip of the currently installed version exists decides which size
                    // is compared.
                    int versionCode = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
                    String appZipFile = AppcenterUtils.getAppPath(appInfo.getApp_id()) + File.separator + versionCode + ".zip";

                    File zip = new File(appZipFile);

                    boolean checkSmartUrl = true;

                    // When a smart package is offered and the zip for the current version is on
                    // disk, the smart size is compared; otherwise the full size is. Example with a
                    // limit of 5,000,000: smart size 1,000,000 with the zip present passes, but
                    // without the zip a full size of 8,000,000 is skipped. A size equal to the
                    // limit still passes, because only larger sizes are skipped.
                    if ((info.getSmart_url() != null && info.getSmart_size() != 0)) {
                        // Check zip exist if user download failed.
                        if (zip.exists()) {
                            // If already exist then we compare with smart size.
                            checkSmartUrl = info.getSmart_size() > MAX_AUTO_DOWN_SIZE;
                        } else {
                            checkSmartUrl = info.getSize() > MAX_AUTO_DOWN_SIZE;
                        }

                    } else {
                        checkSmartUrl = info.getSize() > MAX_AUTO_DOWN_SIZE;
                    }

                    if (checkSmartUrl) {
                        continue;
                    }

                    // Type 1 apps are never downloaded automatically. Of the rest, only type 3
                    // starts a download, after its item is removed from the grid.
                    if (appInfo.getType() == 1) {
                        continue;
                    }

                    if (appInfo.getType() == 3) {
                        // plugin更新
                        adapter.removeAppById(info.getApp_id());
                        AppCenterAutoDownHelper.getInstance().startPluginAutoDown(mContext, info, appInfo);
                    }

                }

            }
        });
    }

    /**
     * Returns the first app with this id, or null for a null or empty list or a null id.
     */
    private AppInfo getDownAppByAppID(List<AppInfo> appInfos, String appID) {

        if (appInfos == null || appInfos.size() == 0 || appID == null) {
            return null;
        }

        AppInfo match = null;

        for (AppInfo appInfo : appInfos) {
            if (TextUtils.equals(appID, appInfo.getApp_id())) {
                match = appInfo;
                break;
            }
        }

        return match;

    }

    /**
     * Created with no looper argument, so it handles messages on the looper of the thread that
     * built the view. A message with what 0 carries the app id in obj and opens an uninstall
     * confirmation; other codes are ignored.
     */
    class PublicGridHandler extends Handler {

        private PublicGridHandler() {
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                final String appId = (String) msg.obj;
                MXDialog.Builder builder = new MXDialog.Builder(mContext);
                builder.setMessage(R.string.mx_ask_uninstall_app);
                builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The user is read again when the deletion is confirmed; without a user
                        // nothing is deleted.
                        final UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                        if (userAccount == null) {
                            return;
                        }
                        ChatDatabase instance = ChatDatabase.getInstance(mContext);
                        final AppInfo appInfo = instance.getAppInfoByAppId(userAccount.getCurrentIdentity().getId(), appId);
                        String appIds = HandleAppCenterData.getInstance().getAppIds(mContext, appInfo);

                        // The server call runs with a progress dialog that uses the warning title
                        // and the in-progress text.
                        appCenterService.deleteApp(appIds, new ServiceCallback(mContext, true, mContext.getResources().getString(R.string.mx_warning_dialog_title),
                            mContext.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override
                            public void success(Object returnValue) {
                                // On success, the unread count and the common-use flag are cleared
                                // locally and the app is uninstalled. For a group (type 0), the
                                // same clearing runs for every sub-app, and then the page reloads.
                                MXUIEngine.getInstance().getAppCenterManager().setAppUnreadCount(context, appId, 0);
                                ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
                                chatDatabase.clearAppCommonUse(appId, currentUserInfo.getCurrentIdentity().getId());

                                if (appInfo != null) {
                                    appCenterManager.unInstallApp(mContext, appInfo);
                                }
                                if (appInfo.getType() == 0) {
                                    List<AppInfo> subApps = HandleAppCenterData.getInstance().getAppInfoByCategoryId(mContext, appInfo.getApps());
                                    for (AppInfo subApp : subApps) {
                                        MXUIEngine.getInstance().getAppCenterManager().setAppUnreadCount(context, subApp.getApp_id(), 0);
                                        ChatDatabase chatDatabase1 = ChatDatabase.getInstance(mContext);
                                        chatDatabase1.clearAppCommonUse(subApp.getApp_id(), currentUserInfo.getCurrentIdentity().getId());
                                    }
                                }

                                if (isCategoryPage) {
                                    categoryChangeListener.gridCategoryReLoadData();
                                } else {
                                    loadData(false);
                                }
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Clamps screen width divided by the default item width to the configured minimum and maximum.
     * Example with min 3 and max 5: width 1080 and item 240 give 4; width 600 gives 2, so 3 is
     * returned. Both limits come from string resources through Integer.parseInt, so they must be
     * numeric.
     */
    public int getColumn(Context context) {

        int screenWidth = WindowUtils.getScreenWidth(context);

        float defGridItemWidth = context.getResources().getDimension(R.dimen.mx_default_grid_item_width);

        int max = Integer.parseInt(context.getString(R.string.app_center_gridview_maxColum));

        int min = Integer.parseInt(context.getString(R.string.app_center_gridview_minColum));

        int i = (int) defGridItemWidth;
        int newInt = screenWidth / i;
        if (newInt <= min) {
            return min;
        } else {
            if (newInt >= max) {
                return max;
            }
            return newInt;
        }
    }

    /**
     * Does nothing before the grid exists; otherwise it sets whether the grid may enter edit mode.
     */
    public void setGridViewEditEnable(boolean enable) {

        if (gridView == null) {
            return;
        }

        gridView.setEditModeEnabled(enable);
    }

    /**
     * Called from each result of requestUserApps while set. The field keeps the last callback
     * passed to loadData with categories.
     */
    public interface OnAppCenterViewLoadCallBack{
        void loadComplete();
    }
}
