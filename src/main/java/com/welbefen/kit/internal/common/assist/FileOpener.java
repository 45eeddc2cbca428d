package com.welbefen.kit.internal.common.assist;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.misc.Attachment;
import com.welbefen.kit.mail.k9.mail.store.StorageManager;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class FileOpener {

    /**
     * Used by the audio and video launchers; the other launchers use the context passed to each
     * call.
     */
    private Context context;

    public FileOpener(Context context) {
        this.context = context;
    }

    private void showAudio(String filePath, String minetype) {
        MXLog.e("FileViewTool", "[showAUDIO]");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            MXLog.e("FileViewTool", "[showAUDIO]Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
            uri = FileProvider.getUriForFile(context, KitCommonUtils.getFileProviderAuthority(context), new File(filePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        intent.setDataAndType(uri, "audio/*");
        context.startActivity(intent);
    }

    /**
     * Unlike the media launchers, this one uses the context argument and turns a missing handler
     * into a toast instead of an exception.
     */
    private void showAttachmentFile(File file, String contentType, Context context) {
        MXLog.log("mxmail", "[showAttachmentFile]");
        MXLog.log("mxmail", "[FileViewTool][showAttachmentFile] contentType {}", contentType);
        boolean isOfficeAppEnable = MXKit.getInstance().isOfficeLibraryExits();
        MXLog.log("mxmail", "[FileViewTool][showAttachmentFile]isOfficeAppEnable:" + isOfficeAppEnable);
        String filePath = file.getPath();
        MXLog.log("mxmail", "[FileViewTool][showAttachmentFile]filePath:" + filePath);
        Intent intent = null;
        // The kit's viewer is used only when the office library exists and FileUtil classes the
        // file as Word, Excel, PDF, PowerPoint or text. That intent stays inside this app's
        // package and also carries the path as the FILE extra; any other file goes to whichever
        // app handles ACTION_VIEW for its content type.
        if (isOfficeAppEnable
                        && (FileUtil.isWordFile(filePath, contentType) || FileUtil.isExcelFile(filePath, contentType) || FileUtil.isPdfFile(filePath, contentType) || FileUtil.isPptFile(filePath, contentType)
                                        || FileUtil.isTxtFile(filePath, contentType))) {
            MXLog.log("mxmail", "[FileViewTool][showAttachmentFile]append OfficeApp param");
            intent = new Intent("mx.intent.action.VIEW");
            intent.setPackage(context.getPackageName());
            intent.putExtra("FILE", filePath);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri fileURI = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            MXLog.log("mxmail", "[FileViewTool][showAttachmentFile]Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
            fileURI = FileProvider.getUriForFile(context, KitCommonUtils.getFileProviderAuthority(context), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileURI = Uri.fromFile(file);
        }

        MXLog.log("mxmail", "[FileViewTool][showAttachmentFile]contentType:{} fileURI:", contentType, fileURI.toString());
        intent.setDataAndType(fileURI, contentType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MXLog.log("mxmail", "[FileViewTool][showAttachmentFile]ActivityNotFoundException!!");
            KitCommonUtils.showToast(context, context.getResources().getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
        }
    }

    private void showFile(String filePath, String contentType, Context context) {
        File file = new File(filePath);
        showAttachmentFile(file, contentType, context);
    }

    private void showImage(Context context, String url, int position) {
        if (TextUtils.isEmpty(url)) return;
        if (!url.startsWith("file://") && !url.startsWith("http")) {
            url = "file://" + url;
        }
        ArrayList<ImageUrl> urls = new ArrayList<ImageUrl>();
        ImageUrl image = new ImageUrl();
        image.setThumbnailUrl(url);
        image.setOrignalUrl(url);
        image.setNormalUrl(url);
        urls.add(image);
        Intent intent = new Intent(context, ImageDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("image_position", 0);
        intent.putExtra("image_urls", urls);
        intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
        context.startActivity(intent);
    }

    private void showVideo(String filePath, String mineType) {
        MXLog.e("FileViewTool", "[showVIDEO]");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            MXLog.e("FileViewTool", "[showVIDEO]Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
            fileUri = FileProvider.getUriForFile(context, KitCommonUtils.getFileProviderAuthority(context), new File(filePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.parse("file://" + filePath);
        }
        intent.setDataAndType(fileUri, "video/*");
        this.context.startActivity(intent);
    }

    /**
     * The content type comes from the FilePO, so file must not be null.
     */
    public void openFile(String filePath, FilePO file, Context context) {
        MXLog.d("FileViewTool", "filePath=" + filePath);
        showFile(filePath, file.getContent_type(), context);
    }

    public void openAttachmentFile(String filePath, WBNormalMessageAttachmentPO attachmentPO, Context context) {
        MXLog.d("FileViewTool", "filePath=" + filePath);
        // VIDEO and AUDIO go to the media launchers; every other file type goes to the generic
        // viewer with the attachment's content type.
        switch (attachmentPO.getFileType()) {
        case VIDEO: {
            showVideo(filePath, attachmentPO.getContent_type());
            break;
        }
        case AUDIO: {
            showAudio(filePath, attachmentPO.getContent_type());
            break;
        }
        default: {
            showFile(filePath, attachmentPO.getContent_type(), context);
            break;
        }
        }
    }

    public void openMessageFile(String filePath, ConversationMessage message, Context context) {
        MXLog.d("FileViewTool", "filePath=" + filePath);
        // The video check uses the MIME type guessed from the path, but the non-video branch
        // passes the message's own content type, so the two can differ.
        String contentType = FileUtil.getMimeType(filePath);
        if (FileUtil.isVideo(contentType)) {
            showVideo(filePath, contentType);
        } else {
            showFile(filePath, message.getContent_type(), context);
        }
    }

    public void openFileByType(String filePath, String contentType, Context context) {
        MXLog.d("FileViewTool", "filePath=" + filePath);
        showFile(filePath, contentType, context);
    }

    /**
     * fileType is compared case-sensitively with "video", "audio" and "image". imageUrl is not
     * used; for images the filePath itself is what is shown.
     */
    public void openFileByCategory(String filePath, String fileType, String contentType, int position, String imageUrl, Context context) {
        MXLog.d("FileViewTool", "filePath=" + filePath);
        if ("video".equals(fileType)) {
            showVideo(filePath, contentType);
        } else if ("audio".equals(fileType)) {
            showAudio(filePath, contentType);
        } else if ("image".equals(fileType)) {
            showImage(context, filePath, position);
        } else {
            showFile(filePath, contentType, context);
        }
    }

    /**
     * Hosts matching this app's attachment provider are opened from a local copy. If that throws,
     * or for any other host, the URI itself is sent to ACTION_VIEW with a read grant.
     */
    public void openMailAttachment(Uri uri, Attachment attachment, Context context) {
        MXLog.log("mxmail", "[FileViewTool][showMailAttachment] uri{}", uri);
        String mimeType = attachment.contentType;
        // Provider authorities must be unique across installed apps. Every package other than
        // "com.welbefen.client" therefore prefixes the authority with its own name.
        String authority = "com.welbefen.client".equals(context.getPackageName()) ? "com.fsck.k9.mx.attachmentprovider" : context.getPackageName() + ".com.fsck.k9.mx.attachmentprovider";

        // The host comparison ignores case; for a package named com.example.app the expected host
        // is com.example.app.com.fsck.k9.mx.attachmentprovider.
        boolean isMineAttachmentProvider = authority.equalsIgnoreCase(uri.getHost());
        if (isMineAttachmentProvider) {
            try {
                tryOpenMailAttachment(context, uri, attachment.contentType);
                return;
            } catch (Exception e) {
                MXLog.log("mxmail", "[FileViewTool][showMailAttachment] tryToOpenMailAattachment fail {}", e);
                e.printStackTrace();
            }
        }
        Intent viewAction = new Intent(Intent.ACTION_VIEW);
        viewAction.addCategory("android.intent.category.DEFAULT");
        viewAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        viewAction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        viewAction.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        viewAction.setDataAndType(uri, mimeType);

        // Any failure to start the activity, not only a missing handler, ends in the can't-open
        // toast.
        try {
            context.startActivity(viewAction);
        } catch (Exception e) {
            MXLog.log("mxmail", "[FileViewTool][showMailAttachment] ActivityNotFoundException{}", e);
            KitCommonUtils.showToast(context, context.getResources().getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Chooses by the given content type alone: video first, then audio, then the generic viewer
     * with that type.
     */
    public void openMailFile(File file, String contentType, Context context) {
        MXLog.log("mxmail", "[FileViewTool][showMailAttachment]1 file {}contentType {}", file.getPath(), contentType);
        if (FileUtil.isVideo(contentType)) {
            showVideo(file.getPath(), contentType);
        } else if (FileUtil.isAudio(contentType)) {
            showAudio(file.getPath(), contentType);
        } else {
            showAttachmentFile(file, contentType, context);
        }
    }

    /**
     * Expects the URI path to be accountUuid/attachmentId; with fewer than two segments List.get
     * throws. A copy already in the temp directory under the attachment id is reused, so later
     * opens skip the copy.
     */
    public void tryOpenMailAttachment(Context context, Uri uri, String contentType) throws IOException {
        MXLog.log("mxmail", "[FileViewTool][tryToOpenMailAattachment] uri {}contentType {}", uri.toString(), contentType);
        List<String> segmentList = uri.getPathSegments();
        String accountUuid = segmentList.get(0);
        String attachmentId = segmentList.get(1);
        Account account = AccountManager.getInstance(context).getAccount(accountUuid);
        File tempDirectory = new File(AttachmentProvider.getTempDirectoryPath(accountUuid, attachmentId));
        File file = new File(tempDirectory, attachmentId);

        if (file.exists()) {
            showAttachmentFile(file, contentType, context);
            return;
        }

        // Reached only when no temp copy exists; a missing stored attachment ends in
        // FileNotFoundException, which openMailAttachment catches and answers by opening the raw
        // URI.
        File attachmentDirectory = StorageManager.getInstance(MXMail.app).getAttachmentDirectory(accountUuid, account.getLocalStorageProviderId());

        File attachmentFile = new File(attachmentDirectory, attachmentId);

        if (!attachmentFile.exists()) {
            throw new FileNotFoundException(attachmentFile.getAbsolutePath());
        }

        // Copy the stored attachment into the temp directory so it can be opened
        InputStream is = new BufferedInputStream(new FileInputStream(attachmentFile));
        File tmpFile;
        try {
            // The copy is written under a temp name and renamed afterwards, so the final name
            // appears only once the copy is complete and the exists check above never finds a
            // half-written file.
            tmpFile = File.createTempFile("att", null, tempDirectory);
            FileOutputStream fos = new FileOutputStream(tmpFile);
            try {
                IOUtils.copy(is, fos);
            } finally {
                fos.close();
            }
        } finally {
            try {
                // Errors while closing the input are swallowed, so they cannot replace an
                // exception thrown by the copy.
                is.close();
            } catch (Throwable t) {}
        }
        tmpFile.renameTo(file);

        MXLog.log("mxmail", "[FileViewTool][retryToOpenMailAattachment] attachmentFile{}", file.getAbsolutePath());
        showAttachmentFile(file, contentType, context);
    }

    // The kit calls the openers above by these names too.

    public void open(String filePath, String contentType, Context context) {
        openFileByType(filePath, contentType, context);
    }

    public void open(String filePath, ConversationMessage message, Context context) {
        openMessageFile(filePath, message, context);
    }

    /**
     * position and imageUrl are passed on, but neither changes what the category opener shows.
     */
    public void open(String filePath, String fileType, String contentType, int position, String imageUrl, Context context) {
        openFileByCategory(filePath, fileType, contentType, position, imageUrl, context);
    }

    public void openChatFile(String filePath, ConversationMessage message, Context context) {
        openMessageFile(filePath, message, context);
    }

    public void openFilePo(String filePath, FilePO file, Context context) {
        openFile(filePath, file, context);
    }

    public void openCircleAttachment(String filePath, WBNormalMessageAttachmentPO attachment, Context context) {
        openAttachmentFile(filePath, attachment, context);
    }

    public void openLocalFile(String filePath, String contentType, Context context) {
        openFileByType(filePath, contentType, context);
    }

    /**
     * Unlike openMailAttachment there is no fallback: IOException and malformed-URI errors reach
     * the caller.
     */
    public void showMailAttachment(Context context, Uri uri, String contentType) throws IOException {
        tryOpenMailAttachment(context, uri, contentType);
    }
}
