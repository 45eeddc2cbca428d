/*
 * Shows a paged list of global search results for one search condition and template type, both
 * read from the launching intent. search asks CommonSearchEngine for page pageIndex of 20 results.
 * On success it appends the first group's items to the results list the adapter also holds,
 * replacing them when the page is 0. onLoadMore advances pageIndex and onRefresh resets it before
 * calling search, and a failed request steps the index back. Tapping a row opens a cloud file as a
 * web page and launches any other result through its app URL.
 */
package com.welbefen.kit.internal.common.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.search.bean.GlobalInfoSearchResult;
import com.welbefen.kit.internal.common.search.bean.GlobalSearchChildResult;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.core.service.SearchServiceCallback;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchListActivity extends BaseActivity implements IXListViewListener {
    public static final String EXTRA_SEARCH_CONDITION = "global_search_condition";

    private GlobalSearchAdapter adapter;
    private XListView listView;
    private ProgressBar progressBar;
    private final int pageSize = 20;
    private final int initialPage = 0;
    private ImageButton leftButton = null;
    private TextView titleView = null;

    private String templateType;

    private List<GlobalSearchChildResult> results = new ArrayList();
    private int pageIndex = 0;
    private String searchCondition;
    private String channel;

    /**
     * A page shorter than pageSize means there is no more data, so load-more is turned off. For
     * example, 13 items disable it, while exactly 20 leave it on.
     */
    private void updateLoadMoreState(int size) {
        if (size < pageSize) {
            listView.setHasMore(false);
            listView.setPullLoadEnable(false);
        }
    }

    private void search() {
        if (pageIndex == 0)
            progressBar.setVisibility(View.VISIBLE);

        CommonSearchEngine.getInstance().getGlobalSearchInfo(searchCondition, templateType, pageIndex, pageSize, new SearchServiceCallback(this, searchCondition) {

            @Override
            public void failure(MXError error) {
                MXLog.log("mxdebug", "getGlobalSearchInfo error = " + error.toString());
                listView.stopRefresh();
                listView.stopLoadMore();
                // Rolls back the increment made by onLoadMore, so the next load-more requests the
                // same page again. For example, a failed page 2 leaves pageIndex at 1, and a
                // failed page 0 stays at 0.
                if (pageIndex > initialPage)
                    pageIndex--;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void success(Object t) {
                listView.stopRefresh();
                listView.stopLoadMore();
                progressBar.setVisibility(View.GONE);

                // A null or empty response, or one whose first group is null, is treated like a
                // short page: paging ends and the list is left unchanged.
                if (t == null) {
                    updateLoadMoreState(0);
                    return;
                }

                List<GlobalInfoSearchResult> individuals = (List<GlobalInfoSearchResult>) t;

                if (individuals == null || individuals.size() == 0 || individuals.get(0) == null) {
                    updateLoadMoreState(0);
                    return;
                }

                // Only the first group of the response is shown; any further groups are ignored.
                List<GlobalSearchChildResult> items = individuals.get(0).getList();

                if (items == null || items.isEmpty()) {
                    updateLoadMoreState(0);
                    return;
                }

                updateLoadMoreState(items.size());

                // Page 0 replaces the list, so a refresh does not duplicate rows; later pages
                // append.
                if (pageIndex == 0)
                    results.clear();

                results.addAll(items);
                // results is the same list object passed to the adapter, so notifying the adapter
                // is enough to redraw the rows.
                adapter.notifyDataSetChanged();

            }
        });
    }

    void handleIntent() {
        searchCondition = getIntent().getStringExtra(EXTRA_SEARCH_CONDITION);
        channel = getIntent().getStringExtra("channel");
        templateType = getIntent().getStringExtra("templateType");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_contact_search_list_layout);
        handleIntent();
        titleView = (TextView) findViewById(R.id.title_name);
        // The title prefers the channel extra. Otherwise the three known template types map to
        // string resources, and any other type leaves the layout's title unchanged.
        if (!TextUtils.isEmpty(channel))
            titleView.setText(channel);
        else {
            if (TextUtils.equals("cloudFile", templateType))
                titleView.setText(getString(R.string.mx_cloud_doc));
            else if (TextUtils.equals("oaApp", templateType))
                titleView.setText(getString(R.string.plugin_oa_name));
            else if (TextUtils.equals("schedule", templateType))
                titleView.setText(getString(R.string.mx_schedule));
        }
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        listView = (XListView) findViewById(R.id.list);
        listView.setHasMore(true);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setRefreshTime(KitCommonUtils.formatCurrentTime(getString(R.string.mx_refresh_format_m_d)));
        progressBar = (ProgressBar) findViewById(R.id.firstloading);

        adapter = new GlobalSearchAdapter(this, results, templateType, searchCondition);
        listView.setAdapter(adapter);
        adapter.setListener(new GlobalSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // The index comes from the adapter's row position, which indexes this same results
                // list.
                GlobalSearchChildResult item = results.get(index);
                if (TextUtils.equals("cloudFile", templateType)) {
                    if (!TextUtils.isEmpty(item.getUrl()))
                        MXWebActivity.loadUrl(GlobalSearchListActivity.this, item.getUrl());
                    return;
                }
                // Non-cloud-file results are launched through their app URL. The plain URL is
                // passed along as well, and scenario id 1304 is set on the operation.
                NativeOperation operation = new NativeOperation();
                operation.construct(item.getAppUrl());
                operation.setScenarioId(1304);

                UrlAppLaunchHelper.getInstance().launchAnyUrl(GlobalSearchListActivity.this, operation, item.getAppUrl(), item.getUrl(), false);
            }
        });

        // Schedule results are shown as a single page, so paging is disabled before the first
        // search.
        if (TextUtils.equals(templateType, "schedule")) {
            listView.setHasMore(false);
            listView.setPullLoadEnable(false);
        }

        search();
    }

    @Override
    public void onRefresh() {
        pageIndex = initialPage;
        search();
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        search();
    }

}
