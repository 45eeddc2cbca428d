/*
 * Shows installed apps grouped into category tabs, with a fixed recent-use tab first and an
 * "others" tab last, each backed by one MXCategoryChildAppView page in a ViewPager. loadAllApps
 * runs on a worker thread: it reads the current identity's apps from the local database, then
 * either shows them at once or waits for a server load, and both paths feed initData. initData
 * filters and sorts the entries, then initTab and initViewPager rebuild the tabs and the pages on
 * the main thread in the same order, so tab i and page i always describe the same category. A
 * broadcast receiver, live only while the view is attached, reloads single category pages or the
 * whole list.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class MXCategoryTabAllAppView extends FrameLayout {

    TabLayout tabLayout;
    ViewPager viewPager;
    private LinearLayout extendLayout;
    /**
     * Tab order: the recent entry, the sorted categories, then the "others" entry; it must match
     * the page order built in initViewPager.
     */
    private List<AppInfo> categoryTabList = new ArrayList<>();
    private MXAllAppViewPagerAdapter pagerAdapter;
    private AppBarLayout appBarLayout;
    /**
     * Latest offset reported by the AppBarLayout listener, returned by getVerticalOffset; it stays
     * 0 until the bar first reports a change.
     */
    private int verticalOffset;

    public MXCategoryTabAllAppView(@NonNull Context context) {
        this(context, null);
    }

    public MXCategoryTabAllAppView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXCategoryTabAllAppView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated without a parent and then added with addView, so the layout's root becomes this
        // frame's only child.
        View view = inflate(getContext(), R.layout.mx_category_tab_all_app_layout, null);
        tabLayout = view.findViewById(R.id.mx_all_app_tab_layout);
        viewPager = view.findViewById(R.id.mx_all_app_view_pager);
        extendLayout = view.findViewById(R.id.mx_app_center_extend_layout);
        appBarLayout = view.findViewById(R.id.mx_tab_app_bar);
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> this.verticalOffset = verticalOffset);
        addView(view);
    }

    /**
     * Keeps only non-null entries whose type is 0 and uses them as category tabs; the tab and page
     * lists are rebuilt from scratch on every call.
     */
    final void initData(List<AppInfo> appInfos) {
        List<AppInfo> beans = new ArrayList<>();
        for (AppInfo appInfo : appInfos) {
            if (appInfo == null) continue;
            if (appInfo.getType() != 0) continue;
            beans.add(appInfo);
        }
        // Sorts by app_order, highest first: with orders 3 and 5 the comparator returns 5 - 3 = 2,
        // so the entry with 5 comes first.
        Collections.sort(beans, (bean1, bean2) -> {
            if (bean1 == null) {
                return -1;
            }
            if (bean2 == null) {
                return -1;
            }
            int app_order1 = bean1.getApp_order();
            int app_order2 = bean2.getApp_order();
            return app_order2 - app_order1;
        });

        // Both calls are given the same sorted list, which keeps tabs and pages aligned index by
        // index.
        initTab(beans);
        initViewPager(beans);
    }

    private void initTab(final List<AppInfo> appInfos) {
        // initData is called from the worker thread in loadAllApps, so all view changes are posted
        // to the main thread.
        ThreadHelper.runOnMain(() -> {
            categoryTabList.clear();
            // Synthetic recent-use entry; its oid -100 is the value the refresh receiver matches
            // against.
            AppInfo recoentAppInfo = new AppInfo();
            recoentAppInfo.setOid(-100);
            recoentAppInfo.setName(getContext().getString(R.string.mx_app_recent_use_title));
            recoentAppInfo.setHidden(false);
            recoentAppInfo.setRecently(true);
            categoryTabList.add(recoentAppInfo);
            for (int i = 0; i < appInfos.size(); i++) {
                AppInfo mxAppInfo = appInfos.get(i);
                if (mxAppInfo != null) {
                    categoryTabList.add(mxAppInfo);
                }
            }
            AppInfo othersAppInfo = new AppInfo();
            // The "others" oid comes from a string resource and is parsed with Integer.valueOf,
            // which throws NumberFormatException if that resource is not a whole number.
            othersAppInfo.setOid(Integer.valueOf(getContext().getString(R.string.mx_app_category_others_app_oid)));
            othersAppInfo.setName(getContext().getString(R.string.mx_app_category_others));
            othersAppInfo.setHidden(false);
            othersAppInfo.setOtherCategory(true);
            categoryTabList.add(othersAppInfo);
            // Clears the old tabs first, so a repeated load replaces them instead of adding to
            // them.
            tabLayout.removeAllTabs();
            for (int i = 0; i < categoryTabList.size(); i++) {
                AppInfo appInfo = categoryTabList.get(i);
                TabLayout.Tab tab = tabLayout.newTab();
                View view = View.inflate(getContext(), R.layout.mx_all_app_tab_item_layout, null);
                TextView textView = (TextView) view.findViewById(R.id.mx_tab_text_view);
                // The first tab is shown as selected (theme color, bold) when built; the listener
                // below restyles tabs on later changes.
                if (i == 0) {
                    textView.setTextColor(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    textView.setTextColor(Color.parseColor("#660A0A17"));
                    textView.setTypeface(Typeface.DEFAULT);
                }
                textView.setText(appInfo.getName());
                tab.setCustomView(view);
                tabLayout.addTab(tab);
            }
            // Styles the chosen tab and moves the pager to the same index.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(final TabLayout.Tab tab) {
                    View customView = tab.getCustomView();
                    if (customView != null) {
                        TextView textView = customView.findViewById(R.id.mx_tab_text_view);
                        textView.setTextColor(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    // The selected position equals the page index because both lists follow the
                    // same order.
                    int position = tabLayout.getSelectedTabPosition();
                    viewPager.setCurrentItem(position);
                }

                @Override
                public void onTabUnselected(final TabLayout.Tab tab) {
                    View customView = tab.getCustomView();
                    if (customView != null) {
                        TextView textView = customView.findViewById(R.id.mx_tab_text_view);
                        textView.setTextColor(Color.parseColor("#660A0A17"));
                        textView.setTypeface(Typeface.DEFAULT);
                    }
                }

                @Override
                public void onTabReselected(final TabLayout.Tab tab) {
                    Log.e("Tagg", "onTabReselected");
                }
            });
        });
    }

    private void initViewPager(final List<AppInfo> appInfos) {
        ThreadHelper.runOnMain(() -> {
            // One page per tab, in the same order: the recent entry, each category, then "others".
            List<MXCategoryChildAppView> mxCategoryChildAppViews = new ArrayList<>();
            mxCategoryChildAppViews.clear();
            AppInfo recoentAppInfo = new AppInfo();
            recoentAppInfo.setOid(-100);
            recoentAppInfo.setName(getContext().getString(R.string.mx_app_recent_use_title));
            recoentAppInfo.setHidden(false);
            recoentAppInfo.setRecently(true);
            mxCategoryChildAppViews.add(new MXCategoryChildAppView(getContext(), recoentAppInfo));
            for (int i = 0; i < appInfos.size(); i++) {
                AppInfo mxAppInfo = appInfos.get(i);
                if (mxAppInfo != null) {
                    mxCategoryChildAppViews.add(new MXCategoryChildAppView(getContext(), mxAppInfo));
                }
            }
            AppInfo othersAppInfo = new AppInfo();
            othersAppInfo.setOid(Integer.valueOf(getContext().getString(R.string.mx_app_category_others_app_oid)));
            othersAppInfo.setName(getContext().getString(R.string.mx_app_category_others));
            othersAppInfo.setHidden(false);
            othersAppInfo.setOtherCategory(true);
            mxCategoryChildAppViews.add(new MXCategoryChildAppView(getContext(), othersAppInfo));
            // Setting a new adapter drops the pages of any earlier load.
            pagerAdapter = new MXAllAppViewPagerAdapter(mxCategoryChildAppViews);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Keeps the tab strip in step when the user swipes pages; getTabAt returns
                    // null for an index with no tab, which is skipped.
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) tab.select();
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        });
    }

    public void addExtendView(View view) {
        // Extra views fill the width and wrap their own height, stacked in the order they are
        // added.
        extendLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public int getVerticalOffset() {
        return verticalOffset;
    }

    /**
     * Runs on a worker thread; force true always fetches from the server, while false fetches only
     * when the local database has nothing matching the check below.
     */
    public void loadAllApps(final boolean force, final MXCommonCallBack callBack) {
        ThreadHelper.runOnWorker(() -> {
            boolean hasData = false;
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            // With no user or no current identity nothing is loaded and callBack.mxError(null) is
            // called.
            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                if (callBack != null) callBack.mxError(null);
                return;
            }
            final int currentGroupId = userAccount.getCurrentIdentity().getId();
            // Apps are stored per identity, so the current identity's id selects which list is
            // read.
            List<AppInfo> mxAppInfoList = ChatDatabase.getInstance(getContext()).getAppInfoList(currentGroupId);
            for (AppInfo mxAppInfo : mxAppInfoList) {
                if (mxAppInfo == null) {
                    continue;
                }
                // An entry counts as data only if it is non-null, its type is not 0 and its
                // commonUse is not "Y"; type 0 entries are the category tabs, so tabs alone do not
                // count.
                if (mxAppInfo.getType() == 0) {
                    continue;
                }
                if (TextUtils.equals(mxAppInfo.getCommonUse(), "Y")) {
                    continue;
                }
                hasData = true;
            }
            // Example: with force false and at least one counted entry, the cached branch runs;
            // with none, or with force true, the screen waits for the server load.
            if (!hasData || force) {
                AppCenterService appCenterService = new AppCenterService();
                appCenterService.loadAllApps(new ServiceCallback(getContext()) {

                    @Override
                    public void failure(final MXError error) {
                        super.failure(error);
                        // A failed load still ends with onSuccess(null); the tabs are left as they
                        // were.
                        if (callBack != null) callBack.onSuccess(null);
                    }

                    @Override
                    public void updateDbComplete(final Object returnValue) {
                        super.updateDbComplete(returnValue);
                        if (callBack != null) callBack.onSuccess(null);
                        // The returned value is cast to a list of AppInfo; a null list leaves the
                        // tabs unchanged.
                        List<AppInfo> mxAppInfoList = (List<AppInfo>) returnValue;
                        if (mxAppInfoList != null) {
                            initData(mxAppInfoList);
                        }
                    }
                });
            } else {
                // Show the cached apps right away, then refresh them from the server
                initData(mxAppInfoList);
                // initData posts its view work, so onSuccess can fire before the tabs are rebuilt
                // on the main thread.
                if (callBack != null) callBack.onSuccess(null);
                AppCenterService appCenterService = new AppCenterService();
                // Background refresh with no failure handling of its own; if the server returns a
                // list, the tabs and pages are rebuilt from it.
                appCenterService.loadAllApps(new ServiceCallback(getContext()) {
                    @Override
                    public void updateDbComplete(final Object returnValue) {
                        super.updateDbComplete(returnValue);
                        List<AppInfo> mxAppInfoList = (List<AppInfo>) returnValue;
                        if (mxAppInfoList != null) {
                            initData(mxAppInfoList);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.action.APPCENTER_TAB_APPS_SERVER_REFRESH");
        filter.addAction("com.welbefen.appstore.refresh");
        // Registered on attach and unregistered on detach; the two must stay paired, since
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(receiver);
    }

    public void removeExtendView(View view) {
        extendLayout.removeView(view);
    }

    public void setFragmentContentMinHeight(int minHeight) {
        viewPager.setMinimumHeight(minHeight);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.welbefen.action.APPCENTER_TAB_APPS_SERVER_REFRESH")) {
                // The refresh lists the category oids as strings; with no oids nothing is
                // reloaded.
                List<String> categoryOids = intent.getStringArrayListExtra("refresh_category_oids");
                if (categoryOids == null || categoryOids.isEmpty())
                    return;
                // Before the first load builds the pager there are no pages to refresh.
                if (pagerAdapter == null) return;
                List<MXCategoryChildAppView> mxCategoryChildAppViews = pagerAdapter.getDataList();
                if (mxCategoryChildAppViews == null || mxCategoryChildAppViews.isEmpty())
                    return;
                // The recent-use tab (oid -100) is reloaded along with any refreshed category
                for (String categoryOid : categoryOids) {
                    for (MXCategoryChildAppView mxCategoryChildAppView : mxCategoryChildAppViews) {
                        // Each matching page reloads once per oid in the list, so with two oids
                        // the recent-use page (oid "-100") reloads twice; pages with an empty oid
                        // are skipped.
                        if (mxCategoryChildAppView != null && !TextUtils.isEmpty(mxCategoryChildAppView.getTabCategoryOid()) && (TextUtils.equals(mxCategoryChildAppView.getTabCategoryOid(), categoryOid) || TextUtils.equals(mxCategoryChildAppView.getTabCategoryOid(), "-100")))
                            mxCategoryChildAppView.loadChildApps(false);
                    }
                }
            } else if (TextUtils.equals(action, "com.welbefen.appstore.refresh")) {
                // A full store refresh reloads through the normal path without forcing and with no
                // callback to notify.
                loadAllApps(false, null);
            }
        }
    };
}
