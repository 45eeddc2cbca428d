/*
 * Lists circle groups and, in each row, offers the one action the current user may take on that
 * group. getView chooses the action from isJoined, the main flag, the admin flag and the public
 * flag. Clicking the action calls GroupService with a ResultCallback. On success, ResultCallback
 * updates the cached joined-id list and the group, then posts a message to the handler set by
 * setHandler. The handler and list type must be set before rows are bound for them to take effect.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.GroupActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.service.GroupService;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.util.List;

/**
 * Circle groups with the action the current user may take on each: join a public group he is
 * not in, leave a group he is in, or delete a group he runs. The outcome goes to the handler:
 * 1 joined, 2 left, 3 deleted (obj = the group).
 */
public class GroupListAdapter extends BaseAdapter {

    private final Context context;
    private final List<GroupPO> groups;
    private final GroupService groupService = new GroupService();
    /**
     * In the JOINED_GROUP list every row counts as joined, whatever the group's own fields say.
     */
    private GroupActivity.GroupListType listType = GroupActivity.GroupListType.ALL_GROUP;
    private Handler handler;

    public GroupListAdapter(Context context, List<GroupPO> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setListType(GroupActivity.GroupListType listType) {
        this.listType = listType;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public GroupPO getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A group counts as joined if it is the main group, if has_joined_by is "true", or if the list
     * shows joined groups. Otherwise its id, as a string, is looked up in the current identity's
     * joined list; a null list means not joined.
     */
    private boolean isJoined(GroupPO group) {
        if (group.isMain() || "true".equals(group.getHas_joined_by()) || listType == GroupActivity.GroupListType.JOINED_GROUP) {
            return true;
        }
        List<String> joined = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getJoined_groups();
        return joined != null && joined.contains(String.valueOf(group.getId()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every branch below sets the action's visibility and listener
        // again; otherwise a reused row would keep the previous group's button.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_avatar_name_item, parent, false);
        }
        final GroupPO group = groups.get(position);
        TextView action = (TextView) convertView.findViewById(R.id.mx_item_action);
        // A cached joined group may be missing from the group map, which leaves a null entry.
        if (group == null) {
            ((TextView) convertView.findViewById(R.id.mx_item_name)).setText("");
            action.setVisibility(View.GONE);
            return convertView;
        }
        ImageUtil.displayAvatar((ImageView) convertView.findViewById(R.id.mx_item_avatar), ImageUtil.resolveUrl(group.getAvatar_url()));
        ((TextView) convertView.findViewById(R.id.mx_item_name)).setText(group.getName());
        if (isJoined(group)) {
            // Main group: joined but with no action, so it can be neither left nor deleted from
            // here.
            if (group.isMain()) {
                action.setVisibility(View.GONE);
            } else if (group.isAdmin()) {
                action.setVisibility(View.VISIBLE);
                action.setText(R.string.mx_delete);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        groupService.deleteGroup(group.getId(), new ResultCallback(3, group));
                    }
                });
            } else {
                action.setVisibility(View.VISIBLE);
                action.setText(R.string.mx_quit);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving is reported with what = 2.
                        groupService.leaveGroup(String.valueOf(group.getId()), true, new ResultCallback(2, group));
                    }
                });
            }
        } else if (group.isPublic_group()) {
            action.setVisibility(View.VISIBLE);
            action.setText(R.string.mx_domain_join);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String me = String.valueOf(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
                    groupService.addGroupMembers(String.valueOf(group.getId()), me, new ResultCallback(1, group));
                }
            });
        } else {
            // Private groups the user is not in get no action.
            action.setVisibility(View.GONE);
        }
        return convertView;
    }

    /** Keeps the cached joined ids in step and tells the handler. */
    private class ResultCallback extends ServiceCallback {
        private final int what;
        private final GroupPO group;

        ResultCallback(int what, GroupPO group) {
            // The base callback gets the adapter's context, the flag true, and the warning title
            // with the in-progress text.
            super(GroupListAdapter.this.context, true, GroupListAdapter.this.context.getString(R.string.mx_warning_dialog_title),
                    GroupListAdapter.this.context.getString(R.string.mx_warning_dialog_in_progress));
            this.what = what;
            this.group = group;
        }

        @Override
        public void failure(MXError error) {
            super.failure(error);
        }

        @Override
        public void success(Object object) {
            // The cached list is changed in place, so isJoined sees the new state the next time
            // rows are bound.
            List<String> joined = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getJoined_groups();
            String id = String.valueOf(group.getId());
            // what 1 marks the group as joined, adds its id once, and puts it in the group map.
            // Leave (2) and delete (3) both mark it as not joined and drop the id.
            if (what == 1) {
                group.setHas_joined("true");
                if (joined != null && !joined.contains(id)) {
                    joined.add(id);
                }
                CacheManager.getInstance().getGroupMap().put(id, group);
            } else {
                group.setHas_joined("false");
                if (joined != null) {
                    joined.remove(id);
                }
            }
            if (handler != null) {
                // Only sent when a handler is set; obj is the same GroupPO the row showed.
                handler.sendMessage(handler.obtainMessage(what, group));
            }
        }
    }
}
