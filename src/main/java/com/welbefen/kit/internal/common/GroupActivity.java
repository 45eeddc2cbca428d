/*
 * Shows groups in a list with two tabs, all groups and joined groups, both drawing from a single
 * displayedGroups list that backs the adapter. All groups are fetched once through GroupService
 * and kept in allGroups until a quit or dismiss clears them. Joined groups are built at creation
 * from the cached user's joined ids, looked up in the cached group map. The adapter gets
 * GroupMessageHandler, whose messages for joins, quits, dismissals and updates change these lists
 * and refresh the view.
 */
package com.welbefen.kit.internal.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.view.TabSwitcher;
import com.welbefen.kit.internal.core.service.GroupService;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.CacheManager;
import unnamed.GroupListAdapter;

public class GroupActivity extends BaseActivity {
	private List<GroupPO> displayedGroups = new ArrayList<GroupPO>();
	private List<GroupPO> joinedGroups = new ArrayList<GroupPO>();
	/**
	 * An empty list means not yet loaded, so clearing it makes the next refresh on the all tab
	 * fetch again.
	 */
	private List<GroupPO> allGroups = new ArrayList<GroupPO>();
	private GroupListAdapter listAdapter;
	private ListView listView;
	private ImageButton backButton;
	private TextView titleText;
	private ProgressBar progressBar;
	private TabSwitcher tabSwitcher;
	private GroupListType listType = GroupListType.ALL_GROUP;
	private GroupService groupService;
	private Handler handler = null;

	TabSwitcher.TabSwitchListener tabListener = new TabSwitcher.TabSwitchListener() {
		@Override
		public void onTabSwitched(View v, int tab) {
			// The tab index is used as the enum ordinal, 0 for all groups and 1 for joined groups.
			GroupListType type = GroupListType.values()[tab];
			listType = type;
			refreshGroups(true);
		}
	};

	public enum GroupListType {
		ALL_GROUP, JOINED_GROUP
	};

	/**
	 * Keeps the order of the identity's joined id list and adds whatever the map returns,
	 * including null for an id it lacks.
	 */
	private List<GroupPO> loadJoinedGroups() {
		List<GroupPO> retGroups = new ArrayList<GroupPO>();
		List<String> groupIDs = CacheManager.getInstance().getCurrentUser().getCurrentIdentity()
				.getJoined_groups();
		HashMap<String, GroupPO> allGroupMap = CacheManager.getInstance().getGroupMap();
		Iterator<String> it = groupIDs.iterator();
		while (it.hasNext()) {
			String id = it.next();
			GroupPO g = allGroupMap.get(id);
			retGroups.add(g);
		}
		return retGroups;
	}

	public void refreshGroups(boolean showProgress) {
		if (showProgress) {
			this.progressBar.setVisibility(View.VISIBLE);
		}
		this.displayedGroups.clear();
		this.listAdapter.setListType(listType);
		// Each branch refills displayedGroups, which was just cleared, and hides the progress bar,
		// the all branch only after its request finishes.
		switch (listType) {
		case ALL_GROUP:
			if (allGroups.isEmpty()) {
				this.groupService.loadAllGroups(new ServiceCallback(this)
						{
							@Override
							public void success(Object resp) {
								ArrayList<GroupPO> groups = (ArrayList<GroupPO>) resp;
								allGroups.clear();
								allGroups.addAll(groups);
								// The response may arrive after the user switched to the joined
								// tab, so the displayed list is refilled only if the all tab is
								// still current.
								if (listType == GroupListType.ALL_GROUP) {
									displayedGroups.clear();
									displayedGroups.addAll(allGroups);
									listAdapter.notifyDataSetChanged();
								}
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void failure(MXError error) {
								super.failure(error);
								progressBar.setVisibility(View.GONE);
							}
						});
			} else {
				this.displayedGroups.addAll(allGroups);
				this.listAdapter.notifyDataSetChanged();
				this.progressBar.setVisibility(View.GONE);
			}
			break;
		case JOINED_GROUP:
			// The joined list is served from memory with no request.
			this.displayedGroups.addAll(joinedGroups);
			this.listAdapter.notifyDataSetChanged();
			this.progressBar.setVisibility(View.GONE);
			break;
		default:
		}
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
		tabSwitcher.setLineWidth();
		tabSwitcher.refreshLayout();
		tabSwitcher.invalidate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mx_group);
		this.groupService = new GroupService();

		backButton = (ImageButton) this.findViewById(R.id.title_left_button);
		titleText = (TextView) this.findViewById(R.id.title_name);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText.setText(R.string.mx_group_list);
		tabSwitcher = (TabSwitcher) this.findViewById(R.id.group_list_switcher);
		tabSwitcher.setOnItemClickLisener(tabListener);
		this.listView = (ListView) findViewById(R.id.list);
		this.progressBar = (ProgressBar) this.findViewById(R.id.firstloading);
		this.handler = new GroupMessageHandler();
		this.listAdapter = new GroupListAdapter(this, displayedGroups);
		this.listAdapter.setHandler(handler);
		this.listView.setAdapter(listAdapter);

		// The default tab is all groups, so this first refresh does not read joinedGroups, which
		// is filled just after.
		this.refreshGroups(true);
		if (this.joinedGroups.isEmpty()) {
			this.joinedGroups.addAll(loadJoinedGroups());
		}
	}

	class GroupMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // data updated
				GroupActivity.this.listAdapter.notifyDataSetChanged();
				break;
			case 1: // group joined
				// A joined group is appended at the end, and the displayed list is not rebuilt
				// here.
				joinedGroups.add((GroupPO) msg.obj);
				listAdapter.notifyDataSetChanged();
				break;
			case 2: // group quit
				GroupPO targetQuitGroup = ((GroupPO) msg.obj);
				// Removes only the first joined entry whose id matches, skipping null entries.
				for (int i = 0; i < joinedGroups.size(); i++) {
					GroupPO g = joinedGroups.get(i);
					if (g != null && g.getId() == targetQuitGroup.getId()) {
						joinedGroups.remove(i);
						break;
					}
				}
				// Clearing allGroups forces refreshGroups to fetch again when the all tab is
				// current, with no progress bar shown.
				if (allGroups != null) {
					allGroups.clear();
				}
				refreshGroups(false);
				break;
			case 3: // group dismissed
				allGroups.clear();
				// Removal here relies on object equality, and the displayed list is refilled from
				// the joined groups whichever tab is selected.
				joinedGroups.remove((GroupPO) msg.obj);
				displayedGroups.clear();
				displayedGroups.addAll(joinedGroups);
				listAdapter.notifyDataSetChanged();
				break;
			default:
			}
		}
	}
}
