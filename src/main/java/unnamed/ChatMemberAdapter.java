/*
 * Fills one grid cell for each chosen member. A person shows an avatar and name, a person flagged
 * as the add button shows the add icon with an empty name, and a department shows a fixed icon
 * with its short name. An item of any other type leaves the cell's icon and name unchanged.
 */
package unnamed;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.util.ImageUtil;

import java.io.Serializable;
import java.util.List;

/**
 * The grid of people and departments chosen for a new scene group: avatar and name, a department
 * icon and name, or the "add" cell.
 */
public class ChatMemberAdapter extends BaseQuickAdapter<Serializable, BaseViewHolder> {

    public ChatMemberAdapter(List<Serializable> data) {
        super(R.layout.mx_chat_grid_cell, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Serializable item) {
        ImageView icon = holder.getView(R.id.mx_chat_cell_icon);
        if (item instanceof WBPersonPO) {
            WBPersonPO person = (WBPersonPO) item;
            // The add cell is a WBPersonPO in the same list, so the flag is checked before any of
            // the person's own data is used.
            if (person.isAddBtn()) {
                icon.setImageResource(R.drawable.icon_add_member);
                holder.setText(R.id.mx_chat_cell_name, "");
            } else {
                ImageUtil.displayAvatar(icon, ImageUtil.resolveUrl(person.getAvatar_url()));
                holder.setText(R.id.mx_chat_cell_name, person.getName());
            }
        } else if (item instanceof ContactDepartment) {
            icon.setImageResource(R.drawable.mx_icon_department);
            holder.setText(R.id.mx_chat_cell_name, ((ContactDepartment) item).getShort_name());
        }
    }
}
