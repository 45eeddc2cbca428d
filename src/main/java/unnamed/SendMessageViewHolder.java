/*
 * View holder for sent text rows. It builds a vertical content view once, with the reply preview
 * above themed text. init picks one of three ways to render the body, then wires the long press,
 * touch handling and reply preview.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.ui.chat.vh.send.SendTextViewHolder;
import com.welbefen.kit.ui.widget.skin.MXThemeSpannableTextView;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.List;

/**
 * Row of a text (or group notice) message the user sent, with the message it replies to above it.
 */
public final class SendMessageViewHolder extends SendTextViewHolder {

    private MXThemeSpannableTextView messageText;
    private LinearLayout replyContainer;

    @Override
    public View createCurrentView(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Inflated with content as its parent but not attached, so the addView below places it
        // above the text.
        replyContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mx_chat_message_reply_to, content, false);
        content.addView(replyContainer);
        messageText = new MXThemeSpannableTextView(context, null);
        content.addView(messageText);
        return createRow(context, true, content);
    }

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> messages, Boolean showSelect) {
        final ConversationMessage message = messages.get(position);
        bindRow(context, position, messages, showSelect);
        String body = message.getBody_text();
        // The same theme color is used for all three render paths.
        int color = ThemeUtils.getThemeGroupColorInteger(context, "group-8");
        // Group notices get the announce label and an HTML line break before the formatted body,
        // and use the four-argument setText form.
        if ("notice_message".equals(message.getMessage_type())) {
            messageText.setText(context.getResources().getString(R.string.mx_label_group_announce) + "<br/>" + ListLogFormatter.formatText(body), true,
                    color, true);
        } else if (ListLogFormatter.isFormatted(body)) {
            messageText.setText(body, true, color, true);
        } else {
            // Plain bodies are formatted first and use the three-argument setText form.
            messageText.setText(ListLogFormatter.formatText(body), color, true);
        }
        messageText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });
        // A new touch listener on each bind ties touch handling to this message.
        messageText.setOnTouchListener(new MessageTouchListener(context, message));
        // The reply preview shows only when reply JSON is present and the base class does not ask
        // to hide it. It is hidden otherwise, so a recycled row shows no stale reply.
        if (TextUtils.isEmpty(message.getReplyToMsgJson()) || isHideReplyView()) {
            replyContainer.setVisibility(View.GONE);
        } else {
            replyContainer.setVisibility(View.VISIBLE);
            displayReplyToMessage(context, message, replyContainer);
        }
    }

    @Override
    public void setImgbtnView(Boolean showSelect, Boolean selected) {
        setRowSelected(showSelect, selected);
    }
}
