/*
 * Binds an incoming text message row in a conversation list. createCurrentView inflates the layout
 * and caches its child views in fields, and init, which depends on those fields, binds each
 * position. init marks the message read, loads the sender from the person cache, chooses between
 * the secret-chat countdown layout and the normal avatar, sets the body text, and wires the
 * long-click, touch and forward-selection handlers. Group read receipts, quick replies and a
 * reply-to preview are shown only when their conditions hold.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveTextViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSpannableTextView;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.List;

public final class FromMessageViewHolder extends ReceiveTextViewHolder {
    private View itemView = null;
    // 对方发过来的消息
    private MXThemeSpannableTextView messageText = null;
    private MXAvatarOrnamentImageView avatarOrnamentView = null;
    private TextView senderNameView = null;
    /**
     * Forward-selection state: seeded from the message in init and flipped on each tap of the
     * forward click layer.
     */
    private Boolean forwarded = false;
    private ImageButton forwardButton = null;
    private View forwardClickView = null;//可以点击整个层
    private LinearLayout descriptHeader = null;
    private ImageView avatarView;
    private FrameLayout secretLayout;
    private MXVariableTextView countDownView;
    private LinearLayout textContainer;
    private LinearLayout replyContainer;

    private long[] timeBuffer = new long[3];

    private MXVariableTextView readMarkerView;

    @Override
    public View createCurrentView(Context context) {
        // Inflated without a parent, so the XML root's layout params are not resolved against a
        // container.
        itemView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_from, null);
        messageText = (MXThemeSpannableTextView) itemView.findViewById(R.id.message_text);
        avatarOrnamentView = (MXAvatarOrnamentImageView) itemView.findViewById(R.id.iv_avatarOrnament);
        senderNameView = (TextView) itemView.findViewById(R.id.sender_name);
        forwardButton = (ImageButton) itemView.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(forwardButton);
        forwardClickView = itemView.findViewById(R.id.forward_click_view);
        descriptHeader = (LinearLayout) itemView.findViewById(R.id.mx_message_descript_header);
        textContainer = itemView.findViewById(R.id.message_text_container);
        readMarkerView = itemView.findViewById(R.id.mx_message_read_marker);
        countDownView = itemView.findViewById(R.id.mx_message_from_read_marker_count_down_time);
        secretLayout = itemView.findViewById(R.id.fl_conversation_secret);
        avatarView = itemView.findViewById(R.id.conversation_avatar_origin);
        replyContainer = itemView.findViewById(R.id.ll_message_reply_to_container);
        // Padding is in raw pixels (left 70, top 4, right 49, bottom 4) and is not scaled for
        // screen density.
        textContainer.setPadding(70, 4, 49, 4);
        return itemView;
    }

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> messages, Boolean isShowCheckBox) {
        // position must be a valid index into messages; there is no bounds check.
        final ConversationMessage message = messages.get(position);
        // Multi-user conversations and one-to-one conversations use different read-marking paths.
        if (isMutiUser()) {
            markMultiConversationMessage(context, message);
        } else
            markReadMessage(context, message);
        // sender may be null. checkNullSender gets both ids along with the possibly null sender.
        // The avatar, secret-layout and name setup below runs only for a non-null sender.
        final CachePerson sender = PersonCacheManager.getInstance().getPerson(context, message.getSender_id());
        // A countdown listener on countDownView is registered for this message id on every bind.
        MessageTimerNotifier.getInstance().register(message.getMessage_id(), new MessageTimerListener(false, countDownView));

        checkNullSender(context, sender, message.getSender_id(), message.getConversation_id());
        if (sender != null) {
            // Secret chats hide the avatar ornament and show the secret layout. The countdown
            // starts only for a message that is not unread and has a positive read time; it is
            // stopped in every other case, unread messages included.
            if (message.isSecretChat()) {
                avatarOrnamentView.setVisibility(View.GONE);
                secretLayout.setVisibility(View.VISIBLE);
                avatarView.setBackgroundColor(context.getResources().getColor(R.color.mx_white));
                if (!message.isUnread()) {
                    // 如果阅读时间大于零即阅读了，开始倒计时，反之暂停计时
                    if (message.getMarkReadTime() > 0) {
                        //处理倒计时开始
                        secretChatTimeStart(context, message, countDownView);
                    } else {
                        secretChatTimeStop(message, countDownView);
                    }
                } else {
                    secretChatTimeStop(message, countDownView);
                }
            } else {
                avatarOrnamentView.setVisibility(View.VISIBLE);
                secretLayout.setVisibility(View.GONE);
                displayUserAvatar(avatarOrnamentView, sender.getAvatar_url(), sender.getOrnament_url(), message.getSender_id());
            }

            String name = sender.getName();
            // The boolean passed is true only for chats that are not secret.
            longClickSenderUserName(context, avatarOrnamentView, name, !message.isSecretChat(),
                    senderNameView);
        }
        String temp = message.getBody_text();
        // 此处为通知消息
        if ("notice_message".equals(message.getMessage_type())) {
            messageText.setText(context.getResources().getString(R.string.mx_label_group_announce) + "<br/>" + ListLogFormatter.formatText(temp), true,
                    ThemeUtils.getThemeGroupColorInteger(context, "group-8"), true);
            messageText.setScenarioId(1006);
        }
        else
        if (ListLogFormatter.isFormatted(temp))
            messageText.setText(temp, true, ThemeUtils.getThemeGroupColorInteger(context, "group-8"), true);
        else
            messageText.setText(ListLogFormatter.formatText(temp), ThemeUtils.getThemeGroupColorInteger(context, "group-8"), true);
        messageText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Uses the position and message captured at bind time.
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });
        displayMessageDescriptHeader(descriptHeader, position, messages);
        this.setSelectedView(forwardButton, forwardClickView, isShowCheckBox);
        // Reset from the message on every bind, so the toggle below starts from the message's
        // stored forward flag.
        forwarded = messages.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the local flag flips, and the new value is reported; the message object is
                // not updated here. mOnselectedListener must be set by the time of the tap.
                forwarded = !forwarded;
                mOnselectedListener.onSelected(forwarded);
            }
        });

        // The container and the text view each get their own listener instance, both built from
        // the same message.
        textContainer.setOnTouchListener(new MessageTouchListener(context, message));
        messageText.setOnTouchListener(new MessageTouchListener(context, message));
        // Hidden on every bind. It is handed to displayGroupReceiptView only in multi-user chats
        // where isGroupCreator holds and owner receipts are enabled.
        readMarkerView.setVisibility(View.GONE);
        if (isMutiUser() && isGroupCreator() && ChatController.getInstance().ConversationOwnerReceiptEnable()) {
            displayGroupReceiptView(context, readMarkerView, message);
        }

        // 展示快速回复选项
        displayQuickReplyOptions(context, message, itemView, position);

        // The reply preview is hidden when there is no reply JSON or hideReplyView is set.
        // Otherwise it is made visible and then filled.
        if (TextUtils.isEmpty(message.getReplyToMsgJson()) || hideReplyView) {
            replyContainer.setVisibility(View.GONE);
        } else {
            replyContainer.setVisibility(View.VISIBLE);
            displayReplyToMessage(context, message, replyContainer);
        }

    }

    @Override
    public void setImgbtnView(Boolean isVisible, Boolean isChecked) {
        // The checked state is applied only when visible; a hidden button keeps its previous
        // selection.
        if (isVisible)
            forwardButton.setSelected(isChecked);
    }
}
