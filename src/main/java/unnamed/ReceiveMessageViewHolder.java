/*
 * Builds and fills the list row for a received message whose body is shown only as a fixed text.
 * createCurrentView inflates the row and keeps its views. init relies on those views: it marks the
 * message read, registers a countdown listener for it, shows either the secret-chat area or the
 * sender's avatar, and wires long-press and forward selection. The row's forward selection lives
 * in forwardSelected and is reported through mOnselectedListener on each tap.
 */
package unnamed;

import android.content.Context;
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
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveUnknownViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public final class ReceiveMessageViewHolder extends ReceiveUnknownViewHolder {

    private View itemView = null;

    private SpannableTextView messageText = null;

    private MXAvatarOrnamentImageView avatarOrnament = null;

    private TextView senderName = null;

    private ImageButton forwardButton = null;

    /**
     * Boxed flag seeded from the message's isForward value in init and toggled on each tap of
     * forwardClickView.
     */
    private Boolean forwardSelected = false;

    private View forwardClickView = null;

    private LinearLayout descriptHeader = null;

    private LinearLayout textContainer;
    private MXVariableTextView readMarker;
    private MXVariableTextView readMarkerCountDown;//服务器端阅读消息后的消息限定倒数时间
    private FrameLayout secretContainer;//消息阅后即焚Container
    private ImageView avatarView;//用户头像

    private long[] timestamps = new long[3];

    public ReceiveMessageViewHolder() {

    }

    @Override
    public View createCurrentView(Context context) {

        // Inflated without a parent; every field below is looked up from this view, so init must
        // not run before this method.
        itemView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_from, null);
        messageText = itemView.findViewById(R.id.message_text);
        avatarOrnament = itemView.findViewById(R.id.iv_avatarOrnament);
        senderName = itemView.findViewById(R.id.sender_name);
        forwardButton = itemView.findViewById(R.id.message_forward_selected);
        forwardClickView = itemView.findViewById(R.id.forward_click_view);
        descriptHeader = itemView.findViewById(R.id.mx_message_descript_header);
        textContainer = itemView.findViewById(R.id.message_text_container);
        readMarker = itemView.findViewById(R.id.mx_message_read_marker);
        readMarkerCountDown = itemView.findViewById(R.id.mx_message_from_read_marker_count_down_time);
        secretContainer = itemView.findViewById(R.id.fl_conversation_secret);
        avatarView = itemView.findViewById(R.id.conversation_avatar_origin);
        return itemView;
    }

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> messages, Boolean selected) {

        final ConversationMessage message = messages.get(position);
        if (isMutiUser()) {
            markMultiConversationMessage(context, message);
        } else {
            markReadMessage(context, message);
        }

        final CachePerson person = PersonCacheManager.getInstance().getPerson(context, message.getSender_id());
        // A listener tied to the countdown view is registered under the message id on every bind.
        MessageTimerNotifier.getInstance().register(message.getMessage_id(), new MessageTimerListener(false, readMarkerCountDown));
        // Runs before the null check below, so it also sees a missing cached person.
        checkNullSender(context, person, message.getSender_id(), message.getConversation_id());
        if (person != null) {

            // Secret messages hide the avatar ornament and show the secret container. The
            // countdown starts only for a message that is read and has a positive markReadTime; a
            // markReadTime of 0, or an unread message, stops it instead.
            if (message.isSecretChat()) {
                avatarOrnament.setVisibility(View.GONE);
                secretContainer.setVisibility(View.VISIBLE);
                avatarView.setBackgroundColor(context.getResources().getColor(R.color.mx_white));
                if (!message.isUnread()) {
                    if (message.getMarkReadTime() > 0) {
                        secretChatTimeStart(context, message, readMarkerCountDown);
                    } else {
                        secretChatTimeStop(message, readMarkerCountDown);
                    }
                } else {
                    secretChatTimeStop(message, readMarkerCountDown);
                }
            } else {
                avatarOrnament.setVisibility(View.VISIBLE);
                displayUserAvatar(avatarOrnament, person.getAvatar_url(), person.getOrnament_url(), message.getSender_id());
            }
            // The name's long-press handling gets !isSecretChat, so that flag is false for secret
            // messages.
            String name = person.getName();
            //头像装饰区域显示名字
            longClickSenderUserName(context, avatarOrnament, name, !message.isSecretChat(), senderName);
        }

        // The text is always the mx_message_not_support_viewing string, whatever the message
        // contains.
        messageText.setText(context.getResources().getString(R.string.mx_message_not_support_viewing));
        messageText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Uses the clicked view's context and the position captured at bind time.
                return handleLongClickEvent(v.getContext(), position, message);
            }

        });
        displayMessageDescriptHeader(descriptHeader, position, messages);


        setSelectedView(forwardButton, forwardClickView, selected);
        // Read from the list again; it is the same element as the local message,
        // messages.get(position).
        forwardSelected = messages.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                forwardSelected = !forwardSelected;
                mOnselectedListener.onSelected(forwardSelected);

            }
        });

        // The read marker is hidden on every bind for this row type.
        readMarker.setVisibility(View.GONE);
    }

}
