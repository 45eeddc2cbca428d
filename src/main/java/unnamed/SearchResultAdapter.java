/*
 * Adapter for the forward screen's search list, using one row layout for every kind. bindRow picks
 * colors and content by itemType. In multiple choice, isPicked checks each row against
 * ConversationSelecterActivity's static selectedConversations list. That list is read at bind
 * time, so the adapter must be notified after the picks change for the checks to follow.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import java.util.List;

/**
 * Rows of the search on the forward screen (see SearchListItem for the kinds). In multiple
 * choice a contact or chat shows whether it is among ConversationSelecterActivity's picks.
 */
public class SearchResultAdapter extends BaseQuickAdapter<SearchListItem, BaseViewHolder> {

    /**
     * When false, no check box is shown and every row binds as unchecked.
     */
    private boolean multiMode;

    public SearchResultAdapter(List<SearchListItem> data) {
        super(R.layout.mx_chat_select_conversation_item, data);
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    @Override
    protected void convert(BaseViewHolder holder, SearchListItem item) {
        // isPicked is consulted only in multiple choice. The check box is shown only for contact
        // and group chat rows.
        bindRow(holder, item, multiMode && isPicked(item));
        CheckBox check = holder.getView(R.id.mx_chat_select_check);
        check.setVisibility(multiMode && (item.getItemType() == 202 || item.getItemType() == 404) ? View.VISIBLE : View.GONE);
    }

    /** Fills avatar and text of a row of any kind; check tells whether the row shows as picked. */
    static void bindRow(BaseViewHolder holder, SearchListItem item, boolean check) {
        ImageView avatar = holder.getView(R.id.mx_chat_select_avatar);
        TextView name = holder.getView(R.id.mx_chat_select_name);
        ((CheckBox) holder.getView(R.id.mx_chat_select_check)).setChecked(check);
        // The default color is reset first because title and more rows change it and the view may
        // be reused.
        name.setTextColor(Color.parseColor("#333333"));
        switch (item.getItemType()) {
            case 101:
                avatar.setVisibility(View.GONE);
                name.setTextColor(Color.parseColor("#999999"));
                name.setText(item.getTitle());
                break;
            case 303:
            case 505:
                avatar.setVisibility(View.GONE);
                name.setTextColor(Color.parseColor("#4A90E2"));
                // An expanded more row reads as collapse. Otherwise, 303 shows the contact tip and
                // 505 shows the group chat tip.
                name.setText(item.isExpanded() ? name.getContext().getString(R.string.mx_chat_search_collapse)
                        : name.getContext().getString(item.getItemType() == 303 ? R.string.mx_common_search_contact_more_tip
                        : R.string.mx_common_search_conversation_more_tip));
                break;
            case 202: {
                avatar.setVisibility(View.VISIBLE);
                ContactPeople person = (ContactPeople) item.getContactResult().getContact();
                ImageUtil.displayAvatar(avatar, ImageUtil.resolveUrl(person.getAvatar_url()));
                name.setText(person.getPerson_name());
                break;
            }
            // Covers 404 and any other type, all of which must carry a conversation result. An
            // empty conversation name falls back to the other user's name.
            default: {
                avatar.setVisibility(View.VISIBLE);
                Conversation conversation = item.getConversationResult().getConversation();
                ImageUtil.displayAvatar(avatar, ImageUtil.resolveUrl(conversation.getAvatar_url()));
                String title = conversation.getConversation_name();
                if (TextUtils.isEmpty(title)) {
                    title = conversation.getInterlocutor_user_name();
                }
                name.setText(title);
                break;
            }
        }
    }

    /** Whether the row's contact or chat is among the given picks. */
    static boolean isPicked(SearchListItem item, List<Conversation> picks) {
        // A group chat matches a pick with the same conversation id.
        if (item.getItemType() == 404) {
            int id = item.getConversationResult().getConversation().getConversation_id();
            for (Conversation c : picks) {
                if (c.getConversation_id() == id) {
                    return true;
                }
            }
        } else if (item.getItemType() == 202) {
            // A contact matches a one-to-one pick whose other member equals the person id as text.
            // The other member is taken from the interlocutor ids minus the current user. For
            // example, person 42 matches a single-user pick whose other id is "42"; group picks
            // are skipped.
            String uid = String.valueOf(((ContactPeople) item.getContactResult().getContact()).getPerson_id());
            for (Conversation c : picks) {
                if (!c.isMultiUser() && uid.equals(ChatMessageHelper.pickOtherUserId(c.getInterlocutor_user_ids(), c.getCurrent_user_id()))) {
                    return true;
                }
            }
        }
        // Section and more rows are never picked.
        return false;
    }

    private static boolean isPicked(SearchListItem item) {
        return isPicked(item, ConversationSelecterActivity.selectedConversations);
    }
}
