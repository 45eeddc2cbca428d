/*
 * Backs a ListView of one member's messages using the chat list row layout. getView fills avatar,
 * name, send time and one text line. text() returns the raw body for untyped records and otherwise
 * asks ChatMessageHelper.getMessagePreviewText for it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.PersonalMessageData;
import com.welbefen.kit.internal.common.util.ImageUtil;

import java.util.List;

/**
 * Rows of one member's messages in a conversation: avatar, name, time and the message text (a
 * label for non-text messages).
 */
public class PersonalMessageRecordAdapter extends BaseAdapter {

    private final Context context;
    private final List<PersonalMessageData> records;

    public PersonalMessageRecordAdapter(Context context, List<PersonalMessageData> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A row is inflated only when there is none to reuse; the four lookups below run on
            // every bind.
            view = LayoutInflater.from(context).inflate(R.layout.mx_chat_conversation_list_row, parent, false);
        }
        PersonalMessageData record = records.get(position);
        ImageUtil.displayAvatar((ImageView) view.findViewById(R.id.mx_chat_row_avatar), ImageUtil.resolveUrl(record.getPersonalAvatarUrl()));
        ((TextView) view.findViewById(R.id.mx_chat_row_name)).setText(record.getName());
        ((TextView) view.findViewById(R.id.mx_chat_row_time)).setText(record.getSendTime());
        ((TextView) view.findViewById(R.id.mx_chat_row_message)).setText(text(record));
        return view;
    }

    private String text(PersonalMessageData record) {
        // With no type, the body text is shown as it is.
        if (record.getMessageType() == null) {
            return record.getBodyText();
        }
        // A throwaway message carries just the fields the preview needs, and the link name fills
        // both title and name.
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type(record.getMessageType());
        message.setBody_text(record.getBodyText());
        message.setTitle(record.getLinkName());
        message.setName(record.getLinkName());
        try {
            return ChatMessageHelper.getMessagePreviewText(context, message, true, 0);
        } catch (RuntimeException e) {
            return record.getBodyText();
        }
    }
}
