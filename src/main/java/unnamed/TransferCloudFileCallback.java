/*
 * On success it records the file as copied for this user. It then requests the file's preview URL
 * with a plain OpenCloudFileCallback, so that second success opens the file without recording it
 * again.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.ui.chat.internal.MXChatFileOperationHelper;

/**
 * After a chat file was copied to the cloud documents: remembers that and opens it there.
 */
public class TransferCloudFileCallback extends OpenCloudFileCallback {

    public TransferCloudFileCallback(ConversationItemBase row, Context context, int userId, int fileId) {
        super(row, context, userId, fileId);
    }

    @Override
    public void success(Object result) {
        MXChatFileOperationHelper.getInstance().addLocalFileTransCloud(context, userId, fileId);
        new ConversationService().fetchLocalFilePreviewUrl(fileId, new OpenCloudFileCallback(row, context, userId, fileId));
    }
}
