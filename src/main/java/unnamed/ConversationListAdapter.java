/*
 * Shows a list of CorporateChat entries as rows built by ContactRows. The setters only store the
 * mode, keyword and selection settings, which take effect when rows are next drawn; only setData
 * notifies the list. Each row takes its name and avatar from the chat or from its joined
 * conversation and marks the keyword in red. In multi-select mode it also shows a check box,
 * filled from the picker's shared selection list.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.CorporateChat;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import java.util.List;

/**
 * Group chats (the saved ones, or the company-wide corporate chats) as rows with avatar and
 * name. A search marks its keyword in the names; in the chat picker's multi-select mode each row
 * shows whether its chat is chosen.
 */
public class ConversationListAdapter extends BaseAdapter {
    private final Context context;
    private List<CorporateChat> chats;
    private boolean corporateChatMode;
    private String keyword;
    private boolean allowMultiSelect;
    private int selectMode = ConversationSelecterActivity.SELECT_MODE_SINGLE;

    public ConversationListAdapter(Context context, List<CorporateChat> chats) {
        this.context = context;
        this.chats = chats;
    }

    public void setData(List<CorporateChat> chats) {
        this.chats = chats;
        notifyDataSetChanged();
    }

    /** Corporate chats are listed by their own name and avatar until a conversation is joined. */
    public void setCorporateChatMode(boolean corporateChatMode) {
        this.corporateChatMode = corporateChatMode;
    }

    /**
     * Same as setCorporateChatMode.
     */
    public void setCorporateChat(boolean corporateChat) {
        setCorporateChatMode(corporateChat);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setAllowMultiSelect(boolean allowMultiSelect) {
        this.allowMultiSelect = allowMultiSelect;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the chat's cid, not its position.
        return chats.get(position).getCid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CorporateChat chat = chats.get(position);
        Conversation conversation = chat.mConversation;
        String name = chat.getName();
        String avatar = chat.getAvatar_url();
        // The conversation's name and avatar win unless corporate mode is on and the chat has a
        // name of its own. E.g. a joined, named chat in corporate mode keeps the chat's name and
        // avatar. An empty conversation name falls back to the interlocutor's user name.
        if (conversation != null && !(corporateChatMode && !TextUtils.isEmpty(name))) {
            name = TextUtils.isEmpty(conversation.getConversation_name()) ? conversation.getInterlocutor_user_name() : conversation.getConversation_name();
            avatar = conversation.getAvatar_url();
        }
        Boolean checked = null;
        // checked stays null, which hides the box, outside multi-select. A chat with no
        // conversation is never checked. Matching compares conversation ids with those in
        // ConversationSelecterActivity.selectedConversations.
        if (allowMultiSelect && selectMode == ConversationSelecterActivity.SELECT_MODE_MULTI) {
            checked = Boolean.FALSE;
            for (Conversation selected : ConversationSelecterActivity.selectedConversations) {
                if (conversation != null && selected.getConversation_id() == conversation.getConversation_id()) {
                    checked = Boolean.TRUE;
                }
            }
        }
        // The name is passed as null here and set below as HTML through ContactRows.name.
        View row = ContactRows.bind(context, convertView, avatar, true, null, null, checked);
        // The name is HTML-encoded before the font tag is added, so markup in a name shows as
        // text. The keyword is encoded the same way so it still matches; e.g. keyword "a&b"
        // matches "a&amp;b" in the encoded name. replace marks every occurrence and is
        // case-sensitive.
        String text = name == null ? "" : TextUtils.htmlEncode(name);
        if (!TextUtils.isEmpty(keyword)) {
            text = text.replace(TextUtils.htmlEncode(keyword), "<font color=\"#ff0000\">" + TextUtils.htmlEncode(keyword) + "</font>");
        }
        ContactRows.name(row).setText(Html.fromHtml(text));
        return row;
    }
}
