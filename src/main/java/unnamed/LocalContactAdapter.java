/*
 * List adapter whose rows are built by ContactRows.bind from each contact's name and phone. A
 * check-mark ImageView is added to each row the first time that row is used. Selection lives in
 * the caller's map keyed by contact id, so the screen changes the map and then calls
 * notifyDataSetChanged to redraw the marks.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.LocalContact;

import java.util.List;
import java.util.Map;

/**
 * The phone's address book: name and number of each contact, with its check mark (the view
 * R.id.selectIcon, which the screen switches on a tap) showing whether it is chosen.
 */
public class LocalContactAdapter extends BaseAdapter {
    private final Context context;
    private final List<LocalContact> contacts;
    /**
     * Only containsKey(contact.getId()) is used; the map's values are never read here.
     */
    private final Map<String, LocalContact> selected;
    private boolean searchMode;

    public LocalContactAdapter(Context context, List<LocalContact> contacts, Map<String, LocalContact> selected) {
        this.context = context;
        this.contacts = contacts;
        this.selected = selected;
    }

    /** In search mode the list shows search hits. */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalContact contact = contacts.get(position);
        // The row returned by bind is cast to LinearLayout, so addView appends the icon after its
        // existing children.
        LinearLayout row = (LinearLayout) ContactRows.bind(context, convertView, null, false, contact.getName(), contact.getPhone(), null);
        ImageView selectIcon = (ImageView) row.findViewById(R.id.selectIcon);
        // A recycled row already carries the icon, so it is found by id rather than added again.
        // Without this check, every reuse would stack one more icon on the row.
        if (selectIcon == null) {
            selectIcon = new ImageView(context);
            selectIcon.setId(R.id.selectIcon);
            row.addView(selectIcon);
        }
        selectIcon.setImageResource(selected.containsKey(contact.getId()) ? R.drawable.mx_icon_checkbox_selected : R.drawable.mx_icon_checkbox_normal);
        return row;
    }
}
