/*
 * Multi-type quick adapter in which every MessageItem type maps to the same row layout. convert
 * fills each row from the item's precomputed avatar, title and visibility, plus fields of its
 * ConversationMessage. Picture and sticker rows load an image and clear the text; every other row
 * hides the image and shows preview text. The optional conversation is used only to add its id to
 * image URLs.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

/**
 * The messages of a combined forward or a shared chat excerpt, one row each: sender's avatar
 * (left blank for a run of messages from the same sender), name, time and the content; pictures
 * and stickers show their thumbnail. The view type of a row is the MessageItem type.
 */
public class MessageForwardAdapter extends BaseMultiItemQuickAdapter<MessageItem, BaseViewHolder> {

    private Conversation conversation;

    public MessageForwardAdapter(List<MessageItem> data) {
        super(data);
        // Every type from TYPE_UNKNOWN through TYPE_GRAPH is registered, so these constants must
        // stay contiguous, and any type outside that range gets no layout here.
        for (int type = MessageItem.TYPE_UNKNOWN; type <= MessageItem.TYPE_GRAPH; type++) {
            addItemType(type, R.layout.mx_chat_forward_item);
        }
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    protected void convert(BaseViewHolder holder, MessageItem item) {
        // A hidden item keeps its place in the data; only its view is hidden.
        holder.itemView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
        ConversationMessage message = item.getMessage();
        ImageView avatar = holder.getView(R.id.mx_chat_forward_avatar);
        String avatarUrl = item.getAvatarUrl();
        // BLANK_AVATAR marks a follow-on message from the same sender. INVISIBLE rather than GONE
        // keeps the avatar's space, so the name and text stay in line with the rows above.
        if (MessageItem.BLANK_AVATAR.equals(avatarUrl)) {
            avatar.setVisibility(View.INVISIBLE);
        } else {
            avatar.setVisibility(View.VISIBLE);
            ImageUtil.displayAvatar(avatar, ImageUtil.resolveUrl(avatarUrl));
        }
        holder.setText(R.id.mx_chat_forward_name, item.getTitle());
        String createdAt = message.getCreated_at();
        // created_at must be all digits before it is parsed; an empty or non-numeric value shows
        // no time instead of throwing NumberFormatException.
        holder.setText(R.id.mx_chat_forward_time, !TextUtils.isEmpty(createdAt) && TextUtils.isDigitsOnly(createdAt)
                ? DateUtils.formatShortDate(getContext(), Long.parseLong(createdAt)) : "");

        ImageView image = holder.getView(R.id.mx_chat_forward_image);
        int type = item.getItemType();
        if (type == MessageItem.TYPE_IMAGE || type == MessageItem.TYPE_EMOJI) {
            image.setVisibility(View.VISIBLE);
            String url = !TextUtils.isEmpty(message.getThumbnail_url()) ? message.getThumbnail_url() : message.getDownload_url();
            ImageLoader.getInstance().displayImage(withConversation(ImageUtil.resolveUrl(url)), image);
            // The text is cleared because rows are recycled and may still hold another message's
            // text.
            holder.setText(R.id.mx_chat_forward_text, "");
        } else {
            image.setVisibility(View.GONE);
            holder.setText(R.id.mx_chat_forward_text, text(message));
        }
    }

    private String text(ConversationMessage message) {
        try {
            // Any RuntimeException while building the preview falls back to the raw body text.
            return ChatMessageHelper.getMessagePreviewText(getContext(), message, true, 0);
        } catch (RuntimeException e) {
            return message.getBody_text();
        }
    }

    /** Files of a conversation are fetched with its id, as the chat screen does. */
    private String withConversation(String url) {
        // The URL is returned unchanged when it is null, there is no conversation, the id is zero
        // or less, or the URL does not start with http. Example: with id 57, a URL ending in ?a=1
        // gets &conversation_id=57 appended, and one with no query gets ?conversation_id=57.
        if (url == null || conversation == null || conversation.getConversation_id() <= 0 || !url.startsWith("http")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "conversation_id=" + conversation.getConversation_id();
    }
}
