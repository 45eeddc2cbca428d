/*
 * Supplies the grid cells for one circle message's attachments, loading each thumbnail with Glide
 * and showing a play overlay for audio or video, a file name for other files, or a fixed image for
 * a placeholder cell. A click is routed first by whether the attachment has an Owa_url, then by
 * file type: images open a gallery of all image attachments, videos open a preview screen,
 * placeholders start a reply, and other files download or go to the listener. A long click acts on
 * selectedReply, offering deletion to its sender and starting a reply for anyone else. The click
 * handlers read listener, message, selectedReply and replyToName at click time, so callers set
 * these before the grid can be tapped.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.MessageReplyActivity;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 工作圈消息多媒体Item
 */
public class CircleAttachAdapter extends BaseAdapter {

    /**
     * Single-entry menu for the long-click dialog; its text is replaced with the localized delete
     * label on each long click, just before the dialog is shown.
     */
    private final CharSequence[] menuItems = new CharSequence[] { "" };
    /**
     * Id of the current user's identity, read once at construction; compared with a reply's sender
     * id to choose between deleting and replying.
     */
    private final int currentUserId;
    private Context context;
    /**
     * Receives attachment clicks and reply removals; the click paths call it without a null check,
     * so it must be set before cells can be tapped.
     */
    private MessageActionListener listener;

    /**
     * Options shared by every request in loadThumbnail: source data cached on disk, RGB_565
     * decoding, the attach icon as placeholder and error image, and corners rounded by 2dp.
     */
    private RequestOptions requestOptions;

    private List<WBNormalMessageAttachmentPO> attachments;

    private MessagePO message;

    /**
     * The reply this grid belongs to; when null, long clicks are not consumed and the placeholder
     * cell does nothing.
     */
    private MessagePO selectedReply;

    private String replyToName;

    public CircleAttachAdapter(Context context) {
        this.context = context;
        this.attachments = new ArrayList<WBNormalMessageAttachmentPO>();

        this.requestOptions = new RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .format(DecodeFormat.PREFER_RGB_565)
                .placeholder(R.drawable.mx_default_icon_attach)
                .error(R.drawable.mx_default_icon_attach)
                .transform(new RoundedCornersTransformation(WindowUtils.dip2px(context, 2.0F), 0));

        // Requires the cache to already hold a current user with an identity when the adapter is
        // built.
        currentUserId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    }

    /**
     * Copies into the existing list rather than keeping the caller's, so later changes to the
     * caller's list do not reach this adapter; only a null field adopts the given list directly.
     */
    public void setAttachments(List<WBNormalMessageAttachmentPO> attachments) {
        if (this.attachments == null) {
            this.attachments = attachments;
        } else {
            this.attachments.clear();
            this.attachments.addAll(attachments);
        }

    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View view = null;
        // A new cell caches its child views in a holder stored as the view tag; a recycled cell
        // reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.mx_grid_attach_icon, null);

            holder.attachIcon = (ImageView) view.findViewById(R.id.attach_icon);
            holder.playIcon = (ImageView) view.findViewById(R.id.play_icon);
            holder.fileName = (TextView) view.findViewById(R.id.mx_attach_file_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        final WBNormalMessageAttachmentPO attachment = attachments.get(position);

        FileType fileType = attachment.getFileType();

        // Every branch sets the visibility of both the play icon and the file name, so a recycled
        // cell never keeps the previous item's overlay state.
        switch (fileType) {
            case AUDIO:
            case VIDEO:
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.fileName.setVisibility(View.GONE);
                break;
            case IMAGE:
                holder.playIcon.setVisibility(View.GONE);
                holder.fileName.setVisibility(View.GONE);
                break;
            case PLACEHOLDER:
                holder.playIcon.setVisibility(View.GONE);
                holder.fileName.setVisibility(View.GONE);
                holder.attachIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                // loadThumbnail returns early for placeholders, so this fixed drawable is not
                // overwritten.
                holder.attachIcon.setImageResource(R.drawable.mx_icon_transparen_placeholder);
                break;
            default:
                holder.playIcon.setVisibility(View.GONE);
                holder.fileName.setVisibility(View.VISIBLE);
                holder.fileName.setText(attachment.getName());
                break;
        }

        loadThumbnail(context, holder.attachIcon, attachment);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on every click, so a change to the download setting takes effect without
                // rebinding the cell.
                final boolean fileDownloadEnabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();

                // Attachments with an Owa_url are handled here before any type check; the
                // listener's second argument is 5 when a cloud drive exists and 6 otherwise, and
                // the third argument is 1 on this branch.
                if (fileDownloadEnabled && !TextUtils.isEmpty(attachment.getOwa_url())) {
                    if (KitCommonUtils.hasCloudDrive(context)) {
                        listener.onMessageAttachClick(attachment, 5, 1);
                    } else {
                        listener.onMessageAttachClick(attachment, 6, 1);
                    }
                } else if (!TextUtils.isEmpty(attachment.getOwa_url())) {
                    if (KitCommonUtils.hasCloudDrive(context)) {
                        listener.onMessageAttachClick(attachment, 5, 2);
                    } else {
                        String owa_url = attachment.getOwa_url();
                        // A relative Owa_url gets the server host prefixed; for example "/doc/1"
                        // becomes the host followed by "/doc/1".
                        if (!TextUtils.isEmpty(owa_url) && !owa_url.startsWith("http")) {
                            owa_url = MXKit.getInstance().getKitConfiguration().getServerHost() + owa_url;
                        }
                        MXWebActivity.loadUrl(context, owa_url);
                    }
                } else {
                    if (attachment.getFileType() == FileType.IMAGE) {

                        ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
                        ArrayList<WBNormalMessageAttachmentPO> imageAttAttachmentPOs = new ArrayList<WBNormalMessageAttachmentPO>();

                        // Passing only image attachments keeps the returned index aligned with
                        // imageUrls; with [file, image A, image B] and B tapped, the filtered list
                        // is [A, B] and the index is 1, matching B's entry.
                        int selectedImageIndex = collectImageUrls(filterImages(attachments),
                                attachment.getOpen_preview_url(),
                                imageUrls,
                                imageAttAttachmentPOs);

                        Intent intent = new Intent(context, ImageDetailsActivity.class);
                        intent.putExtra("image_position", selectedImageIndex);
                        intent.putExtra("image_urls", imageUrls);
                        intent.putExtra("image_file_id", attachment.getId());
                        intent.putExtra("image_file_attachement", imageAttAttachmentPOs);
                        intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);

                        context.startActivity(intent);
                    } else if (attachment.getFileType() == FileType.VIDEO) {
                        Intent intent = new Intent(context, ConversationMessageRecordPreviewActivity.class);
                        String fileName = attachment.getName();
                        // Keeps the extension with its dot, so "clip.mp4" gives ".mp4" and a name
                        // without a dot gives "", and the file name sent is the attachment id plus
                        // that extension.
                        int dotIndex = fileName.lastIndexOf(".");
                        String format = dotIndex < 0 ? "" : fileName.substring(dotIndex, fileName.length());
                        intent.putExtra("fileId", attachment.getId());
                        intent.putExtra("fileName", attachment.getId() + format);
                        intent.putExtra("is_preview", false);
                        intent.putExtra("is_need_update", false);
                        intent.putExtra("video_donwload_url", attachment.getDownload_url());
                        intent.putExtra("video_length", (double) attachment.getSize());

                        context.startActivity(intent);
                    } else if (attachment.getFileType() == FileType.PLACEHOLDER) {
                        startReply();
                    } else {

                        // Other file types depend on the download setting: with a cloud drive the
                        // listener gets 5 with 3 or 7; without one the file is downloaded, or a
                        // "download forbidden" toast is shown.
                        if (fileDownloadEnabled) {
                            if (KitCommonUtils.hasCloudDrive(context)) {
                                listener.onMessageAttachClick(attachment, 5, 3);
                            } else {
                                KitCommonUtils.downloadCircleAttachment(context, attachment, true);
                            }
                        } else {
                            if (KitCommonUtils.hasCloudDrive(context)) {
                                listener.onMessageAttachClick(attachment, 5, 7);
                            } else {
                                KitCommonUtils.showToastResId(context, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                            }
                        }

                    }
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the sender of the selected reply gets the delete menu; anyone else starts a
                // reply, and with no selected reply the method returns false so the long click is
                // not consumed.
                if (selectedReply != null && selectedReply.getMessageItemPO().getSender_id() == CircleAttachAdapter.this.currentUserId) {
                    menuItems[0] = context.getResources().getString(R.string.mx_work_circle_delete_message_reply);
                    new MXDialog.Builder(CircleAttachAdapter.this.context)
                            .setItems(menuItems, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        // Passes the adapter's message and selected reply; the
                                        // listener carries out the removal itself.
                                        listener.messageReplyRemoved(message, selectedReply);
                                    }
                                }

                            }).setCancelable(true).show();

                } else if (selectedReply != null) {
                    startReply();
                } else {
                    return false;
                }
                return true;

            }
        });

        return view;
    }

    /**
     * Keeps the image attachments in their original order, which the index returned by
     * collectImageUrls relies on.
     */
    private List<WBNormalMessageAttachmentPO> filterImages(List<WBNormalMessageAttachmentPO> attachments) {
        List<WBNormalMessageAttachmentPO> imageAtts = new ArrayList<WBNormalMessageAttachmentPO>();
        for (WBNormalMessageAttachmentPO att : attachments) {
            if (att.getFileType() == FileType.IMAGE) {
                imageAtts.add(att);
            }
        }
        return imageAtts;
    }

    /**
     * Fills currentUrls and imageAttAttachmentPOs in step, one entry per image, and returns the
     * index of the image whose preview URL equals simage; with no match or an empty list it
     * returns 0, and if several match, the last one wins.
     */
    private int collectImageUrls(List<WBNormalMessageAttachmentPO> attachments, String simage, ArrayList<ImageUrl> currentUrls, ArrayList<WBNormalMessageAttachmentPO> imageAttAttachmentPOs) {

        int pos = 0;

        if (attachments == null || attachments.isEmpty()) {
            return pos;
        }

        for (int i = 0; i < attachments.size(); i++) {
            WBNormalMessageAttachmentPO att = attachments.get(i);

            if (att.getFileType() == FileType.IMAGE) {
                ImageUrl imageUrl = new ImageUrl();

                String open_preview_url = att.getOpen_preview_url();
                String thumbnailUrl = att.getThumbnail_url();
                String orignalUrl = att.getDownload_url();

                imageUrl.setThumbnailUrl(thumbnailUrl);
                imageUrl.setOriginal_image(att.isOriginal_image());
                // With a preview URL, the normal URL is the preview and the original is the
                // download URL, or the preview again when the download URL is empty; without one,
                // both use the thumbnail URL.
                if (open_preview_url != null && !"".equals(open_preview_url)) {
                    imageUrl.setNormalUrl(open_preview_url);

                    // The match is only tested when the preview URL is non-empty, so tapping an
                    // image that has no preview URL opens the gallery at index 0.
                    if (open_preview_url.equals(simage)) {
                        pos = i;
                    }

                    if (orignalUrl == null || "".equals(orignalUrl)) {
                        imageUrl.setOrignalUrl(open_preview_url);
                    } else {
                        imageUrl.setOrignalUrl(orignalUrl);
                    }
                } else {
                    imageUrl.setNormalUrl(thumbnailUrl);
                    imageUrl.setOrignalUrl(thumbnailUrl);
                }

                currentUrls.add(imageUrl);
                imageAttAttachmentPOs.add(att);
            }
        }

        return pos;
    }

    /**
     * Loads the thumbnail URL first. For images a failure falls back to the preview request, and
     * if that also fails for an original image, a further load from the download URL is posted.
     */
    private void loadThumbnail(Context context, final ImageView image, final WBNormalMessageAttachmentPO attachment) {
        if (attachment.getFileType() == FileType.PLACEHOLDER) {
            return;
        }

        // All three URLs are resolved through PathUtils before Glide sees them.
        String thumburl = PathUtils.resolveUrl(attachment.getThumbnail_url());
        final String previewUrl = PathUtils.resolveUrl(attachment.getOpen_preview_url());
        final String downloadUrl = PathUtils.resolveUrl(attachment.getDownload_url());

        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(ImageLoader.checkModel(previewUrl))
                .apply(requestOptions)
                .listener(new LoggerRequestListener<Drawable>("CirclePreview", true) {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On preview failure, original images fall back to the download URL
                        if (attachment.getFileType() == FileType.IMAGE && attachment.isOriginal_image()) {
                            // Posted to the main looper because Glide's into must be called on the
                            // main thread, and this callback is not guaranteed to run there.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(context)
                                            .load(ImageLoader.checkModel(downloadUrl))
                                            .apply(requestOptions)
                                            .listener(new LoggerRequestListener<Drawable>("CircleSource"))
                                            .into(image);
                                }
                            });
                        }
                        // The return value is left to the base logging listener.
                        return super.onLoadFailed(e, model, target, isFirstResource);
                    }
                })
                .thumbnail(0.4f);
        RequestBuilder<Drawable> thumbnailBuilder = Glide.with(context)
                .asDrawable()
                .load(ImageLoader.checkModel(thumburl))
                .listener(new LoggerRequestListener<Drawable>("CircleThumbnail", true))
                .apply(requestOptions);

        // Only images get the preview as an error fallback; for other types a failed thumbnail
        // shows the error drawable.
        if (attachment.getFileType() == FileType.IMAGE) {
            thumbnailBuilder = thumbnailBuilder.error(requestBuilder);
        }
        thumbnailBuilder.into(image);
    }

    /**
     * Child views cached in the cell's tag so recycled cells skip findViewById.
     */
    class ViewHolder {
        ImageView attachIcon;
        ImageView playIcon;
        TextView fileName;
    }

    public List<WBNormalMessageAttachmentPO> getAttachments() {
        return attachments;
    }

    public MessageActionListener getListener() {
        return listener;
    }

    public MessagePO getMessage() {
        return message;
    }

    public MessagePO getSelectedReply() {
        return selectedReply;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public void setListener(MessageActionListener listener) {
        this.listener = listener;
    }

    public void setMessage(MessagePO message) {
        this.message = message;
    }

    public void setSelectedReply(MessagePO selectedReply) {
        this.selectedReply = selectedReply;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }

    /**
     * Returns without doing anything when there is no reply or the current user sent it; otherwise
     * opens the reply screen with request code 2 from the custom circle activity if one is set, or
     * from the context, which must then be an Activity for the cast to succeed.
     */
    private void startReply() {
        if (selectedReply == null || selectedReply.getMessageItemPO() == null) {
            return;
        }

        int sender_id = selectedReply.getMessageItemPO().getSender_id();
        if (sender_id == currentUserId) {
            return;
        }
        Intent intent = new Intent(context, MessageReplyActivity.class);
        intent.putExtra("reply_to_user", String.valueOf(sender_id));
        intent.putExtra("replied_to_id", String.valueOf(selectedReply.getMessageItemPO().getId()));
        // Reads message without a null check, so it must be set before a reply can start.
        intent.putExtra("send_group_key", message.getGroupPO());
        intent.putExtra("reply_to_name", replyToName);

        Activity activity = MXUIEngine.getInstance().getCircleManager().getCustomActivity();
        if (activity != null) {
            activity.startActivityForResult(intent, 2);
        } else {
            ((Activity) context).startActivityForResult(intent, 2);
        }

    }

}
