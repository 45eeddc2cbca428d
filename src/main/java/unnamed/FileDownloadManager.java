/*
 * Singleton that starts downloads through DownloaderManager and forwards their progress to
 * DownloadProgressRegistry. When each download ends, it writes the outcome into the row's
 * content-provider record and tells the pan list listener to refresh. A map of running downloads,
 * keyed by row URI, lets cancel find the task and lets getDownloadStatus report loading.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.downloader.DownloadCallback;
import com.welbefen.kit.internal.core.downloader.DownloadTask;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.pan.db.PanStoreUri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads of cloud-disk files into the device's cloud-disk folder, each known by its row in the
 * local store: the row shows the download running and, when done, where the file is.
 */
public class FileDownloadManager {

    public static final String STATUS_LOADING = "download_loading";
    public static final String STATUS_COMPLETE = "download_complete";
    public static final String STATUS_ERROR = "download_error";

    private static final FileDownloadManager INSTANCE = new FileDownloadManager();

    /** row URI -> download URL, for the downloads running. */
    private final Map<String, String> running = new HashMap<>();
    /**
     * The application context of the most recent download call, reused by finished and cancel.
     * cancel does nothing before any download has run.
     */
    private Context context;

    public static FileDownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Downloads the file into {@code destDir/fileName}; the row behind {@code rowUri} is updated
     * as it goes.
     */
    public void download(Context context, String rowUri, String fileName, String destDir, String downloadUrl) {
        this.context = context.getApplicationContext();
        // Registered before the download starts so getDownloadStatus reports loading right away.
        // All access to running is synchronized on the map.
        synchronized (running) {
            running.put(rowUri, downloadUrl);
        }
        // Creates any missing folders of the destination path; the result is ignored.
        new File(destDir).mkdirs();
        DownloaderManager.getInstance(context).downloadFromUrl(downloadUrl, fileName, destDir, true, new DownloadCallback.DownloadCallbackAdapter() {
            @Override
            public void updateProcess(DownloadTask task) {
                DownloadProgressRegistry.getInstance().update(rowUri, task.getPercent());
            }

            @Override
            public void finishDownload(DownloadTask task) {
                // Pushes 100 before finishing so an active ring ends full, even if the last
                // progress report was lower.
                DownloadProgressRegistry.getInstance().update(rowUri, 100);
                finished(rowUri, STATUS_COMPLETE, new File(destDir, fileName).getAbsolutePath());
            }

            @Override
            public void errorDownload(DownloadTask task, MXError e) {
                finished(rowUri, STATUS_ERROR, null);
            }

            @Override
            public void cancelDownload(DownloadTask task) {
                // A cancelled download stores an empty status, so the row shows neither loading,
                // complete nor error.
                finished(rowUri, "", null);
            }
        });
    }

    private void finished(String rowUri, String status, String localPath) {
        synchronized (running) {
            running.remove(rowUri);
        }
        ContentValues values = new ContentValues();
        values.put("file_download_status", status);
        if (localPath != null) {
            values.put("file_pan_local_path", localPath);
        }
        // The row's _id is the last path segment of its URI; for example, a URI ending in /42
        // updates the record with _id 42.
        context.getContentResolver().update(PanStoreUri.PanStoreColumns.getContentUri(context), values, "_id = ?",
                new String[]{Uri.parse(rowUri).getLastPathSegment()});
        PanListenerHub.PanListener listener = PanListenerHub.getInstance().getListener();
        if (listener != null) {
            listener.onListChanged();
        }
    }

    /** Stops the row's download. */
    public void cancel(String rowUri) {
        String url;
        synchronized (running) {
            url = running.remove(rowUri);
        }
        if (url != null && context != null) {
            DownloaderManager.getInstance(context).cancelTask(url);
        }
    }

    public void stopDownload(String rowUri) {
        cancel(rowUri);
    }

    /**
     * The row's download state: loading while a download of it runs, else what the row says.
     */
    public String getDownloadStatus(String rowUri, String stored) {
        synchronized (running) {
            if (running.containsKey(rowUri)) {
                return STATUS_LOADING;
            }
        }
        // A stored loading status with no running download is reported as empty, so a row never
        // shows loading with nothing behind it.
        return STATUS_LOADING.equals(stored) ? "" : stored;
    }
}
