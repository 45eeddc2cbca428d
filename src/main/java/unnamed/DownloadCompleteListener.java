/*
 * Download listener for a chat file message that marks the message read once its file has fully
 * downloaded, using the message, context, chat type and OCU flag held by the permission listener
 * that started the download. Progress, error and duplicate notifications are ignored.
 */
package unnamed;

import com.welbefen.kit.internal.common.assist.DownloadHelper;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

import java.io.File;

class DownloadCompleteListener implements DownloadHelper.DownloadListener {

    final FileDownloadPermissionListener permissionListener;

    DownloadCompleteListener(FileDownloadPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    @Override
    public void onProgress(long progress, long max) {

    }

    @Override
    public void onComplete(File file) {
        // Group chats go through the multi-conversation read marking by message id; one-to-one
        // chats go through MessageReadMarker with the secret and OCU flags.
        if (permissionListener.multiUser) {
            ChatController
                    .getInstance()
                    .markReadMultiConversationMessage(
                            permissionListener.context,
                            String.valueOf(permissionListener.message
                                    .getMessage_id()), null);
        } else {
            MessageReadMarker.getInstance().markRead(
                    permissionListener.context,
                    permissionListener.message,
                    permissionListener.multiUser,
                    permissionListener.message.isSecretChat(),
                    permissionListener.itemBase.isOCUConversation);
        }

    }

    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void onDuplicate(FilePO filePO, File file) {

    }
}
