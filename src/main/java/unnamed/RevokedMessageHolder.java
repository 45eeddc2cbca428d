/*
 * View holder for recalled messages. It inflates the system-message layout, shows the date header
 * through the base class, and then fills the text either from the message itself or from cached
 * person data.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.RevokedMessageViewHolder;

import java.util.List;

/**
 * A centred notice in place of a recalled message: the stored text, or "<sender> recalled a
 * message" when the server sent none.
 */
public final class RevokedMessageHolder extends RevokedMessageViewHolder {

    private LinearLayout header;
    private TextView textView;

    @Override
    public View createCurrentView(Context context) {
        // header and textView are kept from this inflation and reused on every init call for this
        // holder.
        View view = View.inflate(context, R.layout.mx_conversation_message_item_system, null);
        header = view.findViewById(R.id.mx_message_descript_header);
        textView = view.findViewById(R.id.message_text);
        return view;
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> messages) {
        ConversationMessage message = messages.get(position);
        displayMessageDescriptHeader(header, position, messages);
        String text = message.getBody_text();
        // Only an empty or null body falls back to a built text; any stored text is shown as it
        // is.
        if (TextUtils.isEmpty(text)) {
            // When the sender equals the current user, the by-me label is used. Otherwise the
            // sender's cached name goes before the label, or nothing does when the cache has no
            // entry.
            if (message.getSender_id() == message.getCurrent_user_id()) {
                text = context.getString(R.string.mx_conversation_message_revoke_label_by_me) + context.getString(R.string.mx_conversation_message_revoke_label);
            } else {
                CachePerson sender = PersonCacheManager.getInstance().getPerson(context, message.getSender_id());
                text = (sender == null ? "" : sender.getName()) + context.getString(R.string.mx_conversation_message_revoke_label);
            }
        }
        textView.setText(text);
    }
}
