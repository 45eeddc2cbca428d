/*
 * Shows lists of external networks, one list per NetworkListType, switched by tabs. loadList
 * serves the selected type from networkCache when it holds a non-empty list, and otherwise fetches
 * it through ExternalNetworkService and caches the result. bindAdapter then builds a fresh adapter
 * from the cache for the current type. A tab click only changes listType and calls loadList, so
 * cached lists survive tab switches for the life of the activity.
 */
package com.welbefen.kit.internal.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.ExternalNetworkPO;
import com.welbefen.kit.internal.common.util.NetworkListType;
import com.welbefen.kit.internal.common.view.TabSwitcher;
import com.welbefen.kit.internal.core.service.ExternalNetworkService;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkListAdapter;

public class NetListActivity extends BaseActivity {
    private TextView titleView;
    private ImageButton leftButton;
    private TabSwitcher tabSwitcher;
    private ListView listView;
    private ProgressBar progressBar;
    private NetworkListType listType = NetworkListType.NETWORK_OURS;
    ExternalNetworkService networkService;
    private NetworkListAdapter adapter;
    /**
     * Keyed by list type. Only successful fetches for the type still selected are stored, and a
     * cached empty list is fetched again on the next visit.
     */
    HashMap<NetworkListType, ArrayList<ExternalNetworkPO>> networkCache = new HashMap<NetworkListType, ArrayList<ExternalNetworkPO>>();

    TabSwitcher.TabSwitchListener tabListener = new TabSwitcher.TabSwitchListener() {
        @Override
        public void onItemClick(View currentView, int currentItem) {
            // The tab position maps straight to the enum ordinal, so the tab order must follow
            // NetworkListType's declaration order; position 0 selects the first constant.
            NetworkListType selectedItem = NetworkListType.values()[currentItem];
            listType = selectedItem;
            loadList();
        }
    };

    public void bindAdapter() {
        // Builds a new adapter on each bind from whatever the cache holds for listType, which is
        // null if nothing has been stored yet.
        adapter = new NetworkListAdapter(this, networkCache.get(listType));
        listView.setAdapter(adapter);
    }

    public void loadList() {
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<ExternalNetworkPO> networks = networkCache.get(listType);
        if (networks != null && networks.size() > 0) {
            bindAdapter();
            progressBar.setVisibility(View.GONE);
            return;
        }
        // Captured so the callback can tell whether the user switched tabs while the request was
        // running.
        final NetworkListType type = listType;
        if (networkService == null) {
            return;
        }
        networkService.getNetworks(type, new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                progressBar.setVisibility(View.GONE);
                // On failure the adapter is still rebound, using whatever the cache holds for the
                // current type.
                bindAdapter();
                super.failure(error);

            }

            @Override
            @SuppressWarnings("unchecked")
            public void success(Object result) {
                progressBar.setVisibility(View.GONE);
                if (type != NetListActivity.this.listType) { // 已经变更了查询类型。
                    return;
                }
                ArrayList<ExternalNetworkPO> networks = (ArrayList<ExternalNetworkPO>) result;
                // Stored under listType, which equals type here because of the check above.
                networkCache.put(listType, networks);
                bindAdapter();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The tab underline width and the tabs are recomputed and redrawn after a configuration
        // change such as rotation.
        tabSwitcher.setLineWidth();
        tabSwitcher.refreshTabs();
        tabSwitcher.invalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_netlist);
        networkService = new ExternalNetworkService();
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(R.string.mx_net_list);
        tabSwitcher = (TabSwitcher) findViewById(R.id.net_list_switcher);
        tabSwitcher.setOnItemClickLisener(tabListener);
        listView = (ListView) findViewById(R.id.list);
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
        // First load, for the default NETWORK_OURS tab.
        loadList();
    }

}
