/*
 * Adapts a list of ContactPeople to list rows. The count, items and ids come straight from the
 * list, and each row is built by ContactRows.bind from the person's avatar URL, name and
 * department name.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welbefen.kit.internal.common.bean.contact.ContactPeople;

import java.util.List;

/**
 * The VIP contacts: avatar, name and department of each.
 */
public class VipContactAdapter extends BaseAdapter {
    private final Context context;
    private final List<ContactPeople> contacts;

    public VipContactAdapter(Context context, List<ContactPeople> contacts) {
        this.context = context;
        this.contacts = contacts;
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
        // Row ids are the person ids, so a list holding the same person twice gives two rows that
        // share one id.
        return contacts.get(position).getPerson_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactPeople people = contacts.get(position);
        return ContactRows.bind(context, convertView, people.getAvatar_url(), true, people.getPerson_name(), people.getDept_name(), null);
    }
}
