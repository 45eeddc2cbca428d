/*
 * Decides what a tap on a received file message does, from three checks: whether the chat manager
 * allows file download, whether the message has a non-empty getOwa_url value, and whether
 * KitCommonUtils.hasCloudDrive reports a cloud drive. Cloud-drive cases hand off to the holder's
 * handleFileClickEvent with fixed codes. The others open a web preview, open a local file, start a
 * download or show a toast. The message is marked read after a preview or a local open, and after
 * a download through FileDownloadCallback.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.plugin.web.MXWebActivity;

class FileClickListener implements View.OnClickListener {
    final ReceiveFileMessageViewHolder holder;
    final ConversationMessage message;
    final Context context;
    final int position;

    FileClickListener(ReceiveFileMessageViewHolder receiveFileMessageViewHolder, final ConversationMessage message, final Context context, final int position) {
        this.holder = receiveFileMessageViewHolder;
        this.message = message;
        this.context = context;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Read once per tap and reused by both the preview branches and the no-preview branches.
        boolean fileDownloadEnabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
        if (fileDownloadEnabled && !TextUtils.isEmpty(message.getOwa_url())) {
            if (KitCommonUtils.hasCloudDrive(context))
                holder.handleFileClickEvent(position, 5, 1);
            else
                holder.handleFileClickEvent(position, 6, 1);
        } else if (!TextUtils.isEmpty(message.getOwa_url())) {
            if (KitCommonUtils.hasCloudDrive(context))
                holder.handleFileClickEvent(position, 5, 2);
            else {
                // 在网页中预览文件
                String url = MXKit.getInstance().getKitConfiguration().getServerHost() + message.getOwa_url();
                MXWebActivity.loadUrl(context, url);
                // Multi-user conversations use a separate marking call from one-to-one chats. The
                // same split appears after a local open and in FileDownloadCallback.
                if (holder.isMutiUser()) {
                    holder.markMultiConversationMessage(context, message);
                } else {
                    holder.markReadMessage(context, message);
                }
            }
        } else if (KitCommonUtils.hasCloudDrive(context)) {
            if (fileDownloadEnabled) {//可以下载
                holder.handleFileClickEvent(position, 5, 3);
            } else {//禁止下载文件
                holder.handleFileClickEvent(position, 5, 7);
            }
        } else if (fileDownloadEnabled) {
            FileOpener fileOpener = new FileOpener(context);
            if (message.getDownload_url().startsWith("file://")) {
                fileOpener.openFileByType(message.getDownload_url().replaceFirst("file://", ""), message.getContent_type(), context);
                if (holder.isMutiUser()) {
                    holder.markMultiConversationMessage(context, message);
                } else {
                    holder.markReadMessage(context, message);
                }
            } else {
                // A folder cannot be downloaded or opened from here, so only a toast is shown.
                if ("folder".equals(message.getContent_type())) {
                    KitCommonUtils.showToastResId(context, R.string.mx_toast_can_not_open_this_folder, Toast.LENGTH_SHORT);
                } else {
                    KitCommonUtils.downloadChatFile(context, message, true, true, 0, 0, new FileDownloadCallback(this));
                }
            }
        } else { //不允许下载文件
            KitCommonUtils.showToastResId(context, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
        }
    }
}
