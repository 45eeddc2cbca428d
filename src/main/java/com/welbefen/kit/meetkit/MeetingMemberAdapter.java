/*
 * Backs a list of people where each row shows a name, an avatar and a checkbox. Check state is
 * kept in a static map keyed by person id, not by row position. The constructor seeds that map
 * with false for every person. Each getView call then marks every id in selectedIds as true and
 * sets the row's checkbox from the map. Inflated rows are reused through a ViewHolder stored as
 * the view's tag.
 */
package com.welbefen.kit.meetkit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.plugin.web.model.MXPerson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetingMemberAdapter extends BaseAdapter {

    private Context       context    = null;
    private List<MXPerson> persons    = null;
    private List<Integer>  selectedIds = new ArrayList<>();
    /**
     * Static and reassigned by every constructor call, so getCheckedStates returns the map of the
     * most recently built adapter; since the map itself is handed out, other code can read or
     * change entries in it.
     */
    private static HashMap<Integer, Boolean> checkedStates = null;

    public MeetingMemberAdapter(Context context, List<MXPerson> users) {
        this.context = context;
        this.persons = users;
        checkedStates = new HashMap<>();
        initCheckedStates();
    }

    public static HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    /**
     * Seeds one false entry per person id; people sharing an id share one entry, and an empty list
     * leaves the map empty.
     */
    private void initCheckedStates() {
        for (int i = 0; i < persons.size(); i++) {
            int id = persons.get(i).getId();
            getCheckedStates().put(id, false);
        }
    }

    /**
     * Replaces the list only; checkedStates is not reseeded, so ids that appear only in the new
     * list get entries only through selectedIds or through the shared map.
     */
    public void setPersons(List<MXPerson> persons) {
        this.persons = persons;
    }

    /**
     * The ids given here are written as true into the check map on later getView calls; null or an
     * empty list writes nothing.
     */
    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the row position rather than the person id, so an item's id changes when the
        // list order changes.
        return position;
    }

    public class ViewHolder {
        public RelativeLayout itemLayout;
        public ImageView      avatarView;
        public TextView       nameView;
        public CheckBox       checkBox;
    }

    /**
     * Example: with persons whose ids are 7 and 9 and selectedIds [9], row 0 binds unchecked and
     * row 1 binds checked.
     */
    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_list_video_select_person,null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(
                    R.id.rl_item_list_select_person);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_item_list_user_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_list_user_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.tv_item_list_select);
            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every row bind and only ever writes true, so an id that is still in selectedIds
        // comes back checked even if its entry was set to false in the map.
        if (selectedIds != null && selectedIds.size() > 0) {
            for (int i = 0; i < selectedIds.size(); i++) {
                getCheckedStates().put(selectedIds.get(i), true);
            }
        }
        holder.nameView.setText(persons.get(position).getName());
        ImageLoader.getInstance().displayImage(persons.get(position).getAvatar_url(), holder.avatarView, PushConfig.USER_AVATAR_OPTIONS);
        int id = persons.get(position).getId();
        // Looks up by person id rather than position, so a checkbox follows its person when rows
        // are reordered or recycled.
        boolean isChecked = getCheckedStates().get(id);
        holder.checkBox.setChecked(isChecked);

        return convertView;
    }

}
