/*
 * Uploads a list of AttachmentItem objects, either file by file and chunk by chunk through
 * HttpUploadConnection, or by handing the whole list to a ChunkUploader. upload and uploadFiles
 * choose the path. On the plain path, startUpload calls uploadNextFile to pick the next pending
 * item, and uploadFile runs an UploadTask whose background step calls uploadToServer. The
 * connection's callbacks then loop back into uploadFile or uploadNextFile until allFilesDone
 * holds. Item statuses, the stopped flag and the caller's listener are shared by all these steps,
 * and a chunked upload failing with code 1004 can fall back to the plain path over the same list.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class FileUploader {
    /**
     * Runs one uploadToServer call off the main thread. Its result is always null and the
     * post-execute hook is empty, so every outcome reaches the caller through the listener
     * callbacks.
     */
    private class UploadTask extends AsyncTask<AttachmentItem, Void, AttachmentItem> {
        public UploadTask() {
        }

        @Override // android.os.AsyncTask
        protected AttachmentItem doInBackground(AttachmentItem... items) {
            MXLog.i(FileUploader.this.tag, "[doInBackground]");
            AttachmentItem attachmentItem = items[0];
            FileUploader.this.uploadToServer(attachmentItem);
            return null;
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(AttachmentItem attachmentItem) {
        }

        @Override // android.os.AsyncTask
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * With a context present but no network, fails at once with error code -1 and the no-network
     * message. A null context skips this check and goes straight to the connection.
     */
    public void uploadToServer(final AttachmentItem attachmentItem) {
        MXLog.i(this.tag, "[uploadToServer]");
        if (this.context != null && !KitCommonUtils.isNetworkAvailable(this.context)) {
            MXError error = new MXError();
            error.setErrorCode(-1);
            error.setMessage(KitCommonUtils.getNoNetworkMessage(this.context));
            MXLog.i(this.tag, "[uploadToServer]network not Connect!!!!!!!!!!");
            this.listener.onFail(attachmentItem, error);
            return;
        }
        this.uploader.upload(this.context, attachmentItem, this.kitSession, new UploadListener() {
            @Override // unnamed.FileUploader.UploadListener
            public void onComplete(AttachmentItem item) {
                MXLog.i(FileUploader.this.tag, "[onComplete]");
                FileUploader.this.listener.onComplete(item);
            }

            @Override // unnamed.FileUploader.UploadListener
            public void onFail(AttachmentItem item, MXError error) {
                MXLog.i(FileUploader.this.tag, "[onFail]");
                // The caller hears of the failure before the item is marked STATUS_ERROR, so a
                // listener reading the status here still sees the previous value.
                FileUploader.this.listener.onFail(item, error);
                item.setStatus(AttachmentItem.STATUS_ERROR);
            }

            @Override // unnamed.FileUploader.UploadListener
            public void onProgress(AttachmentItem item) {
                item.nextChunk();
                MXLog.i(FileUploader.this.tag, "[uploadToServer][onProgress]" + item.getChunkIndex());
                // An item that errored or failed sends no further chunks. The next pending file is
                // started instead, after its chunk index has already been advanced above.
                if (item.getStatus() == AttachmentItem.STATUS_ERROR || item.getStatus() == AttachmentItem.STATUS_FAILED) {
                    FileUploader.this.uploadNextFile();
                    return;
                }
                item.setStatus(AttachmentItem.STATUS_UPLOADING);
                FileUploader.this.listener.onProgress(item);
                // Each finished chunk schedules the next through uploadFile, which reports
                // progress again before starting a new task, so the caller gets two onProgress
                // calls per chunk.
                if (!item.isComplete()) {
                    FileUploader.this.uploadFile(item);
                }
            }

            @Override // unnamed.FileUploader.UploadListener
            public void onReupload(AttachmentItem item) {
                // After the reset, uploadNextFile rescans from the start of the list, so a reset
                // item that is not complete, errored or failed is sent again before later files.
                item.resetUpload();
                FileUploader.this.listener.onReupload(item);
                FileUploader.this.uploadNextFile();
            }

            @Override // unnamed.FileUploader.UploadListener
            public void onSingleComplete(AttachmentItem item, String response) {
                MXLog.i(FileUploader.this.tag, "[onSingleComplete]");
                item.setStatus(AttachmentItem.STATUS_COMPLETE);
                item.setUploadResult(response);
                FileUploader.this.listener.onSingleComplete(item, response);
                if (FileUploader.this.allFilesDone()) {
                    // Calls this anonymous listener's own onComplete, which forwards the last
                    // finished item rather than the first failed one that uploadNextFile would
                    // report.
                    onComplete(item);
                } else {
                    FileUploader.this.uploadNextFile();
                }
            }
        });
    }

    /**
     * The task for the chunk in flight. uploadFile cancels it before replacing it, so at most one
     * runs at a time.
     */
    private UploadTask uploadTask = null;
    private HttpUploadConnection uploader = null;
    private Context context = null;
    private RequestConfig kitSession = null;
    private ChunkUploader chunkUploader = null;
    /**
     * The request's format value saved before the TUS switch changes the config, and written back
     * on a 1004 fallback.
     */
    private String uploadId = null;
    private UploadListener listener = null;
    private List<AttachmentItem> fileInfos = null;
    private String tag = "HttpFileUploader";
    /**
     * Set by stop and cleared by startUpload. uploadFile and uploadNextFile return early while it
     * is true, but a task already running is not cancelled.
     */
    private boolean stopped = false;
    private boolean resumable = false;
    private boolean chunkDisabled = false;

    /**
     * Returns the first item marked STATUS_FAILED, or null if there is none. A null argument to
     * the final onComplete therefore means no file ended as failed.
     */
    private AttachmentItem getFailedFile() {
        for (AttachmentItem attachmentItem : this.fileInfos) {
            if (attachmentItem.getStatus() == AttachmentItem.STATUS_FAILED) {
                return attachmentItem;
            }
        }
        return null;
    }

    private void startUpload(Context context, List<AttachmentItem> list, RequestConfig requestConfig, UploadListener uploadListener) {
        // Clearing the chunk uploader makes getProgress and getProgressText compute from the items
        // instead of delegating, which matters after a 1004 fallback from the chunked path.
        this.chunkUploader = null;
        this.context = context;
        this.stopped = false;
        this.listener = uploadListener;
        this.kitSession = requestConfig;
        this.fileInfos = list;
        this.uploader = new HttpUploadConnection(this.context);
        uploadNextFile();
    }

    private void uploadFile(AttachmentItem attachmentItem) {
        MXLog.i(this.tag, "[continueUpload]");
        if (this.stopped) {
            return;
        }
        UploadTask uploadTask = this.uploadTask;
        if (uploadTask != null) {
            uploadTask.cancel(true);
            this.uploadTask = null;
        }
        this.listener.onProgress(attachmentItem);
        UploadTask newTask = new UploadTask();
        this.uploadTask = newTask;
        newTask.execute(attachmentItem);
    }

    /**
     * FAILED counts as finished but ERROR does not, so an errored item keeps the batch open. An
     * empty list counts as done, so uploadNextFile reports onComplete(null) at once.
     */
    private boolean allFilesDone() {
        for (AttachmentItem attachmentItem : this.fileInfos) {
            if (attachmentItem.getStatus() != AttachmentItem.STATUS_COMPLETE && attachmentItem.getStatus() != AttachmentItem.STATUS_FAILED) {
                return false;
            }
        }
        return true;
    }

    private void uploadNextFile() {
        MXLog.i(this.tag, "[uploadNext]");
        if (this.stopped) {
            return;
        }
        if (allFilesDone()) {
            UploadListener uploadListener = this.listener;
            uploadListener.onComplete(getFailedFile());
            return;
        }
        // Scans in list order and starts only the first item that still needs sending. COMPLETE
        // items are skipped without refreshing.
        for (AttachmentItem attachmentItem : this.fileInfos) {
            if (attachmentItem.getStatus() != AttachmentItem.STATUS_COMPLETE) {
                attachmentItem.refreshStatus();
                // An item the connection had already finished is marked COMPLETE here. The loop
                // then moves on to the next item instead of returning.
                if (attachmentItem.isComplete() || attachmentItem.getStatus() == AttachmentItem.STATUS_COMPLETE) {
                    MXLog.i(this.tag, "[uploadNext]fileInfo.isComplete():" + attachmentItem.isComplete());
                    attachmentItem.setStatus(AttachmentItem.STATUS_COMPLETE);
                    if (allFilesDone()) {
                        this.listener.onComplete(attachmentItem);
                    }
                } else if (attachmentItem.getStatus() == AttachmentItem.STATUS_ERROR || attachmentItem.getStatus() == AttachmentItem.STATUS_FAILED) {
                    continue;
                } else {
                    uploadFile(attachmentItem);
                    return;
                }
            }
        }
    }

    /**
     * Delegates to the chunk uploader when one is active. Otherwise it returns a byte-weighted
     * percentage over all items, e.g. 300 of 1200 bytes gives 300*100/1200 = 25.
     */
    public int getProgress() {
        ChunkUploader currentChunkUploader = this.chunkUploader;
        if (currentChunkUploader != null) {
            return currentChunkUploader.getProgress();
        }
        List<AttachmentItem> list = this.fileInfos;
        long totalSize = 0;
        long uploadedSize = 0;
        for (AttachmentItem attachmentItem : list) {
            uploadedSize += attachmentItem.getUploadedSize();
            totalSize += attachmentItem.getTotalSize();
        }
        // Returning before the division also covers an empty list or a zero total, as long as
        // nothing has been uploaded.
        if (uploadedSize == 0) {
            return 0;
        }
        return (int) ((uploadedSize * 100) / totalSize);
    }

    /**
     * Counts items that are COMPLETE or report isComplete, e.g. two of five gives "2/5". Once
     * every item counts, the text is size/size.
     */
    public String getProgressText() {
        ChunkUploader currentChunkUploader = this.chunkUploader;
        if (currentChunkUploader != null) {
            return currentChunkUploader.getProgressText();
        }
        List<AttachmentItem> list = this.fileInfos;
        int completedCount = 0;
        for (AttachmentItem attachmentItem : list) {
            if (attachmentItem.getStatus() == AttachmentItem.STATUS_COMPLETE || attachmentItem.isComplete()) {
                completedCount++;
            }
        }
        if (completedCount < this.fileInfos.size()) {
            return completedCount + "/" + this.fileInfos.size();
        }
        return this.fileInfos.size() + "/" + this.fileInfos.size();
    }

    public void setChunkDisabled(boolean chunkDisabled) {
        this.chunkDisabled = chunkDisabled;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public void stop() {
        MXLog.i(this.tag, "[stopUpload]");
        ChunkUploader currentChunkUploader = this.chunkUploader;
        if (currentChunkUploader != null) {
            currentChunkUploader.stopUpload();
        }
        this.stopped = true;
    }

    public void upload(Context context, List<AttachmentItem> list, RequestConfig requestConfig, UploadListener uploadListener) {
        MXLog.i(this.tag, "[upload]");
        // A configured chunk size of zero or less, or setChunkDisabled(true), selects the plain
        // per-file path. Otherwise the TUS chunked path is used.
        if (this.chunkDisabled || MXKit.getInstance().getKitConfiguration().getUploadChunkSize(context) <= 0) {
            startUpload(context, list, requestConfig, uploadListener);
        } else {
            startChunkedUpload(context, list, requestConfig, false, uploadListener);
        }
    }

    public void uploadFiles(Context context, List<AttachmentItem> list, RequestConfig requestConfig, boolean forceChunked, UploadListener uploadListener) {
        // forceChunked uses the base ChunkUploader without switching the request to the TUS
        // interface.
        if (forceChunked) {
            startChunkedUpload(context, list, requestConfig, true, uploadListener);
        } else {
            upload(context, list, requestConfig, uploadListener);
        }
    }

    private void startChunkedUpload(final Context context, final List<AttachmentItem> list, final RequestConfig requestConfig, final boolean forceChunked, final UploadListener uploadListener) {
        if (forceChunked) {
            this.chunkUploader = new ChunkUploader();
        } else {
            this.uploadId = requestConfig.getFormatFace();
            requestConfig.applyInterface(MXInterface.UPLOAD_FILE_TUS);
            this.chunkUploader = new TusChunkUploader();
        }
        UploadListener chunkListener = new UploadListener() {
            @Override // unnamed.FileUploader.UploadListener
            public void onComplete(AttachmentItem attachmentItem) {
                uploadListener.onComplete(attachmentItem);
            }

            @Override // unnamed.FileUploader.UploadListener
            public void onFail(AttachmentItem attachmentItem, MXError error) {
                // 1004: chunked upload is not usable, fall back to a plain upload where allowed
                if (error.getErrorCode() == 1004) {
                    attachmentItem.setStatus(AttachmentItem.STATUS_WAITING);
                    requestConfig.setFormatFace(FileUploader.this.uploadId);
                    // Without forcing, the whole list restarts on the plain path with the caller's
                    // listener. When forced, the caller simply gets the 1004 error after the item
                    // is reset to WAITING.
                    if (!forceChunked) {
                        FileUploader.this.startUpload(context, list, requestConfig, uploadListener);
                        return;
                    } else {
                        uploadListener.onFail(attachmentItem, error);
                        return;
                    }
                }
                uploadListener.onFail(attachmentItem, error);
            }

            @Override // unnamed.FileUploader.UploadListener
            public void onProgress(AttachmentItem attachmentItem) {
                uploadListener.onProgress(attachmentItem);
            }

            @Override // unnamed.FileUploader.UploadListener
            public void onReupload(AttachmentItem attachmentItem) {
                uploadListener.onReupload(attachmentItem);
            }

            @Override // unnamed.FileUploader.UploadListener
            public void onSingleComplete(AttachmentItem attachmentItem, String response) {
                uploadListener.onSingleComplete(attachmentItem, response);
            }
        };
        // This is the only place the resumable flag is used, so it must be set before upload
        // starts.
        this.chunkUploader.setResumable(this.resumable);
        this.chunkUploader.upload(context, list, requestConfig, chunkListener);
    }

    public interface BatchUploadListener {
        void onComplete(ArrayList<String> arrayList, List<AttachmentItem> list);

        void onFail(AttachmentItem attachmentItem, MXError error);

        void onProgress(AttachmentItem attachmentItem, int progress, String progressText);
    }

    /**
     * Callback set shared by the caller, the plain path's connection listener and the chunked
     * path's forwarding wrapper. onSingleComplete fires once per file, and onComplete ends the
     * batch.
     */
    public interface UploadListener {
        void onComplete(AttachmentItem attachmentItem);

        void onFail(AttachmentItem attachmentItem, MXError error);

        void onProgress(AttachmentItem attachmentItem);

        void onReupload(AttachmentItem attachmentItem);

        void onSingleComplete(AttachmentItem attachmentItem, String response);
    }
}
