/*
 * Shows each ConversationMessage as a list row. It reads the sender from PersonCacheManager for
 * the avatar and name, formats created_at as a short date, and passes the message preview through
 * ContactPeopleAdapter.highlight with the current keyword. setKeyword only stores the keyword and
 * does not refresh the list, so rows change the next time they are bound.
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
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;

import java.util.List;

/**
 * Messages as list rows: sender's avatar and name, time and the message text with the search
 * keyword highlighted.
 */
public class ChatRecordAdapter extends BaseAdapter {

    private final Context context;
    private final List<ConversationMessage> messages;
    /**
     * May be null. It is passed to highlight as it stands.
     */
    private String keyword;

    public ChatRecordAdapter(Context context, List<ConversationMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row is inflated only when none is recycled. Each field below is overwritten on every
        // bind, so a reused row keeps nothing from its last message.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mx_chat_conversation_list_row, parent, false);
        }
        ConversationMessage message = messages.get(position);
        // Null when the sender is not cached. The avatar then gets resolveUrl(null) and the name
        // is empty.
        CachePerson sender = PersonCacheManager.getInstance().getPerson(context, message.getSender_id());
        ImageUtil.displayAvatar((ImageView) view.findViewById(R.id.mx_chat_row_avatar),
                ImageUtil.resolveUrl(sender == null ? null : sender.getAvatar_url()));
        ((TextView) view.findViewById(R.id.mx_chat_row_name)).setText(sender == null ? "" : sender.getName());
        // Only an all-digit value is parsed and formatted, e.g. "12345". An empty or null value,
        // or one such as "12a", gives empty text.
        String createdAt = message.getCreated_at();
        ((TextView) view.findViewById(R.id.mx_chat_row_time)).setText(!TextUtils.isEmpty(createdAt) && TextUtils.isDigitsOnly(createdAt)
                ? DateUtils.formatShortDate(context, Long.parseLong(createdAt)) : "");
        String text;
        // If building the preview throws any RuntimeException, the raw body text is shown instead.
        try {
            text = ChatMessageHelper.getMessagePreviewText(context, message, true, 0);
        } catch (RuntimeException e) {
            text = message.getBody_text();
        }
        ((TextView) view.findViewById(R.id.mx_chat_row_message)).setText(ContactPeopleAdapter.highlight(text, keyword));
        return view;
    }
}
