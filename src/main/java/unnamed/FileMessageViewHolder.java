/*
 * Renders one file message in the chat list on top of SendFileViewHolder. createCurrentView
 * inflates the layout and caches its child views, including download and operation fields declared
 * by the parent, and init then fills them for one message: thumbnail, name, size, send state,
 * click and long-click actions, forward selection and read marker. Since a holder is reused for
 * different messages, init resets per-message state on each call: it cancels the previous
 * thumbnail load, replaces or clears listeners, and hides the read marker before deciding whether
 * to show it. A file click is routed to handleFileClickEvent with a pair of codes, a local file
 * opener, a web page or a toast, depending on the local file, the preview URL, the download
 * setting and whether the app handles file clicks itself.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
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
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.vh.send.SendFileViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.io.File;
import java.util.List;

public final class FileMessageViewHolder extends SendFileViewHolder
{
    private View rootView = null;

    private LinearLayout headerLayout = null;

    private MXAvatarOrnamentImageView avatarView = null;

    private RelativeLayout clickArea = null;

    private TextView nameView = null;

    private ImageView thumbView = null;

    private TextView sizeView = null;

    private ImageView stateView = null;

    private TextView progressView = null;

    private ProgressBar uploadProgressBar = null;

    private ImageButton forwardSelectedButton = null;

    /**
     * Loaded from the message on every bind and flipped by each tap on forwardClickView.
     */
    private Boolean forwardSelected = false;

    private View forwardClickView = null ;

    private MXVariableTextView readMarker;

    /**
     * Holds the pending Glide request of the last bind so the next bind can cancel it.
     */
    private SimpleTarget<Drawable> thumbTarget = null;

    @Override
    public View createCurrentView(Context context)
    {
        // Inflated with no parent, so the root gets no layout params at this point.
        rootView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_file_to, null);

        headerLayout = (LinearLayout) rootView
                .findViewById(R.id.mx_message_descript_header);
        avatarView = (MXAvatarOrnamentImageView)rootView.findViewById(R.id.iv_avatarOrnament);
        clickArea = (RelativeLayout) rootView.findViewById(R.id.file_click_area);
        thumbView = (ImageView) rootView.findViewById(R.id.file_thumb);
        nameView = (TextView) rootView.findViewById(R.id.file_name);
        sizeView = (TextView) rootView.findViewById(R.id.file_size);
        uploadProgressBar = (ProgressBar) rootView.findViewById(R.id.uploading_pb);
        stateView = (ImageView) rootView.findViewById(R.id.message_state);
        progressView = (TextView) rootView.findViewById(R.id.upload_progress);

        forwardSelectedButton = (ImageButton)rootView.findViewById(R.id.message_forward_selected);
        // Hands the forward-selection button to the parent for its setup.
        onImageButtonCreated(forwardSelectedButton);
        forwardClickView = rootView.findViewById(R.id.forward_click_view);

        readMarker = (MXVariableTextView) rootView.findViewById(R.id.mx_message_read_marker);

        //页面初始化的时候找控件
        operationLayout = (RelativeLayout)rootView.findViewById(R.id.mx_chat_send_file_operation_layout);
        // These fields are declared in SendFileViewHolder and are filled here from the same
        // layout, so they are only set once createCurrentView has run.
        operationBtnLayout = (LinearLayout)rootView.findViewById(R.id.mx_chat_send_file_normal_operation_layout);
        downloadBtn = (TextView)rootView.findViewById(R.id.mx_chat_send_file_down_btn);
        downLoadInfoLayout = (RelativeLayout)rootView.findViewById(R.id.mx_chat_send_file_download_info_layout);
        downSpeedView = (TextView)rootView.findViewById(R.id.mx_chat_send_file_download_speed);
        stopDownView = (TextView)rootView.findViewById(R.id.mx_chat_send_file_stop_download);
        downloadProgress = (ProgressBar)rootView.findViewById(R.id.mx_chat_send_file_download_progress);
        transCloudBtn = (TextView)rootView.findViewById(R.id.mx_chat_send_file_trans_cloud_btn);

        return rootView;
    }

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> messages, Boolean isShowDelete)
    {
        // position must be a valid index into messages.
        final ConversationMessage message = messages.get(position);
        displayUserAvatar(this.avatarView, mAvatarUrl, mAvatarOrnamentUrl, message.getSender_id());

        // Without a thumbnail URL, the generic file icon is shown. Otherwise the generic icon
        // shows until Glide delivers the remote image.
        if (thumbTarget != null)
        {
            // Cancels a load from the previous bind so its image cannot land on this message's
            // thumbnail in a reused holder.
            Glide.with(context).clear(thumbTarget);
            thumbTarget = null;
        }
        if (message.getThumbnail_url() != null && !"".equals(message.getThumbnail_url()))
        {
            // The generic icon stays if the load fails, because only onResourceReady replaces it.
            thumbView.setImageResource(R.drawable.mx_ic_fp_file);
            String url = PathUtils.resolveUrl(message.getThumbnail_url());
            ViewGroup.LayoutParams layoutParams = thumbView.getLayoutParams();
            // The request is sized to the thumbnail view's layout params and kept in thumbTarget
            // for cancellation.
            thumbTarget = Glide.with(context).asDrawable().load(url).apply(Constant.noMemoryCacheOptionsPlain.override(layoutParams.width, layoutParams.height)).into(new SimpleTarget<Drawable>()
            {

                @Override
                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition)
                {
                    thumbView.setImageDrawable(drawable);
                }
            });
        }
        else
        {
            thumbView.setImageResource(R.drawable.mx_ic_fp_file);
        }

        // 文件夹zip文件特殊处理
        if (message.getContent_type() != null && TextUtils.equals("folder", message.getContent_type()))
        {
            // Only the last four characters are cut, e.g. "docs.zip" becomes "docs"; the message
            // itself is renamed, so later binds and other readers see the shorter name.
            if (message.getName().endsWith(".zip"))
            {
                message.setName(message.getName().substring(0, message.getName().length() - 4));
                nameView.setText(message.getName());
            }
            else
            {
                nameView.setText(message.getName());
            }
        }
        else
        {
            nameView.setText(message.getName());
        }
        sizeView.setText(KitCommonUtils.formatFileSize(message.getSize()));


        if (message.getDownload_url() != null && !"".equals(message.getDownload_url()))
        {
            // The listener captures this bind's message and position and is replaced on every
            // bind.
            clickArea.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    final FileOpener opener = new FileOpener(context);
                    if (message.getDownload_url().startsWith("file://"))
                    {
                        String filePath = message.getDownload_url().replaceFirst("file://", "");
                        // If the file is missing, control falls through to the remote handling
                        // below.
                        if (new File(filePath).exists()) {
                            // With a preview URL the codes are (5,1) when the app handles file
                            // clicks and (6,1) otherwise; without one the app gets (5,4), or else
                            // FileOpener opens the path by content type.
                            if (!TextUtils.isEmpty(message.getOwa_url())) {
                                if (KitCommonUtils.isFileClickHandledInApp(context)) {
                                    handleFileClickEvent(position, 5, 1);
                                }else{
                                    handleFileClickEvent(position, 6, 1);
                                }
                            } else if (KitCommonUtils.isFileClickHandledInApp(context)) {
                                handleFileClickEvent(position, 5, 4);
                            }else{
                                String contentType = message.getContent_type();
                                opener.open(filePath, contentType,context);

                            }
                            // Stops the remote branches from running once an existing local file
                            // has been handled.
                            return;
                        }
                    }

                    // Read at click time, so a change to the download setting applies without
                    // rebinding.
                    boolean fileDownloadEnabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                    // A preview URL with downloads allowed sends the same (5,1) or (6,1) pair as
                    // an existing local file.
                    if (fileDownloadEnabled && !TextUtils.isEmpty(message.getOwa_url()))
                    {
                        if (KitCommonUtils.isFileClickHandledInApp(context)) {
                            handleFileClickEvent(position, 5, 1);
                        } else {
                            handleFileClickEvent(position, 6, 1);
                        }
                    }
                    else if (!TextUtils.isEmpty(message.getOwa_url()))
                    {
                        if (KitCommonUtils.isFileClickHandledInApp(context)) {
                            handleFileClickEvent(position, 5, 2);
                        } else {
                            // Otherwise the preview URL is treated as a path and appended to the
                            // configured server host before opening it in MXWebActivity.
                            String server_host = MXKit.getInstance().getKitConfiguration().getServerHost();
                            String fileUrl = server_host + message.getOwa_url();
                            MXWebActivity.loadUrl(context, fileUrl);
                        }
                    }
                    else
                    {
                        // Without a preview URL the app gets (5,3) when downloads are allowed and
                        // (5,7) when they are not.
                        if (KitCommonUtils.isFileClickHandledInApp(context))
                        {
                            if (fileDownloadEnabled)
                            {
                                handleFileClickEvent(position, 5, 3);
                            }
                            else
                            {
                                handleFileClickEvent(position, 5, 7);
                            }
                        }
                        else
                        {
                            if (fileDownloadEnabled)
                            {
                                // When the app does not handle clicks and downloads are allowed, a
                                // file URL is opened by its path, a folder gets a toast and any
                                // other type goes to KitCommonUtils.openFile.
                                if (message.getDownload_url().startsWith("file://"))
                                {
                                    String filePath = message.getDownload_url().replaceFirst("file://", "");
                                    opener.open(filePath, message.getContent_type(),context);
                                    return;
                                }

                                String contentType = message.getContent_type();
                                if ("folder".equals(contentType))
                                {
                                    KitCommonUtils.showToast(
                                            context,
                                            R.string.mx_toast_can_not_open_this_folder, 0);
                                }
                                else
                                {
                                    KitCommonUtils.openFile(context, message, true);
                                }
                            }
                            else
                            {
                                // With downloads disabled the only result is the forbidden toast.
                                KitCommonUtils.showToast(context,R.string.mx_error_file_download_forbidden,0);
                            }

                        }
                    }
                }

            });
        }
        else
        {
            // Removes a listener left from a previous message on this reused holder.
            clickArea.setOnClickListener(null);
        }
        // State 0 hides all upload indicators, 1 shows progress and 2 shows the tappable state
        // icon; any other value changes none of these views, so they keep what a previous bind
        // left.
        switch (message.getMessageSendState())
        {
            case 0:
                uploadProgressBar.setVisibility(View.GONE);
                stateView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                break;
            case 1:
                uploadProgressBar.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.GONE);
                // Progress is looked up by message id, e.g. progress 42 shows "42%".
                AttachmentItem attachment = MessageSender.getInstance().getUploadingAttachments().get(message.getMessage_id());
                if (attachment != null)
                {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setText(attachment.getProgress() + "%");
                    stateView.setVisibility(View.GONE);
                }
                else
                {
                    // A state of 1 with no tracked upload is shown the same way as state 2.
                    uploadProgressBar.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    stateView.setVisibility(View.VISIBLE);
                    stateView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The state is set back to 1 and saved to the database before
                            // handleResendEvent is called.
                            message.setMessageSendState(1);
                            ChatDatabase.getInstance(context).updateMessage(message);
                            handleResendEvent(position);
                        }
                    });
                }

                break;
            case 2:
                uploadProgressBar.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                stateView.setVisibility(View.VISIBLE);
                stateView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        message.setMessageSendState(1);
                        ChatDatabase.getInstance(context).updateMessage(message);
                        handleResendEvent(position);
                    }
                });
                break;
        }

        clickArea.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Long press is delegated to the parent with this bind's position and message.
                return handleLongClickEvent(v.getContext(),position,message);
            }

        });

        // The header gets the whole list and position, not just this message.
        displayMessageDescriptHeader(headerLayout, position, messages);

        setSelectedView(forwardSelectedButton,forwardClickView,isShowDelete);
        // Reset from the message on each bind, so a toggle on one message does not carry over to
        // the next; each tap reports the new value to mOnselectedListener.
        forwardSelected = messages.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                forwardSelected = ! forwardSelected ;
                mOnselectedListener.onSelected(forwardSelected);
            }
        });

        // Hidden first so each branch below only has to show it.
        readMarker.setVisibility(View.GONE);
        handleLocalFileView(context,message,isMutiUser());
        // Group chats show receipts through displayGroupReceiptView; one-to-one chats use the
        // unread/read marker.
        if(isMutiUser()){
        	displayGroupReceiptView(context ,readMarker, message);
        }else{
	        if(needShowUnreadMarker(message)){
	            if(message.isUnread()){
                    CacheManager.getInstance().getCurrentUser();

	            	// The unread marker takes the current theme colour, parsed from its string
	            	// form; the read marker uses a fixed colour resource.
	            	String  currentThemeColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);
	            	
	            	readMarker.setText(R.string.mx_message_unread);
	            	readMarker.setTextColor(Color.parseColor(currentThemeColor));
	            	readMarker.setVisibility(View.VISIBLE);
	            	
	            }else{
	            	readMarker.setText(R.string.mx_message_read);
	            	readMarker.setTextColor(context.getResources().getColor(R.color.mx_message_marker_read_text_color));
	            	readMarker.setVisibility(View.VISIBLE);
	            }
	        }
        
        }
    }

    @Override
    public void setImgbtnView(Boolean isShowDelete,Boolean itemChecked)
    {
        // The checked state is only applied while selection mode is shown; otherwise the button is
        // left as it is.
        if(isShowDelete)
            forwardSelectedButton.setSelected(itemChecked);
    }

}
