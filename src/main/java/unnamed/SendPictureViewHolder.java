/*
 * Renders one outgoing picture or emoji message row in a chat list. createCurrentView inflates the
 * layout and stores its child views in fields, and init relies on those fields, so
 * createCurrentView must run first. init binds one message at a time. It sets up the secret-chat
 * countdown or avatar, loads the image or emoji, shows send-state indicators with a resend action,
 * wires click and long-click handlers, sets forward selection and shows read markers. Upload
 * progress is looked up in MessageSender's upload map by message id. A resend tap saves state 1 to
 * ChatDatabase before calling handleResendEvent.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.ui.chat.vh.send.SendImageViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

public final class SendPictureViewHolder extends SendImageViewHolder {

    /**
     * Every view field stays null until createCurrentView assigns it, and init uses these fields
     * without null checks.
     */
    private View rootView = null;

    private LinearLayout descriptHeader = null;

    private MXAvatarOrnamentImageView avatarOrnamentView = null;

    private FrameLayout clickArea = null;

    private ImageView contentView = null;

    private ProgressBar uploadingProgress = null;

    private ImageView stateView = null;

    private ProgressBar sendingProgress = null;

    private TextView uploadProgressText = null;

    /**
     * 转发时候，需要显示的选择ImageButton
     * Forwarding time, you need to display the selection ImageButton
     */
    private ImageButton forwardButton = null;

    private MXVariableTextView readMarkerView;
    private MXVariableTextView countDownView;
    private FrameLayout secretLayout;
    private ImageView avatarView;

    /**
     * 用户是否选择了转发的ImageButton
     * User has chosen to forward the ImageButton
     */
    private Boolean forwardSelected = false; // 选择转发的状态

    private View forwardClickView = null;

    private ImageView gifView;

    /**
     * 按最长边把图片尺寸缩放到maxPixels
     */
    private int[] computeScaledSize(Bitmap img, int maxPixels) {
        int width = img.getWidth(), height = img.getHeight();
        // The ratio comes from the longer side, or from the width when both sides are equal, so
        // the longer side becomes maxPixels. For example, 800x400 with maxPixels 200 gives a ratio
        // of 0.25 and a size of 200x100. Smaller images are enlarged the same way: 100x50 gives a
        // ratio of 2 and a size of 200x100. Products are truncated to int.
        float ratio = width >= height ? (float) maxPixels / width
                : (float) maxPixels / height;
        return new int[] { (int) (width * ratio), (int) (height * ratio) };
    }

    @Override
    public View createCurrentView(Context ctx) {
        // With a null parent, the root element's layout_ attributes are not applied when
        // inflating.
        rootView = LayoutInflater.from(ctx).inflate(
                R.layout.mx_conversation_message_picture_to, null);

        descriptHeader = rootView.findViewById(R.id.mx_message_descript_header);

        avatarOrnamentView = rootView.findViewById(R.id.iv_avatarOrnament);

        clickArea = rootView.findViewById(R.id.image_click_area);

        contentView = rootView.findViewById(R.id.image_content);

        gifView=rootView.findViewById(R.id.gifContainer);

        uploadingProgress = rootView.findViewById(R.id.uploading_pb);

        sendingProgress = rootView.findViewById(R.id.sending_pb);

        stateView = rootView.findViewById(R.id.message_state);

        uploadProgressText = rootView.findViewById(R.id.upload_progress);

        forwardButton = rootView.findViewById(R.id.message_forward_selected);

        onImageButtonCreated(forwardButton);

        forwardClickView = rootView.findViewById(R.id.forward_click_view);

        readMarkerView = rootView.findViewById(R.id.mx_message_read_marker);

        countDownView=rootView.findViewById(R.id.mx_message_to_read_marker_count_down_time);


        secretLayout = rootView.findViewById(R.id.fl_conversation_secret);
        avatarView = rootView.findViewById(R.id.conversation_avatar_origin);

        return rootView;
    }

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> messages,
            Boolean showImgButton) {
        // position must be a valid index into messages, or get throws.
        final ConversationMessage message = messages.get(position);

        // A countdown listener is registered for this message id on every bind, whether or not the
        // chat is secret.
        MessageTimerNotifier.getInstance().register(message.getMessage_id(), new MessageTimerListener(false, countDownView));

        // In a secret chat the avatar ornament is hidden. The timer starts only when the message
        // is read and markReadTime is above 0. It is stopped when the message is unread or
        // markReadTime is 0 or below.
        if (message.isSecretChat()) {
            avatarOrnamentView.setVisibility(View.GONE);
            secretLayout.setVisibility(View.VISIBLE);
            avatarView.setBackgroundColor(context.getResources().getColor(R.color.mx_white));
            if (message.isUnread()) {
                secretChatTimeStop(message, countDownView);
            } else {
                if (message.getMarkReadTime() > 0) {
                    secretChatTimeStart(context, message, countDownView);
                } else {
                    secretChatTimeStop(message, countDownView);
                }
            }
        } else {
            secretLayout.setVisibility(View.GONE);
            avatarOrnamentView.setVisibility(View.VISIBLE);
            displayUserAvatar(avatarOrnamentView, mAvatarUrl,mAvatarOrnamentUrl,message.getSender_id());
        }

        // Emoji messages load into gifView with contentView hidden. Other messages hide gifView
        // and show contentView only when a thumbnail URL exists. Both paths call
        // handleImageLoadedEvent when loading completes.
        if("emoji_message".equals(message.getMessage_type())) {
            contentView.setVisibility(View.GONE);
            ConversationImageUtil.displayMessageEmoji(gifView,message,new ImageLoadingListener.Impl(){
                @Override
                public void onLoadCompleted(ImageView v, Drawable d) {
                    handleImageLoadedEvent();
                }
            });
        } else {
            gifView.setVisibility(View.GONE);

            // 图片处理
            if (message.getThumbnail_url() != null && !"".equals(message.getThumbnail_url())) {
                contentView.setVisibility(View.VISIBLE);
                ConversationImageUtil.displayChatImageWithPlaceholder(context, message, contentView,
                        true,new ImageLoadingListener.Impl() {
                            @Override
                            public void onLoadCompleted(ImageView v, Drawable d) {
                                handleImageLoadedEvent();
                            }
                        });
            } else {
                contentView.setVisibility(View.GONE);
            }
        }

        /**************************************** progress **************************************************/

        MXLog.i("upload-file", "message.getMessageSendState():" + message.getMessageSendState());
        // State 0 means sent, 1 sending and 2 failed. Any other value changes none of these views,
        // so they keep what a previous bind set.
        switch (message.getMessageSendState()) {
        case 0:
            sendingProgress.setVisibility(View.GONE); // 发送成功，隐藏progress
            uploadingProgress.setVisibility(View.GONE);
            clickArea.setClickable(true);
            stateView.setVisibility(View.GONE);
            uploadProgressText.setVisibility(View.GONE);
            // The finished upload's entry is removed from the shared map, keyed by the message id
            // boxed as an Integer.
            MessageSender.getInstance().getUploadMap().remove(Integer.valueOf(message.getMessage_id()));
            break;
        case 1:
            // Clicks on the image are disabled while sending. They are turned back on below only
            // when no upload entry exists.
            clickArea.setClickable(false);

            AttachmentItem uploadFileWrapper = MessageSender.getInstance().getUploadMap()
                    .get(message.getMessage_id());
            MXLog.i("upload-file", "uploadFileWrapper:" + uploadFileWrapper);

            // With an upload entry and a non-empty upload list, an emoji at progress 100 shows the
            // spinner instead of text. Otherwise the percentage is shown, e.g. progress 42 shows
            // "42%". A null or empty list leaves these views as they were.
            if (uploadFileWrapper != null) {
                List<?> list = message.getUploadFiles();
                MXLog.i("upload-file", "uploadFiles:" + list);
                if (list != null && !list.isEmpty()) {
                    if("emoji_message".equals(message.getMessage_type()) && uploadFileWrapper.getProgress() == 100) {
                        sendingProgress.setVisibility(View.VISIBLE);
                        uploadProgressText.setVisibility(View.GONE);
                    } else {
                        uploadProgressText.setVisibility(View.VISIBLE);
                        uploadProgressText.setText(uploadFileWrapper.getProgress() + "%");
                    }
                    stateView.setVisibility(View.GONE);
                }
            } else {
                // Without an upload entry the message is still in state 1. Emoji messages show the
                // sending spinner with the state icon hidden. Other messages show the state icon
                // with a resend action. The later setVisibility calls override the VISIBLE set at
                // the start of this branch.
                uploadProgressText.setVisibility(View.GONE);
                stateView.setVisibility(View.VISIBLE);
                uploadingProgress.setVisibility(View.GONE);
                clickArea.setClickable(true);
                if("emoji_message".equals(message.getMessage_type())) {
                    stateView.setVisibility(View.GONE);
                    sendingProgress.setVisibility(View.VISIBLE);
                } else {
                    stateView.setVisibility(View.VISIBLE);
                    sendingProgress.setVisibility(View.GONE);
                }
                // The state is set to 1 and stored before handleResendEvent runs, so the saved row
                // is already marked as sending when the resend starts.
                stateView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        message.setMessageSendState(1);
                        ChatDatabase.getInstance(context).updateMessage(message);
                        handleResendEvent(position);
                    }
                });
            }
            break;
        case 2:
            sendingProgress.setVisibility(View.GONE); // 发送失败，显示状态
            uploadingProgress.setVisibility(View.GONE);
            clickArea.setClickable(true);
            stateView.setVisibility(View.VISIBLE);
            uploadProgressText.setVisibility(View.GONE);
            // This is the same resend action as the sending branch without an upload entry: the
            // state is saved as 1 first, then handleResendEvent runs for this position.
            stateView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    message.setMessageSendState(1);
                    ChatDatabase.getInstance(context).updateMessage(message);
                    handleResendEvent(position);
                }
            });
            break;
        default:
            break;
        }

        // The detail click is set only when there is a preview URL or a wrapped emoji; otherwise
        // the click listener is cleared in this bind.
        if (!TextUtils.isEmpty(message.getOpen_preview_url()) || message.getWrappedEmoji() != null) {
            // The detail handler captures this bind's message, so a recycled row opens the message
            // it was last bound to.
            clickArea.setOnClickListener(view -> handleImageDetailEvent(message));
        } else {
            clickArea.setOnClickListener(null);
        }

        // A long click is always handled, whatever the send state. It passes the clicked view's
        // context and this bind's position and message.
        clickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return handleLongClickEvent(view.getContext(), position, message);
            }
        });

        // 显示消息头部属性
        // Show the message header properties
        displayMessageDescriptHeader(descriptHeader, position, messages);
        setSelectedView(forwardButton,forwardClickView,showImgButton);

        // 更新Forward的选择状态
        // Updating the selected state Forward
        forwardSelected = messages.get(position).isForward();

        // Each tap flips the flag, which starts from the message's isForward value read during
        // this bind, and passes the new value to mOnselectedListener.
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardSelected = !forwardSelected;
                mOnselectedListener.onSelected(forwardSelected);

            }
        });

        /**************************************** 消息已读／未读状态显示 **************************************************/
        /**************************************** Message read / unread status is displayed **************************************************/

        readMarkerView.setVisibility(View.GONE); // 默认为不显示

        // Group chats delegate the marker to displayGroupReceiptView. One-to-one chats show a
        // marker only when needShowUnreadMarker allows it; otherwise it stays hidden.
        if (isMutiUser()) { // 多聊，显示阅读情况
            displayGroupReceiptView(context, readMarkerView, message);
        }else { // 一对一消息
            if (needShowUnreadMarker(message)) {
                if (message.isUnread()) { // 未读
                    {
                        CacheManager.getInstance().getCurrentUser();
                        // Color.parseColor throws IllegalArgumentException if the stored theme
                        // color string is not a color it recognizes.
                        String currentThemeColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);
                        readMarkerView.setText(R.string.mx_message_unread);
                        readMarkerView.setTextColor(Color.parseColor(currentThemeColor));
                        readMarkerView.setVisibility(View.VISIBLE);
                    }
                } else { // 已读
                    readMarkerView.setText(R.string.mx_message_read);
                    readMarkerView.setTextColor(context.getResources().getColor(R.color.mx_message_marker_read_text_color));
                    readMarkerView.setVisibility(View.VISIBLE); // 显示
                }
            }
        }
    }

    @Override
    public void setImgbtnView(Boolean startSelected,Boolean selected) {
        // The selected state is applied only when startSelected is true. Passing a null Boolean
        // for startSelected throws NullPointerException on unboxing.
        if(startSelected) {
            forwardButton.setSelected(selected);
        }
    }
}
