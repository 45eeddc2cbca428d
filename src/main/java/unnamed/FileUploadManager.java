/*
 * Singleton that routes cloud-disk uploads. A file already on the app's file server is filed into
 * a folder directly; a device file is sent through PanFileApi, with its progress forwarded to
 * UploadProgressRegistry. Uploaders are kept in a synchronized map keyed by row URI, and an entry
 * there makes the row report uploading. Every finish refreshes the pan list through its listener.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.PanFileApi;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.pan.db.PanStoreUri;
import com.welbefen.kit.internal.pan.object.PanItemInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Uploads to the cloud disk, each known by its row in the local store: the running uploaders,
 * the upload state a row shows, and the listeners told of each finished upload.
 */
public class FileUploadManager {

    public static final String STATUS_UPLOADING = "uploading";
    public static final String STATUS_COMPLETE = "upload_complete";

    private static final FileUploadManager INSTANCE = new FileUploadManager();

    private final Map<String, FileUploader> uploaders = new HashMap<>();
    /**
     * Copy-on-write, so listeners can be added while saveItem is iterating without a
     * ConcurrentModificationException.
     */
    private final List<UploadFinishListener> finishListeners = new CopyOnWriteArrayList<>();

    public static FileUploadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Uploads a device file into the folder; the row behind {@code rowUri} shows it. A file of the
     * app's file server ({@code panDownloadUrl} holds its id) is only filed into the folder.
     */
    public void upload(Context context, String rowUri, long parentId, String fileName, String originalPath, String panDownloadUrl) {
        // An all-digit panDownloadUrl is taken as a server file id; anything else, including an
        // empty value, takes the device-upload path.
        if (!TextUtils.isEmpty(panDownloadUrl) && TextUtils.isDigitsOnly(panDownloadUrl)) {
            // The placeholder row's _id, taken from the last path segment of its URI.
            String id = Uri.parse(rowUri).getLastPathSegment();
            new PanFileApi().uploadMx(Integer.parseInt(panDownloadUrl), parentId, new ServiceCallback(context) {
                @Override
                public void success(Object data) {
                    // The filed file's row is added by PanFileApi; the placeholder goes.
                    context.getContentResolver().delete(PanStoreUri.PanStoreColumns.getContentUri(context), "_id = ?", new String[]{id});
                    listChanged();
                }

                @Override
                public void failure(MXError error) {
                    // On failure the placeholder row stays and is marked upload_error, so the list
                    // can show the failure.
                    ContentValues values = new ContentValues();
                    values.put("file_upload_status", "upload_error");
                    context.getContentResolver().update(PanStoreUri.PanStoreColumns.getContentUri(context), values, "_id = ?", new String[]{id});
                    listChanged();
                }
            });
            return;
        }
        startUpload(context, rowUri, parentId, fileName, originalPath);
    }

    /**
     * Starts (or starts again) the upload of a device file for the row.
     */
    public void startUpload(Context context, String rowUri, long parentId, String fileName, String sourcePath) {
        // rowUri is passed in two argument positions. The callbacks below use it as the key for
        // removeUploader and for the progress registry.
        new PanFileApi().uploadFile(context, rowUri, parentId, fileName, sourcePath, rowUri, new FileUploader.UploadListener() {
            @Override
            public void onSingleComplete(AttachmentItem item, String response) {
            }

            @Override
            public void onProgress(AttachmentItem item) {
                UploadProgressRegistry.getInstance().update(rowUri, item.getProgress());
            }

            @Override
            public void onReupload(AttachmentItem item) {
            }

            @Override
            public void onFail(AttachmentItem item, MXError error) {
                // Removing the uploader first makes getUploadStatus stop reporting uploading
                // before the list refreshes and reads the row again.
                removeUploader(rowUri);
                listChanged();
            }

            @Override
            public void onComplete(AttachmentItem item) {
                removeUploader(rowUri);
                listChanged();
            }
        });
    }

    private static void listChanged() {
        PanListenerHub.PanListener listener = PanListenerHub.getInstance().getListener();
        if (listener != null) {
            listener.onListChanged();
        }
    }

    /**
     * All map access is synchronized on the manager, so uploaders may be added and removed from
     * worker threads.
     */
    public synchronized void putUploader(String key, FileUploader uploader) {
        uploaders.put(key, uploader);
    }

    public synchronized FileUploader getUploader(String key) {
        return uploaders.get(key);
    }

    public synchronized void removeUploader(String key) {
        uploaders.remove(key);
    }

    /**
     * The row's upload state: uploading while its uploader runs, else what the row says.
     */
    public synchronized String getUploadStatus(String key, String stored) {
        if (uploaders.containsKey(key)) {
            return STATUS_UPLOADING;
        }
        // An empty stored status counts as complete. For example, with no uploader, an empty
        // stored value gives upload_complete, while a stored upload_error is returned unchanged.
        return TextUtils.isEmpty(stored) ? STATUS_COMPLETE : stored;
    }

    public void addUploadFinishListener(UploadFinishListener listener) {
        finishListeners.add(listener);
    }

    /**
     * Tells the listeners an upload ended (a checked item failed).
     */
    public void saveItem(PanItemInfo item) {
        // Listeners are called in the order they were added, on the caller's thread.
        for (UploadFinishListener l : finishListeners) {
            l.onUploadFinish(item);
        }
    }

    /**
     * Files an uploaded file of the app's file server into a cloud-disk folder and keeps its row.
     */
    public static void savePanFile(Context context, String serverId, long parentId, String fileName, String localPath) {
        // Only success refreshes the list; failure is not overridden here.
        new PanFileApi().upload(serverId, parentId, fileName, localPath, new ServiceCallback(context) {
            @Override
            public void success(Object data) {
                listChanged();
            }
        });
    }
}
