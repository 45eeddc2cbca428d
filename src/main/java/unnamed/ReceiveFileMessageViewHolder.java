/*
 * Shows a received file message in a chat list row. createCurrentView inflates the layout once and
 * caches its child views in fields. init runs for each bind and fills those views from the message
 * at the given position, so it depends on createCurrentView having run. Each bind resets the
 * thumbnail and installs fresh click, long-click and selection listeners. The thumbnail result is
 * checked against boundThumbUrl, so a late image is not shown in a row that has since been rebound
 * to another message.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveFileViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public final class ReceiveFileMessageViewHolder extends ReceiveFileViewHolder {
    /**
     * All view fields stay null until createCurrentView assigns them.
     */
    private View rootView = null;
    private LinearLayout headerLayout = null;
    private MXAvatarOrnamentImageView avatarView = null;
    private TextView senderNameView = null;

    private RelativeLayout clickArea = null;
    private TextView fileNameView = null;
    private ImageView thumbView = null;
    private TextView fileSizeView = null;
    private ImageButton selectButton = null;

    private Boolean forwarded = false;
    private View forwardClickView = null;
    private MXVariableTextView readMarkerView;
    /**
     * The drawable the layout gives thumbView, captured once so each bind can restore it before
     * loading a new thumbnail.
     */
    private Drawable defaultThumb = null;
    /**
     * The URL of the latest thumbnail request for this row, or null when the current message has
     * none. It is compared inside the Glide callback.
     */
    private String boundThumbUrl = null;

    @Override
    public View createCurrentView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_file_from, null);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.mx_message_descript_header);
        avatarView = (MXAvatarOrnamentImageView) rootView.findViewById(R.id.iv_avatarOrnament);
        senderNameView = (TextView) rootView.findViewById(R.id.sender_name);

        clickArea = (RelativeLayout) rootView.findViewById(R.id.file_click_area);
        thumbView = (ImageView) rootView.findViewById(R.id.file_thumb);
        // Taken before any Glide load can replace the image.
        defaultThumb = thumbView.getDrawable();
        fileNameView = (TextView) rootView.findViewById(R.id.file_name);
        fileSizeView = (TextView) rootView.findViewById(R.id.file_size);
        selectButton = (ImageButton) rootView.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(selectButton);

        forwardClickView = rootView.findViewById(R.id.forward_click_view);
        readMarkerView = (MXVariableTextView) rootView.findViewById(R.id.mx_message_read_marker);

        //对文件的处理逻辑
        operationLayout = (RelativeLayout) rootView.findViewById(R.id.mx_chat_receive_file_operation_layout);
        // These controls are stored in inherited fields, not in fields declared in this class.
        operationBtnLayout = (LinearLayout) rootView.findViewById(R.id.mx_chat_receive_file_normal_operation_layout);
        downloadBtn = (TextView) rootView.findViewById(R.id.mx_chat_receive_file_down_btn);
        transCloudBtn = (TextView) rootView.findViewById(R.id.mx_chat_receive_file_trans_cloud_btn);
        downLoadInfoLayout = (RelativeLayout) rootView.findViewById(R.id.mx_chat_receive_file_download_info_layout);
        downSpeedView = (TextView) rootView.findViewById(R.id.mx_chat_receive_file_download_speed);
        stopDownView = (TextView) rootView.findViewById(R.id.mx_chat_receive_file_stop_download);
        downloadProgress = (ProgressBar) rootView.findViewById(R.id.mx_chat_receive_file_download_progress);
        return rootView;
    }

    @Override
    public void init(final Context context, final int position, final List<ConversationMessage> messages, final Boolean isEditable) {
        final ConversationMessage message = messages.get(position);
        // cp may be null. checkNullSender is still called with it, and the avatar and sender name
        // are then left as they were.
        CachePerson cp = PersonCacheManager.getInstance().getPerson(context, message.getSender_id());
        checkNullSender(context, cp, message.getSender_id(), message.getConversation_id());
        if (cp != null) {
            this.displayUserAvatar(avatarView, cp.getAvatar_url(), cp.getOrnament_url(), message.getSender_id());

            String sender = cp.getName();
            longClickSenderUserName(context, avatarView, sender, !message.isSecretChat(), senderNameView);
        }

        String thumbnail_url = message.getThumbnail_url();
        // Cleared and reset before the null check, so a row reused from another message never
        // keeps that message's thumbnail or URL.
        boundThumbUrl = null;
        thumbView.setImageDrawable(defaultThumb);
        // A null or empty thumbnail URL leaves thumbView showing its default image.
        if (thumbnail_url != null && !"".equals(thumbnail_url)) {
            thumbnail_url = PathUtils.resolveUrl(thumbnail_url);
            final String requestUrl = thumbnail_url;
            boundThumbUrl = requestUrl;

            ViewGroup.LayoutParams params = this.thumbView.getLayoutParams();
            // The image is decoded at the view's layout-param width and height, using the shared
            // no-memory-cache options.
            Glide.with(context).asDrawable().load(thumbnail_url).apply(Constant.noMemoryCacheOptionsPlain.override(params.width, params.height)).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // Example: the row is bound to URL A, then rebound to B before A finishes;
                    // boundThumbUrl is then B, so A's result is dropped. Rebinding to a message
                    // with no thumbnail sets it to null, which also drops the late result.
                    if (requestUrl.equals(boundThumbUrl)) {
                        thumbView.setImageDrawable(resource);
                    }
                }
            });
        }

        if (message.getContent_type() != null && TextUtils.equals("folder", message.getContent_type())) {
            // For folders, a trailing .zip is cut off and written back into the message with
            // setName, e.g. Docs.zip becomes Docs.
            if (message.getName().endsWith(".zip")) {
                message.setName(message.getName().substring(0, message.getName().length() - 4));
                this.fileNameView.setText(message.getName());
            } else {
                this.fileNameView.setText(message.getName());
            }
        } else {
            this.fileNameView.setText(message.getName());
        }
        this.fileSizeView.setText(KitCommonUtils.formatFileSize(message.getSize()));

        // Without a download URL the listener is set to null, which removes one left by an earlier
        // bind.
        if (message.getDownload_url() != null && !"".equals(message.getDownload_url())) {
            clickArea.setOnClickListener(new FileClickListener(this, message, context, position));
        } else {
            clickArea.setOnClickListener(null);
        }

        // The long-click listener is installed whether or not there is a download URL.
        clickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return handleLongClickEvent(view.getContext(), position, message);
            }
        });

        this.displayMessageDescriptHeader(headerLayout, position, messages);
        setSelectedView(selectButton, forwardClickView, isEditable);

        // Selection state starts from the message on each bind. A tap flips this local copy and
        // reports the new value.
        forwarded = messages.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwarded = !forwarded;
                mOnselectedListener.onSelected(forwarded);
            }
        });

        handleLocalFileView(context, message, isMutiUser());
        UserAccount account = CacheManager.getInstance().getCurrentUser();

        // With no current user or identity the method returns before touching the read marker, so
        // its visibility stays as the previous bind left it.
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }

        // Hidden first, the marker is shown only for the creator of a multi-user conversation when
        // owner receipts are enabled.
        readMarkerView.setVisibility(View.GONE);
        if (isMutiUser() && isGroupCreator()) {
            if (ChatController.getInstance().ConversationOwnerReceiptEnable()) {
                displayGroupReceiptView(context, readMarkerView, message);
            }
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
