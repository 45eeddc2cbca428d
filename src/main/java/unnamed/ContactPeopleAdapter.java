/*
 * Rows read three pieces of state at bind time: the search key for highlighting, the locked id
 * list, and the static picks held by ConversationAtPersonActivity. Only setData refreshes the
 * list. After any other setter, the change shows only when the rows are next redrawn. highlight is
 * package-visible and is reused by ContactPeopleAdapter2.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.im.ConversationAtPersonActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Members of a conversation as picker rows: avatar and name (the search key highlighted). In
 * multiple choice a row is ticked when the person is in ConversationAtPersonActivity's picks;
 * people already admins or special-attention members show ticked and dimmed.
 */
public class ContactPeopleAdapter extends BaseAdapter {

    /**
     * Parsed once and shared by all rows.
     */
    private static final int HIGHLIGHT = Color.parseColor("#4A90E2");

    private final Context context;
    private List<ContactPeople> people;
    private boolean multipleChoice;
    private String searchKey;
    /**
     * One list serves for both admins and special-attention members. It holds person ids as
     * strings and is never null.
     */
    private List<String> lockedIds = new ArrayList<>();

    public ContactPeopleAdapter(Context context, List<ContactPeople> people) {
        this.context = context;
        this.people = people;
    }

    /**
     * Replaces the list and redraws at once, unlike the other setters.
     */
    public void setData(List<ContactPeople> people) {
        this.people = people;
        notifyDataSetChanged();
    }

    public void setMultipleChoice(boolean multipleChoice) {
        this.multipleChoice = multipleChoice;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * setAdminIds and setVipIds write the same field, so whichever is called last decides which
     * rows are locked.
     */
    public void setAdminIds(List<String> adminIds) {
        this.lockedIds = adminIds == null ? new ArrayList<String>() : adminIds;
    }

    public void setVipIds(List<String> vipIds) {
        this.lockedIds = vipIds == null ? new ArrayList<String>() : vipIds;
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mx_chat_select_conversation_item, parent, false);
        }
        ContactPeople person = people.get(position);
        ImageUtil.displayAvatar((ImageView) view.findViewById(R.id.mx_chat_select_avatar), ImageUtil.resolveUrl(person.getAvatar_url()));
        ((TextView) view.findViewById(R.id.mx_chat_select_name)).setText(highlight(person.getPerson_name(), searchKey));

        CheckBox check = view.findViewById(R.id.mx_chat_select_check);
        check.setVisibility(multipleChoice ? View.VISIBLE : View.GONE);
        // Ids are compared as strings, so the locked list must use the decimal form that
        // String.valueOf gives, e.g. "42".
        boolean locked = lockedIds.contains(String.valueOf(person.getPerson_id()));
        // The tick is reset on every bind, so a recycled row does not carry the previous person's
        // tick.
        check.setChecked(locked || isPicked(person));
        // Locked rows stay ticked and cannot be toggled.
        check.setEnabled(!locked);
        return view;
    }

    private static boolean isPicked(ContactPeople person) {
        // A linear scan that matches by person id, not by object, so a different instance of the
        // same person counts as picked.
        for (ContactPeople picked : ConversationAtPersonActivity.selectedPeople) {
            if (picked.getPerson_id() == person.getPerson_id()) {
                return true;
            }
        }
        return false;
    }

    /** The text with the first match of key (ignoring case) in the highlight colour. */
    static CharSequence highlight(String text, String key) {
        if (text == null || TextUtils.isEmpty(key)) {
            return text;
        }
        // Finds only the first match, on lowercased copies. For text "Anna" and key "an", start is
        // 0 and characters 0 to 1 are coloured.
        int start = text.toLowerCase().indexOf(key.toLowerCase());
        if (start < 0) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading onto text inserted at either
        // edge.
        span.setSpan(new ForegroundColorSpan(HIGHLIGHT), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
