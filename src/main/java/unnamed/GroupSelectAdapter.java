/*
 * Lists the groups a post can be sent to and ticks the one whose id equals the selected id. The
 * tick follows setSelectedGroupId the next time rows are bound.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.util.ImageUtil;

import java.util.List;

/**
 * The groups a post can go to; the one with the selected id is ticked.
 */
public class GroupSelectAdapter extends BaseAdapter {

    private final Context context;
    private final List<GroupPO> groups;
    /**
     * Compared with each group's id; an id that matches no group leaves every row unticked.
     */
    private int selectedGroupId;

    public GroupSelectAdapter(Context context, List<GroupPO> groups, int selectedGroupId) {
        this.context = context;
        this.groups = groups;
        this.selectedGroupId = selectedGroupId;
    }

    public void setSelectedGroupId(int selectedGroupId) {
        // Rows show the new tick only after notifyDataSetChanged.
        this.selectedGroupId = selectedGroupId;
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
        // Uses the group's own id, so item ids stay tied to groups even when the list is
        // reordered.
        return groups.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_avatar_name_item, parent, false);
        }
        GroupPO group = groups.get(position);
        ImageUtil.displayAvatar((ImageView) convertView.findViewById(R.id.mx_item_avatar), ImageUtil.resolveUrl(group.getAvatar_url()));
        ((TextView) convertView.findViewById(R.id.mx_item_name)).setText(group.getName());
        // Every row sets the tick's visibility, so a recycled row never keeps an old tick.
        convertView.findViewById(R.id.mx_item_checked).setVisibility(group.getId() == selectedGroupId ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
