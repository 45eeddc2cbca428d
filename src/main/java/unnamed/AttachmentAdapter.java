/*
 * Backs a list of mail attachments with one row per LocalAttachmentPart, and decides what a tap
 * does: open a saved copy, show a server-side preview page, or start a download. getView treats a
 * row as downloaded when MXMail.getAttachFile finds a file and the attachment provider stream
 * opens, or when the part is a local file. It then shows a thumbnail, a type icon or a tinted
 * download icon. A download goes through MessagingController.loadAttachment with this adapter
 * among its arguments, and startDownloadProgress polls progress on a Timer. cancelTimerAndWrite
 * and writeFile later copy the provider stream to disk, record it in FileDbService and report
 * through AttachmentWriteCallback. All rows share the message, account, timer and per-attachment
 * retry counts held in the fields.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.MailApiService;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.controller.MailSyncListener;
import com.welbefen.kit.mail.k9.helper.MessageHelper;
import com.welbefen.kit.mail.k9.helper.Utility;
import com.welbefen.kit.mail.k9.mail.Address;
import com.welbefen.kit.mail.k9.mail.Body;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;

/***
 ================================================
 * 邮件附件列表适配器: 下载、预览与打开附件
 ================================================
 ***/
public class AttachmentAdapter extends BaseAdapter {
    /**
     * 上次点击完成时间[用于防止快速重复点击]
     */
    private long lastClickTime = 0L;

    /***
     * 两次点击的最小间隔[ms]
     ***/
    private static final int CLICK_INTERVAL_MS = 1000;
    /**
     * Used for resources, the content resolver, dialogs and toasts; openAttachment also takes its
     * own Context, which it uses alongside this one.
     */
    private Context context;
    /**
     * Backing list read directly by getCount, getItem and getView, so it must be non-null before
     * the list view asks for rows.
     */
    private List<LocalStore.LocalAttachmentPart> attachments;
    /**
     * Supplies the folder, uid and sender used for previews and size labels, and is the key MXMail
     * uses to find the attachment directory and files.
     */
    private Message message;
    /**
     * Used to build every attachment provider URI and, through its description, the email
     * parameter of the preview URL.
     */
    private Account account;
    /**
     * Set to true when a tap starts a download and read by formatSizeLabel; nothing in this class
     * sets it back to false.
     */
    private boolean downloadStarted;
    private String lastName;
    /**
     * One timer for the whole adapter, so starting progress for one row cancels the polling of any
     * row started earlier.
     */
    private Timer downloadTimer;
    /**
     * Both are handed to loadAttachment by startDownload; downloadWithListener uses its own
     * listener in place of downloadListener.
     */
    private MessagingController messagingController;
    private MailSyncListener downloadListener;
    /**
     * Kept in a field because the anonymous success callback reads it when it runs, so that
     * callback loads whichever URL was built last.
     */
    private String previewUrl = null;
    /**
     * Working counter for writeFile; startDownload and downloadWithListener set it to 0, and
     * writeFile reloads it from retryCounts before incrementing.
     */
    private int retryCount;
    /**
     * Retry counts per attachment, keyed by attachment.getAttachmentId(). They outlive each download and are never
     * cleared here.
     */
    private HashMap<Long, Integer> retryCounts = new HashMap<Long, Integer>();
    /**
     * Read only by formatSizeLabel, where true makes it show the plain size header value when the
     * file is not already present.
     */
    private boolean showSizeOnly;
    /**
     * Overwritten by every getView call with the viewing MIME type of the row just drawn;
     * openAttachment's failure log reads this field.
     */
    private String mimeType;

    /**
     * Stores the given references as they are, with no checks; the list is held by reference, so
     * the caller's later changes to it show up in later getView calls.
     */
    public AttachmentAdapter(Context context, Message message, Account account, MessagingController messagingController, MailSyncListener downloadListener, List<LocalStore.LocalAttachmentPart> attachments) {
        this.context = context;
        this.attachments = attachments;
        this.message = message;
        this.account = account;
        this.messagingController = messagingController;
        this.downloadListener = downloadListener;
    }

    /**
     * 预览附件
     */
    private void previewAttachment(LocalStore.LocalAttachmentPart attachment) {
        //1.构建Url
        String previewUrlApi = ResourceUtils.getStringByName(context, "MX_MAIL_PREVIEW_URL_API");
        // The URL is the server host, then the API path from the string resource, then the query
        // parameters. The pieces are joined as given, so the resource value must supply any "?"
        // the query needs.
        StringBuilder sb = new StringBuilder();
        sb.append(MXKit.getInstance().getKitConfiguration().getServerHost());
        sb.append(previewUrlApi);
        sb.append("email=");
        // Uri.encode writes a space as "%20", while the URLEncoder used for the attachment name
        // writes it as "+"; so the description "a b" becomes "a%20b", but the name "a b.pdf"
        // becomes "a+b.pdf".
        sb.append(Uri.encode(account.getDescription()));
        sb.append("&folder=");
        sb.append(Uri.encode(message.getFolder().getName()));
        sb.append("&mid=");
        // The uid goes in without encoding, unlike the other parameters.
        sb.append(message.getUid());
        sb.append("&attachment=");
        try {
            // UTF-8 is always supported by Java, so this catch never runs in practice.
            sb.append(URLEncoder.encode(getAttachmentName(attachment), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("&index=");
        // Index of this part within the message as computed by MimeTypeUtil.getAttachmentIndex,
        // sent next to the name.
        sb.append(MimeTypeUtil.getAttachmentIndex(message, attachment));
        sb.append("&mxLayout=1").append("&enableZoom=true");

        previewUrl = sb.toString();
        MXLog.log("mxmail", "[DownloadAttachmentAdapter][previewFile] preview url {} ", previewUrl);
        //2.预览
        if (MXAPI.getInstance(context).currentUser() == null) {
            return;
        }
        try {
            // The page opens only after registerExchange reports success; on failure the inherited
            // ServiceCallback failure handling runs and no page is shown.
            MailApiService.getInstance().registerExchange(account, true, new ServiceCallback(context) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object obj) {
                    MXWebActivity.loadUrl(mContext, previewUrl);
                }

            });
        } catch (Exception e) {
            // Exceptions thrown at call time are only logged, so the tap has no visible effect.
            MXLog.log("mxmail", "[DownloadAttachmentAdapter][previewFile](Exchange) register exchange failed cause {} ", e);
        }
    }


    /**
     * Makes a second copy of the provider content in the directory from
     * MXMail.getAttachFilePathOut(), next to the one writeFile writes. Any IOException, including
     * a FileNotFoundException from openInputStream, reaches the caller.
     */
    private void copyUriToFile(String fileName, Uri uri) throws IOException {
        OutputStream os;
        InputStream inputStream;
        //1.判断目标文件夹是否存在,不存在则创建该目录
        File directory = new File(MXMail.getAttachFilePathOut());
        if (!directory.exists()) {
            // mkdir creates only the last path segment and its result is not checked; if creation
            // fails, the FileOutputStream below throws instead.
            directory.mkdir();
        }
        //2.判断复制的文件是否存在,不存在则创建文件;存在则重命名该文件名;
        File file = new File(directory, fileName);
        // An existing file is never overwritten. The file from Utility.createUniqueFile is used as the target instead.
        if (file.exists()) {
            file = Utility.createUniqueFile(directory, fileName);
        }
        // The check runs after the rename for an existing file, so the name from Utility.createUniqueFile is checked
        // too.
        checkInsideDirectory(directory, file);
        // IOUtils.copy reads the stream to its end, so the whole attachment is written before
        // flush and close.
        inputStream = context.getContentResolver().openInputStream(uri);
        os = new FileOutputStream(file);
        IOUtils.copy(inputStream, os);
        os.flush();
        os.close();
        inputStream.close();
    }

    /**
     * Throws IOException unless file resolves inside directory. Canonical paths collapse "." and
     * ".." and resolve links, so the names are compared as they land on disk.
     */
    private static void checkInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        // The trailing separator keeps sibling directories out: for base "/data/att", the file
        // "/data/att2/x.pdf" does not start with "/data/att/" and is rejected.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // For example the name "../x.pdf" resolves to the parent of the directory, fails this test
        // and aborts the write.
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid attachment file name: " + file.getName());
        }
    }

    /**
     * The index of the chosen item goes to handleOptionSelected as its position, so every caller
     * must put the preview entry first (0) and the open or download entry second (1).
     */
    private void showOptionsDialog(final String[] items, final ViewHolder holder, final LocalStore.LocalAttachmentPart attachment) {
        MXDialog.Builder builder = new MXDialog.Builder(context);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleOptionSelected(which, holder, attachment);
            }
        };
        // Cancelling the dialog runs no listener, so nothing happens.
        builder.setItems(items, clickListener).setCancelable(true).show();
    }

    /**
     * 加载缩略图
     */
    private void loadThumbnail(LocalStore.LocalAttachmentPart attachment, ImageView thumbnailView, String attachmentName) {
        // Only getView calls this, and only for rows already treated as downloaded video. Several
        // sources are tried in turn until one yields a video thumbnail, and the bundled file icon
        // is the last resort. When the provider gives no URI, the view is left as it was.
        Uri uri = AttachmentProvider.getAttachmentUri(account, attachment.getAttachmentId());
        if (uri != null) {
            String filePath = null;
            // Document URIs are resolved by their authority; each branch tries to turn the URI
            // into a plain file path that ThumbnailUtils can read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                //4.4以上的版本会有此情况
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    //外部存储卡
                    String docId = DocumentsContract.getDocumentId(uri);
                    // An external storage document id has the form "type:path", so
                    // "primary:Movies/a.mp4" gives type "primary" and the path "Movies/a.mp4"
                    // under the configured SD card folder. Ids of other volumes leave filePath
                    // null.
                    String[] split = docId.split(":");
                    String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        filePath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    //获取分配文件路径
                    String id = DocumentsContract.getDocumentId(uri);
                    // The document id must be numeric, since Long.valueOf turns it into the row id
                    // appended to the public downloads URI.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    filePath = getDataColumn(context, contentUri, null, null);
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    //媒体文档，按视频表查询路径
                    String id = DocumentsContract.getDocumentId(uri);
                    String[] split = id.split(":");
                    // Media documents are always looked up in the video table: the id "video:42"
                    // becomes the selection "_id=?" with the argument "42".
                    Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    String selection = "_id=?";
                    String[] selectionArgs = {split[1]};
                    filePath = getDataColumn(context, contentUri, selection, selectionArgs);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // Plain content URIs are asked for their _data column directly; file URIs use
                // their path as it is.
                filePath = getDataColumn(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                filePath = uri.getPath();
            }
            Bitmap bitmap = null;
            // Both a null and an empty path skip the first thumbnail attempt.
            if (filePath != null && !("").equals(filePath)) {
                bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
            }
            // The fallback copies the stream into a new file in the image cache directory, named
            // with the current time in milliseconds and ".jpg". Nothing here deletes that file
            // afterwards.
            if (bitmap == null) {//通过resolver可以打开但获取不到路径时，先复制到缓存目录再生成缩略图
                ContentResolver resolver = context.getContentResolver();
                try {
                    InputStream inputStream = resolver.openInputStream(uri);
                    String name = System.currentTimeMillis() + ".jpg";
                    File file = new File(ConversationImageUtil.getImageCacheDir(), name);
                    FileOutputStream outputStream = new FileOutputStream(file);

                    try {
                        IOUtils.copy(inputStream, outputStream);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                    bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
            //仍无缩略图时，从附件目录下的本地文件生成
            if (null == bitmap && attachment.getAttachmentId() != -1) {
                bitmap = getLocalThumbnail(attachmentName);
            }
            //如果最终仍然加载不到缩略图，则显示固定图标
            if (bitmap == null) {
                thumbnailView.setImageResource(R.drawable.mx_file_attach_90x90);
            } else {
                thumbnailView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Position 0 always previews. Position 1 opens the file when it counts as downloaded, and
     * otherwise starts the same download a direct tap would. Any other position does nothing.
     */
    private void handleOptionSelected(int position, ViewHolder holder, LocalStore.LocalAttachmentPart attachment) {
        if (position == 0) {
            previewAttachment(attachment);
        } else if (position == 1) {
            File file = MXMail.getAttachFile(message, getAttachmentName(attachment));
            // Same downloaded test as getView: the file object must exist and the provider stream
            // must open.
            if (file != null && canOpenAttachment(attachment)) {
                String contentType = null;
                try {
                    // The content type comes from the file name and the canonical MIME type; a
                    // file with an empty name uses the viewing type from the headers instead.
                    if (!TextUtils.isEmpty(file.getName())) {
                        contentType = MimeTypeUtil.getQualityContentType(context, null, MimeTypeUtil.canonicalizeMimeType(attachment.getMimeType()), file.getName());
                        MXLog.log("mxmail", "[DownloadAttachmentAdapter][showFile] getQualityContentType {}", contentType);
                    } else {
                        contentType = MimeTypeUtil.getMimeTypeForViewing(attachment.getMimeType(), getAttachmentName(attachment));
                    }
                } catch (MessagingException e) {
                    // On a MessagingException the type stays null, and the file is still passed to
                    // FileOpener with a null type.
                    e.printStackTrace();
                }
                new FileOpener(context).openMailFile(file, contentType, context);
            } else {
                //1.保存附件
                downloadStarted = true;
                startDownload(attachment, false);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.mx_mail_shape_attachment_bg));
                startDownloadProgress(holder, attachment);
            }
        }
    }

    /**
     * 获取附件size参数
     */
    private int getSizeParam(LocalStore.LocalAttachmentPart attachment) {
        // Reads the "size" parameter of Content-Disposition. "size=1048576" gives 1048576, while a
        // missing value, "size=abc" or "3000000000" (over the int range) all give 0.
        int result = 0;
        try {
            String size = MimeTypeUtil.getHeaderParameter(MimeTypeUtil.unfoldAndDecode(attachment.getDisposition()), "size");
            if (size != null) {
                result = Integer.parseInt(size);
            }
        } catch (MessagingException e) {
            MXLog.e("mx_app_warning", e);
        } catch (NumberFormatException e) {
            //忽略附件size解析失败
        }
        return result;
    }


    /**
     * Get the value of the <code>data</code> column for this URI. This is useful for
     * MediaStore URIs, and other file-based ContentProviders.
     *
     * @param context       The context.
     * @param uri           The URI to query.
     * @param selection     (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    private String getDataColumn(Context context, Uri uri, String selection,
                                 String[] selectionArgs) {

        // Asks only for the _data column and returns the value in the first row, or null when the
        // cursor is null or empty. The cursor is closed in the finally block, also when
        // getColumnIndexOrThrow throws because the provider has no such column.
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    private int getIconResource(String mimeType) {
        // The icon comes only from the MIME type, so two attachments of the same type share an
        // icon.
        return FileUtil.getIconResId(mimeType);
    }

    /**
     * Returns null when there is no message, when the attachment directory cannot be found (the
     * MessagingException is logged), or when ThumbnailUtils cannot make a thumbnail from the file.
     */
    private Bitmap getLocalThumbnail(String attachmentName) {
        Bitmap result = null;
        if (message == null) {
            return null;
        }
        try {
            File attachFilePath = new File(MXMail.getAttachFilePath(message));
            File attachmentFile = new File(attachFilePath, attachmentName);
            String strPathName = attachmentFile.getAbsolutePath();
            result = ThumbnailUtils.createVideoThumbnail(strPathName, MediaStore.Video.Thumbnails.MINI_KIND);
        } catch (MessagingException e) {
            MXLog.e("mx_app_warning", e);
        }
        return result;
    }

    /**
     * Needs mounted external storage; otherwise it logs, shows a toast and returns before anything
     * is requested. The controller gets an Object array holding Boolean.TRUE, the autoDownload
     * flag and this adapter, and reports to downloadListener. With a null message nothing is
     * requested, but retryCount is still reset.
     */
    public void startDownload(LocalStore.LocalAttachmentPart attachment, boolean autoDownload) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            MXLog.log("mxmail", "[DownloadAttachmentAdapter][saveFile](DownloadAttachment-Failed) there is no place to save tha attachment");
            KitCommonUtils.showToast(context, context.getString(R.string.mx_mail_message_view_status_attachment_not_saved), Toast.LENGTH_SHORT);
            return;
        }
        if (message != null) {
            messagingController.loadAttachment(account, message, attachment, new Object[]{Boolean.TRUE, autoDownload, this}, downloadListener);
        }
        // Only the working counter is reset; the per-attachment counts in retryCounts stay, so
        // restarts from writeFile still count toward the limit.
        retryCount = 0;
    }

    /**
     * Same as startDownload, except that it reports to the given listener instead of
     * downloadListener and writes no log line when storage is missing.
     */
    public void downloadWithListener(LocalStore.LocalAttachmentPart attachment, boolean autoDownload, MailSyncListener listener) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            KitCommonUtils.showToast(context, context.getString(R.string.mx_mail_message_view_status_attachment_not_saved), Toast.LENGTH_SHORT);
            return;
        }
        if (message != null) {
            messagingController.loadAttachment(account, message, attachment, new Object[]{Boolean.TRUE, autoDownload, this}, listener);
        }
        retryCount = 0;
    }

    /**
     * Takes effect the next time formatSizeLabel runs; no rows are redrawn here.
     */
    public void setShowSizeOnly(boolean showSizeOnly) {
        this.showSizeOnly = showSizeOnly;

    }

    /**
     * Later provider URIs and preview URLs use the new account; this setter does not call
     * notifyDataSetChanged.
     */
    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * The list is replaced by reference; the caller has to call notifyDataSetChanged for the rows
     * to be rebuilt.
     */
    public void setAttachments(List<LocalStore.LocalAttachmentPart> attachments) {
        this.attachments = attachments;
    }

    /**
     * Changes which directory and files MXMail looks in for every row; no refresh happens here.
     */
    public void setMessage(Message message) {
        this.message = message;
    }

    /**
     * Works out a name and a content type, then tries FileOpener.showMailAttachment when the URI
     * belongs to this app's attachment provider. Otherwise, or when that call throws, it sends an
     * ACTION_VIEW intent for the URI. A MessagingException from the type lookups propagates to the
     * caller.
     */
    public void openAttachment(LocalStore.LocalAttachmentPart attachment, Context context) throws MessagingException {
        MXLog.log("mxmail", "[DownloadAttachmentAdapter][showFile] !!!!!!!!!!!");
        String contentType = null;
        Uri uri = AttachmentProvider.getAttachmentUri(account, attachment.getAttachmentId());
        String partName = this.getAttachmentName(attachment);
        MXLog.log("mxmail", "[DownloadAttachmentAdapter][showFile]  getPartName {}", partName);
        // getAttachmentName returns null only after a MessagingException, so in that case the name
        // is taken from the URI itself.
        if (TextUtils.isEmpty(partName)) {
            partName = UriFileNameUtil.getFileNameByUri(context, uri);
            MXLog.log("mxmail", "[DownloadAttachmentAdapter][showFile] getFileNameByUri {}", partName);
        }
        if (!TextUtils.isEmpty(partName)) {
            // The type lookup uses the adapter's context, while FileOpener and startActivity below
            // use the context passed in.
            contentType = MimeTypeUtil.getQualityContentType(this.context, uri, MimeTypeUtil.canonicalizeMimeType(attachment.getMimeType()), partName);
            MXLog.log("mxmail", "[DownloadAttachmentAdapter][showFile] getQualityContentType {}", contentType);
        }
        // When no quality type was found, or the name was empty, the canonical MIME type from the
        // part's headers is used.
        if (TextUtils.isEmpty(contentType)) {
            contentType = MimeTypeUtil.canonicalizeMimeType(attachment.getMimeType());
            MXLog.log("mxmail", "[DownloadAttachmentAdapter][showFile] canonicalizeMimeType {}", contentType);
        }
        String finalContentType = contentType;
        String host = uri.getHost();
        // The expected provider authority depends on the package: one fixed package name maps to
        // the bare provider suffix, and any other package puts its own name and a dot before that
        // suffix. For the package "org.example.app" the host must be "org.example.app." followed
        // by the suffix.
        String validHost = context.getPackageName().equals("com.welbefen.client") ? "com.fsck.k9.mx.attachmentprovider" : context.getPackageName() + ".com.fsck.k9.mx.attachmentprovider";
        // The host is compared without regard to case.
        if (validHost.equalsIgnoreCase(host)) {
            try {
                FileOpener fileOpener = new FileOpener(context);
                fileOpener.showMailAttachment(context, uri, finalContentType);
                // Returning here skips the intent; an exception from FileOpener is logged and the
                // intent below is tried instead.
                return;
            } catch (Exception e) {
                MXLog.log("mxmail", "[FileViewTool][showMailAttachment] tryToOpenMailAattachment fail {}", e);
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // The intent's type is worked out again with MimeTypeUtil.getMimeTypeForViewing from the MIME type and name,
            // replacing the type chosen above.
            finalContentType = MimeTypeUtil.getMimeTypeForViewing(attachment.getMimeType(), getAttachmentName(attachment));
        } catch (MessagingException e) {
            MXLog.e("mx_app_warning", e);
        }
        intent.setDataAndType(uri, finalContentType);
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI, and
        // FLAG_ACTIVITY_NEW_TASK is needed whenever the context passed in is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // Any failure, such as no app handling the type, is logged and shown as a toast.
            context.startActivity(intent);
        } catch (Exception e) {
            MXLog.e("MXMail", "Could not display attachment of type " + mimeType, e);
            KitCommonUtils.showToast(context, context.getResources().getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Starts polling at once and then every 60 ms on the Timer's own background thread. Polling
     * stops only when the timer is cancelled by a later start, by cancelTimerAndWrite, or by one
     * of the record methods.
     */
    public void startDownloadProgress(ViewHolder holder, LocalStore.LocalAttachmentPart attachment) {
        // A timer left running by an earlier download is cancelled before it is replaced.
        if (downloadTimer != null) {
            downloadTimer.cancel();
        }
        this.downloadTimer = new Timer();
        downloadTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The progress value comes from MimeTypeUtil and is not tied to this attachment.
                // With a size of 5000, the value 4999 still updates the bar, but 5000 stops the
                // updates while the timer keeps running. With no size header the size is 0, so the
                // bar never moves.
                if (MimeTypeUtil.getDownloadProgress() < getAttachmentSize(attachment)) {
                    holder.progressBar.setProgress(MimeTypeUtil.getDownloadProgress());
                }
            }
        }, 0, 60);
    }

    /**
     * Stops progress polling, then writes into the message's attachment directory; a
     * MessagingException from finding that directory propagates before anything is written.
     */
    public void cancelTimerAndWrite(final LocalStore.LocalAttachmentPart attachment, final boolean autoDownload, AttachmentWriteCallback listener) throws MessagingException {
        if (downloadTimer != null) {
            downloadTimer.cancel();
        }
        writeFile(attachment, autoDownload, new File(MXMail.getAttachFilePath(message)), listener);

    }

    /**
     * Copies the provider content to a unique file in directory, records it in the database, makes
     * a second copy through copyUriToFile, then reports to listener and may open the file. Every
     * IOException, including those from the second copy and from the directory check, ends in the
     * handler at the bottom, which calls listener.onError.
     */
    public void writeFile(LocalStore.LocalAttachmentPart attachment, boolean autoDownload, File directory, AttachmentWriteCallback listener) {
        try {
            // The sanitized name is also used for the type lookup and for the second copy, so both
            // copies share it.
            String name = Utility.sanitizeFilename(getAttachmentName(attachment));
            File file = new File(directory, name);
            // The File object is built first but is only used after the directory exists.
            if (!directory.exists()) {
                directory.mkdir();
            }
            // An existing file is never overwritten; Utility.createUniqueFile gives a fresh name
            // in the same directory.
            if (file.exists()) {
                file = Utility.createUniqueFile(directory, name);
            }
            checkInsideDirectory(directory, file);
            OutputStream os;
            InputStream inputStream;
            Uri uri = AttachmentProvider.getAttachmentUri(account, attachment.getAttachmentId());
            MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] uri {}", uri.toString());
            String localContentType = null;
            // A FileNotFoundException here means the provider could not open the attachment
            // content, and it is handled by the retry logic below.
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                os = new FileOutputStream(file);
                IOUtils.copy(inputStream, os);
                os.flush();
                os.close();
                inputStream.close();
            } catch (FileNotFoundException e) {
                // The per-attachment count in retryCounts, keyed by attachment.getAttachmentId(), is the one that
                // counts. startDownload sets the retryCount field back to 0, so only the map keeps
                // the count across restarts.
                if (retryCounts.size() != 0 && retryCounts.containsKey(attachment.getAttachmentId())) {
                    // Example: if the limit MXMail.ATTACHMENT_DOWNLOAD_RETRY_COUNTS were 3, the
                    // first miss stores 1 and the second stores 2, and both restart the download;
                    // the third miss stores 3, which is not below the limit, so it is only logged.
                    retryCount = retryCounts.get(attachment.getAttachmentId());
                }
                retryCount++;
                retryCounts.put(attachment.getAttachmentId(), retryCount);
                MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] file not found ex {}", e);
                if (retryCounts != null && retryCounts.get(attachment.getAttachmentId()) < MXMail.ATTACHMENT_DOWNLOAD_RETRY_COUNTS) {
                    try {
                        // The part's body is cleared before the download is requested again; if
                        // clearing fails, that is logged and the restart still happens.
                        attachment.setBody(null);
                    } catch (MessagingException e1) {
                        MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] set part body ex {}", e);
                    }
                    startDownload(attachment, false);
                } else {
                    MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] retry count larger than max count");
                }
            }
            // This part runs whether or not the copy above worked. After a miss, copyUriToFile
            // below opens the same URI again, and its FileNotFoundException goes to the
            // IOException handler.
            try {
                MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] local part content type {}", attachment.getContentType());
                // Excluded content types are never recorded. recordDownloadedAttachment posts its
                // work to the main thread and checks again there that the file is present and
                // openable.
                if (!ContentTypeUtils.isExcludedContentType(attachment.getContentType())) {
                    recordDownloadedAttachment(attachment, file.toString(), uri.toString());
                }
            } catch (MessagingException e) {
                MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] save rtf part to db error {}", e);
            }

            MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] file {}", file.toString());
            try {
                MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] uri {}", uri.toString());
                MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] part.getMimeType {}", attachment.getMimeType());
                // The type is worked out from the provider URI, the canonical MIME type and the
                // sanitized name, and is what the file is opened with below.
                localContentType = MimeTypeUtil.getQualityContentType(context, uri, MimeTypeUtil.canonicalizeMimeType(attachment.getMimeType()), name);
                MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] newContentType{}", localContentType);
            } catch (MessagingException e) {
                MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] MessagingException{}", e);
                e.printStackTrace();
            }
            String mimeType = localContentType;
            copyUriToFile(name, uri);
            try {
                // Excluded content types always report false and return without opening anything,
                // whatever autoDownload is.
                if (ContentTypeUtils.isExcludedContentType(attachment.getContentType())) {
                    listener.onTnefWritten(attachment.getAttachmentId(), false);
                    return;
                }
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            // An automatic download reports true and opens nothing; a download the user asked for
            // reports false and then opens the written file.
            if (autoDownload) {
                MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] attachment auto download and save to local succeed!");
                listener.onTnefWritten(attachment.getAttachmentId(), true);
            } else {
                listener.onTnefWritten(attachment.getAttachmentId(), false);
                MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] write file succeed and open it");
                FileOpener fileOpener = new FileOpener(context);
                fileOpener.openMailFile(file, mimeType, context);
            }
        } catch (IOException ioe) {
            MXLog.e("mx_app_warning", ioe);
            if (MXMail.DEBUG) {
                MXLog.e("MXMail", "Error saving attachment", ioe);
            }
            // The toast shows only when this attachment has no stored retry count or a count of 0.
            // A first failure with an empty map shows it, but after a FileNotFoundException has
            // stored 1 it is skipped. onError is called in every case.
            Integer attachmentRetryCount = retryCounts.get(attachment.getAttachmentId());
            if (retryCounts.size() == 0 || attachmentRetryCount == null || attachmentRetryCount == 0) {
                showLoadingToast();
            }
            listener.onError();
        }
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int i) {
        return attachments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Recycled rows reuse the views saved in their tag; new rows are inflated and their views
        // looked up once.
        final ViewHolder holder;
        View rowView = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the layout parameters of the root view in the layout are
            // not applied.
            rowView = LayoutInflater.from(context).inflate(R.layout.mx_mail_message_compose_file_attachment, (ViewGroup) null);
            holder.thumbnailView = (ImageView) rowView.findViewById(R.id.attachment_thumbnail);
            holder.videoIconView = (ImageView) rowView.findViewById(R.id.attachment_thumbnail_video);
            holder.downloadSizeView = (TextView) rowView.findViewById(R.id.attachment_download_size);
            holder.infoView = (TextView) rowView.findViewById(R.id.attachment_info);
            holder.downloadInfoView = (TextView) rowView.findViewById(R.id.attachment_download_info);
            holder.iconView = (ImageView) rowView.findViewById(R.id.attachment_icon);
            holder.backgroundLayout = (RelativeLayout) rowView.findViewById(R.id.rl_mx_mail_compose_file_bg);
            holder.deleteButton = (ImageButton) rowView.findViewById(R.id.attachment_delete);
            holder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
            holder.sizeView = (TextView) rowView.findViewById(R.id.attachment_size);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final LocalStore.LocalAttachmentPart attachment = attachments.get(position);
        try {
            // The results of both calls are not used; a MessagingException from either jumps to
            // the catch and leaves the recycled row showing its old content.
            MimeTypeUtil.unfoldAndDecode(attachment.getContentType());
            MimeTypeUtil.unfoldAndDecode(attachment.getDisposition());

            String attachmentName = getAttachmentName(attachment);
            // Every view is first put back to a default state, because a recycled row still shows
            // the visibility and background left by another attachment.
            holder.deleteButton.setVisibility(View.GONE);
            holder.sizeView.setVisibility(View.GONE);
            holder.infoView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.downloadInfoView.setVisibility(View.VISIBLE);
            holder.downloadSizeView.setVisibility(View.VISIBLE);
            holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.mx_mail_shape_attachment_downloaded_bg));
            int iconId = 0;
            // Also stored in the mimeType field, so after each bind that field holds the type of
            // this row.
            mimeType = MimeTypeUtil.getMimeTypeForViewing(attachment.getMimeType(), attachmentName);
            iconId = getIconResource(mimeType);
            holder.iconView.setImageResource(iconId);
            // A row counts as downloaded when the attach file exists and the provider stream
            // opens, or when attachment.isLocalFile() holds. All other rows show the tinted download icon.
            if ((MXMail.getAttachFile(message, attachmentName) != null && canOpenAttachment(attachment)) || attachment.isLocalFile()) {
                holder.progressBar.setVisibility(View.GONE);
                // Video rows hide the text and type icon, and show the thumbnail with the video
                // overlay icon over it.
                if (FileUtil.isVideo(mimeType)) {
                    holder.downloadInfoView.setVisibility(View.GONE);
                    holder.downloadSizeView.setVisibility(View.GONE);
                    holder.iconView.setVisibility(View.GONE);
                    holder.thumbnailView.setVisibility(View.VISIBLE);
                    holder.videoIconView.setVisibility(View.VISIBLE);
                    loadThumbnail(attachment, holder.thumbnailView, attachmentName);
                } else if (FileUtil.isImage(mimeType)) {
                    holder.downloadInfoView.setVisibility(View.GONE);
                    holder.downloadSizeView.setVisibility(View.GONE);
                    holder.iconView.setVisibility(View.GONE);
                    holder.thumbnailView.setVisibility(View.VISIBLE);
                    holder.videoIconView.setVisibility(View.GONE);
                    if (attachment.isLocalFile()) {
                        Body body = attachment.getBody();
                        if (body instanceof LocalStore.AttachmentDataSource) {
                            Uri uri = ((LocalStore.AttachmentDataSource) body).getUri();
                            String url = uri.toString();
                            if (!uri.toString().startsWith("file://")) {
                                url = "file://" + uri.toString();
                            }
                            ImageLoader.getInstance().displayImage(url, holder.thumbnailView, Constant.imageRgbOptions);
                        }
                    } else {
                        // load image
                        Uri uri = AttachmentProvider.getAttachmentUri(account, attachment.getAttachmentId());
                        // Downloaded, non-local images are loaded straight from the attachment
                        // provider URI.
                        ImageLoader.getInstance().displayImage(uri.toString(), holder.thumbnailView, Constant.imageRgbOptions);
                    }
                } else {
                    // Other downloaded types keep the type icon, name and size text, with no
                    // thumbnail.
                    holder.thumbnailView.setVisibility(View.GONE);
                    holder.videoIconView.setVisibility(View.GONE);
                    holder.downloadInfoView.setVisibility(View.VISIBLE);
                    holder.downloadSizeView.setVisibility(View.VISIBLE);
                    holder.iconView.setVisibility(View.VISIBLE);
                }
            } else {
                // Rows not yet downloaded show the download icon in place of the type icon set
                // above.
                holder.downloadInfoView.setVisibility(View.VISIBLE);
                holder.downloadSizeView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.thumbnailView.setVisibility(View.GONE);
                Drawable downloadDrawable = null;
                // The drawable is looked up with the icon view's own context, which shadows the
                // adapter's field here.
                Context context = holder.iconView.getContext();
                downloadDrawable = ContextCompat.getDrawable(context, R.drawable.mx_mail_message_compose_download);
                int skinColor = MXThemeSkinPreferenceUtil.getThemeColor(context);
                // mutate gives this drawable its own state, so the tint does not spread to other
                // users of the same resource. A theme color of -1 skips the tint; as an ARGB int,
                // -1 is also opaque white, so a white theme color leaves the icon untinted too.
                if (downloadDrawable != null && skinColor != -1) {
                    downloadDrawable.mutate().setColorFilter(skinColor, PorterDuff.Mode.SRC_IN);
                }
                holder.iconView.setImageDrawable(downloadDrawable);
            }
            // New listeners are made on every bind so that each one holds the holder and
            // attachment of the current position, not those of the row's earlier use.
            holder.backgroundLayout.setOnClickListener(new AttachmentClickListener(holder, attachment));
            holder.thumbnailView.setOnClickListener(new ThumbnailClickListener(holder, attachment));
            // The bar's maximum is the same size value the progress timer compares against; it is
            // 0 when there is no size header.
            holder.progressBar.setMax(getAttachmentSize(attachment));
            // Here size holds the decoded attachment name, which is shown in downloadInfoView; the
            // formatted byte count goes to downloadSizeView.
            String size = MimeTypeUtil.unfoldAndDecode(attachmentName);
            holder.downloadInfoView.setText(size);
            holder.downloadSizeView.setText(FileUtil.formatFileSize(getAttachmentSize(attachment)));
        } catch (MessagingException e) {
            MXLog.e("mx_app_warning", e);
        }
        return rowView;
    }

    public void showLoadingToast() {
        KitCommonUtils.showToast(context, context.getString(R.string.mx_mail_message_view_status_attachment_loading), Toast.LENGTH_LONG);
    }

    /**
     * Runs on the main thread through a new Handler on the main looper, so the timer is cancelled
     * and the row inserted after the caller returns. The local path is set only when the body is
     * an AttachmentDataSource.
     */
    public void recordAttachmentSaved(final LocalStore.LocalAttachmentPart attachment) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadTimer != null) {
                    downloadTimer.cancel();
                }
                String attachmentName = getAttachmentName(attachment);

                FilePO filePO = new FilePO();
                filePO.setName(attachmentName);
                filePO.setSize(getAttachmentSize(attachment));
                String mimeType = null;
                try {
                    mimeType = attachment.getMimeType();
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
                filePO.setContent_type(MimeTypeUtil.getMimeTypeForViewing(mimeType, getAttachmentName(attachment)));
                // The original type is always the string "6".
                filePO.setOriginal_type(String.valueOf(6));
                filePO.setDownload_at(System.currentTimeMillis());
                Body body = attachment.getBody();
                if (body != null && body instanceof LocalStore.AttachmentDataSource) {
                    Uri uri = ((LocalStore.AttachmentDataSource) body).getUri();
                    MXLog.log("mxmail", "[DownloadAttachmentAdapter][attachmentSaved] local file path {} ", uri.toString());
                    filePO.setLocal_file_path(uri.toString());
                }
                FileDbService.getInstance(context).insertFile(filePO);
            }
        });
    }

    public void recordDownloadedAttachment(final LocalStore.LocalAttachmentPart attachment, final String filePath, final String url) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadTimer != null) {
                    downloadTimer.cancel();
                }
                String attachmentName = getAttachmentName(attachment);
                if (MXMail.getAttachFile(message, attachmentName) != null && canOpenAttachment(attachment)) {
                    FilePO filePO = new FilePO();
                    filePO.setName(attachmentName);
                    filePO.setSize(getAttachmentSize(attachment));
                    String mimeType = null;
                    try {
                        mimeType = attachment.getMimeType();
                    } catch (MessagingException e) {
                        MXLog.e("mx_app_warning", e);
                    }
                    filePO.setContent_type(MimeTypeUtil.getMimeTypeForViewing(mimeType, getAttachmentName(attachment)));
                    filePO.setOriginal_type(String.valueOf(6));
                    filePO.setDownload_at(System.currentTimeMillis());
                    // Looked up again with the same message and name as the check above, so this
                    // is the file that check found.
                    File file = MXMail.getAttachFile(AttachmentAdapter.this.message, attachmentName);
                    filePO.setLocal_file_path(file.getAbsolutePath());
                    filePO.setDownload_url(url);
                    if (FileUtil.isImage(MimeTypeUtil.getMimeTypeForViewing(mimeType, getAttachmentName(attachment)))) {
                        filePO.setThumbnail_url("file://" + file.getAbsolutePath());
                    }
                    FileDbService.getInstance(context).insertFile(filePO);
                }
            }
        });
    }

    /**
     * Returns true only if the provider stream for the attachment opens. Any exception, including
     * a FileNotFoundException for content not yet stored or a null stream, gives false. The stream
     * is opened on the calling thread, and getView calls this for each row it binds.
     */
    public boolean canOpenAttachment(LocalStore.LocalAttachmentPart attachment) {
        Uri uri = AttachmentProvider.getAttachmentUri(account, attachment.getAttachmentId());
        try {
            context.getContentResolver().openInputStream(uri).close();
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The checks run in this order. A true result from MessageHelper.getInstance(...).containsIdentity(...) returns the plain size.
     * After that, a file that is present and openable while no download has started uses MimeTypeUtil.getDisplaySize(true,
     * ...). Then showSizeOnly gives the plain size, and otherwise MimeTypeUtil.getDisplaySize(false, ...) is used.
     */
    public String formatSizeLabel(String attachmentName, LocalStore.LocalAttachmentPart attachment) {
        // On a MessagingException the type stays null and is passed to MimeTypeUtil.getDisplaySize
        // as it is.
        String attachmentType = null;
        try {
            attachmentType = MimeTypeUtil.getAttachmentType(attachment.getContentType());
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        // With no message the sender list stays null and is handed to containsIdentity as null.
        Address[] references = null;
        if (message != null) {
            references = message.getFrom();
        }
        if (MessageHelper.getInstance(context).containsIdentity(account, references)) {
            return FileUtil.formatFileSize(getAttachmentSize(attachment));
        }
        if (MXMail.getAttachFile(message, attachmentName) != null && canOpenAttachment(attachment) && !downloadStarted) {
            return FileUtil.formatFileSize(MimeTypeUtil.getDisplaySize(true, attachmentType, getAttachmentSize(attachment)));
        } else if (showSizeOnly) {
            return FileUtil.formatFileSize(getAttachmentSize(attachment));
        } else {
            return FileUtil.formatFileSize(MimeTypeUtil.getDisplaySize(false, attachmentType, getAttachmentSize(attachment)));
        }
    }

    /**
     * The name is looked up in this order: the "name" parameter of Content-Type, then "filename"
     * of Content-Disposition, then "noname" plus the extension from MimeTypeUtil.getExtensionByMimeType. With extension "pdf" that
     * gives "noname.pdf", and with none, "noname". Returns null if a MessagingException is thrown.
     */
    public String getAttachmentName(LocalStore.LocalAttachmentPart attachment) {
        String name = null;
        try {
            String contentType = MimeTypeUtil.unfoldAndDecode(attachment.getContentType());
            String contentDisposition = MimeTypeUtil.unfoldAndDecode(attachment.getDisposition());
            name = MimeTypeUtil.getHeaderParameter(contentType, "name");
            if (name == null) {
                name = MimeTypeUtil.getHeaderParameter(contentDisposition, "filename");
            }
            if (name == null) {
                String extension = MimeTypeUtil.getExtensionByMimeType(contentType);
                name = "noname" + ((extension != null) ? "." + extension : "");
            }
        } catch (MessagingException e) {
            MXLog.e("mx_app_warning", e);
        }
        return name;
    }

    /**
     * Parses the Content-Disposition "size" parameter: "size=2048" gives 2048, and a missing
     * parameter, a value that does not parse or fit in an int, or a MessagingException all give 0.
     */
    public int getAttachmentSize(LocalStore.LocalAttachmentPart attachment) {
        int size = 0;
        try {
            String sizeParm = MimeTypeUtil.getHeaderParameter(MimeTypeUtil.unfoldAndDecode(attachment.getDisposition()), "size");
            if (sizeParm != null) {
                try {
                    size = Integer.parseInt(sizeParm);
                } catch (NumberFormatException e) {
                    //忽略附件size解析失败
                }
            }
            return size;
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Holds the views of one row, looked up once when the row is inflated and kept in its tag; the
     * click listeners and progress timer update the row through it.
     */
    class ViewHolder {
        public ImageView iconView;
        public ImageView videoIconView;
        public TextView downloadSizeView;
        public TextView infoView;
        public TextView downloadInfoView;
        public RelativeLayout backgroundLayout;
        public ImageButton deleteButton;
        public ProgressBar progressBar;
        public ImageView thumbnailView;
        public TextView sizeView;
    }

    public Account getAccount() {
        return account;
    }

    public List<LocalStore.LocalAttachmentPart> getAttachments() {
        return attachments;
    }

    /**
     * Handles taps on a row's background for the holder and attachment captured at bind time.
     */
    class AttachmentClickListener implements View.OnClickListener {
        private ViewHolder holder;
        private LocalStore.LocalAttachmentPart attachment;

        public AttachmentClickListener(ViewHolder holder, LocalStore.LocalAttachmentPart attachment) {
            this.holder = holder;
            this.attachment = attachment;
        }

        @Override
        public void onClick(View v) {
            // A tap within 1000 ms of the last handled tap is ignored: after one at 5000 ms, a tap
            // at 5800 ms is dropped and one at 6000 ms is handled. The field lives on the adapter,
            // so the window covers every row.
            if ((System.currentTimeMillis() - lastClickTime) < CLICK_INTERVAL_MS) {
                return;
            }
            File file = MXMail.getAttachFile(message, getAttachmentName(attachment));
            String contentType = null;
            try {
                contentType = MimeTypeUtil.getMimeTypeForViewing(attachment.getMimeType(), getAttachmentName(attachment));
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            // Local files open at once and return before the timestamp is updated, so they do not
            // start a new debounce window.
            if (attachment.isLocalFile()) {
                Body body = attachment.getBody();
                if (body instanceof LocalStore.AttachmentDataSource) {
                    Uri uri = ((LocalStore.AttachmentDataSource) body).getUri();
                    // The File is built from the URI's full string form.
                    file = new File(uri.toString());
                    FileOpener fileOpener = new FileOpener(context);
                    fileOpener.openMailFile(file, contentType, context);
                }
                return;
            } else {
                // Downloaded attachments offer preview or open when preview is enabled, and
                // otherwise open directly.
                if (file != null && canOpenAttachment(attachment)) {
                    holder.progressBar.setVisibility(View.GONE);
                    if (FeatureChecker.getInstance(context).isFilePreviewEnabled()) {
                        final String[] items = {context.getString(R.string.mx_mail_attachment_preview), context.getString(R.string.mx_mail_attachment_open)};
                        showOptionsDialog(items, holder, attachment);
                    } else {
                        FileOpener fileOpener = new FileOpener(context);
                        fileOpener.openMailFile(file, contentType, context);
                    }
                } else {
                    // When the file is not downloaded, the two flags pick the action: both give a
                    // preview-or-download dialog, only preview previews, only download starts a
                    // download, and neither shows the forbidden toast.
                    boolean downloadable = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                    boolean previewable = FeatureChecker.getInstance(context).isFilePreviewEnabled();
                    if (downloadable && previewable) {
                        final String[] items = {context.getString(R.string.mx_mail_attachment_preview), context.getString(R.string.mx_mail_attachment_download)};
                        showOptionsDialog(items, holder, attachment);
                    } else if (previewable) {
                        previewAttachment(attachment);
                    } else if (downloadable) {
                        //1.保存附件
                        downloadStarted = true;
                        startDownload(attachment, false);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.mx_mail_shape_attachment_bg));
                        startDownloadProgress(holder, attachment);
                    } else {
                        KitCommonUtils.showToastResId(context, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                    }
                }
            }
            lastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Handles taps on a thumbnail. It has no debounce, and when preview is enabled it shows the
     * dialog for any non-local attachment; choosing the second item there downloads the file if it
     * is not present.
     */
    class ThumbnailClickListener implements View.OnClickListener {
        private ViewHolder holder;
        private LocalStore.LocalAttachmentPart attachment;

        public ThumbnailClickListener(ViewHolder holder, LocalStore.LocalAttachmentPart attachment) {
            this.holder = holder;
            this.attachment = attachment;
        }

        @Override
        public void onClick(View v) {
            String contentType = null;
            File file = null;
            if (attachment.isLocalFile()) {
                Body body = attachment.getBody();
                if (body instanceof LocalStore.AttachmentDataSource) {
                    Uri uri = ((LocalStore.AttachmentDataSource) body).getUri();
                    file = new File(uri.toString());
                }
            } else {
                file = MXMail.getAttachFile(message, getAttachmentName(attachment));
            }
            try {
                // The type comes from the file name when there is a file with a name, and
                // otherwise from the viewing type of the headers.
                if (file != null && !TextUtils.isEmpty(file.getName())) {
                    contentType = MimeTypeUtil.getQualityContentType(context, null, MimeTypeUtil.canonicalizeMimeType(attachment.getMimeType()), file.getName());
                    MXLog.log("mxmail", "[DownloadAttachmentAdapter][showFile] getQualityContentType {}", contentType);
                } else {
                    contentType = MimeTypeUtil.getMimeTypeForViewing(attachment.getMimeType(), getAttachmentName(attachment));
                }
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            if (attachment.isLocalFile()) {
                // A local part whose body is not an AttachmentDataSource has no file, so the tap
                // does nothing.
                if (file == null) {
                    return;
                }
                FileOpener fileOpener = new FileOpener(context);
                fileOpener.openMailFile(file, contentType, context);
            } else {
                if (FeatureChecker.getInstance(context).isFilePreviewEnabled()) {
                    final String[] items = {context.getString(R.string.mx_mail_attachment_preview), context.getString(R.string.mx_mail_attachment_open)};
                    showOptionsDialog(items, holder, attachment);
                } else if (file != null) {
                    FileOpener fileOpener = new FileOpener(context);
                    fileOpener.openMailFile(file, contentType, context);
                }
            }
        }
    }
}
