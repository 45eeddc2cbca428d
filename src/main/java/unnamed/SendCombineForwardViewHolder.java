/*
 * Shows a sent combined-forward message in a chat list row. createCurrentView inflates the layout
 * and caches its child views. bindMessage then fills them from the message at the given position:
 * title and body from ChatMessageHelper.extractForwardTexts, a progress bar or resend icon by send
 * state, selection, clicks and the read marker. Tapping the row posts code 102 to
 * viewEventHandler, but only for a message whose send state is 0.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.List;

public class SendCombineForwardViewHolder extends ConversationItemBase {
    private View rootView;
    private LinearLayout headerLayout;
    private ImageButton selectButton;
    private ProgressBar uploadProgress;
    private ImageView stateIcon;
    private MXVariableTextView titleView;
    private SpannableTextView contentView;
    private MXVariableTextView readMarkerView;
    private MXAvatarOrnamentImageView avatarView;
    private View forwardClickView;
    private boolean forwarded = false;

    @Override
    public View createCurrentView(final Context context) {
        View view = View.inflate(context, R.layout.mx_conversation_message_combine_forward_to, null);
        // rootView is the click area found inside the inflated layout. The method returns the
        // whole inflated view, not rootView.
        rootView = view.findViewById(R.id.mxClickArea);
        headerLayout = (LinearLayout) view.findViewById(R.id.mx_message_descript_header);
        selectButton = (ImageButton) view.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(selectButton);
        uploadProgress = (ProgressBar) view.findViewById(R.id.uploading_pb);
        stateIcon = (ImageView) view.findViewById(R.id.message_state);
        contentView = (SpannableTextView) view.findViewById(R.id.msgContainer);
        // Links are drawn in the same color as plain text.
        contentView.setLinkColor(contentView.getCurrentTextColor());
        titleView = (MXVariableTextView) view.findViewById(R.id.combineForwardTitle);
        readMarkerView = (MXVariableTextView) view.findViewById(R.id.mx_message_read_marker);
        avatarView = (MXAvatarOrnamentImageView) view.findViewById(R.id.iv_avatarOrnament);
        forwardClickView = view.findViewById(R.id.forward_click_view);
        return view;
    }

    public void bindMessage(final Context context, final int position, final List<ConversationMessage> messages, Boolean isEditable) {
        // A null or empty list returns before any view is touched; otherwise position must be a
        // valid index.
        if (null == messages || messages.size() == 0)
            return;
        final ConversationMessage message = messages.get(position);
        displayUserAvatar(avatarView, mAvatarUrl, mAvatarOrnamentUrl, message.getSender_id());
        // Element 0 becomes the title and element 1 the body. A null result leaves both views with
        // their earlier text.
        String[] strings = ChatMessageHelper.extractForwardTexts(context, message.getBody_text());
        if (strings != null) {
            Spannable titleSpannable = AccountHolder.toSpannable(context, strings[0], contentView.getTextSize());
            titleView.setText(titleSpannable);
            contentView.setUnRichText(strings[1]);
            contentView.setMovementMethod(null);
            handleEndEllipsize(contentView);
        }

        // 1: sending, 2: send failed
        switch (message.getMessageSendState()) {
            case 1:
                uploadProgress.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.GONE);
                break;
            case 2:
                uploadProgress.setVisibility(View.GONE);
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleResendEvent(position);
                    }
                });
                break;
            // Every other state, including 0, hides both the progress bar and the failure icon.
            default:
                uploadProgress.setVisibility(View.GONE);
                stateIcon.setVisibility(View.GONE);
        }

        displayMessageDescriptHeader(headerLayout, position, messages);
        setSelectedView(selectButton, forwardClickView, isEditable);
        forwarded = messages.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwarded = !forwarded;
                // The listener may be null, in which case only the local flag changes.
                if (mOnselectedListener != null) {
                    mOnselectedListener.onSelected(forwarded);
                }
            }
        });

        // Hidden by default. Multi-user conversations hand it to displayGroupReceiptView, and
        // one-to-one chats show it only when needShowUnreadMarker is true.
        readMarkerView.setVisibility(View.GONE);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while the message is sending (1), has failed (2), or is in any
                // other non-zero state.
                if (message.getMessageSendState() != 0)
                    return;
                Message msg = viewEventHandler.obtainMessage(102, message);
                viewEventHandler.sendMessage(msg);
            }
        });
        rootView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });

        if (isMutiUser()) {
            displayGroupReceiptView(context, readMarkerView, message);
        } else if (needShowUnreadMarker(message)) {
            if (message.isUnread()) {
                // The theme color string is parsed with Color.parseColor, which throws
                // IllegalArgumentException for text it cannot parse.
                String currentColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);
                readMarkerView.setText(R.string.mx_message_unread); //未读
                readMarkerView.setTextColor(Color.parseColor(currentColor));
            } else {
                readMarkerView.setText(R.string.mx_message_read); //已读
                readMarkerView.setTextColor(context.getResources().getColor(R.color.mx_message_marker_read_text_color));
            }
            readMarkerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setImgbtnView(Boolean isEditable, Boolean forwarded) {
        // Outside edit mode the button's selected state is not changed.
        if (isEditable) {
            selectButton.setSelected(forwarded);
        }
    }
}
