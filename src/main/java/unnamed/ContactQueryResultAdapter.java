/*
 * Lists search results in a BaseAdapter, with rows drawn by ContactRows.bind. People get avatar,
 * name and mobile number. Any other entry is shown as a department row with its full name only.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The people found by a search on any field: avatar, name and mobile number.
 */
public class ContactQueryResultAdapter extends BaseAdapter {
    private final Context context;
    private final List<IContact> contacts = new ArrayList<IContact>();

    public ContactQueryResultAdapter(Context context, List<IContact> contacts) {
        this.context = context;
        updateData(contacts);
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list
     * don't show. It does not notify observers, so the caller does that after an update.
     */
    public void updateData(List<IContact> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);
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
        IContact contact = contacts.get(position);
        if (contact instanceof ContactPeople) {
            ContactPeople people = (ContactPeople) contact;
            // A null checked hides the check box, as this list picks nobody.
            return ContactRows.bind(context, convertView, people.getAvatar_url(), true, people.getPerson_name(), people.getMobile_number(), null);
        }
        // Every entry that is not a ContactPeople is cast to ContactDepartment and shown without
        // avatar or second line.
        return ContactRows.bind(context, convertView, null, false, ((ContactDepartment) contact).getFull_name(), null, null);
    }
}
