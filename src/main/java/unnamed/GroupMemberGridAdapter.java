/*
 * Binds each entry of the caller's people list to one of three grid tiles, picked by comparing its
 * person id with the two placeholder ids of ConversationSettingActivity. The deleteMode flag is
 * the only state shared between binds: the remove tile flips it and asks for a full rebind, the
 * add tile clears it, and every member tile reads it to show or hide its delete badge. Clicks
 * become handler messages through send, so setHandler must be called before taps are reported.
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
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.im.ConversationSettingActivity;

import java.util.List;

/**
 * Grid of a group's members, ending with the add and remove tiles (the reserved person ids of
 * ConversationSettingActivity). Taps go to the handler with the person id as a String in obj:
 * 0 add members, 1 open a member, 2 remove a member. The remove tile switches the members' delete
 * badges on and off.
 */
public class GroupMemberGridAdapter extends BaseAdapter {

    private static final int TYPE_PERSON = 0;
    private static final int TYPE_ADD = 1;
    private static final int TYPE_REMOVE = 2;

    private final Context context;
    private final List<ContactPeople> people;
    private Handler handler;
    private boolean deleteMode;

    public GroupMemberGridAdapter(Context context, List<ContactPeople> people) {
        this.context = context;
        this.people = people;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public ContactPeople getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must equal the number of TYPE constants, so the list recycles a view only into a row of the
     * same type; a convertView inflated from another layout would lack the ids looked up below.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry whose id equals a placeholder id is drawn as that tile, even a real member.
        int id = people.get(position).getPerson_id();
        if (id == ConversationSettingActivity.addMemberPlaceholderId) {
            return TYPE_ADD;
        }
        if (id == ConversationSettingActivity.addAdminPlaceholderId) {
            return TYPE_REMOVE;
        }
        return TYPE_PERSON;
    }

    /**
     * The person id is sent as a String in obj; with no handler set, the tap is dropped.
     */
    private void send(int what, ContactPeople person) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, String.valueOf(person.getPerson_id())));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactPeople person = people.get(position);
        switch (getItemViewType(position)) {
            case TYPE_ADD:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_setting_add_grid_item, parent, false);
                }
                // Listeners are set on every bind, not only on inflation, because a recycled view
                // would otherwise keep the listener for the person it showed before.
                convertView.findViewById(R.id.person_add_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the flag does not trigger a rebind, so visible badges change
                        // only at the next bind.
                        deleteMode = false;
                        send(0, person);
                    }
                });
                return convertView;
            case TYPE_REMOVE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_setting_delete_grid_item, parent, false);
                }
                convertView.findViewById(R.id.person_delete_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // notifyDataSetChanged rebinds every visible member tile, and each one
                        // re-reads deleteMode when it sets its badge visibility below.
                        deleteMode = !deleteMode;
                        notifyDataSetChanged();
                    }
                });
                return convertView;
            default:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_setting_people_grid_item, parent, false);
                }
                ImageView avatar = (ImageView) convertView.findViewById(R.id.person_avatar);
                ImageUtil.displayAvatar(avatar, ImageUtil.resolveUrl(person.getAvatar_url()));
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        send(1, person);
                    }
                });
                ((TextView) convertView.findViewById(R.id.person_name)).setText(person.getPerson_name());
                View deleteView = convertView.findViewById(R.id.person_del);
                // Visibility is set both ways on each bind, because a recycled tile may carry the
                // other state.
                deleteView.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        send(2, person);
                    }
                });
                // The identity label in the item layout is always hidden in this grid.
                convertView.findViewById(R.id.settings_member_identity).setVisibility(View.GONE);
                return convertView;
        }
    }
}
