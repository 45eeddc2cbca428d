/*
 * Binds each deferred message to a conversation-list row: an avatar, a title made of the sender
 * name and the conversation name, a short date and the message text. Sender details come from the
 * message itself, and from PersonCacheManager only when the message carries no name.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ChatDelayBean;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;

import java.util.List;

/**
 * "Deal later" messages: sender's avatar and name (from the person cache when the page did not
 * carry them), the conversation, the time and the message text.
 */
public class ChatDelayAdapter extends BaseQuickAdapter<ChatDelayBean, BaseViewHolder> {

    private final Context context;

    public ChatDelayAdapter(Context context, List<ChatDelayBean> data) {
        super(R.layout.mx_chat_conversation_list_row, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ChatDelayBean bean) {
        String name = bean.getSenderName();
        String avatar = bean.getSenderAvatar();
        // The cache is used only when the name is empty, and then its avatar replaces the
        // message's avatar as well. If the person is not cached, the name stays empty.
        if (TextUtils.isEmpty(name)) {
            CachePerson sender = PersonCacheManager.getInstance().getPerson(context, bean.getSenderId());
            if (sender != null) {
                name = sender.getName();
                avatar = sender.getAvatar_url();
            }
        }
        ImageUtil.displayAvatar((ImageView) holder.getView(R.id.mx_chat_row_avatar), ImageUtil.resolveUrl(avatar));
        // With a conversation name the title reads "Sender · Group"; without one it is just the
        // sender name.
        holder.setText(R.id.mx_chat_row_name, TextUtils.isEmpty(bean.getConversationName()) ? name : name + " · " + bean.getConversationName());
        // A creation time of 0 or less shows no time.
        holder.setText(R.id.mx_chat_row_time, bean.getCreatedAt() > 0 ? DateUtils.formatShortDate(context, bean.getCreatedAt()) : "");
        holder.setText(R.id.mx_chat_row_message, bean.getBodyText());
    }
}
