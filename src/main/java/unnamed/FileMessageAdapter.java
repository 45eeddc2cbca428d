/*
 * Binds a conversation's file messages to app-row views: a fixed file icon, the name, and a
 * subtitle built from size, sender and time. When a conversation is set, each row shows a forward
 * action that opens the conversation picker with that single message.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Formatter;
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
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * File messages of a conversation: name, size, sender and time. With a conversation set, each
 * row also offers to forward the file.
 */
public class FileMessageAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Must not be null, since getCount calls size on it. setMessages swaps the list without
     * notifying, so callers refresh the adapter themselves.
     */
    private List<ConversationMessage> messages;
    private Conversation conversation;

    public FileMessageAdapter(Context context, List<ConversationMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setMessages(List<ConversationMessage> messages) {
        this.messages = messages;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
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
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mx_chat_app_row, parent, false);
        }
        final ConversationMessage message = messages.get(position);
        ((ImageView) view.findViewById(R.id.mx_chat_app_icon)).setImageResource(R.drawable.mx_file_attach_90x90);
        ((TextView) view.findViewById(R.id.mx_chat_app_title)).setText(message.getName());

        StringBuilder detail = new StringBuilder(Formatter.formatShortFileSize(context, message.getSize()));
        // The sender's name is looked up in the person cache and left out when not cached, so the
        // subtitle then shows only size and time.
        CachePerson sender = PersonCacheManager.getInstance().getPerson(context, message.getSender_id());
        if (sender != null) {
            detail.append("  ").append(sender.getName());
        }
        String createdAt = message.getCreated_at();
        // Only an all-digit timestamp is parsed as a long and formatted; any other form is
        // skipped. Parts are joined by two spaces, for example size, name, then time.
        if (!TextUtils.isEmpty(createdAt) && TextUtils.isDigitsOnly(createdAt)) {
            detail.append("  ").append(DateUtils.formatShortDate(context, Long.parseLong(createdAt)));
        }
        ((TextView) view.findViewById(R.id.mx_chat_app_subtitle)).setText(detail);

        TextView forward = view.findViewById(R.id.mx_chat_app_action);
        // The action is hidden or shown on every bind because rows are recycled.
        if (conversation == null) {
            forward.setVisibility(View.GONE);
        } else {
            forward.setVisibility(View.VISIBLE);
            forward.setText(R.string.mx_chat_forward_one_by_one);
            forward.setOnClickListener(v -> {
                Intent intent = new Intent(context, ConversationSelecterActivity.class);
                intent.putExtra("app2app_data_type", 5);
                // Marks the message itself as forwarded before it is wrapped in a one-element
                // ArrayList and sent to the picker. The flag stays set on the adapter's item
                // afterwards.
                message.setForward(true);
                intent.putExtra("forward_messages", new ArrayList<>(Collections.singletonList(message)));
                context.startActivity(intent);
            });
        }
        return view;
    }
}
