/*
 * Shows each department of a list as a tile with an icon and a name, reusing the member grid's
 * tile layout. The list is held as given, so changes made to it show after notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;

import java.util.List;

/**
 * Grid of the whole departments a group holds: the department icon and its name.
 */
public class ContactDepartmentAdapter extends BaseAdapter {

    private final Context context;
    private final List<ContactDepartment> departments;

    public ContactDepartmentAdapter(Context context, List<ContactDepartment> departments) {
        this.context = context;
        this.departments = departments;
    }

    @Override
    public int getCount() {
        return departments.size();
    }

    @Override
    public ContactDepartment getItem(int position) {
        return departments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the department's own id, so the grid's item id follows the department, not its
        // position.
        return departments.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_setting_people_grid_item, parent, false);
            // The member tile's delete badge and identity label mean nothing for a department.
            // They are hidden once, when the tile is made, and recycled tiles keep that state.
            convertView.findViewById(R.id.person_del).setVisibility(View.GONE);
            convertView.findViewById(R.id.settings_member_identity).setVisibility(View.GONE);
        }
        ContactDepartment department = departments.get(position);
        ((ImageView) convertView.findViewById(R.id.person_avatar)).setImageResource(R.drawable.mx_icon_department);
        // The short name is preferred; a null or empty short name falls back to the full name.
        String name = department.getShort_name();
        ((TextView) convertView.findViewById(R.id.person_name)).setText(TextUtils.isEmpty(name) ? department.getFull_name() : name);
        return convertView;
    }
}
