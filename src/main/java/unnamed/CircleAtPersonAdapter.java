/*
 * Each row is drawn by ContactRows.bind. A ContactPeople passes its avatar, name, department and
 * checked flag, and any other item is read as a ContactOption and shows only its name. The list is
 * held by reference, so the caller's changes appear once the adapter is notified.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;

import java.util.List;

/**
 * The people to @-mention in a circle post: the "whole group" entry first, then the members,
 * each with whether it is chosen.
 */
public class CircleAtPersonAdapter extends BaseAdapter {
    private final Context context;
    private final List<IContact> contacts;

    public CircleAtPersonAdapter(Context context, List<IContact> contacts) {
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
        // The position is the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IContact contact = contacts.get(position);
        // Any item that is not a ContactPeople is cast to ContactOption. Another IContact type
        // throws ClassCastException here.
        if (contact instanceof ContactPeople) {
            ContactPeople people = (ContactPeople) contact;
            return ContactRows.bind(context, convertView, people.getAvatar_url(), true, people.getPerson_name(), people.getDept_name(), people.isChecked());
        }
        // Passes false and nulls for the avatar, department and checked state, so the row carries
        // only the option's name.
        return ContactRows.bind(context, convertView, null, false, ((ContactOption) contact).getName(), null, null);
    }
}
