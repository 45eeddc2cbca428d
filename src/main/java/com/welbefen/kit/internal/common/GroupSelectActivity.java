/*
 * Lets the user pick one of the groups they have joined and may post to, then returns it to the
 * caller. onCreate builds the list through loadJoinedGroups, which reads the cached identity and
 * group map and also decides the preselected group. Tapping an item, the back button and the back
 * key all end in returnSelectedGroup, which sends the current choice with RESULT_OK and finishes.
 */
package com.welbefen.kit.internal.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CacheManager;
import unnamed.GroupSelectAdapter;

public class GroupSelectActivity  extends BaseActivity {

    ListView listView;

    ImageButton backButton;

    Button sendButton;

    TextView titleView;

    List<GroupPO> groups = new ArrayList<GroupPO>();

    GroupPO selectedGroup;

    GroupSelectAdapter adapter;

    /**
     * Reads the groupId extra, -1 if absent, and fills groups with joined groups found in the
     * cache that either allow posting or list the current identity in can_post_user_ids.
     */
    private int loadJoinedGroups(){
        int id = this.getIntent().getIntExtra("groupId", -1);
        List<String> joinedGroupIds = CacheManager.getInstance()
                .getCurrentUser().getCurrentIdentity()
                .getJoined_groups();
        HashMap<String, GroupPO> joinedGroups = CacheManager.getInstance()
                .getGroupMap();
        for (String groupId : joinedGroupIds) {
            GroupPO group = joinedGroups.get(groupId);
            if (group == null) {
                continue;
            }
            if (!group.isLimit_post()) {
                groups.add(group);
            }else{
                String personIdStr = Integer.toString(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
                if (group.getCan_post_user_ids().contains(personIdStr)) {
                    groups.add(group);
                }
            }

            // The preselected group is matched even if it was filtered out above; parseInt runs
            // only when an id was passed, and then the joined ids must be numeric.
            if (id != -1 && id == Integer.parseInt(groupId)) {
                selectedGroup = group;
            }
        }

        // With no id passed the first postable group is chosen, e.g. groups with ids 12 and 30
        // give 12; with none, id stays -1 and selectedGroup null.
        if (id == -1 && groups.size() > 0) {
            id = groups.get(0).getId();
            selectedGroup = groups.get(0);
        }
        return id;
    }

    void returnSelectedGroup(){
        Intent data = new Intent();
        // selectedGroup can be null when no group qualifies, and RESULT_OK is still set.
        data.putExtra("group", selectedGroup);
        setResult(RESULT_OK, data);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_group_select);


        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_sendto);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnSelectedGroup();
            }
        });

        listView = (ListView) findViewById(R.id.list);
        int id = loadJoinedGroups();
        adapter = new GroupSelectAdapter(this, groups, id);
        listView.setAdapter(adapter);
        // A tap marks the group in the adapter and returns it at once.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
                GroupPO group = groups.get(position);
                int groupId = group.getId();
                adapter.setSelectedGroupId(groupId);
                selectedGroup = group;
                adapter.notifyDataSetChanged();
                returnSelectedGroup();
            }
        });
    }
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		switch(keyCode){
		// Back returns the current selection like the back button and reports the key as not
		// handled after finishing.
		case KeyEvent.KEYCODE_BACK:
			returnSelectedGroup();
			return false;
		}
		return super.onKeyDown(keyCode,event);
	}
}
