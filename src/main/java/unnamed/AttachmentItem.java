/*
 * Tracks one file's chunked upload: uploadStartIndex is the next byte to send, and
 * currentChunkLength caps a chunk at chunkSize or at the bytes left. A sender reads getChunkData,
 * getRangeStart and getRangeEnd together with getFileSize and getSessionId. After the server
 * accepts a chunk, it calls nextChunk, which advances the offset, the uploaded count, the chunk
 * index and the progress. setUploadStartIndex resumes at an offset, while init and resetUpload
 * start over. Once the upload is done, setUploadResult stores the server's file id and download
 * url, which getServerId and getFilePO then report.
 */
package unnamed;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.UUID;

/**
 * One file on its way to the server. It is sent in chunks: each chunk is the bytes from the
 * current start offset, announced with a Content-Range over the whole length and a session id that
 * stays the same for the file. The item keeps how far the upload got, its state, and what is known
 * of the file on the server (its id and download url).
 */
public class AttachmentItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Values held in status; within this class only STATUS_COMPLETE is acted on, by refreshStatus
     * and isComplete.
     */
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_UPLOADING = 1;
    public static final int STATUS_COMPLETE = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_PAUSED = 5;
    public static final int STATUS_RESUME = 6;
    public static final int STATUS_CANCELED = 7;

    /** Upload states of a draft's attachments: start from the beginning, or go on from the offset. */
    public static final int UPLOAD_STATE_START = 0;
    public static final int UPLOAD_STATE_RESUME = 1;

    /**
     * 512 KiB (524,288 bytes), used until setChunkSize gives a positive size.
     */
    private static final int DEFAULT_CHUNK_SIZE = 512 * 1024;

    private final UploadFile uploadFile;
    /**
     * Generated once per item; getSessionId returns it until a non-empty uploadId is set.
     */
    private final String sessionId = UUID.randomUUID().toString();
    private int status = STATUS_WAITING;
    private int uploadState = UPLOAD_STATE_START;
    private int chunkSize = DEFAULT_CHUNK_SIZE;
    private int chunkIndex;
    private long uploadStartIndex;
    private long uploadedSize;
    /**
     * -1 means no size was given, and getFileSize then uses the file's length on disk.
     */
    private long fileSize = -1;
    private int progress;
    private boolean needUpload = true;
    private boolean imageUpload;
    private boolean uploadOriginal;
    private boolean reupload;
    private String mimeType;
    private String responseContentType;
    private String conversationId;
    private String uploadId;
    private String remotePath;
    private String fileId;
    private String downloadUrl;

    public AttachmentItem(UploadFile uploadFile) {
        this.uploadFile = uploadFile;
    }

    /**
     * Starts the item over: nothing sent yet, waiting.
     */
    public void init() {
        status = STATUS_WAITING;
        uploadState = UPLOAD_STATE_START;
        chunkIndex = 0;
        uploadStartIndex = 0;
        uploadedSize = 0;
        progress = 0;
    }

    public UploadFile getUploadFile() {
        return uploadFile;
    }

    public UploadFile getFileInfo() {
        return uploadFile;
    }

    private File file() {
        return uploadFile == null ? null : uploadFile.getFile();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUploadStatus(int status) {
        this.status = status;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setChunkSize(int chunkSize) {
        // Zero or negative sizes are ignored, so a chunk is never capped at 0 bytes.
        if (chunkSize > 0) {
            this.chunkSize = chunkSize;
        }
    }

    public int getChunkIndex() {
        return chunkIndex;
    }

    /**
     * Length of the whole file in bytes.
     */
    public long getFileSize() {
        // A size given with setFileSize takes precedence over the file on disk; with neither a
        // size nor a file, 0.
        if (fileSize >= 0) {
            return fileSize;
        }
        File file = file();
        return file == null ? 0 : file.length();
    }

    public void setFileSize(String size) {
        try {
            // Null or non-numeric text makes Long.parseLong throw, and the size goes back to
            // unknown (-1).
            this.fileSize = Long.parseLong(size);
        } catch (NumberFormatException e) {
            this.fileSize = -1;
        }
    }

    public long getTotalLength() {
        return getFileSize();
    }

    public long getTotalSize() {
        return getFileSize();
    }

    public long getFileLength() {
        return getFileSize();
    }

    public long getSize() {
        return getFileSize();
    }

    public long getFallbackSize() {
        return getFileSize();
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public long getUploadedBytes() {
        return uploadedSize;
    }

    public void setUploadedSize(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    public long getUploadStartIndex() {
        return uploadStartIndex;
    }

    /**
     * Resumes the upload at this byte offset.
     */
    public void setUploadStartIndex(long uploadStartIndex) {
        // A negative offset becomes 0. uploadedSize follows the offset, and any offset above 0
        // switches uploadState to resume, while 0 leaves the state as it was.
        this.uploadStartIndex = Math.max(0, uploadStartIndex);
        this.uploadedSize = this.uploadStartIndex;
        if (this.uploadStartIndex > 0) {
            uploadState = UPLOAD_STATE_RESUME;
        }
    }

    public void setOffset(long offset) {
        setUploadStartIndex(offset);
    }

    public long getRangeStart() {
        return uploadStartIndex;
    }

    public long getRangeEnd() {
        // Inclusive end byte: e.g. a 1,200,000-byte file at offset 1,048,576 with 512 KiB chunks
        // gives a 151,424-byte chunk ending at 1,199,999. With nothing left, the end is the start
        // minus 1.
        return uploadStartIndex + currentChunkLength() - 1;
    }

    private int currentChunkLength() {
        long remaining = getFileSize() - uploadStartIndex;
        // The bytes left, clamped between 0 and chunkSize, so the cast to int cannot overflow.
        return (int) Math.max(0, Math.min(chunkSize, remaining));
    }

    /**
     * The bytes of the current chunk, read from the file.
     */
    public byte[] getChunkData() throws IOException {
        // The buffer is sized from getFileSize, so readFully throws EOFException when the file on
        // disk is shorter than that size.
        byte[] data = new byte[currentChunkLength()];
        RandomAccessFile in = new RandomAccessFile(file(), "r");
        try {
            in.seek(uploadStartIndex);
            in.readFully(data);
        } finally {
            // Closed in finally, so a failed seek or read still releases the file handle.
            in.close();
        }
        return data;
    }

    /**
     * The server took the current chunk: move on to the next one.
     */
    public void nextChunk() {
        // Measures the chunk again from the current offset, so each call skips one chunk whether
        // it was sent or not; e.g. 300 of 1,000 bytes gives progress 30, and a size of 0 gives
        // 100.
        int length = currentChunkLength();
        uploadStartIndex += length;
        uploadedSize = uploadStartIndex;
        chunkIndex++;
        long total = getFileSize();
        progress = total <= 0 ? 100 : (int) (uploadedSize * 100 / total);
    }

    public boolean isComplete() {
        long total = getFileSize();
        // With a known size, complete means every byte is counted as sent; for an empty or unsized
        // file only STATUS_COMPLETE counts.
        return total > 0 ? uploadedSize >= total : status == STATUS_COMPLETE;
    }

    /**
     * Marks an item whose bytes are all sent as complete.
     */
    public void refreshStatus() {
        // Only ever sets COMPLETE; it never moves an item back from COMPLETE.
        if (getFileSize() > 0 && uploadedSize >= getFileSize()) {
            status = STATUS_COMPLETE;
        }
    }

    /**
     * The server asked for the file again from the start.
     */
    public void resetUpload() {
        // init puts the offset, count, chunk index, progress and state back to the start, while
        // sessionId, uploadId, fileId and downloadUrl stay as they are.
        reupload = false;
        init();
    }

    public boolean isReupload() {
        return reupload;
    }

    public String getSessionId() {
        // A non-empty uploadId takes precedence over the generated session id.
        return TextUtils.isEmpty(uploadId) ? sessionId : uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getContentType() {
        // An explicit mime type wins. Otherwise the type comes from the lower-cased extension of
        // the upload's name, or of the file's name, e.g. "Photo.JPG" gives image/jpeg. No dot or
        // an unknown extension gives application/octet-stream.
        if (!TextUtils.isEmpty(mimeType)) {
            return mimeType;
        }
        String name = uploadFile == null ? null : uploadFile.getFileName();
        if (name == null && file() != null) {
            name = file().getName();
        }
        String extension = name == null || name.lastIndexOf('.') < 0 ? null : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "application/octet-stream" : type;
    }

    public String getContentTypeHint() {
        return getContentType();
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getResponseContentType() {
        return responseContentType;
    }

    public void setResponseContentType(String responseContentType) {
        this.responseContentType = responseContentType;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * Where the upload is kept: the path set for it, else the id it was started under (for the
     * cloud disk, its row's URI, whose last segment is the row's _id).
     */
    public String getRemotePath() {
        if (remotePath != null) {
            return remotePath;
        }
        // Falls back to the uploadId, and to the empty string rather than null when neither is
        // set.
        return uploadId == null ? "" : uploadId;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public boolean needsUpload() {
        return needUpload;
    }

    public void setNeedUpload(boolean needUpload) {
        this.needUpload = needUpload;
    }

    public void setUploadable(boolean uploadable) {
        this.needUpload = uploadable;
    }

    public void setUploadEnabled(boolean enabled) {
        this.needUpload = enabled;
    }

    public void setImageUpload(boolean imageUpload) {
        this.imageUpload = imageUpload;
    }

    public boolean isImageUpload() {
        return imageUpload;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        this.uploadOriginal = uploadOriginal;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * The file as the server knows it, for attach json: "uploaded_file:" and its id.
     */
    public String getServerId() {
        // Null when no id is known yet.
        return TextUtils.isEmpty(fileId) ? null : "uploaded_file:" + fileId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * What the item knows of the file: name, size, type, server id, download url and, for resumable
     * uploads, its session as fingerprint.
     */
    public FilePO getFilePO() {
        FilePO file = new FilePO();
        String name = uploadFile == null ? null : uploadFile.getFileName();
        if (name == null && file() != null) {
            name = file().getName();
        }
        file.setName(name);
        file.setSize(getFileSize());
        file.setContent_type(getContentType());
        file.setDownload_url(downloadUrl);
        file.setFingerprint(getSessionId());
        // Only an all-digit id is set as the numeric id; digits beyond int range, such as
        // 3000000000, still make Integer.parseInt throw.
        if (!TextUtils.isEmpty(fileId) && TextUtils.isDigitsOnly(fileId)) {
            file.setId(Integer.parseInt(fileId));
            file.setFile_id(Integer.parseInt(fileId));
        }
        return file;
    }

    public FilePO getUploadResult() {
        return getFilePO();
    }

    /** Keeps what the server answered to the finished upload (the file, or a list of it): its id and download url. */
    public void setUploadResult(String reply) {
        // Only text starting with [ or { is parsed; other text, null or an empty array leaves
        // fileId and downloadUrl unchanged, and malformed JSON makes JSON.parse throw. For an
        // array the first element is used, and file_id is preferred over id, e.g. {"id":7} stores
        // fileId "7".
        String text = reply == null ? "" : reply.trim();
        Object parsed = text.startsWith("[") || text.startsWith("{") ? JSON.parse(text) : null;
        JSONObject file = parsed instanceof JSONArray && !((JSONArray) parsed).isEmpty() ? ((JSONArray) parsed).getJSONObject(0)
                : parsed instanceof JSONObject ? (JSONObject) parsed : null;
        if (file != null) {
            fileId = file.containsKey("file_id") ? file.getString("file_id") : file.getString("id");
            downloadUrl = file.getString("download_url");
        }
    }

    public FilePO getUploadInfo() {
        return getFilePO();
    }

    public FilePO getUpload() {
        return getFilePO();
    }

    /** The row of the cloud-drive upload list that tracks this item (a content URI). */
    private String localUri;

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }
}
