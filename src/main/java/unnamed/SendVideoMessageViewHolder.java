/*
 * View holder for sent video rows. It builds a square frame once, holding the cover, a centred
 * play icon and the length at the bottom right. init loads the cover, formats the length and makes
 * the row open the video.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.ui.chat.vh.send.SendVideoViewHolder;

import java.util.List;

/**
 * Row of a sent short video: its cover with a play mark and its length; tapping it plays the
 * video.
 */
public final class SendVideoMessageViewHolder extends SendVideoViewHolder {

    private ImageView coverView;
    private TextView durationView;

    @Override
    public View createCurrentView(Context context) {
        FrameLayout content = new FrameLayout(context);
        // The cover is square, with its side set to the shared chat picture size.
        int size = context.getResources().getDimensionPixelSize(R.dimen.mx_conversation_message_pic_size);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        content.addView(coverView, new FrameLayout.LayoutParams(size, size));
        ImageView playView = new ImageView(context);
        playView.setImageResource(android.R.drawable.ic_media_play);
        content.addView(playView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        durationView = new TextView(context);
        durationView.setTextColor(Color.WHITE);
        content.addView(durationView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        return createRow(context, true, content);
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> messages, Boolean showSelect) {
        final ConversationMessage message = messages.get(position);
        bindRow(context, position, messages, showSelect);
        // The placeholder is set first, so a reused row never shows the previous video's cover
        // while the new one loads.
        coverView.setImageResource(R.drawable.mx_conversation_video_msg_place);
        ConversationImageUtil.displayChatImageWithPlaceholder(context, message, coverView, false, null);
        // Negative durations are shown as zero.
        int seconds = Math.max(message.getDuration(), 0);
        // Shows minutes and two-digit seconds: 75 gives 1:15 and 5 gives 0:05. Minutes are not
        // capped, so 3600 gives 60:00.
        durationView.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
        // Tapping the row content passes the message to handleDetailEvent.
        rowContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDetailEvent(message);
            }
        });
    }

    @Override
    public void setImgbtnView(Boolean showSelect, Boolean selected) {
        setRowSelected(showSelect, selected);
    }
}
