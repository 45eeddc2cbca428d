/*
 * Binds conversations on the select-chat screen: avatar, a display name and, in multiple choice
 * only, a check box. When the conversation has no name, the name falls back to the other
 * participant's name, which is filled in on demand. A row is ticked when its conversation was
 * handed in as already chosen, or when it is picked in MXSelectChatActivity.selectedConversations.
 * Group chats are matched against the chosen conversation ids and one-to-one chats against the
 * chosen user ids.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.im.MXSelectChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Chats to pick from on the "select chat" screen. With multiple choice each row shows whether it
 * is picked: in MXSelectChatActivity.selectedConversations, or handed in as already chosen
 * (those stay ticked and dimmed unless they may be removed).
 */
public class ConversationSelectAdapter extends BaseQuickAdapter<Conversation, BaseViewHolder> {

    private final boolean multiSelect;
    private boolean canRemoveSelected;
    /**
     * These hold whatever list the setters hand in, by reference and possibly null. isPreselected
     * checks for null before using them.
     */
    private List<String> selectedUserIds = new ArrayList<>();
    private List<String> selectedConversationIds = new ArrayList<>();

    public ConversationSelectAdapter(List<Conversation> data, boolean multiSelect) {
        super(R.layout.mx_chat_select_conversation_item, data);
        this.multiSelect = multiSelect;
    }

    public void setCanRemoveSelected(boolean canRemoveSelected) {
        this.canRemoveSelected = canRemoveSelected;
    }

    public void setSelectedUserIds(List<String> selectedUserIds) {
        this.selectedUserIds = selectedUserIds;
    }

    public void setSelectedConversationIds(List<String> selectedConversationIds) {
        this.selectedConversationIds = selectedConversationIds;
    }

    @Override
    protected void convert(BaseViewHolder holder, Conversation conversation) {
        // The avatar URL is passed through ImageUtil.resolveUrl before loading.
        ImageUtil.displayAvatar((ImageView) holder.getView(R.id.mx_chat_select_avatar), ImageUtil.resolveUrl(conversation.getAvatar_url()));
        String name = conversation.getConversation_name();
        // An empty conversation name falls back to the interlocutor's name. It is computed once
        // with convertInterlocutor_user_name and kept on the Conversation object, so later binds
        // of the same object skip the conversion.
        if (TextUtils.isEmpty(name)) {
            if (TextUtils.isEmpty(conversation.getInterlocutor_user_name())) {
                conversation.convertInterlocutor_user_name(getContext());
            }
            name = conversation.getInterlocutor_user_name();
        }
        holder.setText(R.id.mx_chat_select_name, name);

        CheckBox check = holder.getView(R.id.mx_chat_select_check);
        // In single choice the check box is hidden and the method returns early. Its checked and
        // enabled state is then left as it was on the recycled view.
        check.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        if (!multiSelect) {
            return;
        }
        boolean preselected = isPreselected(conversation);
        // The row shows ticked if it was preselected or picked now. It can only be unticked when
        // preselection does not apply or removal is allowed.
        check.setChecked(preselected || isPicked(conversation));
        check.setEnabled(canRemoveSelected || !preselected);
    }

    private boolean isPreselected(Conversation conversation) {
        // A multi-user conversation is matched by conversation id, turned into a string to compare
        // with the string list.
        if (conversation.isMultiUser()) {
            return selectedConversationIds != null && selectedConversationIds.contains(String.valueOf(conversation.getConversation_id()));
        }
        // A one-to-one conversation is matched by the other participant's user id, taken from the
        // interlocutor ids minus the current user.
        String other = ChatMessageHelper.pickOtherUserId(conversation.getInterlocutor_user_ids(), conversation.getCurrent_user_id());
        return selectedUserIds != null && selectedUserIds.contains(other);
    }

    /**
     * Scans the shared selectedConversations list linearly and matches by conversation id, not by
     * object identity. A separately loaded copy of a picked conversation therefore still counts as
     * picked.
     */
    private static boolean isPicked(Conversation conversation) {
        for (Conversation picked : MXSelectChatActivity.selectedConversations) {
            if (picked.getConversation_id() == conversation.getConversation_id()) {
                return true;
            }
        }
        return false;
    }
}
