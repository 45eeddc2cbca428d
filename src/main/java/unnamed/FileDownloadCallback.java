/*
 * Receives download events for a tap handled by FileClickListener, and reads that listener's
 * holder, context and message fields.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.assist.DownloadHelper;

import java.io.File;

class FileDownloadCallback implements DownloadHelper.DownloadListener {
    final FileClickListener clickListener;

    FileDownloadCallback(FileClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onProgress(long total, long current) {

    }

    @Override
    public void onDuplicate(FilePO existsFile, File destinationFile) {

    }

    @Override
    public void onComplete(File f) {
        // Only a finished download marks the message read; progress, duplicate and error events
        // are ignored.
        if (clickListener.holder.isMutiUser()) {
            clickListener.holder.markMultiConversationMessage(clickListener.context, clickListener.message);
        } else {
            clickListener.holder.markReadMessage(clickListener.context, clickListener.message);
        }
    }

    @Override
    public void onError(String errorMessage) {
    }
}
