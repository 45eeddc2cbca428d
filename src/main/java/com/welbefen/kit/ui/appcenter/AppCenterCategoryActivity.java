/*
 * Shows the apps of one category, passed in the launching intent as an AppInfo, in either a grid
 * view or a list view depending on the app center manager's mode. onCreate reads the cached
 * current user, the intent extras and the views, in that order, because initView's refresh
 * listener and pull-to-refresh setting depend on the extras. onResume sets the title, loads the
 * resolved category apps into the active view and installs change listeners that save a reordered
 * item list to the chat database when editing ends. onPause ends any edit in progress, and
 * onDestroy turns off the app change monitors that onCreate turned on.
 */
package com.welbefen.kit.ui.appcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.CustomPullLayout;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class AppCenterCategoryActivity extends BaseActivity {

    /**
     * Intent extra key for the serialized AppInfo of the category; its name becomes the title and
     * its apps supply every load on this page.
     */
    public static final String INTER_CATEGORY_PAGE = "INTER_CATEGORY_PAGE";

    /**
     * Intent extra key for a boolean; when true, pull-to-refresh is turned off and the grid's
     * loadCategoryData gets false as its second argument.
     */
    public static final String IS_ALL_APPS_PAGE = "is_all_apps_page";
    private AppCenterManager appCenterManager;
    private MXAppCenterView appView = null;
    private MXAppCenterListView appListView = null;
    private RelativeLayout gridViewLayout = null;
    private RelativeLayout listViewLayout = null;
    private RelativeLayout headerContainer;
    private CustomPullLayout customPullLayout;
    private LinearLayout appCenterHeaderLayout;
    private boolean isAllAppsPage;
    private int currentNetId = 0;
    private TextView title;
    private ImageButton title_left_button;
    private Button finish_edit_btn;
    private AppInfo appInfo;
    /**
     * Lock shared by both refresh callbacks so that their stopRefresh calls on customPullLayout do
     * not run at the same time.
     */
    private Object uniqueInstance = new Object();
    private UserAccount currentUserInfo;

    /**
     * appInfo is null when the extra is absent, but onResume and the refresh listener dereference
     * it, so callers must always supply INTER_CATEGORY_PAGE.
     */
    private void handleIntentData() {
        appInfo = (AppInfo) getIntent().getSerializableExtra(INTER_CATEGORY_PAGE);
        isAllAppsPage = getIntent().getBooleanExtra(IS_ALL_APPS_PAGE, false);
    }

    private void initView() {
        appView = (MXAppCenterView) findViewById(R.id.app_center_view);
        appListView = (MXAppCenterListView) findViewById(R.id.app_center_list_view);
        gridViewLayout = (RelativeLayout) findViewById(R.id.app_center_grid_layout);
        listViewLayout = (RelativeLayout) findViewById(R.id.app_center_list_layout);
        headerContainer = (RelativeLayout) findViewById(R.id.view_header);
        title_left_button = (ImageButton) findViewById(R.id.title_left_button);
        finish_edit_btn = (Button) findViewById(R.id.finish_edit_btn);
        customPullLayout = (CustomPullLayout) findViewById(R.id.mx_app_center_content);
        appCenterHeaderLayout = (LinearLayout) findViewById(R.id.app_center_header_layout);

        // Only the layout for the current mode is made visible, but both views still get their
        // listeners, monitors and data calls elsewhere in this class.
        if (isListMode()) {
            gridViewLayout.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.VISIBLE);
            appListView.setVisibility(View.VISIBLE);
        } else {
            gridViewLayout.setVisibility(View.VISIBLE);
            listViewLayout.setVisibility(View.GONE);
            appView.setVisibility(View.VISIBLE);
        }
        title = (TextView) findViewById(R.id.title);
        title_left_button.setVisibility(View.VISIBLE);
        // Grid drag editing comes from the boolean resource "mx_appcenter_drag_enable" and
        // defaults to true when that resource cannot be found.
        appView.setGridViewEditEnable(
                ResourceUtils.getBooleanByNameOrDefault(this, "mx_appcenter_drag_enable", true));
        title_left_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // The finish button ends editing on both views, whichever one is visible; the category
        // listeners set in onResume hide the button again.
        finish_edit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appView != null) {
                    appView.endEdit();
                }
                if (appListView != null) {
                    appListView.endEdit();
                }

            }
        });
        appCenterHeaderLayout.setVisibility(View.GONE);

        // Pull-to-refresh is offered only on a category page, not on the all-apps page, so this
        // reads isAllAppsPage and needs handleIntentData to have run first.
        customPullLayout.setPullRefreshAble(!isAllAppsPage);
        customPullLayout.setOnRefreshListener(new CustomPullLayout.onRefreshListener() {

            // Refresh hands appInfo.getApps() straight to loadData, whereas onResume first passes
            // it through HandleAppCenterData; the spinner stops only once the view reports
            // loadComplete.
            @Override
            public void refresh() {
                if (isListMode()) {
                    appListView.loadData(appInfo.getApps(), new MXAppCenterListView.OnAppCenterViewLoadCallBack() {

                        @Override
                        public void loadComplete() {
                            synchronized (uniqueInstance) {
                                customPullLayout.stopRefresh();
                            }
                        }
                    });
                } else {
                    appView.loadData(appInfo.getApps(), new MXAppCenterView.OnAppCenterViewLoadCallBack() {

                        @Override
                        public void loadComplete() {
                            synchronized (uniqueInstance) {
                                customPullLayout.stopRefresh();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The mode is asked of the shared app center manager on every call, so initView, onResume and
     * each refresh all read its current value.
     */
    private boolean isListMode() {
        return MXUIEngine.getInstance().getAppCenterManager().isListMode(this);
    }

    /**
     * setContentView must come before initView's findViewById calls, and the current user must
     * have a current identity, because its network id is read here without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_tab_app_center);
        appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
        currentUserInfo = CacheManager.getInstance().getCurrentUser();
        currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();
        handleIntentData();
        initView();
        appView.enableAppChangeMonitor();
        appListView.enableAppChangeMonitor();

    }

    @Override
    protected void onDestroy() {
        if (appView != null) {
            appView.disableAppChangeMonitor();
        }
        if (appListView != null) {
            appListView.disableAppChangeMonitor();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (appView != null) {
            appView.endEdit();
        }
        if (appListView != null) {

            appListView.endEdit();
        }

    }

    /**
     * Data is reloaded and both listeners are set again on every resume, so changes made while the
     * activity was paused show up, and each new listener replaces the previous one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        title.setText(appInfo.getName());
        appView.setIsCategoryPage(true);
        appListView.setIsCategoryPage(true);
        List<AppInfo> dataList = HandleAppCenterData.getInstance().getAppInfoByCategoryId(this, appInfo.getApps());
        if (isListMode()) {
            appListView.loadCategoryData(dataList);
        } else {
            appView.loadCategoryData(dataList, !isAllAppsPage);
        }
        appView.setCategoryChangeListener(new CategoryChangeListener() {

            @Override
            public void gridEditStart() {
                finish_edit_btn.setVisibility(View.VISIBLE);

            }

            // Saves the edited order under the category's app id and the current identity id, then
            // hides the finish button; with no cached user it returns early and the button stays
            // visible.
            @Override
            public void gridEditEnd(List<String> itemlist) {
                if (currentUserInfo == null) {
                    return;
                }
                int identity_id = currentUserInfo.getCurrentIdentity().getId();
                ChatDatabase.getInstance(AppCenterCategoryActivity.this).updateAppStoreApps(appInfo.getApp_id(),
                        itemlist, identity_id);
                finish_edit_btn.setVisibility(View.GONE);

            }

            @Override
            public void gridCategoryReLoadData() {
                List<AppInfo> dataList = HandleAppCenterData.getInstance().getAppInfoByCategoryId(
                        AppCenterCategoryActivity.this, appInfo.getApps());
                appView.loadCategoryData(dataList, !isAllAppsPage);

            }
        });

        // Same as the grid listener, except that starting an edit also starts dragging in the list
        // view.
        appListView.setCategoryChangeListener(new CategoryChangeListener() {

            @Override
            public void gridEditStart() {
                appListView.startDrag();
                finish_edit_btn.setVisibility(View.VISIBLE);

            }

            @Override
            public void gridEditEnd(List<String> itemlist) {
                if (currentUserInfo == null) {
                    return;
                }
                int identity_id = currentUserInfo.getCurrentIdentity().getId();
                ChatDatabase.getInstance(AppCenterCategoryActivity.this).updateAppStoreApps(appInfo.getApp_id(),
                        itemlist, identity_id);
                finish_edit_btn.setVisibility(View.GONE);

            }

            @Override
            public void gridCategoryReLoadData() {
                List<AppInfo> dataList = HandleAppCenterData.getInstance().getAppInfoByCategoryId(
                        AppCenterCategoryActivity.this, appInfo.getApps());
                appListView.loadCategoryData(dataList);

            }
        });
    }

    /**
     * Callbacks that the grid and list views use to report when editing starts, when it ends with
     * the new ordered item list, and when the category needs reloading.
     */
    public interface CategoryChangeListener {

        void gridEditStart();

        void gridEditEnd(List<String> itemlist);

        void gridCategoryReLoadData();
    }

}
