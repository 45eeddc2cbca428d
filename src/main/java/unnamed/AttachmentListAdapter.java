/*
 * Binds a list of mail attachments to two row layouts: a thumbnail layout for image and video
 * attachments that are present, and a file layout for all other rows, including any attachment not
 * yet downloaded. getView picks the layout through getItemViewType, fills a ViewHolder and wires
 * up the delete and preview clicks. A preview click on an undownloaded attachment downloads it
 * through AttachmentDownloadHelper, drives a progress bar from a shared Timer, and then opens the
 * file. setMessage should be called before rows are bound, because getView collects partLists from
 * the message and file lookups use it. The attachments and composeAttachments lists belong to the
 * caller, and delete clicks change both in place.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.activity.misc.Attachment;
import com.welbefen.kit.mail.k9.helper.AttachmentDownloadHelper;
import com.welbefen.kit.mail.k9.helper.Utility;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.Part;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;

/**
 * Rows are indexed by their position in attachments, so every position-based lookup in the
 * listeners refers to the list as it was when the row was bound.
 */
public class AttachmentListAdapter extends BaseAdapter {

    /**
     * Used for resources and services, and cast to MessageCompose when the add row is clicked, so
     * it must be that activity wherever an add row appears.
     */
    private Context context;

    /**
     * A second list that the delete handlers keep in step with attachments. The thumbnail row
     * finds its entry by Objects.equals, and the file row finds it by id.
     */
    private List<Attachment> composeAttachments;

    LayoutInflater inflater;

    /**
     * Backs getCount and getItem. Delete clicks remove entries from it in place and then call
     * notifyDataSetChanged.
     */
    private List<Attachment> attachments;

    /**
     * MIME parts of message, set through setPartLists or collected lazily in getView. A download
     * click queues the part whose attachment id equals the row's id, and a finished download
     * removes that part again.
     */
    private List<Part> partLists;

    private AttachmentActionListener actionListener;

    private String accountUuid;

    private Message message;

    /**
     * A single timer shared by all rows, so only one download progress display runs at a time;
     * starting another display cancels the one before it.
     */
    private Timer progressTimer;

    /**
     * Values of Attachment.type for which the thumbnail row shows the camera icon and loads
     * attachment.uri directly, and for which a size of zero yields no size text.
     */
    private final static int TYPE_CAMERA_IMAGE = 22;
    private final static int TYPE_CAMERA_VIDEO = 23;

    /**
     * Must match the two values that getItemViewType returns (0 for thumbnail, 1 for file), so
     * that ListView only recycles a convertView into a row of the same layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Attachment attachment = attachments.get(position);
        // The type guessed from the name, with octet-stream as the fallback, lets a file whose
        // declared contentType is generic still qualify as media by its name.
        String type = MimeTypeUtil.getMimeTypeForViewing("application/octet-stream", attachment.getName());
        boolean isImage = FileUtil.isImage(attachment.contentType) || FileUtil.isVideo(attachment.contentType) || FileUtil.isImage(type) || FileUtil.isVideo(type); // 是图片或视频
        // The download state is checked before the media test, so an undownloaded image still gets
        // the file row, where the download icon and the clickable background live.
        if (attachment.state == Attachment.LoadingState.Not_Download) {
            return 1; // 需要下载
        }

        if (isImage) {
            return 0; // 图片或视频显示缩略图
        }


        return 1; // 是普通文件
    }


    /**
     * Camera, video and image attachments return an empty string while their size is 0 or
     * negative. Every other attachment always passes its size to formatFileSize, zero included.
     */
    private String getAttachmentSizeText(Attachment attachment) {
        String attachmentSizeText = "";
        if (attachment.type == TYPE_CAMERA_IMAGE || attachment.type == TYPE_CAMERA_VIDEO) {
            if (attachment.size > 0) {
                attachmentSizeText = FileUtil.formatFileSize(attachment.size);
            }
        } else {
            if (FileUtil.isVideo(attachment.contentType)) {
                if (attachment.size > 0) {
                    attachmentSizeText = FileUtil.formatFileSize(attachment.size);
                }
            } else if (FileUtil.isImage(attachment.contentType)) {
                if (attachment.size > 0) {
                    attachmentSizeText = FileUtil.formatFileSize(attachment.size);
                }
            } else {
                attachmentSizeText = FileUtil.formatFileSize(attachment.size);
            }
        }
        return attachmentSizeText;
    }

    /**
     * Queries only the _data column of uri with the given filter and returns the first row's
     * value. It returns null when the cursor is null or empty, and it closes the cursor on every
     * path, including when getColumnIndexOrThrow throws.
     */
    private String getDataColumn(Context context, Uri uri, String selection,
                                 String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Builds a MINI_KIND thumbnail from the file with the attachment's name inside the message's
     * attach directory. It returns null when there is no message or when the directory lookup
     * throws MessagingException.
     */
    private Bitmap loadVideoThumbnail(Attachment attachment) {
        Bitmap videoThumbnail = null;
        if (message == null) return null;
        try {
            File attachDir = new File(MXMail.getAttachFilePath(message));
            videoThumbnail = ThumbnailUtils.createVideoThumbnail(new File(attachDir, attachment.getName()).getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (MessagingException e) {
            MXLog.e("mx_app_warning", e);
        }

        return videoThumbnail;
    }

    /**
     * Does nothing for attachments without a uri. Each exception is logged and not rethrown, so a
     * failed open leaves the row unchanged.
     */
    private void openAttachment(final int position) {
        Account account = AccountManager.getInstance(context).getAccount(accountUuid);
        final Attachment attachment = attachments.get(position);
        if (attachment.uri != null) {
            try {
                Uri previewUri;
                // An id of -1 opens the attachment's own uri; any other id asks AttachmentProvider
                // for the stored attachment's uri under this account.
                if (attachment.id == -1) {
                    previewUri = attachment.uri;
                } else {
                    previewUri = AttachmentProvider.getAttachmentUri(account, attachment.id);
                }
                String fileName = attachment.getName();
                // attachMimeType holds the sanitized file name. It is used below as a file name,
                // both for the local file lookup and for guessing the type.
                String attachMimeType = Utility.sanitizeFilename(fileName);

                // The refined type is written back onto the attachment, so later binds and
                // handlers see it instead of the declared one.
                attachment.contentType = MimeTypeUtil.getQualityContentType(context, attachment.uri, attachment.contentType, attachMimeType);

                if (previewUri != null) {
                        // A local copy in the message's attach folder is preferred. Only when
                        // getAttachFile returns null is the provider uri handed to FileOpener
                        // instead.
                        File attachFile = MXMail.getAttachFile(message, attachMimeType);
                        if (attachFile != null) {
                            String contentType = "";
                            if (!TextUtils.isEmpty(attachFile.getName())) {
                                // With a local file, the type is derived again from its real name,
                                // starting from the canonicalized stored type.
                                contentType = MimeTypeUtil.getQualityContentType(context, null, MimeTypeUtil.canonicalizeMimeType(attachment.contentType), attachFile.getName());
                            } else {
                                contentType = MimeTypeUtil.getMimeTypeForViewing(attachment.contentType, attachMimeType);
                            }
                            new FileOpener(context).openMailFile(attachFile, contentType, context);
                        } else {
                            new FileOpener(context).openMailAttachment(previewUri, attachment, context);
                        }
                }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }
    }

    /**
     * Resolves attachment.uri to a filesystem path on the io scheduler and tries three sources in
     * order. First a video thumbnail from that path, then one from a copy of the stream, and then
     * MXMail.getPreviewIcon for stored attachments. When every source fails, the observable
     * completes without emitting, so accept never runs and imageView keeps what it showed.
     */
    @SuppressLint("CheckResult")
    private void loadThumbnailAsync(Attachment attachment, ImageView imageView) {
        if (attachment.uri == null) return;

        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> subscriber) throws Exception {
                Bitmap videoThumbnail = null;
                String path = null;
                Uri previewUri = attachment.uri;
                boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
                // Document uris are mapped by their authority. For any other document authority,
                // path stays null and only the stream-copy fallback below is tried.
                if (isKitKat && DocumentsContract.isDocumentUri(context, previewUri)) {


                    if ("com.android.externalstorage.documents".equals(previewUri.getAuthority())) {
                        final String docId = DocumentsContract.getDocumentId(previewUri);
                        // External storage document ids look like "primary:DCIM/a.mp4". Only the
                        // primary volume is mapped, to the configured sd card folder plus
                        // "/DCIM/a.mp4".
                        final String[] split = docId.split(":");
                        final String type = split[0];
                        if ("primary".equalsIgnoreCase(type)) {
                            path = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/" + split[1];
                        }
                    } else if ("com.android.providers.downloads.documents".equals(previewUri.getAuthority())) {
                        final String id = DocumentsContract.getDocumentId(previewUri);
                        // The downloads document id is parsed as a number and appended to the
                        // public downloads uri, whose _data column gives the path. A non-numeric
                        // id makes Long.valueOf throw here.
                        previewUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                        path = getDataColumn(context, previewUri, null, null);
                    } else if ("com.android.providers.media.documents".equals(previewUri.getAuthority())) {
                        final String docId = DocumentsContract.getDocumentId(previewUri);
                        final String[] split = docId.split(":");
                        // Media document ids have the form "type:id", for example "video:42". The
                        // part after the colon is looked up by _id in the external video table,
                        // whatever the prefix is.
                        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        final String selection = "_id=?";
                        final String[] selectionArgs = new String[]{
                                split[1]
                        };
                        path = getDataColumn(context, contentUri, selection, selectionArgs);
                    }
                } else if ("content".equalsIgnoreCase(previewUri.getScheme())) {
                    path = getDataColumn(context, previewUri, null, null);
                } else if ("file".equalsIgnoreCase(previewUri.getScheme())) {
                    path = previewUri.getPath();
                }

                // An empty string counts as no path, so ThumbnailUtils is only called with a real
                // candidate.
                if (null != path && !"".equals(path)) {
                    videoThumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                }
                if (videoThumbnail == null) {
                    // With no thumbnail yet, the content is copied to a new file named by the
                    // current milliseconds plus ".jpg" in the image cache directory, and a
                    // thumbnail is tried on that copy. Any failure is printed, and the next
                    // fallback still runs.
                    ContentResolver mContentResolver = context.getContentResolver();
                    try {
                        InputStream in = mContentResolver.openInputStream(attachment.uri);
                        String fileName = System.currentTimeMillis() + ".jpg";
                        File file = new File(ConversationImageUtil.getImageCacheDir(), fileName);
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            IOUtils.copy(in, out);
                            out.flush();
                        } finally {
                            out.close();
                        }

                        videoThumbnail = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (videoThumbnail == null) {
                    // getPreviewIcon is only consulted for stored attachments; one with id -1 has
                    // nothing stored to preview.
                    if (attachment.id != -1)
                        videoThumbnail = MXMail.getPreviewIcon(attachment, message);
                }

                if (videoThumbnail != null)
                    subscriber.onNext(videoThumbnail);
                subscriber.onComplete();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        if (bitmap == null) {
                            imageView.setImageResource(R.drawable.mx_file_attach_90x90);
                            return;
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
    }

    /**
     * Captures the position, holder and row mode at bind time. The position is read back from
     * attachments on click, so it must still point at the same entry.
     */
    class PreviewClickListener implements View.OnClickListener {

        private int position;
        private ViewHolder viewHolder;
        private int attachmentState;

        public PreviewClickListener(int position, ViewHolder viewHolder, int attachmentState) {
            this.position = position;
            this.attachmentState = attachmentState;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            final Attachment attachment = attachments.get(position);
            // A state of -1 marks the add row, which asks MessageCompose to add an attachment
            // instead of opening anything.
            if (attachmentState == -1) {
                ((MessageCompose) context).addAttachment();
            } else {
                // Undownloaded attachments are downloaded first, and only when the chat manager
                // allows file downloads; otherwise the click is ignored. Attachments that are
                // already present go straight to openAttachment.
                if (attachment.state == Attachment.LoadingState.Not_Download) {
                    boolean allowDownloadFile = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                    if(!allowDownloadFile){
                        return;
                    }
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    List<LocalStore.LocalAttachmentPart> partList = new ArrayList<>();
                    // Every part is cast to LocalAttachmentPart, so partLists may hold only that
                    // type. The first part whose attachment id matches is queued, and its size
                    // becomes the progress bar maximum.
                    for (Part part : partLists) {
                        LocalStore.LocalAttachmentPart attachPart = (LocalStore.LocalAttachmentPart) part;
                        if (attachPart.getAttachmentId() == attachment.id) {
                            partList.add(attachPart);
                            viewHolder.progressBar.setMax(AttachmentDownloadHelper.getInstance(context).getPartSize(attachPart));
                            break;
                        }
                    }
                    viewHolder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.mx_mail_shape_attachment_bg));

                    // The progress timer only starts when a matching part was found. With no
                    // match, downloadParts is still called, with an empty list.
                    if (partList.size() > 0) {
                        try {
                            MXLog.log("mxmail", "[UploadAttachmentAdapter][ShowPreviewClickListener] click attachment contentType {} ", partList.get(0).getContentType());
                        } catch (MessagingException e) {
                            MXLog.log("mxmail", "[UploadAttachmentAdapter][ShowPreviewClickListener] get attachment contentType error {} ", e);
                        }
                        startProgressTimer(viewHolder, partList.get(0));
                    }

                    Account account = AccountManager.getInstance(context).getAccount(accountUuid);
                    // The progress bar visibility changes are posted to the main looper, so they
                    // run on the UI thread whatever thread reports back.
                    AttachmentDownloadHelper.getInstance(context).downloadParts(message, account, true, partList, new MXCommonCallBack() {
                        @Override
                        public void mxError(Object object) {
                            // On failure the bar is hidden and the timer stopped. The attachment
                            // keeps its Not_Download state, so a later click tries again.
                            new Handler(context.getMainLooper()).post(() -> viewHolder.progressBar.setVisibility(View.GONE));
                            if (progressTimer != null) {
                                progressTimer.cancel();
                                progressTimer = null;
                            }
                        }

                        @Override
                        public void onSuccess(Object object) {
                            MXLog.log("mxmail", "[UploadAttachmentAdapter][ShowPreviewClickListener] download attachment succeed");

                            // Only the part queued for this download is dropped from partLists,
                            // when its decoded content type equals this attachment's type.
                            Iterator<Part> iterator = partLists.iterator();
                            while (iterator.hasNext()) {
                                Part part = iterator.next();
                                try {
                                    if (partList.contains(part) && MimeTypeUtil.unfoldAndDecode(part.getContentType()).equals(attachment.contentType)) {
                                        MXLog.log("mxmail", "[UploadAttachmentAdapter][ShowPreviewClickListener] remove temp of partLists {} ", attachment.contentType);
                                        iterator.remove();
                                    }
                                } catch (MessagingException e) {
                                    e.printStackTrace();
                                }
                            }
                            new Handler(context.getMainLooper()).post(() -> viewHolder.progressBar.setVisibility(View.GONE));

                            if (progressTimer != null) {
                                progressTimer.cancel();
                                progressTimer = null;
                            }

                            // Once the state is URI_ONLY, getItemViewType no longer returns 1 for
                            // the download state, so after a refresh a downloaded image or video
                            // moves to the thumbnail row.
                            attachment.state = Attachment.LoadingState.URI_ONLY;

                            Uri previewUri;
                            if (attachment.id == -1) {
                                previewUri = attachment.uri;
                            } else {
                                previewUri = AttachmentProvider.getAttachmentUri(account, attachment.id);
                            }
                            // The uri now points at the provider entry for stored attachments, so
                            // later opens and thumbnail loads read the downloaded content.
                            attachment.uri = previewUri;

                            MXLog.log("mxmail", "[UploadAttachmentAdapter][ShowPreviewClickListener] download attachment {} ", attachment.toString());

                            attachment.contentType = MimeTypeUtil.getQualityContentType(context, attachment.uri, attachment.contentType, attachment.getName());

                            MXLog.log("mxmail", "[UploadAttachmentAdapter][ShowPreviewClickListener] reset attachment contentType {} ", attachment.contentType);
                            // The listener hears of the download, with isDownloadAction true,
                            // before the file is opened.
                            actionListener.onAttachmentAction(attachment.id, true, false, attachment);

                            if (previewUri != null) {
                                    // Unlike openAttachment, this looks up the local file by the
                                    // raw attachment name rather than the sanitized one.
                                    File attachFile = MXMail.getAttachFile(message, attachment.getName());
                                    if (attachFile != null) {
                                        String contentType = "";
                                        if (!TextUtils.isEmpty(attachFile.getName())) {
                                            contentType = MimeTypeUtil.getQualityContentType(context, null, MimeTypeUtil.canonicalizeMimeType(attachment.contentType), attachFile.getName());
                                        } else {
                                            contentType = MimeTypeUtil.getMimeTypeForViewing(attachment.contentType, attachment.getName());
                                        }
                                        new FileOpener(context).openMailFile(attachFile, contentType, context);
                                    } else {
                                        new FileOpener(context).openMailAttachment(previewUri, attachment, context);
                                    }
                            }
                        }
                    });
                } else {
                    openAttachment(position);
                }
            }
        }
    }

    /**
     * Both lists are stored by reference, so the delete handlers change the caller's lists.
     * message and partLists start null and are set through the setters.
     */
    public AttachmentListAdapter(Context context, String accountUuid, List<Attachment> composeAttachments, List<Attachment> attachments) {
        super();
        this.context = context;
        this.composeAttachments = composeAttachments;
        this.accountUuid = accountUuid;
        this.attachments = attachments;
        this.inflater = LayoutInflater.from(context);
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
        // The position doubles as the item id, so ids shift whenever a row before them is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new ViewHolder is made only for a fresh row, and recycled rows reuse theirs. Every
        // holder field is still looked up again below on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (getItemViewType(position)) {
                case 0: {
                    convertView = inflater.inflate(R.layout.mx_mail_message_compose_attachment, null);
                    break;
                }
                case 1: {
                    convertView = inflater.inflate(R.layout.mx_mail_message_compose_file_attachment, null);
                }
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // partLists is collected once and then cached. If collecting throws, it stays null and is
        // retried on the next bind.
        if (partLists == null) {
            try {
                partLists = MimeTypeUtil.collectAttachments(message);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
        final Attachment attachment = attachments.get(position);
        switch (getItemViewType(position)) {
            case 0: {
                holder.thumbnailView = (ImageView) convertView.findViewById(R.id.attachment_thumbnail);
                holder.thumbnailNormalView = (ImageView) convertView.findViewById(R.id.attachment_thumbnail_normal);
                holder.cameraIcon = (ImageView) convertView.findViewById(R.id.mx_mail_camera);
                holder.sizeButton = (TextView) convertView.findViewById(R.id.attachment_size);
                holder.deleteButton = (ImageButton) convertView.findViewById(R.id.attachment_delete);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_download);
                holder.thumbnailView.setVisibility(View.VISIBLE);
                holder.thumbnailNormalView.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.sizeButton.setVisibility(View.VISIBLE);
                final View progressBar = convertView.findViewById(R.id.progressBar);
                // The name is unfolded and decoded so that encoded header names give the right
                // extension for the type lookup.
                final String attachmentFileName = MimeTypeUtil.unfoldAndDecode(attachment.getName());
                String type = "";
                if (attachment.contentType != null) {
                    type = MimeTypeUtil.getMimeTypeForViewing(attachment.contentType, attachmentFileName);
                }
                final String attachmentSizeText = getAttachmentSizeText(attachment);
                // Camera captures and videos load by Uri and show the camera icon, and images load
                // by uri string without it. Any other type that lands in this layout gets a type
                // icon in thumbnailNormalView instead of a thumbnail.
                if (attachment.type == TYPE_CAMERA_IMAGE || attachment.type == TYPE_CAMERA_VIDEO) {
                    holder.cameraIcon.setVisibility(View.VISIBLE);

                    ImageLoader.getInstance().displayImage(attachment.uri, holder.thumbnailView, Constant.ATTACHMENT_DISPLAY_OPTIONS, false);

                } else {
                    if (FileUtil.isVideo(type)) {
                        holder.cameraIcon.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(attachment.uri, holder.thumbnailView, Constant.ATTACHMENT_DISPLAY_OPTIONS, false);

                    } else {
                        if (FileUtil.isImage(type)) {
                            holder.cameraIcon.setVisibility(View.GONE);
                            ImageLoader.getInstance().displayImage(attachment.uri.toString(), holder.thumbnailView, Constant.ATTACHMENT_DISPLAY_OPTIONS);
                        } else {

                            String subName = MimeTypeUtil.unfoldAndDecode(attachment.getName());
                            int drawableByType = FileUtil.getFileIconRes(type);

                            holder.cameraIcon.setVisibility(View.GONE);

                            holder.thumbnailView.setVisibility(View.GONE);
                            holder.thumbnailNormalView.setVisibility(View.VISIBLE);

                            holder.thumbnailNormalView.setBackgroundResource(drawableByType);
                        }
                    }
                }

                holder.sizeButton.setText(attachmentSizeText);

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Removes the first equal entry from composeAttachments, then the row from
                        // attachments. If only the add row (mode -1) remains, the list is emptied.
                        // For example, [a, b, add] becomes [b, add] after deleting a, and deleting
                        // b then leaves [add], which is cleared to [].
                        Attachment attachment = attachments.get(position);
                        long attachmentId = attachment.id;
                        int i = 0;

                        int size = composeAttachments.size();
                        while (i < size) {
                            Attachment attachmentItem = composeAttachments.get(i);
                            if (Objects.equals(attachmentItem, attachment)) {
                                String contentType = attachments.get(position).contentType;
                                composeAttachments.remove(i);
                                break;
                            }
                            i++;
                        }

                        attachments.remove(position);
                        if (attachments.size() == 1) {
                            Attachment remainingAttachment = attachments.get(0);
                            if (remainingAttachment.mode == -1) {
                                attachments.clear();
                            }
                        }
                        notifyDataSetChanged();

                        // The listener gets the id read before removal and isDeleteAction true.
                        actionListener.onAttachmentAction(attachmentId, false, true, attachment);
                    }
                });


                // Rows with mode -1 are the add entry, so the delete button and size text are
                // hidden.
                if (attachment.mode == -1) {
                    holder.thumbnailView.setBackgroundResource(R.drawable.mx_mail_message_compose_add);
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.thumbnailView.setVisibility(View.GONE);
                    holder.sizeButton.setVisibility(View.GONE);
                }

                // The mode is passed as attachmentState, so on the add row a click adds an
                // attachment.
                holder.thumbnailView.setOnClickListener(new PreviewClickListener(position, holder, attachment.mode));

                // The view with id progressBar is hidden on each bind, while holder.progressBar in
                // this layout comes from progressbar_download.
                progressBar.setVisibility(View.GONE);

                break;
            }
            case 1: {
                holder.sizeLabel = (TextView) convertView.findViewById(R.id.attachment_size);
                holder.infoText = (TextView) convertView.findViewById(R.id.attachment_info);
                holder.iconView = (ImageView) convertView.findViewById(R.id.attachment_icon);
                holder.deleteButton = (ImageButton) convertView.findViewById(R.id.attachment_delete);
                holder.sizeButton = (TextView) convertView.findViewById(R.id.attachment_size);
                holder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.rl_mx_mail_compose_file_bg);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

                final View progressBar = convertView.findViewById(R.id.progressBar);


                // A missing or generic type is replaced by a guess from the name and written back,
                // so later binds and openAttachment reuse the guess.
                if (attachment.contentType == null || attachment.contentType.equalsIgnoreCase("application/octet-stream")) {
                    attachment.contentType = MimeTypeUtil.getMimeTypeForViewing("application/octet-stream", attachment.getName());
                }
                int resId = FileUtil.getFileIconRes(attachment.contentType);
                String fileName = MimeTypeUtil.unfoldAndDecode(attachment.getName());
                String sizeText = getAttachmentSizeText(attachment);


                // In the file layout the add entry shows only the add drawable as background, with
                // all content views hidden.
                if (attachment.mode == -1) {
                    holder.backgroundLayout.setBackgroundResource(R.drawable.mx_mail_message_compose_add);
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.iconView.setVisibility(View.GONE);
                    holder.sizeButton.setVisibility(View.GONE);
                    holder.infoText.setVisibility(View.GONE);
                } else {
                    // Clearing the background first removes the add drawable a recycled add row
                    // may have left, before the file color is applied.
                    holder.backgroundLayout.setBackground(null);
                    holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.mx_mail_mail_attachment_file_bg));
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.sizeButton.setVisibility(View.VISIBLE);
                    holder.infoText.setVisibility(View.VISIBLE);

                    holder.sizeLabel.setText(sizeText);

                    // Undownloaded files show the download icon, tinted with the theme color
                    // unless getThemeColor returns -1. Calling mutate keeps that tint off other
                    // users of the same drawable.
                    if (attachment.state == Attachment.LoadingState.Not_Download) {
                        Drawable mDrawable = ContextCompat.getDrawable(context, R.drawable.mx_mail_message_compose_download);
                        int color = MXThemeSkinPreferenceUtil.getThemeColor(context);
                        if (mDrawable != null && color != -1) {
                            mDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        }
                        holder.iconView.setImageDrawable(mDrawable);
                    } else {
                        holder.iconView.setImageResource(resId);
                    }

                    holder.infoText.setText(fileName);
                }

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Matches composeAttachments by id rather than by equality, and reports
                        // the attachment captured when the row was bound.
                        long attachmentId = attachments.get(position).id;
                        for (int i = 0; i < composeAttachments.size(); i++) {
                            if (composeAttachments.get(i).id == attachmentId) {
                                String contentType = attachments.get(position).contentType;
                                composeAttachments.remove(i);
                                break;
                            }
                        }
                        attachments.remove(position);
                        if (attachments.size() == 1) {
                            Attachment attachment = attachments.get(0);
                            if (attachment.mode == -1) {
                                attachments.clear();
                            }
                        }
                        notifyDataSetChanged();
                        actionListener.onAttachmentAction(attachmentId, false, true, attachment);

                    }
                });

                // The click target is the whole background layout, which is also where a download
                // click sets the attachment background.
                holder.backgroundLayout.setOnClickListener(new PreviewClickListener(position, holder, attachment.mode));


                progressBar.setVisibility(View.GONE);
                break;
            }
        }


        return convertView;
    }

    public AttachmentActionListener getActionListener() {
        return actionListener;
    }

    /**
     * Returns the live list, which a finished download modifies.
     */
    public List<Part> getPartLists() {
        return partLists;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setActionListener(AttachmentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Used for part collection, local file paths and downloads. Setting it does not reset a
     * partLists that was already collected.
     */
    public void setMessage(Message message) {
        this.message = message;
    }

    public void setPartLists(List<Part> partLists) {
        this.partLists = partLists;
    }

    /**
     * Within this adapter it is called with isDownloadAction true after a successful download, and
     * with isDeleteAction true after a delete, never with both.
     */
    public interface AttachmentActionListener {
        void onAttachmentAction(long attachmentId, boolean isDownloadAction, boolean isDeleteAction, Attachment attachment);
    }

    /**
     * Holds views from either layout. Fields the bound layout lacks stay null or keep values from
     * an earlier bind.
     */
    static class ViewHolder {
        public ImageView thumbnailView;
        public ImageView thumbnailNormalView;
        public ImageView cameraIcon;
        public TextView sizeButton;
        public ImageButton deleteButton;
        public ProgressBar progressBar;
        public RelativeLayout backgroundLayout;
        public ImageView iconView;
        public TextView sizeLabel;
        public TextView infoText;
    }

    /**
     * Runs on the timer's own thread every 60 ms. It copies the global download progress from
     * MimeTypeUtil into the holder's bar until mxError or onSuccess cancels it.
     */
    public void startProgressTimer(ViewHolder holder, LocalStore.LocalAttachmentPart part) {
        // Each call cancels any previous timer and replaces the progressTimer field with a new Timer.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        TimerTask showProgressTimerTask = new TimerTask() {

            @Override
            public void run() {
                // Progress is only pushed while it is below the part's size, so the bar never gets
                // a value at or past its maximum.
                if (MimeTypeUtil.getDownloadProgress() < AttachmentDownloadHelper.getInstance(context).getPartSize(part)) {
                    holder.progressBar.setProgress(MimeTypeUtil.getDownloadProgress());
                }
            }
        };

        // A delay of 0 makes the first update run at once, then updates repeat at a fixed 60 ms
        // rate.
        progressTimer.scheduleAtFixedRate(showProgressTimerTask, 0, 60L);
    }

}
