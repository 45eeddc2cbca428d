/*
 * Shows either a picture or an emoji in one row. createCurrentView stacks two image views in a
 * frame, and init picks one by message type, hides the other and loads into it through
 * ConversationImageUtil. Both paths report load completion through handleImageLoadedEvent.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveImageViewHolder;

import java.util.List;

/**
 * Row of a received picture or emoji; tapping it opens the picture viewer.
 */
public final class ReceiveImageMessageViewHolder extends ReceiveImageViewHolder {

    private ImageView imageView;
    private ImageView emojiView;

    @Override
    public View createCurrentView(Context context) {
        FrameLayout content = new FrameLayout(context);
        imageView = new ImageView(context);
        // Keeps the picture's aspect ratio while its bounds are wrap-content.
        imageView.setAdjustViewBounds(true);
        content.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        emojiView = new ImageView(context);
        // Drawn on top of the picture view; init hides whichever of the two the message does not
        // use.
        content.addView(emojiView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return createRow(context, false, content);
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> messages, Boolean showSelect) {
        final ConversationMessage message = messages.get(position);
        bindRow(context, position, messages, showSelect);
        // Created fresh on every init and shared by both branches.
        ImageLoadingListener.Impl loaded = new ImageLoadingListener.Impl() {
            @Override
            public void onLoadCompleted(ImageView view, Drawable drawable) {
                handleImageLoadedEvent();
            }
        };
        // Only the message type "emoji_message" takes the emoji path; every other type is treated
        // as a picture.
        if ("emoji_message".equals(message.getMessage_type())) {
            imageView.setVisibility(View.GONE);
            ConversationImageUtil.displayMessageEmoji(emojiView, message, loaded);
        } else {
            emojiView.setVisibility(View.GONE);
            // A picture needs a remote or a local thumbnail; with neither, the picture view is
            // hidden and nothing is loaded.
            if (TextUtils.isEmpty(message.getThumbnail_url()) && TextUtils.isEmpty(message.getLocalThumbnail())) {
                imageView.setVisibility(View.GONE);
            } else {
                ConversationImageUtil.displayChatImageWithPlaceholder(context, message, imageView, true, loaded);
            }
        }
        // The click is set on every bind, so it always opens the message currently bound.
        rowContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageDetailEvent(message);
            }
        });
    }

    @Override
    public void setImgbtnView(Boolean showSelect, Boolean selected) {
        setRowSelected(showSelect, selected);
    }
}
