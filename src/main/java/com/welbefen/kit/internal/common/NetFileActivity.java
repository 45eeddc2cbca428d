/*
 * Lets the user pick files from a paged server file list and return them to the caller.
 * FileService queries are driven by the pull-to-refresh list: onRefresh reloads page 1 into files,
 * onLoadMore appends the next page, and onLoad resets the list's loading state afterward. Tapping
 * the title opens a popup filled by buildPopMenu, whose items change queryType and groupId and
 * then refresh. files and selectedFiles are shared with the adapter, so they are changed in place
 * and the adapter notified rather than replaced. The OK button returns selectedFiles under the
 * "selectedFiles" extra.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.PopCenterEntity;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.common.view.pop.GroupListPopup;
import com.welbefen.kit.internal.core.service.FileService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.CacheManager;
import unnamed.FileSelectAdapter;

public class NetFileActivity extends BaseActivity implements IXListViewListener {
    private TextView titleView;
    private ImageButton leftButton;
    private MXThemeTitleBarButton rightButton;
    private XListView listView;
    private FileSelectAdapter adapter;
    private ProgressBar progressBar;
    private ImageView emptyView;
    private GroupListPopup popupWindow;
    /**
     * Default filter for the first load; a group item in the popup replaces it with FILE_GROUP.
     */
    private FileQueryType queryType = FileQueryType.FILE_FOLLOW_BY_ME;
    /**
     * The adapter is given these same list instances in onCreate, so they must be mutated, not
     * reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<FilePO> files = new ArrayList<FilePO>();
    private ArrayList<FilePO> selectedFiles = new ArrayList<FilePO>();
    private FileService fileService = new FileService();
    /**
     * 1-based page index; onRefresh resets it to 1, and onLoadMore increments it before querying
     * and decrements it again on failure so a retry asks for the same page.
     */
    private int currentPage = 1;
    /**
     * Stays -1 until a group item is picked, and is sent with every query, including the non-group
     * ones.
     */
    private int groupId = -1;

    /**
     * Shared end step for both refresh and load-more: hides the spinner, stops both list
     * indicators and stamps the refresh time. Pull-to-load is allowed only when at least one file
     * is listed, so an empty result shows the empty image and offers no further page.
     */
    private void onLoad() {
        progressBar.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();
        String tip = KitCommonUtils.formatCurrentTime(getString(R.string.mx_refresh_format_m_d));
        listView.setRefreshTime(tip);
        if (files.size() > 0) {
            listView.setPullLoadEnable(true);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setPullLoadEnable(false);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the popup with two sections: the fixed query items from KitCommonUtils, and one item
     * per group the current user has joined, looked up by id in the cached group map. popupWindow
     * must already exist, as it does when onCreate calls this.
     */
    public void buildPopMenu() {
        final ArrayList<PopCenterEntity> pops = KitCommonUtils.getFileQueryPopItems(this);
        final ArrayList<PopCenterEntity> groupPops = new ArrayList<PopCenterEntity>();
        List<String> groupIds = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getJoined_groups();
        HashMap<String, GroupPO> groups = CacheManager.getInstance().getGroupMap();
        Iterator<String> iterator = groupIds.iterator();
        while (iterator.hasNext()) {
            PopCenterEntity item = new PopCenterEntity();
            final GroupPO group = groups.get(iterator.next());
            item.setName(group.getName());
            // Picking a group switches to the group query for that id and reloads from page 1 with
            // the spinner shown.
            item.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupId = group.getId();
                    queryType = FileQueryType.FILE_GROUP;
                    popupWindow.dismiss();
                    progressBar.setVisibility(View.VISIBLE);
                    onRefresh();
                }
            });
            groupPops.add(item);
        }
        Iterator<PopCenterEntity> pitems = pops.iterator();
        while (pitems.hasNext()) {
            PopCenterEntity item = pitems.next();
            final String itemName = item.getName();
            // Fixed items are matched back to a query type by comparing their display name with
            // each type's description. An item whose name matches neither leaves queryType
            // unchanged and just refreshes.
            item.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemName.equals(FileQueryType.FILE_FOLLOW_BY_ME.getDesc(NetFileActivity.this))) {
                        queryType = FileQueryType.FILE_FOLLOW_BY_ME;
                    } else if (itemName.equals(FileQueryType.FILE_UPLOAD_BY_ME.getDesc(NetFileActivity.this))) {
                        queryType = FileQueryType.FILE_UPLOAD_BY_ME;
                    }
                    popupWindow.dismiss();
                    progressBar.setVisibility(View.VISIBLE);
                    onRefresh();
                }
            });
        }
        popupWindow.addFixItems(pops);
        popupWindow.addGroupItems(groupPops);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_net_file);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        rightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
        titleView = (TextView) findViewById(R.id.title_name);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.mx_ok);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The ArrayList goes through the Serializable overload of putExtra, and the caller
                // must read the same key.
                intent.putExtra("selectedFiles", selectedFiles);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // The title starts as the default query's description, and nothing in this class changes
        // it when the query changes.
        titleView.setText(queryType.getDesc(this));
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
        emptyView = (ImageView) findViewById(R.id.nodata);
        listView = ((XListView) findViewById(R.id.xlist));
        // Pull-to-load stays off until onLoad finds at least one file.
        listView.setPullLoadEnable(false);
        adapter = new FileSelectAdapter(this, files, selectedFiles);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header rows, so the header count is subtracted. For
                // example, with one header, a tap at position 3 selects files.get(2).
                FilePO file = files.get(position - listView.getHeaderViewsCount());
                // Toggles selection by FilePO equality. The check mark on the tapped row is set
                // directly, with no adapter notification.
                if (selectedFiles.contains(file)) {
                    selectedFiles.remove(file);
                    view.findViewById(R.id.file_ischeck).setVisibility(View.GONE);
                } else {
                    selectedFiles.add(file);
                    view.findViewById(R.id.file_ischeck).setVisibility(View.VISIBLE);
                }
            }
        });
        View v = LayoutInflater.from(this).inflate(R.layout.mx_pop_center, null);
        popupWindow = new GroupListPopup(v, 300, 450, true);
        popupWindow.setContext(this);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(v, 0, 0);
                }
            }
        });
        // The popup items are built once here, so group changes after this point do not appear
        // while the activity lives.
        buildPopMenu();
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        currentPage++;
        // Same query as onRefresh with the page advanced; the two -1 arguments are passed
        // unchanged by every query in this class.
        fileService.queryFiles(queryType, groupId, -1, -1, currentPage, new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                currentPage--;
                listView.stopLoadMore();
            }

            @Override
            @SuppressWarnings("unchecked")
            public void success(Object result) {
                ArrayList<FilePO> content = (ArrayList<FilePO>) result;
                // A null or empty page means the end of the list: the indicators stop and
                // pull-to-load is turned off, and files is left alone. For example, if page 3
                // comes back empty, currentPage stays at 3 until the next refresh resets it.
                if (content != null && !content.isEmpty()) {
                    int size = files.size();
                    // Appends after the existing items so earlier pages keep their positions.
                    files.addAll(size, content);
                    adapter.notifyDataSetChanged();
                    onLoad();
                } else {
                    progressBar.setVisibility(View.GONE);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setPullLoadEnable(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        fileService.queryFiles(queryType, groupId, -1, -1, currentPage, new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                listView.stopRefresh();
                progressBar.setVisibility(View.GONE);
                // On failure the files already shown stay listed, and the empty image appears only
                // if nothing had been loaded.
                if (files.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void success(Object result) {
                super.success(result);
                ArrayList<FilePO> content = (ArrayList<FilePO>) result;
                // Clearing and refilling keeps the list instance the adapter holds, so page 1
                // fully replaces what was shown before.
                files.clear();
                files.addAll(content);
                adapter.notifyDataSetChanged();
                onLoad();
            }
        });
    }

}
