/*
 * Adapts the caller's list of conversations to list rows, reusing each inflated row through a
 * Holder kept as its tag. getView fills a row from the conversation at its position. The title
 * comes from displayName. The message line is picked in order: mention notice, then draft, then
 * lastMessageText. lastMessageText turns an attachment into preview text through a temporary
 * message and, in groups, puts the sender's name first. setHighlighted and any change to the list
 * take effect only when rows are next drawn.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;

import java.util.List;

/**
 * The rows of the message list: avatar with unread count, name, time, the last message (or the
 * draft, or a mention notice) and a mark for muted conversations. Backed by the caller's list;
 * the id of a row is its position.
 */
public class ChatListAdapter extends BaseAdapter {

    /**
     * Parsed once and shared by every row.
     */
    private static final int TOP_BACKGROUND = Color.parseColor("#F4F5F7");

    private final Context context;
    private final List<Conversation> conversations;
    /** Pinned conversations get a shaded row. */
    private boolean highlighted;

    public ChatListAdapter(Context context, List<Conversation> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so they change whenever the list is reordered or trimmed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        // Inflation and the view lookups happen only for new rows; recycled rows reuse their
        // stored Holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mx_chat_conversation_list_row, parent, false);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        Conversation conversation = conversations.get(position);

        ImageUtil.displayAvatar(holder.avatar, ImageUtil.resolveUrl(conversation.getAvatar_url()));
        holder.name.setText(displayName(conversation));

        int unread = conversation.getUnread_messages_count();
        // A count of 0 hides the badge; 150 shows "99+". The text is set even when the badge is
        // hidden.
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));

        String updateAt = conversation.getUpdate_at();
        // An empty or non-numeric value shows no time instead of reaching parseLong.
        holder.time.setText(TextUtils.isEmpty(updateAt) || !TextUtils.isDigitsOnly(updateAt) ? ""
                : DateUtils.formatShortDate(context, Long.parseLong(updateAt)));

        String draft = conversation.getDraftText();
        // A mention outranks a draft, so the draft is not shown while someone has mentioned the
        // user.
        if (conversation.isSomeoneAtMe()) {
            holder.message.setText(context.getString(R.string.mx_chat_list_at_me) + lastMessageText(conversation));
        } else if (!TextUtils.isEmpty(draft)) {
            holder.message.setText(context.getString(R.string.mx_chat_list_draft) + draft);
        } else {
            holder.message.setText(lastMessageText(conversation));
        }

        // Only multi-user conversations with notifications off get the mark; one-to-one rows never
        // do.
        boolean muted = conversation.isMultiUser() && !conversation.isNotify();
        holder.mute.setVisibility(muted ? View.VISIBLE : View.GONE);
        if (muted) {
            holder.mute.setImageResource(R.drawable.mx_icon_activity_pc_login_status_phone_mute_normal);
        }
        // The background is always set, so a recycled row loses an earlier shade. It needs both
        // highlight mode and a pinned conversation.
        view.setBackgroundColor(highlighted && conversation.isTop() ? TOP_BACKGROUND : Color.TRANSPARENT);
        return view;
    }

    private String displayName(Conversation conversation) {
        if (!TextUtils.isEmpty(conversation.getConversation_name())) {
            return conversation.getConversation_name();
        }
        // An empty interlocutor name is built on the conversation object itself, so the list item
        // keeps it for later draws.
        if (TextUtils.isEmpty(conversation.getInterlocutor_user_name())) {
            conversation.convertInterlocutor_user_name(context);
        }
        return conversation.getInterlocutor_user_name();
    }

    /** The last message as one line; in groups the sender's name goes first. */
    private String lastMessageText(Conversation conversation) {
        // Returns empty only when there is neither a positive message id nor any text.
        if (conversation.getLast_msg_id() <= 0 && TextUtils.isEmpty(conversation.getLast_msg_text())) {
            return "";
        }
        String text;
        String type = conversation.getLast_msg_att_catalog();
        if (TextUtils.isEmpty(type)) {
            text = conversation.getLast_msg_text();
        } else {
            ConversationMessage last = new ConversationMessage();
            last.setMessage_type(type);
            last.setBody_text(conversation.getLast_msg_text());
            last.setName(conversation.getLast_msg_att_title());
            try {
                // Any RuntimeException from the preview falls back to the raw last-message text.
                text = ChatMessageHelper.getMessagePreviewText(context, last, true, 0);
            } catch (RuntimeException e) {
                text = conversation.getLast_msg_text();
            }
        }
        // Keeps a null text from being prefixed or shown as "null".
        if (text == null) {
            text = "";
        }
        int senderId = conversation.getLast_msg_sender_id();
        // The prefix is added only for a group message from another positive sender id, when the
        // system flag is not the string "true" and the cached person has a name, giving for
        // example "Ann: hello".
        if (conversation.isMultiUser() && senderId > 0 && senderId != conversation.getCurrent_user_id()
                && !"true".equals(conversation.getLast_msg_system())) {
            CachePerson sender = PersonCacheManager.getInstance().getPerson(context, senderId);
            if (sender != null && !TextUtils.isEmpty(sender.getName())) {
                text = sender.getName() + ": " + text;
            }
        }
        return text;
    }

    private static class Holder {
        final ImageView avatar;
        final TextView unread;
        final TextView name;
        final TextView time;
        final TextView message;
        final ImageView mute;

        Holder(View view) {
            avatar = view.findViewById(R.id.mx_chat_row_avatar);
            unread = view.findViewById(R.id.mx_chat_row_unread);
            name = view.findViewById(R.id.mx_chat_row_name);
            name.setId(R.id.conversation_name); // the screens read a row's name under this id
            time = view.findViewById(R.id.mx_chat_row_time);
            message = view.findViewById(R.id.mx_chat_row_message);
            mute = view.findViewById(R.id.mx_chat_row_mute);
        }
    }
}
