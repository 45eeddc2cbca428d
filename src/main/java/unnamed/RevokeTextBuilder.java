/*
 * A singleton that turns a recall event into display text: it works out who recalled the message
 * and looks that person up in PersonCacheManager.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Builds the notice that stands in place of a recalled message: "you" when the current identity
 * recalled it, else the recaller's name (the sender when no recaller is named).
 */
public class RevokeTextBuilder {

    private static final RevokeTextBuilder INSTANCE = new RevokeTextBuilder();

    public static RevokeTextBuilder getInstance() {
        return INSTANCE;
    }

    public String buildRevokedText(Context context, Conversation conversation, ConversationMessage message,
                                   String myIdentifyStr, int revokerType, int revokerId) {
        // A revokerId of 0 or below counts as none given, so the original sender is treated as the
        // recaller.
        int who = revokerId > 0 ? revokerId : message.getSender_id();
        String label = context.getString(R.string.mx_conversation_message_revoke_label);
        // The id is compared as text. For example, who 7 matches myIdentifyStr "7" and gives the
        // by-me label followed by the recall label.
        if (TextUtils.equals(String.valueOf(who), myIdentifyStr)) {
            return context.getString(R.string.mx_conversation_message_revoke_label_by_me) + label;
        }
        CachePerson person = PersonCacheManager.getInstance().getPerson(context, who);
        // When the person is not cached, only the label is returned, with no name in front.
        return (person == null ? "" : person.getName()) + label;
    }
}
