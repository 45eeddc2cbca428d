/*
 * Shows the full app catalog as a column grid or as an expandable category list, and lets the user
 * choose which apps belong to the common-use set. onCreate wires the views and listeners, then
 * requestAllApps loads the catalog; its success callback fills allAppList, the expandable adapter
 * and three lists of added apps. In edit mode the adapters post ALL_APPS_ADD or ALLED_APPS_DELETE
 * messages to AllAppsHandler, which edits the working lists and rebuilds the paged added-app
 * panel. Cancel restores the working lists from the committed state, while the complete button
 * runs editComplete, which sends the selection to the service, syncs the local database and leaves
 * edit mode. Outside edit mode, clicks launch or install an app through AppcenterLaunchHelper,
 * with a one-second debounce.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AllAppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.GroupApp;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.NoScrollGridView;
import com.welbefen.kit.internal.common.view.WrapContentHeightViewPager;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.GridPagerAdapter;

/**
 * Acts as the grid's item click listener, so onItemClick handles grid mode and the anonymous
 * child-click listener in onCreate handles list mode.
 */
public class AllAppsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView titleName;

    /**
     * Backing list handed to the grid adapter in onCreate; it is refilled with clear and addAll
     * rather than reassigned so the adapter keeps seeing it, and onItemClick indexes into it by
     * grid position.
     */
    private List<GroupApp> allAppList = new ArrayList<GroupApp>();

    private GridView allAppsGridView;

    /**
     * Starts at 3 but onCreate replaces it with getColumn before any adapter or panel is built; it
     * also sets the added-app panel page size of columnNum * 2, i.e. two rows.
     */
    private int columnNum = 3;

    private AllAppsHandler allAppsHandler;

    private AllAppAdapter<GroupApp> allAppAdapter;

    /**当前是否处于编辑状态**/
    private boolean editing = false;

    /**
     * Shared by both click paths, so the one-second debounce also covers a grid click followed by
     * a list click.
     */
    private long lastTimeClick = 0;

    /**
     * Committed set of added apps: reassigned from each server load, copied into the working list
     * on cancel, and overwritten with the working list by editComplete.
     */
    private List<AppInfo> originalAddedApps = new ArrayList<AppInfo>();

    private LinearLayout addedAppPanelDot;

    private WrapContentHeightViewPager addedAppPanelFlipper;

    private LinearLayout addedAppPanelLayout;

    private ImageButton leftBtn;

    private MXThemeTitleBarButton rightBtn;

    private MXThemeTitleBarButton cancelBtn;

    private ProgressBar loading;

    /**
     * Replaced by the server result in requestAllApps; its add-app oid list is the committed oid
     * set that cancel restores from and editComplete writes back.
     */
    private AllAppInfo allAppInfo = new AllAppInfo();

    /**
     * Working copy of the added apps while editing; additions are inserted at index 0, so the
     * newest choice shows first in the panel.
     */
    private List<AppInfo> editAddedApps = new ArrayList<AppInfo>();

    /**
     * Oid strings of the working selection, handed to whichever adapter is active through
     * setAddedOid in requestAllApps; the handler keeps it in step with editAddedApps.
     */
    private List<String> editAddedAppOids = new ArrayList<String>();

    /**
     * Baseline of added apps that editComplete compares against to find newly added apps;
     * deletions also remove from it, and a successful save replaces it with the saved list.
     */
    private List<AppInfo> unChangeAddedApps = new ArrayList<AppInfo>();

    private ExpandableListView expandableListView;

    private AllAppExpandableListAdapter expandableListAdapter;

    private ImageButton searchBtn;

    /**
     * Message code for adding an app to the working selection; the adapters receive allAppsHandler
     * through setEditHandler and send this with the AppInfo as msg.obj.
     */
    public final static int ALL_APPS_ADD = 101;

    /**
     * Message code for removing an app from the working selection, also carrying the AppInfo in
     * msg.obj.
     */
    public final static int ALLED_APPS_DELETE = 102;

    /**
     * 判断当前是否处于列表模式下
     */
    private boolean isListMode() {
        // Asked from the engine on every call rather than cached, so each caller sees the mode the
        // engine reports at that moment.
        return MXUIEngine.getInstance().getAppCenterManager().isListMode(this);
    }

    /**
     * 显示分类的id
     */
    private String showCategoryId;

    /**
     * Order matters here: handleIntent must set showCategoryId and getColumn must set columnNum
     * before requestAllApps runs, because the load filters by category and pages the panel by
     * column count.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_all_app_layout);
        handleIntent();
        allAppsGridView = (GridView) findViewById(R.id.mx_all_apps);
        // Computed before the grid is configured so the grid and every later panel page use the
        // same column count.
        columnNum = getColumn(this);
        allAppsGridView.setNumColumns(columnNum);

        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        cancelBtn = (MXThemeTitleBarButton) findViewById(R.id.btn_mx_system_title_cancel);
        titleName = ((TextView) findViewById(R.id.title_name));
        titleName.setText(R.string.mx_to_be_add_apps);
        rightBtn = (MXThemeTitleBarButton) findViewById(R.id.title_right_cancel_button);
        rightBtn.setVisibility(View.VISIBLE);
        loading = (ProgressBar) findViewById(R.id.mx_loading);
        searchBtn = (ImageButton) findViewById(R.id.mx_search_btn);
        addedAppPanelDot = (LinearLayout) findViewById(R.id.app_panel_dot);
        addedAppPanelFlipper = (WrapContentHeightViewPager) findViewById(R.id.app_panel_flipper);
        addedAppPanelLayout = (LinearLayout) findViewById(R.id.mx_added_app_panel);
        allAppsHandler = new AllAppsHandler();
        allAppAdapter = new AllAppAdapter<GroupApp>(this, allAppList);
        allAppAdapter.setEditHandler(allAppsHandler);
        allAppsGridView.setAdapter(allAppAdapter);
        allAppsGridView.setOnItemClickListener(this);
        expandableListView = (ExpandableListView) findViewById(R.id.mx_all_app_expandableListview);
        // Returning true consumes group clicks, so the groups that requestAllApps expands can
        // never be collapsed by the user.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Fetched before the checks; the adapter's children are the category child lists
                // set by changeData in requestAllApps.
                AppInfo appInfo = (AppInfo) expandableListAdapter.getChild(groupPosition, childPosition);
                if (editing) {
                    return false;
                }
                if (appInfo.isPlaceHolder()) {
                    return false;
                }
                /**当有处于安装中的app时候不允许点击**/
                if (AppcenterLaunchHelper.getInstance().getInstallingApps().contains(appInfo.getApp_id())) {
                    return false;
                }
                // 防止过快的多次点击
                long currentTime = System.currentTimeMillis();
                // Example: a click at 5000 ms followed by one at 5600 ms is ignored (600 < 1000),
                // while one at 6000 ms passes and becomes the new lastTimeClick.
                if (currentTime - lastTimeClick < 1000) {
                    return false;
                }
                lastTimeClick = currentTime;
                // An app listener registered on the engine may veto the launch by returning false;
                // with no listener the launch proceeds.
                AppCenterManager.OnAppClickListener li = MXUIEngine.getInstance().getAppCenterManager().getAppListener();
                boolean callBackResult = true;
                if (li != null) {
                    callBackResult = li.onClick(AllAppsActivity.this, appInfo.getApp_id());
                }
                if (callBackResult) {
                    try {
                        // Both flags are true here, the same as the grid path, so the launch
                        // helper is asked to tag and to open the app.
                        appInstallOrUpdate(appInfo, v, true, true);
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                        KitCommonUtils.showToast(AllAppsActivity.this, getResources().getString(R.string.mx_app_store_app_launch_fail), Toast.LENGTH_SHORT);
                    }
                }
                // Always reports the click as not consumed, whichever branch was taken.
                return false;
            }
        });
        // Starts with empty category and child lists; requestAllApps replaces them through
        // changeData once the catalog arrives.
        expandableListAdapter = new AllAppExpandableListAdapter<GroupApp>(this, new ArrayList<GroupApp>(), new ArrayList<List<AppInfo>>());
        expandableListView.setAdapter(expandableListAdapter);
        expandableListAdapter.setEditHandler(allAppsHandler);
        // The grid or the list is chosen once here; switching mode later does not swap the visible
        // view in this activity.
        if (isListMode()) {
            allAppsGridView.setVisibility(View.GONE);
            expandableListView.setVisibility(View.VISIBLE);
        } else {
            allAppsGridView.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
        }
        /**根据配置决定是否展现全部应用中的搜索入口**/
        if (ResourceUtils.getBooleanByNameOrDefault(this, "mx_all_app_search_show", false)) {
            // When search is enabled by the resource flag, the button is shown with a 50 dp right
            // margin converted through dipToPx; initHeader repeats this same logic.
            searchBtn.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams mRightParams = (RelativeLayout.LayoutParams) searchBtn.getLayoutParams();
            mRightParams.rightMargin = dipToPx(this, 50);
            searchBtn.setLayoutParams(mRightParams);
        } else {
            searchBtn.setVisibility(View.GONE);
        }
        // Applies the non-edit header (back button, edit label, search button) before the load
        // starts.
        initHeader();
        requestAllApps();
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AllAppsActivity.this, AppSearchActivity.class);
                startActivity(intent);
            }
        });
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Acts as a toggle: outside edit mode it enters editing right away, but in edit mode
        // editComplete only leaves edit mode after the server reports success.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editing) {
                    editComplete();
                    // Set as soon as the save is started, without waiting for the server reply.
                    AppSessionState.getInstance().setAuthorized(true);
                } else {
                    editing = !editing;
                    initHeader();
                    showEditUI();
                    if (isListMode()) {
                        expandableListAdapter.setEditing(editing);
                        expandableListAdapter.notifyDataSetChanged();
                    } else {
                        // In grid mode the added-app panel is shown from its first page on
                        // entering edit mode.
                        addedAppPanelFlipper.setCurrentItem(0);
                        allAppAdapter.setEditing(editing);
                        allAppAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Discards the working edits by restoring the working lists from allAppInfo and
        // originalAddedApps; in grid mode the panel is rebuilt from the committed apps with its
        // scroll reset to page 0.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editing = false;
                initHeader();
                hideEditUI();
                editAddedAppOids.clear();
                editAddedAppOids.addAll(allAppInfo.getAddAppOids());
                editAddedApps.clear();
                editAddedApps.addAll(originalAddedApps);
                if (isListMode()) {
                    expandableListAdapter.setEditing(editing);
                    expandableListAdapter.notifyDataSetChanged();
                } else {
                    prepareAddedAppPanel(filterCategoryAppByOid(originalAddedApps), true);
                    allAppAdapter.setEditing(editing);
                    allAppAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 获取显示分类
     */
    private void handleIntent() {
        Intent intent = getIntent();
        // May be null when the extra is absent; both filter methods treat null or empty as no
        // category filter.
        showCategoryId = intent.getStringExtra("assign_category_id");

    }

    /**
     * Switches the title bar between browse and edit states: editing hides back and search and
     * shows cancel, with the right button labelled complete instead of edit.
     */
    private void initHeader() {
        if (!editing) {
            leftBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
            rightBtn.setText(R.string.mx_common_edit);
            /**根据配置决定是否展现全部应用中的搜索入口**/
            if (ResourceUtils.getBooleanByNameOrDefault(this, "mx_all_app_search_show", false)) {
                searchBtn.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams mRightParams = (RelativeLayout.LayoutParams) searchBtn.getLayoutParams();
                mRightParams.rightMargin = dipToPx(this, 50);
                searchBtn.setLayoutParams(mRightParams);
            } else {
                searchBtn.setVisibility(View.GONE);
            }
        } else {
            leftBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
            rightBtn.setText(R.string.mx_complete);
            searchBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Rounds to the nearest pixel; for example density 2.75 and 50 dp give 137.5 + 0.5 = 138 px.
     */
    private static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5F);
    }

    /**
     * 获取列数
     *
     * @param context
     * @return
     */
    public int getColumn(Context context) {
        // Fits as many item widths as the screen allows, clamped to the resource limits; example
        // with 1080 px screen, 270 px item, min 3, max 5: 1080 / 270 = 4 columns, while 540 px
        // gives 2, which is not above 3, so 3 is used.
        int screnWidth = WindowUtils.getScreenWidth(context);
        int columnWidth = (int) context.getResources().getDimension(R.dimen.mx_default_grid_item_width);
        int minColumnNum = Integer.parseInt(context.getString(R.string.app_center_gridview_minColum));
        int maxColumnNum = Integer.parseInt(context.getString(R.string.app_center_gridview_maxColum));
        int columnNum = minColumnNum;
        int width = screnWidth / columnWidth;
        if (width > minColumnNum) {
            if (width >= maxColumnNum) {
                width = maxColumnNum;
            }
            columnNum = width;
        }
        return columnNum;
    }

    /**
     * 展示即选即用面板
     */
    private void prepareAddedAppPanel(List<AppInfo> addedApps, boolean resetScroll) {
        // Splits the apps into pages of columnNum * 2 items; example with 4 columns and 11 apps:
        // the first 8 fill a page when pageSize reaches 8, and the last 3 are closed as a page at
        // the final index, giving pages of 8 and 3.
        List<List<AppInfo>> temp = new ArrayList<List<AppInfo>>();
        List<AppInfo> infos = null;
        int pageSize = 0;
        //根据分组的item总数以每个页面所能容纳的最大applist来分页
        for (int counter = 0; counter < addedApps.size(); counter++) {
            if (pageSize == 0) {
                infos = new ArrayList<AppInfo>();
            }
            if (pageSize < columnNum * 2 && infos != null) {
                infos.add(addedApps.get(counter));
                pageSize = pageSize + 1;
            }
            if (pageSize == columnNum * 2 || (counter == addedApps.size() - 1 && !infos.isEmpty())) {
                pageSize = 0;
                temp.add(infos);
            }
        }
        List<List<AppInfo>> appsWithPlaceHolder = new ArrayList<List<AppInfo>>();
        // With no added apps, a single page of columnNum * 2 placeholders is shown so the panel
        // keeps its two-row height.
        if (temp.isEmpty()) {
            List<AppInfo> placeHolders = new ArrayList<AppInfo>();
            for (int counter = 0; counter < (columnNum * 2); counter++) {
                AppInfo appInfo = new AppInfo();
                appInfo.setPlaceHolder(true);
                placeHolders.add(appInfo);
            }
            appsWithPlaceHolder.add(placeHolders);
        } else {
            for (List<AppInfo> t : temp) {
                // Each real page is passed to addPlaceHolder with the full page size, so short
                // last pages can be padded to match.
                List<AppInfo> info = HandleAppCenterData.getInstance().addPlaceHolder(t, this, columnNum * 2);
                appsWithPlaceHolder.add(info);
            }
        }

        // Each page becomes its own NoScrollGridView with the same column count and the shared
        // handler, so items on any page can post add or delete messages.
        List<View> pagers = new ArrayList<View>();
        for (int counter = 0; counter < appsWithPlaceHolder.size(); counter++) {
            NoScrollGridView addedAppGridView = new NoScrollGridView(this);
            AddedAppPanelAdapter addedAppPanelAdapter = new AddedAppPanelAdapter(this, appsWithPlaceHolder.get(counter));
            addedAppPanelAdapter.setEditHandler(allAppsHandler);
            addedAppGridView.setAdapter(addedAppPanelAdapter);
            addedAppGridView.setNumColumns(columnNum);
            Drawable transparent = new ColorDrawable(Color.TRANSPARENT);
            addedAppGridView.setBackgroundColor(Color.TRANSPARENT);
            addedAppGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            addedAppGridView.setCacheColorHint(0);
            addedAppGridView.setSelector(transparent);
            addedAppGridView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
            addedAppGridView.setGravity(Gravity.CENTER);
            pagers.add(addedAppGridView);
        }
        final List<ImageView> dotViews = new ArrayList<ImageView>();
        // Dots are rebuilt on every call and only drawn when there is more than one page.
        addedAppPanelDot.removeAllViews();
        if (pagers.size() > 1) {
            for (int i = 0; i < pagers.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setBackgroundResource(R.drawable.mx_added_app_panel_dot_normal);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutParams.leftMargin = 10;
                layoutParams.rightMargin = 10;
                layoutParams.width = 14;
                layoutParams.height = 14;
                addedAppPanelDot.addView(imageView, layoutParams);
                CacheManager.getInstance().getCurrentUser();
                String theme_color = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);
                // With resetScroll the first dot is selected and tinted with the theme color;
                // otherwise the dot at the remembered pageCount is.
                if (resetScroll) {
                    pageCount = 0;
                    if (i == 0) {
                        imageView.setBackgroundResource(R.drawable.mx_added_app_panel_dot_select);
                        GradientDrawable myGrad = (GradientDrawable) imageView.getBackground();
                        myGrad.setColor(Color.parseColor(theme_color));
                    }
                } else {
                    if (i == pageCount) {
                        imageView.setBackgroundResource(R.drawable.mx_added_app_panel_dot_select);
                        GradientDrawable myGrad = (GradientDrawable) imageView.getBackground();
                        myGrad.setColor(Color.parseColor(theme_color));
                    }
                }
                dotViews.add(imageView);
            }
        }
        // The pager gets a fresh adapter over the new page views each time, replacing the previous
        // pages.
        final PagerAdapter adapter = new GridPagerAdapter(pagers);
        addedAppPanelFlipper.setAdapter(adapter);
        // Keeps the visible page in line with the selected dot: page 0 after a reset, otherwise
        // the page the user was last on.
        if (resetScroll) {
            pageCount = 0;
            addedAppPanelFlipper.setCurrentItem(0);
        } else {
            addedAppPanelFlipper.setCurrentItem(pageCount);
        }
        addedAppPanelFlipper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Records the page so a later rebuild without resetScroll, such as after a delete,
                // returns to the same page.
                pageCount = position;
                for (int i = 0; i < dotViews.size(); i++) {
                    if (position == i) {
                        dotViews.get(i).setBackgroundResource(R.drawable.mx_added_app_panel_dot_select);
                    } else {
                        dotViews.get(i).setBackgroundResource(R.drawable.mx_added_app_panel_dot_normal);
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

    /**
     * Index of the visible added-app panel page, written by the page listener and by resets, read
     * when the panel is rebuilt without a reset.
     */
    private int pageCount = 0;




    /**
     * Created in onCreate, so it handles messages on the main thread's looper; it is the single
     * point where the grid, list and panel adapters change the working selection.
     */
    class AllAppsHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Marks the app as common-use, inserts it at the front and rebuilds the panel from
                // page 0 so the new item is visible, then records its oid so the grid adapter can
                // show it as added.
                case ALL_APPS_ADD:
                    AppInfo add = (AppInfo) msg.obj;
                    add.setCommonUse("Y");
                    editAddedApps.add(0, add);
                    prepareAddedAppPanel(filterCategoryAppByOid(editAddedApps), true);
                    editAddedAppOids.add(String.valueOf(add.getOid()));
                    allAppAdapter.notifyDataSetChanged();
                    break;
                // Entries are matched by app id rather than by object, so the message's AppInfo
                // need not be the same instance held in the lists; it is also dropped from the
                // baseline, and the panel keeps its current page.
                case ALLED_APPS_DELETE:
                    AppInfo remove = (AppInfo) msg.obj;
                    remove.setCommonUse("N");
                    AppInfo removeFromEdit = queryAppInfoByAppId(editAddedApps, remove.getApp_id());
                    editAddedApps.remove(removeFromEdit);
                    AppInfo removeFromUnChange = queryAppInfoByAppId(unChangeAddedApps, remove.getApp_id());
                    if (removeFromUnChange != null) {
                        unChangeAddedApps.remove(removeFromUnChange);
                    }
                    prepareAddedAppPanel(filterCategoryAppByOid(editAddedApps), false);
                    editAddedAppOids.remove(String.valueOf(remove.getOid()));
                    allAppAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Leaving edit mode restores the browse title and always hides the added-app panel.
     */
    private void hideEditUI() {
        titleName.setText(R.string.mx_to_be_add_apps);
        addedAppPanelLayout.setVisibility(View.GONE);
    }

    /**
     * The added-app panel is shown only in grid mode; list mode edits in place inside the
     * expandable list.
     */
    private void showEditUI() {
        titleName.setText(R.string.mx_all_app_edit);
        if (isListMode()) {
            addedAppPanelLayout.setVisibility(View.GONE);
        } else {
            addedAppPanelLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * * 从服务器上取所有的应用
     */
    private void requestAllApps() {
        // Loads the catalog from the server; the spinner is hidden on failure, on a null result,
        // on an empty group list and after the views are filled.
        loading.setVisibility(View.VISIBLE);
        AppCenterController centerController = AppCenterController.getInstance();
        centerController.loadAllAppsFromServer(new ServiceCallback(this) {

            @Override
            public void failure(MXError error) {
                super.failure(error);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void success(Object obj) {
                super.success(obj);
                // A null result leaves every list and adapter unchanged.
                if (obj == null) {
                    loading.setVisibility(View.GONE);
                    return;
                }
                AllAppInfo allAppInfo = (AllAppInfo) obj;
                AllAppsActivity.this.allAppInfo = allAppInfo;
                // Chooses the grouping: when categories are hidden and the show-all flag is set,
                // apps are grouped without categories; otherwise they are grouped by category.
                boolean categoryShow = ResourceUtils.getBooleanByNameOrDefault(mContext, "mx_appcenter_category_show", true);
                List<GroupApp> allGroupList;
                if (!categoryShow && ResourceUtils.getBooleanByNameOrDefault(mContext, "mx_appcenter_no_category_show_all", false)) {
                    allGroupList = HandleAppCenterData.getInstance().handleAppsForNoCategoryShowAll(AllAppsActivity.this, allAppInfo, columnNum);
                } else {
                    allGroupList = HandleAppCenterData.getInstance().handleGroupApps(AllAppsActivity.this, allAppInfo, columnNum);
                }
                /**初始化全局配置apps**/
                originalAddedApps = HandleAppCenterData.getInstance().getAddedApps(getContext(), allAppInfo);
                editAddedApps.clear();
                editAddedApps.addAll(originalAddedApps);
                editAddedAppOids.clear();
                editAddedAppOids.addAll(allAppInfo.getAddAppOids());
                unChangeAddedApps.clear();
                unChangeAddedApps.addAll(originalAddedApps);
                // With no groups the method returns before touching the adapters, although the
                // added-app lists above were already reset.
                if (allGroupList.isEmpty()) {
                    loading.setVisibility(View.GONE);
                    return;
                }
                allAppList.clear();
                // Narrows the grid groups to the requested category when one was passed in the
                // intent.
                allAppList.addAll(filterCategoryByOid(allGroupList));
                if (isListMode()) {
                    expandableListAdapter.setAddedOid(editAddedAppOids);
                    // Categories and child lists are parallel by index; the child lists are built
                    // with showCategoryId.
                    List<GroupApp> categories = HandleAppCenterData.getInstance().getGroupApps(AllAppsActivity.this, allAppInfo);
                    List<List<AppInfo>> childs = HandleAppCenterData.getInstance().getChildListApps(AllAppsActivity.this, allAppInfo, showCategoryId);
                    List<GroupApp> singleCategory = new ArrayList<GroupApp>();
                    // When a category was requested and found, only that category is kept.
                    if (!TextUtils.isEmpty(showCategoryId)) {
                        for (GroupApp category : categories) {
                            int id = category.getOid();
                            if (showCategoryId.equals(String.valueOf(id))) {
                                singleCategory.add(category);
                            }
                        }
                    }
                    if (singleCategory.size() > 0) {
                        categories.clear();
                        categories.addAll(singleCategory);
                    }
                    /**对没有app的分类进行统一过滤**/
                    if (childs != null) {
                        // Drops categories whose child list is null or empty, removing the entry
                        // at the same index from both lists.
                        for (int i = 0; i < childs.size(); i++) {
                            if (childs.get(i) == null || childs.get(i).isEmpty()) {
                                categories.remove(i);
                                childs.remove(i);
                            }
                        }
                    }

                    // If the only remaining category is the one whose oid matches the
                    // others-category resource, all child lists are merged into one group.
                    if (categories != null && categories.size() == 1 && Integer.valueOf(context.getString(R.string.mx_app_category_others_app_oid)).equals(categories.get(0).getOid())) {
                        List<AppInfo> temp;
                        List<List<AppInfo>> singleChilds = new ArrayList<List<AppInfo>>();
                        if (childs != null && !childs.isEmpty()) {
                            temp = new ArrayList<AppInfo>();
                            for (int i = 0; i < childs.size(); i++) {
                                if (childs.get(i) != null && !childs.get(i).isEmpty()) {
                                    temp.addAll(childs.get(i));
                                }
                            }
                            singleChilds.add(temp);
                        }
                        expandableListAdapter.changeData(categories, singleChilds);
                    } else {
                        expandableListAdapter.changeData(categories, childs);
                    }

                    // Every group is expanded, and since group clicks are consumed in onCreate
                    // they stay expanded.
                    if (categories != null) {
                        for (int i = 0; i < categories.size(); i++) {
                            expandableListView.expandGroup(i);
                        }
                    }
                } else {
                    // Grid mode: the adapter gets the working oids and the panel is built from the
                    // committed apps, filtered to the requested category.
                    allAppAdapter.setAddedOid(editAddedAppOids);
                    allAppAdapter.notifyDataSetChanged();
                    prepareAddedAppPanel(filterCategoryAppByOid(originalAddedApps), true);
                }
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the same list when no category is requested; otherwise keeps groups whose category
     * oid, as a string, equals showCategoryId.
     */
    private List<GroupApp> filterCategoryByOid(List<GroupApp> originalData) {
        if (TextUtils.isEmpty(showCategoryId)) {
            return originalData;
        }
        List<GroupApp> filterList = new ArrayList<GroupApp>();
        for (GroupApp category : originalData) {
            if (TextUtils.equals(showCategoryId, String.valueOf(category.getCategoryOid()))) {
                filterList.add(category);
            }
        }
        return filterList;
    }

    /**
     * Returns the same list when no category is requested; for the others category it keeps apps
     * with no categories, otherwise apps whose category list contains the id, e.g. id "12" keeps
     * an app with ["3","12"] and skips one with null categories.
     */
    private List<AppInfo> filterCategoryAppByOid(List<AppInfo> originalData) {
        if (TextUtils.isEmpty(showCategoryId)) {
            return originalData;
        }
        List<AppInfo> filterList = new ArrayList<AppInfo>();
        for (AppInfo info : originalData) {
            List<String> appCategories = info.getCategories();
            if (TextUtils.equals(showCategoryId, getString(R.string.mx_app_category_others_app_oid))) {
                if (appCategories == null || appCategories.isEmpty()) {
                    filterList.add(info);
                }
            } else {
                if (appCategories == null || appCategories.isEmpty()) {
                    continue;
                }
                if (appCategories.contains(showCategoryId)) {
                    filterList.add(info);
                }
            }
        }
        return filterList;
    }

    /**
     * 根据oid查找对象
     *
     * @param allApps
     * @param remoteOid
     * @return
     */
    private AppInfo queryAppInfoByOId(List<AppInfo> allApps, String remoteOid) {
        // Linear search comparing the oid as a string; returns the first match, or null when none
        // matches.
        for (AppInfo info : allApps) {
            if (TextUtils.equals(remoteOid, String.valueOf(info.getOid()))) {
                return info;
            }
        }
        return null;
    }

    /**
     * 根据appid查找对象
     *
     * @param allApps
     * @param appid
     * @return
     */
    private AppInfo queryAppInfoByAppId(List<AppInfo> allApps, String appid) {
        // Linear search by app id; returns the first match or null, and callers such as the delete
        // handler rely on that null.
        for (AppInfo info : allApps) {
            if (TextUtils.equals(appid, info.getApp_id())) {
                return info;
            }
        }
        return null;
    }

    /**
     * The position indexes allAppList, the list the grid adapter was built on.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppInfo info = allAppList.get(position);
        if (editing) {
            return;
        }
        if (info.isPlaceHolder()) {
            return;
        }
        /**当有处于安装中的app时候不允许点击**/
        if (AppcenterLaunchHelper.getInstance().getInstallingApps().contains(info.getApp_id())) {
            return;
        }
        // 防止过快的多次点击
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTimeClick < 1000) {
            return;
        }
        lastTimeClick = currentTime;
        AppCenterManager.OnAppClickListener li = MXUIEngine.getInstance().getAppCenterManager().getAppListener();
        boolean callBackResult = true;
        if (li != null) {
            callBackResult = li.onClick(this, info.getApp_id());
        }
        if (callBackResult) {
            // Type 0 entries are categories: they open the category page instead of launching,
            // with the entry and an all-apps flag as extras.
            if (info.getType() == 0) {
                Intent intent = new Intent(AllAppsActivity.this, AppCenterCategoryActivity.class);
                intent.putExtra("INTER_CATEGORY_PAGE", info);
                intent.putExtra("is_all_apps_page", true);
                startActivity(intent);
            } else {
                try {
                    appInstallOrUpdate(info, view, true, true);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    KitCommonUtils.showToast(AllAppsActivity.this, getResources().getString(R.string.mx_app_store_app_launch_fail), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * 应用更新安装以及启动
     *
     * @param appInfo
     * @param view
     */
    private void appInstallOrUpdate(AppInfo appInfo, View view, boolean needTag, boolean isNeedOpen) {
        // Skips a null view and an app already loading; a progress text containing "%" means an
        // install is running, so "45%" does nothing while an empty text launches. Before
        // launching, the helper singleton is given this item's mark views, the spinner and the
        // grid adapter.
        boolean hasUpdate = false;
        if (view == null) {
            return;
        }
        if (AppcenterLaunchHelper.getInstance().loadingAppContain(appInfo.getApp_id())) {
            return;
        }
        /**判断有没有安装进度，如果有则不进行点击处理**/
        String progress = appInfo.getProgressText();
        if (TextUtils.isEmpty(progress) || !progress.contains("%")) {
            hasUpdate = true;
        }
        if (hasUpdate) {
            loading.setVisibility(View.VISIBLE);
            ImageView newMark = (ImageView) view.findViewById(R.id.app_new_flag);
            ImageView needInstallMark = (ImageView) view.findViewById(R.id.app_need_install_flag);
            AppcenterLaunchHelper.getInstance().setAppNeedInstallMarkView(needInstallMark);
            AppcenterLaunchHelper.getInstance().setAppNewMarkView(newMark);
            AppcenterLaunchHelper.getInstance().setLoadingView(loading);
            AppcenterLaunchHelper.getInstance().setAdapter(allAppAdapter);
            AppcenterLaunchHelper.getInstance().launch(this, appInfo, needTag, isNeedOpen);
        }
    }

    /**
     * 完成编辑时候的处理
     */
    private void editComplete() {
        // Commits the working list into originalAddedApps, then builds a comma-separated string of
        // each app id followed by its category oids, e.g. app "a1" in category "7" gives "a1,7,";
        // matching category entries are added to appsForSync.
        loading.setVisibility(View.VISIBLE);
        originalAddedApps.clear();
        originalAddedApps.addAll(editAddedApps);
        List<String> addAppOIds = new ArrayList<String>();
        addAppOIds.addAll(editAddedAppOids);
        allAppInfo.setAddAppOids(addAppOIds);
        StringBuilder sb = new StringBuilder();
        final List<AppInfo> appsForSync = new ArrayList<AppInfo>();
        for (AppInfo app_info : originalAddedApps) {
            String appId = app_info.getApp_id();
            sb.append(appId).append(",");
            appsForSync.add(app_info);
            List<String> categories = app_info.getCategories();
            if (categories != null && !categories.isEmpty()) {
                for (String oid : categories) {
                    sb.append(oid).append(",");
                    AppInfo category = queryAppInfoByOId(allAppInfo.getAllCategoryList(), oid);
                    if (category != null) {
                        appsForSync.add(category);
                    }
                }
            }
        }
        // The request, and the broadcast that follows it, only happen when a current user with an
        // identity exists.
        AppCenterService service = new AppCenterService();
        final UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            final int identityId = user.getCurrentIdentity().getId();
            service.AddApp(sb.toString(), identityId, true, new ServiceCallback(this) {

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void success(Object obj) {
                    super.success(obj);
                    // det is the locally stored app list for this identity; each synced app found
                    // in it is removed, so det ends up holding the stored apps that are no longer
                    // in the selection.
                    List<AppInfo> det = AppCenterController.getInstance().loadAppList(mContext, identityId);
                    List<AppInfo> dets = new ArrayList<AppInfo>();
                    for (int i = 0; i < appsForSync.size(); i++) {
                        AppInfo appInfo = appsForSync.get(i);
                        String appid = appInfo.getApp_id();
                        if (det != null && !det.isEmpty()) {
                            for (int m = 0; m < det.size(); m++) {
                                AppInfo dd = det.get(m);
                                if (dd.getApp_id() != null && !"".equals(dd.getApp_id())) {
                                    if (dd.getApp_id().equals(appid)) {
                                        det.remove(dd);
                                        break;
                                    }
                                }
                            }
                        }
                        dets.add(appInfo);
                    }
                    /**同步分类下的应用数**/
                    boolean categoryShow = ResourceUtils.getBooleanByNameOrDefault(mContext, "mx_appcenter_category_show", false);
                    boolean orderByServerForever = ResourceUtils.getBooleanByNameOrDefault(mContext, "mx_appcenter_display_order_by_server_forever", false);
                    if (categoryShow && !orderByServerForever) {
                        List<AppInfo> allTypeApps = new ArrayList<AppInfo>();
                        // Collects the saved apps missing from the baseline, i.e. the newly added
                        // ones, walking dets in reverse.
                        for (int i = dets.size() - 1; i >= 0; i--) {
                            AppInfo app = dets.get(i);
                            if (app != null) {
                                AppInfo realApp = queryAppInfoByAppId(unChangeAddedApps, app.getApp_id());
                                if (realApp == null) {
                                    allTypeApps.add(app);
                                }
                            }
                        }
                        // For each category entry in the save, the stored member list loses ids
                        // not found in the baseline and gains the oids of newly added apps in that
                        // category, then is written back to the database.
                        for (AppInfo app : dets) {
                            if (app.getType() == 0) {
                                AppInfo temp = ChatDatabase.getInstance(context).queryAppInfo(identityId, String.valueOf(app.getOid()));
                                List<String> appids = temp.getApps();
                                if (appids != null && !appids.isEmpty()) {
                                    List<String> shouldRemove = new ArrayList<String>();
                                    for (String tempId : appids) {
                                        AppInfo appInfo = queryAppInfoByOId(unChangeAddedApps, tempId);
                                        if (appInfo == null) {
                                            shouldRemove.add(String.valueOf(tempId));
                                        }
                                    }
                                    appids.removeAll(shouldRemove);
                                    for (AppInfo typedApp : allTypeApps) {
                                        List<String> categories = typedApp.getCategories();
                                        if (categories != null && !categories.isEmpty()) {
                                            if (categories.contains(String.valueOf(app.getOid()))) {
                                                appids.add(String.valueOf(typedApp.getOid()));
                                            }
                                        } else {
                                            continue;
                                        }
                                    }
                                    app.setApps(appids);
                                    ChatDatabase.getInstance(mContext).updateAppStoreApps(app.getApp_id(), appids, identityId);
                                }
                            }
                        }
                    }
                    // Marks the saved apps as common-use, passing the baseline alongside.
                    if (!dets.isEmpty()) {
                        AppCenterController.getInstance().addAppsCommonUse(mContext, dets, unChangeAddedApps);
                    }
                    // Clears the common-use mark from the stored apps left in det, i.e. those that
                    // were deselected.
                    if (det != null && !dets.isEmpty()) {
                        ChatDatabase.getInstance(mContext).clearCommonUseApps(det);
                    }
                    // The saved list becomes the new baseline for the next edit.
                    unChangeAddedApps.clear();
                    unChangeAddedApps.addAll(dets);
                    loading.setVisibility(View.GONE);
                    // Edit mode is left only here, after success; on failure the user stays in
                    // edit mode with the spinner hidden.
                    editing = !editing;
                    initHeader();
                    hideEditUI();
                    allAppAdapter.setEditing(editing);
                    allAppAdapter.notifyDataSetChanged();
                    KitCommonUtils.showToastResId(AllAppsActivity.this, R.string.mx_all_app_edit_complete, Toast.LENGTH_SHORT);
                    expandableListAdapter.setEditing(editing);
                    expandableListAdapter.notifyDataSetChanged();
                }
            });
            // Sent right after the request is queued, without waiting for the server result.
            Intent sycAll = new Intent();
            sycAll.setAction("com.welbefen.action.APPCENTER_COMMON_APPS_FINISH_EDITING");
            sendBroadcast(sycAll);
        }
    }
}
