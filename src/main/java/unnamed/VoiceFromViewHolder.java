package unnamed;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVoiceViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

/**
 * Binds an incoming voice chat message row. createCurrentView inflates the layout and caches its
 * child views in fields, and init must run after it to fill those views for the message at the
 * given list position. init picks secret-chat or avatar display, shows a playing animation when
 * the shared playVoiceEngine is playing this message, wires tap-to-play, shows the voice-to-text
 * panel by state, and sets the duration, header, forward-select toggle and group receipt marker.
 * setImgbtnView later updates only the forward selection button.
 */
public final class VoiceFromViewHolder extends ReceiveVoiceViewHolder {

    /**
     * These fields stay null until createCurrentView runs; init dereferences them, so it cannot
     * run first.
     */
    private View rootView = null;
    private LinearLayout descriptHeader = null;
    private MXAvatarOrnamentImageView avatarOrnamentView = null;
    private TextView senderNameView = null;
    private TextView voicePlayAnimText = null;
    private TextView voiceLengthText = null;
    private ImageView messageStateIcon = null;
    private ImageButton forwardSelectButton = null;
    /**
     * Seeded from the message in init and flipped locally on each forward click; it is never
     * written back to the message.
     */
    private Boolean forwardSelected = false;
    private View forwardClickView = null;

    private MXVariableTextView readMarker;
    private MXVariableTextView readMarkerCountDown;
    private FrameLayout secretChatLayout;
    private ImageView originAvatar;
    private RelativeLayout voiceConvertLayout;
    private TextView voiceConvertWordText;
    private View uploadingProgress;
    private View voiceConvertDoneView;

    @Override
    public View createCurrentView(Context context) {
        // Inflated without a parent, so the returned view has no layout params until it is
        // attached.
        rootView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_voice_from, null);
        this.descriptHeader = rootView.findViewById(R.id.mx_message_descript_header);
        this.avatarOrnamentView = rootView.findViewById(R.id.iv_avatarOrnament);
        this.senderNameView = rootView.findViewById(R.id.sender_name);
        this.voicePlayAnimText = rootView.findViewById(R.id.message_voice_play_anim_tv);
        this.voiceLengthText = rootView.findViewById(R.id.message_voice_length);
        this.messageStateIcon = rootView.findViewById(R.id.message_state);
        this.forwardSelectButton = rootView.findViewById(R.id.message_forward_selected);
        this.onImageButtonCreated(forwardSelectButton);
        this.forwardClickView = rootView.findViewById(R.id.forward_click_view);

        this.readMarker = rootView.findViewById(R.id.mx_message_read_marker);
        this.readMarkerCountDown = rootView.findViewById(R.id.mx_message_from_read_marker_count_down_time);
        this.secretChatLayout = rootView.findViewById(R.id.fl_conversation_secret);
        this.originAvatar = rootView.findViewById(R.id.conversation_avatar_origin);

        this.voiceConvertLayout = rootView.findViewById(R.id.mx_message_voice_convert_layout);
        this.voiceConvertWordText = rootView.findViewById(R.id.mx_message_voice_convert_word_tv);
        this.voiceConvertDoneView = rootView.findViewById(R.id.mx_message_voice_convert_done_tv);
        this.uploadingProgress = rootView.findViewById(R.id.uploading_words_pb);
        return rootView;
    }

    @Override
    public void init(final Context context, final int position, final List<ConversationMessage> messageList,
                     Boolean ableSelected) {
        final ConversationMessage message = messageList.get(position);
        // A listener tied to the countdown view is registered under this message's id each time
        // the row is bound.
        MessageTimerNotifier.getInstance().register(message.getMessage_id(),
                new MessageTimerListener(false, readMarkerCountDown));
        if (message.isSecretChat()) {
            avatarOrnamentView.setVisibility(View.GONE);
            secretChatLayout.setVisibility(View.VISIBLE);
            originAvatar.setBackgroundColor(context.getResources().getColor(R.color.mx_white));
            // Three cases: unread stops the countdown, read with a mark time of 0 stops it, and
            // only read with a positive mark time starts it.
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
            avatarOrnamentView.setVisibility(View.VISIBLE);
            secretChatLayout.setVisibility(View.GONE);
            CachePerson person = PersonCacheManager.getInstance().getPerson(context, message.getSender_id());
            // The null-sender check runs before the null test, so it also sees a missing person;
            // the avatar and name are set only when a person is found.
            checkNullSender(context, person, message.getSender_id(), message.getConversation_id());
            if (person != null) {
                displayUserAvatar(this.avatarOrnamentView, person.getAvatar_url(), person.getOrnament_url(), message.getSender_id());
                String userName = person.getName();
                // Here !message.isSecretChat() is always true, since this branch runs only for
                // non-secret messages.
                longClickSenderUserName(context, this.avatarOrnamentView, userName, !message.isSecretChat(), senderNameView);
            }
        }
        if (message.isNewVoiceMessage()) {
            messageStateIcon.setVisibility(View.VISIBLE);
        } else {
            messageStateIcon.setVisibility(View.GONE);
        }
        setVoiceViewLength(context, message, voicePlayAnimText);
        // The animation shows only when the engine's current id matches this message and it is
        // playing; any other row gets the static icon.
        if (playVoiceEngine.getPlayingVoiceMessageId() == message.getMessage_id() && playVoiceEngine
                .isPlaying()) {
            AnimationDrawable animationDrawable = (AnimationDrawable) context.getResources()
                                                                            .getDrawable(
                                                                                R.drawable.mx_voice_from_icon_anim);
            voicePlayAnimText.setCompoundDrawablesWithIntrinsicBounds(animationDrawable, null, null, null);
            // The drawable is started explicitly, because loading it does not start the frame
            // animation.
            animationDrawable.start();
        } else {
            voicePlayAnimText
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.mx_icon_others_voice4, 0, 0, 0);
        }
        voicePlayAnimText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap first marks the message read, using the group path for multi-user chats
                // and the single path otherwise.
                if (isMutiUser()) {
                    markMultiConversationMessage(context, message);
                } else {
                    markReadMessage(v.getContext(), message);
                }

                if (message.isNewVoiceMessage()) {
                    playVoiceEngine.setNeedLoop(true);
                } else {
                    playVoiceEngine.setNeedLoop(false);
                }
                // Tapping the message that is playing stops it; tapping another one plays it
                // instead.
                if (playVoiceEngine.getPlayingVoiceMessageId() == message.getMessage_id() && playVoiceEngine
                        .isPlaying()) {
                    playVoiceEngine.stopPlayVoice();
                } else {
                    // Both branches play this position and then record its id; the only difference
                    // is that any current playback is stopped first.
                    if (playVoiceEngine.isPlaying()) {
                        playVoiceEngine.stopPlayVoice();
                        playVoiceEngine.playVoice(position);
                        playVoiceEngine.setPlayingVoiceMessageId(message.getMessage_id());
                    } else {
                        playVoiceEngine.playVoice(position);
                        playVoiceEngine.setPlayingVoiceMessageId(message.getMessage_id());
                    }
                }
            }
        });

        // Voice-to-text state: -1 failed, 0 none, 1 converting, 2 done
        switch (message.getVoiceConvertState()) {
            case 0:
                voiceConvertLayout.setVisibility(View.GONE);
                break;
            case 1:
                // The converting state marks the message read the same way a tap does.
                if (isMutiUser()) {
                    markMultiConversationMessage(context, message);
                } else {
                    markReadMessage(context, message);
                }
                voiceConvertLayout.setVisibility(View.VISIBLE);
                uploadingProgress.setVisibility(View.VISIBLE);
                voiceConvertDoneView.setVisibility(View.GONE);
                voiceConvertWordText.setVisibility(View.GONE);
                break;
            case 2:
                voiceConvertLayout.setVisibility(View.VISIBLE);
                uploadingProgress.setVisibility(View.GONE);
                voiceConvertDoneView.setVisibility(View.VISIBLE);
                voiceConvertWordText.setVisibility(View.VISIBLE);
                // The words are set only when non-empty; otherwise the text view keeps whatever
                // text it already had.
                if (!TextUtils.isEmpty(message.getVoiceConvertWords())) {
                    voiceConvertWordText.setText(message.getVoiceConvertWords());
                }
                break;
            case -1:
                voiceConvertLayout.setVisibility(View.GONE);
                // On failure the panel is hidden and the message's convert-words string is shown
                // as the toast text.
                KitCommonUtils.showToast(context, message.getVoiceConvertWords(), Toast.LENGTH_SHORT);
                break;
            // Any state outside -1 to 2 hides the panel.
            default:
                voiceConvertLayout.setVisibility(View.GONE);
                break;
        }

        voicePlayAnimText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The returned flag tells Android whether the long click was consumed.
                return handleLongClickEvent(v.getContext(), position, message);
            }

        });
        // The length stays hidden unless the duration is
        // positive.
        voiceLengthText.setVisibility(View.GONE);
        // Durations above 59 are shown as 60, so 75 gives 60" and 12 gives 12"; zero or negative
        // values leave the label hidden.
        if (message.getDuration() > 0) {
            voiceLengthText
                    .setText((message.getDuration() > 59
                             ? 60
                             : message.getDuration()) + "\"");
            voiceLengthText.setVisibility(View.VISIBLE);
        }

        displayMessageDescriptHeader(descriptHeader, position, messageList);
        this.setSelectedView(forwardSelectButton, forwardClickView, ableSelected);
        // This reads the same list entry that init bound at the start.
        this.forwardSelected = messageList.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new selection is passed to mOnselectedListener, which must be set before the
                // click.
                forwardSelected = !forwardSelected;
                mOnselectedListener.onSelected(forwardSelected);
            }
        });

        // The marker is hidden first, so it appears only for the group creator when owner receipts
        // are enabled.
        readMarker.setVisibility(View.GONE);
        if (isMutiUser() && isGroupCreator() && ChatController.getInstance().ConversationOwnerReceiptEnable()) {
            displayGroupReceiptView(context, readMarker, message);
        }
    }

    @Override
    public void setImgbtnView(Boolean isSelect, Boolean isSelected) {
        // When isSelect is false the button keeps its state; both arguments are unboxed, so
        // neither may be null.
        if (isSelect) {
            forwardSelectButton.setSelected(isSelected);
        }
    }

}
