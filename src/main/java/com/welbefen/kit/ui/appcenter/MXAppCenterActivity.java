/*
 * Runs the app center screen. It shows one of four app views, chosen by the manager's list or grid
 * mode and by a category flag read once from resources, and it loads, refreshes and monitors only
 * the view that is visible. Above the apps it builds a header area with a banner picked by style,
 * an optional date header in card-style grid mode, and an extension view supplied by the manager.
 * When the backlog flag and the feature check both pass, it can also drive a week calendar that
 * marks backlog days and a paged grid of backlog badges. onCreate reads the flags and builds the
 * views. onResume registers the active view with the manager, reacts to mode or network changes
 * and refreshes the data. onPause stops the monitors that onResume started.
 */
package com.welbefen.kit.ui.appcenter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.backlog.MXBackLogCalendarActivity;
import com.welbefen.kit.internal.backlog.bean.BackLogItem;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.OcuImageInfo;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.MXBannerViewPaper;
import com.welbefen.kit.internal.common.view.MXShadowBanner;
import com.welbefen.kit.internal.common.view.NoScrollGridView;
import com.welbefen.kit.internal.common.view.WrapContentHeightViewPager;
import com.welbefen.kit.internal.common.view.calendar.CalendarView;
import com.welbefen.kit.internal.common.view.calendar.bean.Calendar;
import com.welbefen.kit.internal.common.view.calendar.bean.CalendarViewDelegate;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.CustomPullLayout;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.BacklogGridAdapter;
import unnamed.BacklogPagerAdapter;
import unnamed.BackLogApi;
import unnamed.CacheManager;

public class MXAppCenterActivity extends BaseActivity
{
    /**
     * Grid of apps shown in grid mode when categories are off. Its stack depth drives back-key
     * handling.
     */
    private MXAppCenterView appView = null;

    private MXAppCategoryView categoryView = null;

    private MXAppCenterListView appListView;

    private UserAccount currentUserInfo;

    /**
     * Network id of the identity seen last. onResume compares it with the cached user's current id
     * to detect a network switch, and netWorkChange updates it.
     */
    private int currentNetId = 0;

    private AppCenterManager appCenterManager;

    private boolean appRefreshComplete = false;

    private Object uniqueInstance = new Object();

    /**
     * Time in milliseconds of the last header rebuild that handleConfigChanged accepted. It is
     * used only to debounce configuration changes.
     */
    private long lastTimeClick = 0;
    private CustomPullLayout customPullLayout;
    private ProgressBar loading;
    private RelativeLayout gridViewLayout;
    private RelativeLayout listViewLayout;
    private MXAppCategoryListView categoryListView;
    /**
     * Set once in onCreate. Every branch that picks between the category view and the plain app
     * view reads it, so it must be set before initView runs.
     */
    private boolean categoryShow = false;
    /**
     * Backlog calendar and badges need this flag and the gtasks feature check both to be true.
     * Each backlog entry point tests both and returns early otherwise.
     */
    private boolean backlogShow = false;

    private LinearLayout mCalendarLayout;
    private LinearLayout backLogLayout;
    private OcuImageInfo ocuImageInfo;

    private CalendarView calendarView;

    private RelativeLayout headerContainer;

    private PermissionRequest permissionRequest;

    private MXAppCenterStyleManager mStyleManager;

    private MXAppCenterDateHeaderView mHeaderViewByRolling;
    private LinearLayout appCenterHeaderLayout;
    /**
     * Mode captured right after the first layout. onResume compares it with the live mode to
     * decide whether to rebuild the views.
     */
    private String appMode;

    private LinearLayout appCenterExtensionHeaderLayout;

    private LinearLayout mAppCenterExtensionLayout;

    /**
     * 获取当前模式
     */
    private String getCurrentMode() {
        // Asks the manager on every call instead of caching the result, so a mode change made
        // elsewhere is picked up the next time this runs.
        return MXUIEngine.getInstance().getAppCenterManager().getCurrentMode(this);
    }

    /**
     * 公共应用编辑完成后，退出编辑态的广播接收者
     */
    private final BroadcastReceiver mOnFinishEditingReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only the finish-editing action reloads the visible view, with progress shown.
                // Intents with any other action, and null intents, are ignored.
                if ("com.welbefen.action.APPCENTER_COMMON_APPS_FINISH_EDITING".equals((
                        intent.getAction()))) {
                    updateCommonApps(true);
                }
            }
        }
    };

    private boolean isListMode() {
        // Read live on every call, so each list/grid branch in this class follows the manager's
        // current mode rather than the mode at creation.
        return MXUIEngine.getInstance().getAppCenterManager().isListMode(this);
    }

    /**
     * Builds a marked day for the calendar. The month is 1-based, as parsed from the yyyyMMdd
     * strings, and the text may be null. One empty Scheme is also added to the day's scheme list.
     */
    private Calendar getSchemeCalendar( int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        calendar.addScheme(new Calendar.Scheme());
        return calendar;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the header after a configuration change. The activity is not recreated here, so
        // the header would otherwise keep its old layout.
        handleConfigChanged();
    }

    private void handleConfigChanged() {
        // List mode has no date header to rebuild, so configuration changes are ignored there
        // entirely.
        if (!isListMode()) {
            long currentTimeMills = System.currentTimeMillis();
            // Debounce: a change less than 1000 ms after the last accepted one is dropped and
            // leaves lastTimeClick unchanged. For example, changes at 5000, 5600 and 6200 ms
            // rebuild at 5000 and 6200 only.
            if (currentTimeMills - lastTimeClick < 1000) {
                return;
            }
            lastTimeClick = currentTimeMills;
            switchDiffHeaderByStyle();
        }
    }

    /**
     * Selected backlog page. showBacklogPanel keeps it across rebuilds unless resetPage is set,
     * and the pager listener updates it.
     */
    int currentPage = 0;

    /**
     * Columns per backlog page, and also the page size, because there is one row. It stays 3 until
     * initCalendarLayout replaces it with getColumn.
     */
    private int columnNum = 3;

    private void inflateBannerByStyle() {
        appCenterHeaderLayout.setVisibility(View.VISIBLE);
        // Clears the layout first, so each call leaves exactly one banner instead of stacking a
        // new one on top of the old.
        appCenterHeaderLayout.removeAllViews();
        if (mStyleManager.getBannerStyle() == MXAppCenterStyleManager.BannerStyle.BANNER_STYLE_NORMAL) {
            MXBannerViewPaper bannerViewPaper = new MXBannerViewPaper(this);
            appCenterHeaderLayout.addView(bannerViewPaper, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        else if (mStyleManager.getBannerStyle() == MXAppCenterStyleManager.BannerStyle.BANNER_STYLE_SHADOW) {
            MXShadowBanner shadowBanner = new MXShadowBanner(this);
            shadowBanner.setOnBannerDataChanged(new MXShadowBanner.OnBannerEmptyListener() {
                // The shadow banner reports when its data becomes empty or non-empty, so the whole
                // header layout collapses while there is nothing to show.
                @Override
                public void onEmptyChanged(boolean bannerEmpty) {
                    if (bannerEmpty) {
                        appCenterHeaderLayout.setVisibility(View.GONE);
                    }
                    else {
                        appCenterHeaderLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            appCenterHeaderLayout.addView(shadowBanner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        else {
            // Any style other than normal or shadow is treated as a build configuration error and
            // crashes the screen.
            throw new IllegalArgumentException("banner style flavor config error!!");
        }
    }

    private void initBannerShow() {
        if (isListMode()) {
            // 列表视图默认隐藏banner
            boolean hideInListMode = ResourceUtils.getBooleanByNameOrDefault(this,"client_appcenter_banner_hide_in_list_mode", true);
            if (hideInListMode) {
                appCenterHeaderLayout.setVisibility(View.GONE);
                return;
            }
            inflateBannerByStyle();
        }
        else {
            // In grid mode the kit configuration decides instead of the resource flag.
            if (MXKit.getInstance().getKitConfiguration().isBannerShow()) {
                inflateBannerByStyle();
            }else{
                appCenterHeaderLayout.setVisibility(View.GONE);
            }
        }


    }

    private void initExtensionview() {
        // When the manager supplies no extension view, the extension layout keeps whatever
        // visibility and children it already had.
        View extensionView = appCenterManager.getExtensionView();
        if (extensionView!=null){
            if (isListMode()){
                // Reuses the banner's list-mode hide flag, so the extension view follows the same
                // rules as the banner in both modes.
                boolean hideInListMode = ResourceUtils.getBooleanByNameOrDefault(this,"client_appcenter_banner_hide_in_list_mode", true);
                if (hideInListMode) {
                    mAppCenterExtensionLayout.setVisibility(View.GONE);
                    return;
                }
                mAppCenterExtensionLayout.setVisibility(View.VISIBLE);
                mAppCenterExtensionLayout.removeAllViews();
                // A view can have only one parent, and addView throws if it is still attached. The
                // shared extension view is therefore detached first, for example after the views
                // are rebuilt in onResume.
                if (extensionView.getParent()!=null){
                    ((ViewGroup)(extensionView.getParent())).removeView(extensionView);
                }
                mAppCenterExtensionLayout.addView(extensionView);
            }
            else {
                if (MXKit.getInstance().getKitConfiguration().isBannerShow()){
                    mAppCenterExtensionLayout.setVisibility(View.VISIBLE);
                    mAppCenterExtensionLayout.removeAllViews();
                    if (extensionView.getParent()!=null){
                        ((ViewGroup)(extensionView.getParent())).removeView(extensionView);
                    }
                    mAppCenterExtensionLayout.addView(extensionView);
                }else{
                    mAppCenterExtensionLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initView() {
        // Needs appCenterManager for the header and extension views and mStyleManager for the
        // banner style, so onCreate assigns both before calling this.
        setContentView(R.layout.mx_tab_app_center);
        loading = (ProgressBar) findViewById(R.id.mx_loading);
        customPullLayout = (CustomPullLayout) findViewById(R.id.mx_app_center_content);
        gridViewLayout = (RelativeLayout) findViewById(R.id.app_center_grid_layout);
        listViewLayout = (RelativeLayout) findViewById(R.id.app_center_list_layout);
        appView = (MXAppCenterView) findViewById(R.id.app_center_view);
        categoryView = (MXAppCategoryView) findViewById(R.id.app_center_category_view);
        appListView = (MXAppCenterListView) findViewById(R.id.app_center_list_view);
        categoryListView = (MXAppCategoryListView) findViewById(R.id.app_center_category_list_view);
        categoryListView.setOnRequestDataListener(new MXAppCategoryListView.OnRequestDataListener() {

            @Override
            public void onStart(boolean isCalendarLoading) {
                // A calendar load does not show the full-screen spinner. Success or failure hides
                // the spinner in either case.
                if (isCalendarLoading) {
                    loading.setVisibility(View.GONE);
                    return;
                }
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess() {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFail() {
                loading.setVisibility(View.GONE);
            }
        });

        headerContainer = (RelativeLayout) findViewById(R.id.view_header);
        appCenterHeaderLayout = (LinearLayout) findViewById(R.id.app_center_header_layout);
        appCenterExtensionHeaderLayout = (LinearLayout) findViewById(R.id.mx_extend_view_layout);
        mAppCenterExtensionLayout = (LinearLayout) findViewById(R.id.app_center_extension_layout);

        // Replaces the header container's content with the manager's header view, detaching it
        // from any earlier parent first for the same single-parent reason.
        View headerView = appCenterManager.getHeaderView();
        if (headerView!=null){
            headerContainer.removeAllViews();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (headerView.getParent()!=null){
                ((ViewGroup)(headerView.getParent())).removeView(headerView);
            }
            headerContainer.addView(headerView,layoutParams);
        }

        // Sets the visibility of the four views before the header is built. Both steps read the
        // current mode.
        showAppView();
        switchDiffHeaderByStyle();
        initExtensionview();



        customPullLayout.setPullRefreshAble(true);
        customPullLayout.setOnRefreshListener(new CustomPullLayout.onRefreshListener() {

            @Override
            public void refresh() {
                // Reloads only the visible view, chosen by mode and categoryShow, and stops the
                // pull spinner from that view's load-complete callback.
                if (isListMode()) {
                    if (!categoryShow) {
                        appListView.loadData(null, new MXAppCenterListView.OnAppCenterViewLoadCallBack() {
                            @Override
                            public void loadComplete() {
                                customPullLayout.stopRefresh();
                            }
                        });
                    }
                    else {
                        categoryListView.loadData(new MXAppCenterView.OnAppCenterViewLoadCallBack() {
                            @Override
                            public void loadComplete() {
                                customPullLayout.stopRefresh();

                            }
                        });
                    }
                }
                else {
                    if (!categoryShow) {
                        appView.loadData(null, new MXAppCenterView.OnAppCenterViewLoadCallBack() {

                            @Override
                            public void loadComplete() {
                                customPullLayout.stopRefresh();
                            }
                        });
                    }
                    else {
                        categoryView.loadData(new MXAppCenterView.OnAppCenterViewLoadCallBack() {

                            @Override
                            public void loadComplete() {
                                customPullLayout.stopRefresh();
                            }
                        });
                    }
                }

                // Runs as soon as the reload starts, without waiting for it to finish: the header
                // is rebuilt and the extension refresh listener, if one is set, is told.
                switchDiffHeaderByStyle();
                if (appCenterManager.getRefreshExtensionListener()!=null){
                    appCenterManager.getRefreshExtensionListener().onExtensionRefresh();
                }

            }
        });

    }

    private void requestBackLogDate() {
        // Does nothing unless the backlog flag and the gtasks feature are both on, because the
        // calendar is not laid out otherwise.
        if (!backlogShow || !FeatureChecker.getInstance(this).isGtasksEnabled()) {
            return;
        }
        // Asks for every backlog date over a fixed range wide enough to cover all entries, so the
        // calendar can mark any week it scrolls to.
        new BackLogApi().queryBacklogDates("19000101", "20991231", new ServiceCallback(this) {
            @Override public void failure(MXError error) {
                super.failure(error);
            }

            @Override public void success(Object object) {
                super.success(object);
                // A null result leaves the existing markers unchanged. The cast below assumes the
                // result is a list of yyyyMMdd strings.
                if (object == null) return;
                List<String> dates = (List<String>) object;
                List<Calendar> schemeCalendars = new ArrayList<>();
                for (String date : dates) {
                    try {
                        // 日期格式为 yyyyMMdd
                        int year = Integer.parseInt(date.substring(0, 4));
                        int month = Integer.parseInt(date.substring(4, 6));
                        int day = Integer.parseInt(date.substring(6, date.length()));
                        schemeCalendars.add(getSchemeCalendar(year, month, day, 0xff13acf0, null));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // schemeDates is static and shared with the calendar, so it is replaced as a whole
                // rather than merged. The calendar is told to redraw only if it has been looked
                // up.
                CalendarViewDelegate.schemeDates.clear();
                CalendarViewDelegate.schemeDates.addAll(schemeCalendars);
                if (calendarView != null) {
                    calendarView.setSchemeDate();
                }
            }
        });
    }

    private void switchDiffHeaderByStyle() {
        // Every caller gets a fresh banner as well, so refresh, network change and resume all
        // rebuild the banner even when the style is unchanged.
        initBannerShow();
        MXAppCenterStyleManager.AppCenterStyle style = mStyleManager.getAppCenterStyle();
        // The date header appears only in grid mode with the card style. Every other combination
        // clears and hides the date header layout.
        if (isListMode() || style != MXAppCenterStyleManager.AppCenterStyle.CARD_STYLE) {
            appCenterExtensionHeaderLayout.removeAllViews();
            appCenterExtensionHeaderLayout.setVisibility(View.GONE);
        }
        else {
            updateDateHeader();
        }
    }

    private void updateCommonApps(boolean showProgress) {
        // Reloads only the visible view. showProgress is passed through, so callers decide whether
        // the load shows a spinner.
        if (isListMode()) {
            if (!categoryShow) {
                appListView.loadData(showProgress);
            }
            else {
                categoryListView.loadData(showProgress);
            }
        }
        else {
            if (!categoryShow) {
                appView.loadData(showProgress);
            }
            else {
                categoryView.loadData(showProgress);
            }
        }

    }

    private void updateDateHeader() {
        // The layout is made visible before the header is checked. If the resource flag is off and
        // no header exists yet, the layout stays visible but empty.
        LinearLayout mExtendViewLayout = appCenterExtensionHeaderLayout;
        mExtendViewLayout.setVisibility(View.VISIBLE);
        View header = mExtendViewLayout.getChildAt(0);
        // An existing date header at index 0 is rebound rather than replaced, so repeated rebuilds
        // do not stack headers.
        if (header instanceof MXAppCenterDateHeaderView) {
            MXAppCenterDateHeaderView headerView = (MXAppCenterDateHeaderView) header;
            headerView.bindData();
        }
        else {
            if (ResourceUtils.getBooleanByName(MXKit.getApp(), "mx_app_center_show_date_header")) {
                MXAppCenterDateHeaderView headerView = new MXAppCenterDateHeaderView(this);
                mExtendViewLayout.addView(headerView, 0);
                headerView.bindData();
            }
        }
    }

    void initCalendarLayout() {
        // Both layouts are looked up before the feature check, so the early return can hide them.
        mCalendarLayout = (LinearLayout) findViewById(R.id.mx_calendar_layout);
        backLogLayout = (LinearLayout) findViewById(R.id.mx_backlog_layout);
        if (!backlogShow || !FeatureChecker.getInstance(this).isGtasksEnabled()) {
            mCalendarLayout.setVisibility(View.GONE);
            backLogLayout.setVisibility(View.GONE);
            return;
        }
        else {
            // Only the calendar is shown here. The backlog panel stays as it is until
            // loadBacklogData finds items.
            calendarView = (CalendarView) findViewById(R.id.mx_calendar_week_view);
            mCalendarLayout.setVisibility(View.VISIBLE);
            // Sets the page size for backlog panels from the screen width, so this must run before
            // showBacklogPanel.
            columnNum = getColumn(this);
            bindCalendarListeners();
        }
    }

    void bindCalendarListeners() {
        if (!backlogShow || !FeatureChecker.getInstance(this).isGtasksEnabled()) {
            return;
        }
        else {
            calendarView.setDateSelectedListener(new CalendarView.OnDateSelectedListener() {
                @Override
                public void onDateSelected(Calendar cal, boolean isClick) {
                    // Only a real tap opens the backlog calendar for that day. Selections that are
                    // not clicks are ignored.
                    if (isClick) {
                        MXBackLogCalendarActivity.startForCalendar(MXAppCenterActivity.this, cal);
                    }
                }
            });
            calendarView.setDateLongClickListener(new CalendarView.OnDateLongClickListener() {
                @Override
                public void onDateLongClick(Calendar cal) {
                    // A long press on a day opens the dialog that creates a backlog item on that
                    // date.
                    showCreateBacklogDialog(cal);
                }
            }, true);
        }
    }

    void showBacklogPanel(List<BackLogItem> items, boolean resetPage) {
        // The panel lives at child index 1 of the backlog layout. It is inflated on first use and
        // reused afterwards.
        View backLogPanel = backLogLayout.getChildAt(1);
        if (backLogPanel == null) {
            backLogPanel = View.inflate(this, R.layout.mx_app_backlog_layout, null);
            backLogLayout.addView(backLogPanel, 1);
        }
        ViewPager mViewPager = (WrapContentHeightViewPager) backLogPanel.findViewById(R.id.mx_backlog_panel_flipper);
        LinearLayout dotLayout = (LinearLayout) backLogPanel.findViewById(R.id.mx_backlog_panel_dot);

        // With one row, each page holds columnNum items.
        int rows = 1;
        List<List<BackLogItem>> totalPagesItemList = new ArrayList<>();
        int currentPageCount = 0;
        List<BackLogItem> singlePageList = null;
        // Splits the items into pages of columnNum. With 3 columns and 7 items, pages are added at
        // i=2 and i=5 when the count reaches 3, and at i=6 as the last item, giving sizes 3, 3 and
        // 1. In the condition, && binds tighter than ||.
        for (int i = 0; i < items.size(); i++) {
            if (currentPageCount == 0) {
                // 创建每个页面对应的一个list
                singlePageList = new ArrayList<>();
            }
            if (currentPageCount < (columnNum * rows) && singlePageList != null) {
                singlePageList.add(items.get(i));
                currentPageCount++;
            }
            if (currentPageCount == (columnNum * rows) || i == items.size() - 1 && !singlePageList.isEmpty()) {
                // 把页面内容添加到总的totalPagesList上
                totalPagesItemList.add(singlePageList);
                currentPageCount = 0;
            }
        }

        List<List<BackLogItem>> totalPagesListAfterReplenish = null;
        // With no items at all there is still one page, filled with columnNum placeholder items
        // marked done, so the grid keeps its height.
        if (totalPagesItemList.isEmpty()) {
            totalPagesListAfterReplenish = new ArrayList<>();
            // 创建每个页面对应的一个list
            singlePageList = new ArrayList<>();
            for (int i = 0; i < (columnNum * rows); i++) {
                BackLogItem backLogItem = new BackLogItem();
                backLogItem.setDone(true);
                singlePageList.add(backLogItem);
            }
            totalPagesListAfterReplenish.add(singlePageList);
        }
        else {
            totalPagesListAfterReplenish = totalPagesItemList;
            for (List<BackLogItem> pageItems : totalPagesItemList) {
                // Pads short pages. With 3 columns, a page of 1 gives 3 - 1 % 3 = 2 placeholders.
                // A full page gives 3 - 0 = 3, which fails the < 3 test, so nothing is added.
                int emptyPosCount = (columnNum * rows) - pageItems.size() % (columnNum * rows);
                if (emptyPosCount > 0 && emptyPosCount < (columnNum * rows)) {
                    // 补齐页面最后一行的空白位置
                    for (int i = 0; i < emptyPosCount; i++) {
                        BackLogItem backLogItem = new BackLogItem();
                        backLogItem.setDone(true);
                        pageItems.add(backLogItem);
                    }
                }
            }
        }

        List<View> pager = new ArrayList<>();

        for (int i = 0; i < totalPagesListAfterReplenish.size(); i++) {
            // One non-scrolling grid per page, so the pager swipes between pages while each grid
            // shows all of its items.
            GridView gridView = new NoScrollGridView(this);
            BacklogGridAdapter backlogGridAdapter = new BacklogGridAdapter(this, totalPagesListAfterReplenish.get(i));
            gridView.setAdapter(backlogGridAdapter);
            gridView.setNumColumns(columnNum);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
            gridView.setGravity(Gravity.CENTER);
            pager.add(gridView);
        }

        List<ImageView> dotlist = new ArrayList<ImageView>();
        // Dots are rebuilt to match the page count, one per page. Their sizes and margins are
        // plain pixel values, not dp.
        dotLayout.removeAllViews();
        for (int i = 0; i < pager.size(); i++) {
            ImageView dotView = new ImageView(MXAppCenterActivity.this);

            dotView.setBackgroundResource(R.drawable.mx_added_app_panel_dot_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 14;
            layoutParams.height = 14;

            dotLayout.addView(dotView, layoutParams);

            // A reset forces page 0 before the comparison, so the first dot is marked even when a
            // later page was selected before.
            if (resetPage) {
                currentPage = 0;
                if (i == currentPage) {
                    dotView.setBackgroundResource(R.drawable.mx_added_app_panel_dot_select);
                }
            }
            else {
                if (i == currentPage) {
                    dotView.setBackgroundResource(R.drawable.mx_added_app_panel_dot_select);
                }
            }
            dotlist.add(dotView);
        }

        // A fresh adapter is set on every call, so the pager always reflects the page list built
        // above.
        mViewPager.setAdapter(new BacklogPagerAdapter(pager));
        if (resetPage) {
            currentPage = 0;
            mViewPager.setCurrentItem(0);
        }
        else {
            mViewPager.setCurrentItem(currentPage);
        }

        // Keeps currentPage and the dot highlight in sync as the user swipes. The listener holds
        // the dot list from this call.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                for (int i = 0; i < dotlist.size(); i++) {
                    if (position == i) {
                        dotlist.get(i).setBackgroundResource(R.drawable.mx_added_app_panel_dot_select);
                    }
                    else {
                        dotlist.get(i).setBackgroundResource(R.drawable.mx_added_app_panel_dot_normal);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    void loadBacklogData() {
        // Same gate as the calendar: without the flag and the gtasks feature, no badges are
        // requested.
        if (!backlogShow || !FeatureChecker.getInstance(this).isGtasksEnabled()) {
            return;
        }
        else {
            new BackLogApi().queryBadges(new ServiceCallback(this) {
                @Override public void failure(MXError error) {
                    super.failure(error);
                }

                @Override public void success(Object object) {
                    super.success(object);
                    // A null result changes nothing. An empty list hides the whole backlog layout,
                    // and any items rebuild the panel from page 0.
                    if (object == null) return;
                    List<BackLogItem> items = (List<BackLogItem>) object;
                    if (items == null || items.isEmpty()) {
                        backLogLayout.setVisibility(View.GONE);
                        return;
                    }
                    showBacklogPanel(items, true);
                    backLogLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    void showCreateBacklogDialog(final Calendar cal) {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        // The dialog message is filled with the chosen day's month and day.
        builder.setMessage(getString(R.string.mx_creat_backlog_dialog_title, String.valueOf(cal.getMonth()), String.valueOf(cal.getDay())));
        final EditText input = new EditText(this);
        input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setHint(getString(R.string.mx_creat_backlog_dialog_edit_hint));
        input.setMaxLines(5);
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.mx_creat_backlog_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String title = input.getText().toString();
                // An empty title shows a toast and closes the dialog without sending any request.
                if (TextUtils.isEmpty(title)) {
                    KitCommonUtils.showToast(MXAppCenterActivity.this, getString(R.string.mx_new_backlog_title_is_empty_tip), Toast.LENGTH_SHORT);
                    dialog.dismiss();
                    return;
                }
                long timestamp = new Date().getTime() / 1000;
                final int year = cal.getYear();
                final int month = cal.getMonth();
                final int day = cal.getDay();
                // java.util.Calendar months are 0-based, hence month - 1. The alert is set on the
                // chosen day at the next whole hour after now, for example 15:00 when created at
                // 14:25. After 23:00 the hour wraps to 0, so the alert falls at the start of the
                // chosen day.
                java.util.Calendar alertCal = java.util.Calendar.getInstance();
                java.util.Calendar nowCal = java.util.Calendar.getInstance();
                nowCal.add(java.util.Calendar.HOUR_OF_DAY, 1);
                // This set call leaves the seconds field at its current value, and dividing by
                // 1000 drops only the milliseconds.
                alertCal.set(year, month - 1, day, nowCal.get(java.util.Calendar.HOUR_OF_DAY), 0);
                timestamp = alertCal.getTimeInMillis() / 1000;

                // Without a current identity, the dialog closes and no request is sent.
                if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
                    dialog.dismiss();
                    return;
                }

                // Sends the item with a progress dialog. On success the day is appended to the
                // shared markers, the calendar redraws and the badges reload. The dialog closes on
                // success and on failure.
                new BackLogApi()
                        .addBacklog(title, String.valueOf(timestamp), null, null, null, null, null, new ServiceCallback(MXAppCenterActivity.this, true,
                                MXAppCenterActivity.this.getResources().getString(R.string.mx_warning_dialog_title),
                                MXAppCenterActivity.this.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                            @Override public void success(Object object) {
                                super.success(object);
                                CalendarViewDelegate.schemeDates.add(getSchemeCalendar(year, month, day, 0xff13acf0, null));
                                if (calendarView != null) {
                                    calendarView.setSchemeDate();
                                }
                                loadBacklogData();
                                dialog.dismiss();
                            }

                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                                dialog.dismiss();
                            }
                        });
            }
        });
        builder.setNegativeButton(getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(true);
        alert.show();
    }

    /**
     * Public so hosted views can turn pull-to-refresh off, for example while editing. onPause
     * turns it back on.
     */
    public void disablePullRefresh() {
        customPullLayout.setPullRefreshAble(false);
    }

    public void enablePullRefresh() {
        customPullLayout.setPullRefreshAble(true);
    }

    /**
     * Fits as many columns as the screen width allows for the grid item width, clamped between the
     * min and max string resources. For example, width 1080 with items of 300 gives 3, raised to
     * the minimum or cut to the maximum if outside them. A non-numeric resource throws.
     */
    public int getColumn(Context context) {
        int width = WindowUtils.getScreenWidth(context);

        int columnWidth = (int) context.getResources().getDimension(R.dimen.mx_default_grid_item_width);

        int minCol = Integer.parseInt(context.getString(R.string.app_center_gridview_minColum));
        int maxCol = Integer.parseInt(context.getString(R.string.app_center_gridview_maxColum));

        int column = width / columnWidth;

        if (column <= minCol) {
            return minCol;
        }
        else if (column <= maxCol) {
            return column;
        }
        else {
            return maxCol;
        }
    }

    protected void netWorkChange(int networkId) {
        // Takes the network id from the cached current user, not from the argument, so the value
        // passed in has no effect.
        currentUserInfo = CacheManager.getInstance().getCurrentUser();
        if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
            return;
        }
        // Updating currentNetId here keeps the next onResume from treating the same network as a
        // new switch.
        currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();
        if (isListMode()){
            if (!categoryShow) {
                // reLoad is called on the visible view only, then the header is rebuilt for the
                // new network.
                appListView.reLoad();
            }
            else {
                categoryListView.reLoad();
            }
        }
        else {
            if (!categoryShow) {
                appView.reLoad();
            }
            else {
                categoryView.reLoad();
            }
        }
        switchDiffHeaderByStyle();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager and both flags must be ready before initView, which reads them through the
        // header, extension and showAppView.
        appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
        currentUserInfo = CacheManager.getInstance().getCurrentUser();
        if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
            currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();
        }
        categoryShow = ResourceUtils.getBooleanByNameOrDefault(this, "mx_appcenter_category_show", false);
        backlogShow = ResourceUtils.getBooleanByNameOrDefault(this, "mx_app_backlog_show", false);
        // Registers this activity with the manager, which hands out the header, extension, back
        // and refresh hooks used throughout.
        appCenterManager.setAppCenterActivity(this);

        permissionRequest = new PermissionRequest(this);
        mStyleManager = MXAppCenterStyleManager.getInstance();

        initView();
        appMode = getCurrentMode();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.action.APPCENTER_COMMON_APPS_FINISH_EDITING");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(mOnFinishEditingReceiver, filter);

        // Marks the session authorized, so the next onResume loads the app list in the background
        // once.
        AppSessionState.getInstance().setAuthorized(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mOnFinishEditingReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Without a back listener the case breaks and the method returns false. The back
                // key is then neither consumed nor passed to super.
                AppCenterManager.HomeScreenBackListener listener = appCenterManager.getBackListener();
                if (listener != null) {
                    if (!categoryShow) {
                        if (isListMode()) {
                            // A stack of size 1 means the plain view is at its root. Editing ends
                            // and the listener's result decides whether the key is consumed.
                            // Deeper in the stack, one level is popped and the key is consumed.
                            if (appListView.getStack().size() == 1) {
                                appListView.endEdit();
                                return listener.onBack(this);
                            }
                            else {
                                appListView.onBack();
                                appListView.endEdit();
                                return true;
                            }
                        }
                        else{
                            if (appView.getStack().size() == 1) {
                                appView.endEdit();
                                return listener.onBack(this);
                            }
                            else {
                                appView.onBack();
                                appView.endEdit();
                                return true;
                            }

                        }
                    }
                    else {
                        // The category views have no stack, so back goes straight to the listener.
                        return listener.onBack(this);
                    }
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    protected void onPause() {
        if (appCenterManager != null) {
            // Drops the manager's reference to the current view. onResume sets it again for
            // whichever view is visible then.
            appCenterManager.clearAppView();
        }
        enablePullRefresh();
        // Stops the monitors and editing on the visible view. These pair with the enable calls at
        // the end of onResume.
        if (isListMode()){
            if (!categoryShow) {
                appListView.disableAppNetworkMonitor();
                appListView.disableAppChangeMonitor();
                appListView.endEdit();
            }
            else {
                categoryListView.disableAppNetworkMonitor();
                categoryListView.disableAppChangeMonitor();
                categoryListView.endEdit();
            }
        }
        else {
            if (!categoryShow) {
                appView.disableAppNetworkMonitor();
                appView.disableAppChangeMonitor();
                appView.endEdit();
            }
            else {
                categoryView.disableAppNetworkMonitor();
                categoryView.disableAppChangeMonitor();
                categoryView.endEdit();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // && binds tighter than ||, so the views are rebuilt when the saved mode is set and
        // differs from the live one, or whenever the manager asks for a configuration change.
        if (!TextUtils.isEmpty(appMode) && !appMode.equals(getCurrentMode()) || MXUIEngine.getInstance().getAppCenterManager().isNeedConfigurationChanged()) {
            appMode = getCurrentMode();
            showAppView();
            switchDiffHeaderByStyle();
            initExtensionview();
        }
        //重新进入此页面时，需要更改StatusBar的模式
        if (this.getParent() != null) {
            // When hosted inside a parent activity, the parent's status bar is set as well,
            // because the parent owns the window chrome.
            MXStatusBarUtils.setStatusBarMode(this.getParent(), true);
        }
        MXStatusBarUtils.setStatusBarMode(this, true);

        if (appCenterManager != null) {
            // Registers the visible view and a network listener with the manager. The listener
            // routes switches into netWorkChange.
            if (isListMode()){
                if (!categoryShow) {
                    appCenterManager.setAppView(appListView);
                }
                else {
                    appCenterManager.setAppView(categoryListView);
                }
            }
            else {
                if (!categoryShow) {
                    appCenterManager.setAppView(appView);
                }
                else {
                    appCenterManager.setAppView(categoryView);
                }
            }

            appCenterManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {

                @Override
                public void switchNetwork(int newNetworkId) {
                    netWorkChange(newNetworkId);
                }
            });
        }
        currentUserInfo = CacheManager.getInstance().getCurrentUser();
        // Returning here skips the monitor enables at the end, so without an identity the views
        // stay unmonitored after onPause.
        if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
            return;
        }
        int networkId = currentUserInfo.getCurrentIdentity().getNetwork_id();
        // A changed network id triggers a full reload. netWorkChange reads the new id itself.
        if (currentNetId != networkId) {
            netWorkChange(currentNetId);

        }
        else {
            // 开启强制刷新
            if (MXKit.getInstance().getKitConfiguration() != null && MXKit.getInstance().getKitConfiguration().isAppForceRefresh()
                    && AppSessionState.getInstance().isLoading()) {
                // Forced refresh applies when the configuration asks for it and the session is
                // still loading. The reload shows progress.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateCommonApps(true);
                    }
                });
            }
            else if (AppSessionState.getInstance().isAuthorized()) {
                // Loads the cached app list off the UI thread, then refreshes on the UI thread.
                // Progress is shown only when the list is null or empty. Authorized is then
                // cleared, so later resumes take neither branch.
                ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        final List<?> appInfoResourceList = AppCenterController.getInstance().loadAppList(MXAppCenterActivity.this,
                                currentUserInfo.getCurrentIdentity().getId());
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                boolean isShowLoading = true;
                                if (appInfoResourceList != null && !appInfoResourceList.isEmpty()) {
                                    isShowLoading = false;
                                }
                                updateCommonApps(isShowLoading);
                                AppSessionState.getInstance().setAuthorized(false);
                            }
                        });
                    }
                });
            }
        }
        // Starts the monitors that onPause stopped, on the view that is visible now.
        if (isListMode()){
            if (!categoryShow) {
                appListView.enableAppChangeMonitor();
                appListView.enableAppNetworkMonitor();
            }
            else {
                categoryListView.enableAppChangeMonitor();
                categoryListView.enableAppNetworkMonitor();
            }
        }
        else {
            if (!categoryShow) {
                appView.enableAppChangeMonitor();
                appView.enableAppNetworkMonitor();
            }
            else {
                categoryView.enableAppChangeMonitor();
                categoryView.enableAppNetworkMonitor();
            }
        }

    }

    private void showAppView(){
        // Exactly one of the four views ends up visible, picked by mode and categoryShow.
        if (isListMode()){
            listViewLayout.setVisibility(View.VISIBLE);
            gridViewLayout.setVisibility(View.GONE);

            if (categoryShow) {
                categoryListView.setVisibility(View.VISIBLE);
                appListView.setVisibility(View.GONE);
            }
            else {
                categoryListView.setVisibility(View.GONE);
                appListView.setVisibility(View.VISIBLE);
            }

        }
        else {



            listViewLayout.setVisibility(View.GONE);
            gridViewLayout.setVisibility(View.VISIBLE);
            if (categoryShow) {
                categoryView.setVisibility(View.VISIBLE);
                appView.setVisibility(View.GONE);
            }
            else {
                categoryView.setVisibility(View.GONE);
                appView.setVisibility(View.VISIBLE);
                // Only the plain grid view gets the drag-to-edit setting. It is on by default when
                // the resource is absent.
                appView.setGridViewEditEnable(ResourceUtils.getBooleanByNameOrDefault(this,"mx_appcenter_drag_enable",true));
            }

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        String[] permissionList = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE" };

        List<String> needPermissions = new ArrayList<>();

        for (String permission : permissionList) {
            // Collects only the permissions of the two listed that are not yet granted.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permission);
            }
        }
        if (!needPermissions.isEmpty()) {
            // The request is made only when hosted in a parent activity on API 23 or later, so
            // results go to the parent with request code 2001. As a standalone activity, nothing
            // is requested.
            if (this.getParent() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.getParent().requestPermissions(needPermissions.toArray(new String[needPermissions.size()]), 2001);
            }
        }
    }

}
