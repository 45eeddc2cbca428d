package com.welbefen.kit.ui.appcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.AppOperationPopup;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

/**
 * 订阅应用控件
 */
public class MXSubscribeAppView extends FrameLayout
{
    private Vibrator vibrator;

    private RecyclerView subscribeAppLayout;

    private LinearLayout subscribeEmptyLayout;

    private Context mContext;

    private MXTabAppGridAdapter adapter;

    /**
     * Time of the last accepted item click. Taps that come less than 1000 ms after it are dropped.
     */
    private long lastTimeClick = 0L;

    /**
     * Read once in init and passed to sortAppListFromLocal as the cap for every reload.
     */
    private int maxSubscribeAppNum;

    /**
     * This same list instance is handed to the adapter, so reloads clear and refill it in place
     * and never reassign it. Click positions index straight into it.
     */
    private List<AppInfo> subscribeAppList = new ArrayList<>();

    private AppOperationPopup operationPopupWindow;

    /**
     * Local refresh actions reload from the database, and fall back to the server when it is
     * empty. The server refresh action always goes to the server. Registered only while the view
     * is attached.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.welbefen.action.APPCENTER_COMMON_APPS_LOCAL_REFRESH") ||
                    TextUtils.equals("com.welbefen.appstore.refresh", action))
            {
                requestSubscribeApps(false,null);
            }
            else if (TextUtils.equals(action,"com.welbefen.action.APPCENTER_COMMON_APPS_SERVER_REFRESH"))
            {
                requestSubscribeApps(true,null);
            }
        }
    };

    public MXSubscribeAppView(@NonNull Context context)
    {
        this(context, null);
        mContext = context;
    }

    public MXSubscribeAppView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
        mContext = context;
    }

    public MXSubscribeAppView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Builds the grid, wires the click handlers, and adds the inflated layout as this view's only
     * child at the end.
     */
    private void init()
    {
        View view = View.inflate(getContext(), R.layout.mx_subscribe_app_layout, null);

        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        subscribeAppLayout = view.findViewById(R.id.mx_subscribe_layout);
        subscribeEmptyLayout = view.findViewById(R.id.mx_subscribe_empty_layout);

        maxSubscribeAppNum = MXUIEngine.getInstance().getAppCenterManager().getSubscribeAppMaxNum();

        // Four columns with scrolling disabled in both directions, so the grid does not scroll
        // itself inside the page.
        subscribeAppLayout.setLayoutManager(new GridLayoutManager(getContext(), 4)
        {
            @Override
            public boolean canScrollHorizontally()
            {
                return false;
            }

            @Override
            public boolean canScrollVertically()
            {
                return false;
            }
        });

        adapter = new MXTabAppGridAdapter(subscribeAppList);
        subscribeAppLayout.setAdapter(adapter);

        // The empty-state layout opens the edit screen, the same as the add button inside the
        // grid.
        subscribeEmptyLayout.setOnClickListener(clickedView ->
                MXEditSubscribeAppActivity.start(getContext()));

        // Vibrates before any check, so even a long press on the add button vibrates. Every path
        // returns true, which consumes the long press so no click follows it.
        adapter.setOnItemLongClickListener((baseQuickAdapter, itemView, i) -> {
            if (vibrator != null)
            {
                vibrator.vibrate(50);
            }
            AppInfo appInfo = subscribeAppList.get(i);
            if (appInfo == null)
            {
                return true;
            }

            if (appInfo.isAppCenterAddButton())
            {
                return true;
            }

            boolean is_default_install = appInfo.isIs_default_install();
            String commonUse = appInfo.getCommonUse();

            // Only one popup exists at a time. A showing popup is dismissed before the new one is
            // built.
            if (operationPopupWindow != null && operationPopupWindow.isShowing())
            {
                operationPopupWindow.dismiss();
                operationPopupWindow = null;
            }
            int anchorWidth = itemView.getWidth();
            int anchorHeight = itemView.getHeight();
            int[] location = new int[2];
            itemView.getLocationOnScreen(location);
            // The anchor's size and on-screen location let the popup compute the offsets read just
            // below.
            operationPopupWindow = new AppOperationPopup(getContext(), appInfo, commonUse, true, !is_default_install, anchorWidth, anchorHeight, location);
            int offsetX = operationPopupWindow.getXOffset();
            int offsetY = operationPopupWindow.getYOffset();
            // In a picture-in-picture overlay window the popup is widened by 20 dp beyond its
            // content width.
            if (WindowUtils.isPipWindowOverlay(getContext()))
            {
                int w = WindowUtils.dip2px(getContext(), 20.0F);
                operationPopupWindow.setWidth(operationPopupWindow.getContentWidth() + w);
            }
            operationPopupWindow.showAsDropDown(itemView, offsetX, offsetY);
            return true;
        });

        // Order matters. The add button always opens the editor, an app that is being installed
        // ignores the tap, and only then is the 1 s debounce applied. Ignored taps therefore never
        // reset lastTimeClick.
        adapter.setOnItemClickListener((baseQuickAdapter, itemView, i) ->
        {
            AppInfo appInfo = subscribeAppList.get(i);
            if (appInfo == null)
            {
                return;
            }

            if (appInfo.isAppCenterAddButton())
            {
                MXEditSubscribeAppActivity.start(getContext());
                return;
            }

            boolean isInstallingApp = AppcenterLaunchHelper.getInstance().getInstallingApps().contains(appInfo.getApp_id());

            if (isInstallingApp)
            {
                return;
            }

            //防止快速点击，添加间隔时间
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastTimeClick < 1000)
            {
                return;
            }
            lastTimeClick = currentTimeMillis;

            // A registered listener can veto the default handling by returning false. setAppInfo
            // still runs either way.
            AppCenterManager.OnAppClickListener onAppClickListener = MXUIEngine.getInstance().getAppCenterManager().getAppListener();
            boolean result = true;
            if (onAppClickListener != null)
            {
                result = onAppClickListener.onClick(getContext(), appInfo.getApp_id());
            }

            MXUIEngine.getInstance().getWebManager().setAppInfo(appInfo);

            if (result)
            {
                // Type 0 is a category and opens the category page. Any other type goes through
                // install or launch.
                if (appInfo.getType() == 0)
                {
                    Intent intent = new Intent(getContext(), AppCenterCategoryActivity.class);
                    intent.putExtra("INTER_CATEGORY_PAGE", appInfo);
                    getContext().startActivity(intent);
                }
                else
                {
                    // A launch failure is logged and shown as a toast instead of propagating out
                    // of the click handler.
                    try
                    {
                        MXLog.log("mxdebug", "[MXSubscribeAppView] click and open app id: " + appInfo.getApp_id());
                        appInstallOrUpdate(appInfo, itemView, true,false);
                    }
                    catch (Exception exception)
                    {
                        MXLog.log("mxdebug", "[MXSubscribeAppView] install app or update error {} ", exception);
                        exception.printStackTrace();
                        KitCommonUtils.showToast(getContext(), getContext().getResources().getString(R.string.mx_app_store_app_launch_fail), Toast.LENGTH_SHORT);
                    }
                }
            }
        });

        addView(view);
    }

    /**
     * Does nothing when the view is null, when the app is already in the loading set, or when its
     * progress text holds "%", which means a download is in progress. Otherwise the tile's flag
     * views are handed to the launch helper before launch so it can update them.
     */
    private void appInstallOrUpdate(AppInfo appInfo, View view, boolean isLaunch,boolean installCurrentVersion)
    {
        if (view == null)
        {
            MXLog.log("mxdebug", "[MXSubscribeAppView][appInstallOrUpdate] view is empty and return!");
            return;
        }
        boolean isLoadingStatus = AppcenterLaunchHelper.getInstance().loadingAppContain(appInfo.getApp_id());
        if (isLoadingStatus)
        {
            MXLog.log("mxdebug", "[MXSubscribeAppView][appInstallOrUpdate] loading status and return!");
            return;
        }

        TextView app_upgrade_progress = view.findViewById(R.id.app_upgrade_progress);
        String progressText = appInfo.getProgressText();

        if (!TextUtils.isEmpty(progressText) && progressText.contains("%"))
        {
            MXLog.log("mxdebug", "[MXSubscribeAppView][appInstallOrUpdate] progress is not empty and return!");
            return;
        }

        ImageView app_need_install_flag = getAppNeedInstallFlagIcon(view);
        ImageView app_new_flag = getAppNewFlagIcon(view);

        AppcenterLaunchHelper.getInstance().setAppNeedInstallMarkView(app_need_install_flag);
        AppcenterLaunchHelper.getInstance().setAppNewMarkView(app_new_flag);

        AppcenterLaunchHelper.getInstance().launch(getContext(), appInfo, isLaunch,installCurrentVersion);
    }

    private ImageView getAppNeedInstallFlagIcon(View view)
    {
        ImageView app_need_install_flag = view.findViewById(R.id.app_need_install_flag);
        return app_need_install_flag;
    }

    private ImageView getAppNewFlagIcon(View view)
    {
        ImageView app_new_flag = view.findViewById(R.id.app_new_flag);
        return app_new_flag;
    }

    /**
     * Registration here must stay paired with the unregister in onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // 注册广播接收器，接收常用应用的刷新事件
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.action.APPCENTER_COMMON_APPS_LOCAL_REFRESH");
        filter.addAction("com.welbefen.action.APPCENTER_COMMON_APPS_SERVER_REFRESH");
        filter.addAction("com.welbefen.appstore.refresh");
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(receiver);
    }

    /**
     * Callers run on worker threads, so the UI update is posted to the main thread. An empty list
     * hides the grid and shows the empty layout.
     */
    private void refreshAppListUI()
    {
        ThreadHelper.runOnMain(() ->
        {
            if (subscribeAppList.isEmpty())
            {
                subscribeAppLayout.setVisibility(GONE);
                subscribeEmptyLayout.setVisibility(VISIBLE);
            }
            else
            {
                subscribeAppLayout.setVisibility(VISIBLE);
                subscribeEmptyLayout.setVisibility(GONE);
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Three outcomes. Failure redraws the current list and reports mxError. An empty server list
     * clears the grid and also reports mxError. A non-empty list is synced into the local database
     * on a worker and read back from there, so the grid shows local data.
     */
    private void requestServer(int userId, MXCommonCallBack callBack)
    {
        ServiceCallback serviceCallback = new ServiceCallback(getContext())
        {
            @Override
            public void failure(MXError error)
            {
                super.failure(error);
                refreshAppListUI();
                if (callBack != null)
                {
                    callBack.mxError(null);
                }
            }
            @Override
            public void success(Object object)
            {
                super.success(object);
                List<AppInfo> serverApps = (List<AppInfo>) object;
                if (serverApps.isEmpty())
                {
                    subscribeAppList.clear();
                    refreshAppListUI();
                    if (callBack != null)
                    {
                        callBack.mxError(null);
                    }
                }
                else
                {
                    ThreadHelper.runOnWorker(() ->
                    {
                        HandleAppCenterData.getInstance().syncLocalSubscribeApp(getContext(), userId, serverApps);
                        List<AppInfo> localApps = ChatDatabase.getInstance(getContext()).getCommonApps(userId);

                        // Unlike the local path, this one also filters out category entries. The
                        // add button goes in last, after hiding and the capped sort.
                        HandleAppCenterData.getInstance()
                                .filterCategoryApps(localApps)
                                .filterHideApps(getContext(), userId, localApps)
                                .sortAppListFromLocal(getContext(), userId, localApps, maxSubscribeAppNum)
                                .insertAddBtn(getContext(), localApps);

                        ThreadHelper.runOnMain(() ->
                        {
                            subscribeAppList.clear();
                            subscribeAppList.addAll(localApps);
                            refreshAppListUI();
                        });
                        if (callBack != null)
                        {
                            callBack.onSuccess(null);
                        }
                    });
                }
            }
        };
        AppCenterController.getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE, userId, -1, serviceCallback);
    }

    /**
     * All work runs on a worker thread. With no current user or identity, only mxError is reported
     * and the grid is left as it is.
     */
    public void requestSubscribeApps(boolean isGetServer, MXCommonCallBack callBack)
    {
        ThreadHelper.runOnWorker(() ->
        {

            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();

            if (userAccount == null ||
                    userAccount.getCurrentIdentity() == null)
            {
                if (callBack != null)
                {
                    callBack.mxError(null);
                }
                return;
            }

            int userId = userAccount.getCurrentIdentity().getId();
            if (isGetServer)
            {
                requestServer(userId,callBack);
            }
            else
            {
                // A local load with an empty database falls back to the server.
                List<AppInfo> localApps = ChatDatabase.getInstance(getContext()).getCommonApps(userId);
                if (localApps.isEmpty())
                {
                    requestServer(userId, callBack);
                }
                else
                {
                    HandleAppCenterData.getInstance()
                            .filterHideApps(getContext(), userId, localApps)
                            .sortAppListFromLocal(getContext(), userId, localApps, maxSubscribeAppNum)
                            .insertAddBtn(getContext(), localApps);

                    ThreadHelper.runOnMain(() ->
                    {
                        subscribeAppList.clear();
                        subscribeAppList.addAll(localApps);
                        refreshAppListUI();
                    });
                    if (callBack != null)
                    {
                        callBack.onSuccess(null);
                    }
                }
            }
        });
    }
}
