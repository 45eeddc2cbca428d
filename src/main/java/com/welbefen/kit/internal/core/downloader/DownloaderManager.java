/*
 * Queues file downloads behind one shared manager. Callers pass a FilePO and a target folder, and
 * the manager checks the stored download record and the in-memory task list before building a
 * DownloadTask. That task's callback reports progress to the file's listener and keeps the task
 * list current. A task enters the list in preDownload and leaves it on finish, cancel or error, so
 * duplicate detection only sees tasks that have started. Finished resumable tasks are written to
 * FileDbService with a download time, which is what later makes getStatus report DOWNLOADED.
 */
package com.welbefen.kit.internal.core.downloader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloaderManager {

    private static DownloaderManager instance;

    /**
     * Holds whichever Context the most recent getInstance call passed; toasts, task construction
     * and database lookups all use it.
     */
    private Context context = null;

    /**
     * Tasks that have reached preDownload and have not yet finished, been cancelled or failed;
     * searched by download URL.
     */
    private List<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();

    private FileDbService fileStore;

    /**
     * Lets downloadWithNetworkCheck report which button the user pressed on the mobile-data
     * prompt.
     */
    public interface ConfirmListener {
        void positive();

        void cancel();
    }

    private DownloaderManager(Context context) {
        this.context = context;

        this.fileStore = FileDbService.getInstance(context);

    }

    /**
     * Each call after the first replaces the stored context and database service, so the manager
     * follows the latest caller rather than the first.
     */
    public static DownloaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloaderManager(context);
        } else {
            instance.updateContext(context);
        }
        return instance;
    }

    public void addTask(DownloadTask task) {
        downloadTasks.add(task);
    }

    /**
     * Cancels only the first queued task whose URL matches; the task leaves the list later, in its
     * cancelDownload callback, not here.
     */
    public void cancelTask(String downloadUrl) {
        Iterator<DownloadTask> itr = downloadTasks.iterator();

        while (itr.hasNext()) {
            DownloadTask task = itr.next();
            FilePO fileInfo = task.getFileInfo();
            String currentDownloadUrl = fileInfo.getDownload_url();
            if (TextUtils.equals(currentDownloadUrl, downloadUrl)) {
                task.cancel(true);
                break;
            }
        }
    }

    /**
     * Shows the already-queued toast when a match is found and downloads are enabled, so getStatus
     * has that visible side effect.
     */
    private boolean isDuplicateTask(FilePO file) {
        Iterator<DownloadTask> itr = downloadTasks.iterator();

        while (itr.hasNext()) {
            DownloadTask task = itr.next();
            FilePO fileInfo = task.getFileInfo();
            String downloadUrl = fileInfo.getDownload_url();
            if (TextUtils.equals(file.getDownload_url(), downloadUrl)) {
                if (MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled())
                    KitCommonUtils.showToast(context, context.getString(R.string.mx_toast_file_have_been_added_to_download_queue), Toast.LENGTH_SHORT);
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the given string against each task's download URL, with the boolean acting as a
     * gate: passing false always yields false and shows no toast, so resolveStatus(path, url,
     * false) can never report DOWNLOADING.
     */
    private boolean hasActiveTask(String filePath, boolean hasActiveTask) {
        Iterator<DownloadTask> itr = downloadTasks.iterator();

        while (itr.hasNext()) {
            DownloadTask task = itr.next();
            FilePO fileInfo = task.getFileInfo();
            String downloadUrl = fileInfo.getDownload_url();
            if (TextUtils.equals(downloadUrl, filePath) && hasActiveTask) {
                if (MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled())
                    KitCommonUtils.showToast(context, context.getString(R.string.mx_toast_file_have_been_added_to_download_queue), Toast.LENGTH_SHORT);
                return true;
            }
        }
        return false;
    }

    public void removeTask(DownloadTask task) {
        downloadTasks.remove(task);
    }

    /**
     * Starts without force and without toasts, and marks the task resumable so a finished file is
     * recorded in the database.
     */
    public void download(FilePO file, String downloadPath) {
        startDownload(file, downloadPath, false, true, false);
    }

    /**
     * This also passes force as false; only the resumable flag is chosen by the caller, and no
     * toasts are shown.
     */
    public void downloadWithForce(FilePO file, String downloadPath, boolean hasActiveTask) {
        startDownload(file, downloadPath, false, hasActiveTask, false);
    }

    /**
     * The only wrapper that enables toasts; downloadWithNetworkCheck starts downloads through it.
     */
    public void downloadWithOptions(FilePO file, String downloadPath, boolean force, boolean hasActiveTask) {
        startDownload(file, downloadPath, force, hasActiveTask, true);
    }

    private DownloaderManager() {
    }

    /**
     * Unless forced, returns early when the database already lists the file or a queued task has
     * the same URL. Construction or launch failures are logged and swallowed, so neither the
     * caller nor the file listener hears of them.
     */
    public void startDownload(final FilePO file, String downloadPath, boolean force, final boolean hasActiveTask, final boolean showToast) {
        FileStatus status = getStatus(file);
        if (!force && (status.equals(FileStatus.DOWNLOADED) || status.equals(FileStatus.DOWNLOADING))) {
            MXLog.log("mxdebug", "[DownloaderManager] [startDownload] force is {} status is {}", force, status);
            return;
        }
        DownloadCallback callback = new DownloadCallback() {
            @Override
            public void updateProcess(DownloadTask task) {
                if (file.getListener() != null)
                    file.getListener().progress(task.getPercent(), task.getTotalSize());
            }

            @Override
            public void finishDownload(DownloadTask task) {
                DownloadObserver observer = file.getListener();
                if (observer != null) {
                    observer.completed();
                }

                // Only resumable tasks are persisted, and this record is what getStatus later
                // reads as DOWNLOADED.
                if (task.isResumable()) {
                    // The double-brace initializer stamps the current time on the shared FilePO
                    // and wraps it in a one-element list for insertFiles.
                    FileDbService.getInstance(context).insertFiles(new ArrayList<FilePO>() {
                        {
                            file.setThumbnail_url(file.getThumbnail_url());
                            file.setDownload_at(System.currentTimeMillis());
                            add(file);
                        }
                    });
                }
                removeTask(task);
            }

            @Override
            public void preDownload(DownloadTask task) {
                DownloadObserver listener = file.getListener();
                if (showToast) {
                    if (MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled())
                        KitCommonUtils.showToast(context, context.getString(R.string.mx_toast_file_will_be_download), Toast.LENGTH_SHORT);
                }
                addTask(task);
                if (listener != null) {
                    listener.start();
                }
            }

            @Override
            public long timeout() {
                return file.timeout();
            }

            @Override
            public void cancelDownload(DownloadTask task) {
                removeTask(task);
                if (showToast) {
                    if (MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled())
                        KitCommonUtils.showToast(context, context.getString(R.string.mx_toast_download_canceled), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void errorDownload(DownloadTask task, MXError error) {
                DownloadObserver listener = file.getListener();
                // A supplied error shows its own message; otherwise the toast is the file name
                // followed by the generic failure text.
                if (error != null) {
                    if (showToast) {
                        if (MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled())
                            KitCommonUtils.showToast(context, error.getMessage(), Toast.LENGTH_SHORT);
                    }
                } else {
                    if (showToast) {
                        if (MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled())
                            KitCommonUtils.showToast(context, task.getFileInfo().getName() + context.getString(R.string.mx_toast_download_fail), Toast.LENGTH_SHORT);
                    }
                }
                removeTask(task);
                if (listener != null) {
                    // The listener receives an empty message whichever branch ran.
                    listener.error("");
                }
            }
        };
        try {
            DownloadTask downLoadTask = new DownloadTask(context, file, downloadPath, callback);
            // The hasActiveTask flag becomes the task's resumable setting, which decides
            // persistence in finishDownload.
            downLoadTask.setResumable(hasActiveTask);
            // On API 11 and later, tasks run on the shared scheduled pool; older platforms fall
            // back to execute().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                //使用全局线程池
                downLoadTask.executeOnExecutor(ThreadPoolManager.getGlobalScheduledThreadPool());
            } else {
                downLoadTask.execute();
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * Takes the caller's own callback, so none of the queue bookkeeping, toasts or database writes
     * of startDownload happen on this path.
     */
    public void downloadFromUrl(String downloadUrl, String fileName, String downloadPath, boolean resumable, DownloadCallback callback) {
        // The path is built by plain concatenation, e.g. "/sdcard/dl/" + "a.pdf" gives
        // "/sdcard/dl/a.pdf". Passing resumable as false turns off the queue check.
        FileStatus status = resolveStatus(downloadPath + fileName, downloadUrl, resumable);
        if (FileStatus.DOWNLOADED.equals(status) || FileStatus.DOWNLOADING.equals(status)) {
            return;
        }
        try {
            // The FilePO carries only the URL and the name, and the task's resumable flag is never
            // set.
            FilePO file = new FilePO();
            file.setDownload_url(downloadUrl);
            file.setName(fileName);
            DownloadTask downLoadTask = new DownloadTask(context, file, downloadPath, callback);
            downLoadTask.execute();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    private boolean fileExists(String downloadPath) {
        File file = new File(downloadPath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    private void updateContext(Context newContext) {
        this.context = newContext;
        fileStore = FileDbService.getInstance(context);
    }

    /**
     * Checks for the file on disk first, then looks in the in-memory queue by URL.
     */
    private FileStatus resolveStatus(String downloadPath, String downloadUrl, boolean hasActiveTask) {
        if (fileExists(downloadPath)) {
            return FileStatus.DOWNLOADED;
        } else if (hasActiveTask(downloadUrl, hasActiveTask)) {
            return FileStatus.DOWNLOADING;
        }
        return FileStatus.UNDOWNLOAD;
    }

    /**
     * A database record takes precedence over the queue, and a queue match may show a toast.
     */
    public FileStatus getStatus(FilePO file) {
        if (fileStore.isFileDownloaded(file)) {
            return FileStatus.DOWNLOADED;
        } else if (isDuplicateTask(file)) {
            return FileStatus.DOWNLOADING;
        }
        return FileStatus.UNDOWNLOAD;
    }

    public void downloadWithPrompt(final Context context, final FilePO file, final String downloadPath) {
        downloadWithNetworkCheck(context, file, downloadPath, true, null);
    }

    /**
     * A null ctx falls back to the stored context. With no network, only a toast is shown and
     * listener is not called. On anything other than connected Wi-Fi, a file over the limit
     * prompts first: confirming starts the download and then calls positive, while declining only
     * calls cancel.
     */
    public void downloadWithNetworkCheck(Context ctx, final FilePO file, final String downloadPath, final boolean hasActiveTask, final ConfirmListener listener) {
        if (ctx == null) {
            ctx = this.context;
        }
        ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (KitCommonUtils.isNetworkAvailable(ctx)) {
            boolean isWifi = wifiNetwork != null && wifiNetwork.isAvailable() && wifiNetwork.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
            boolean isLimitedSize;
            // The limit comes from a string resource. When it is empty, limit stays 0 and any file
            // with a positive size counts as over it. With a limit of 500, a size of 800 prompts
            // and a size of 300 does not.
            String strLimit = ResourceUtils.getStringByName(ctx, "mx_down_file_size_limit");
            int limit = 0;
            if (!TextUtils.isEmpty(strLimit)) {
                limit = Integer.parseInt(strLimit);
            }
            isLimitedSize = file.getSize() > limit;
            if (!isWifi && isLimitedSize) {
                Resources resources = ctx.getResources();
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadWithOptions(file, downloadPath, false, hasActiveTask);
                        if (listener != null) {
                            listener.positive();
                        }
                    }
                };
                DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.cancel();
                        }
                    }
                };
                KitCommonUtils.showConfirmDialog(ctx, resources.getString(R.string.mx_system_tip),
                        resources.getString(R.string.mx_file_to_server_no_wifi_confirm), positiveListener, negativeListener, true);

            } else {
                downloadWithOptions(file, downloadPath, false, hasActiveTask);
            }
        } else {
            KitCommonUtils.showToastResId(ctx, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Scans every stored record and returns the name of the first one with a matching URL, or null
     * when none matches.
     */
    public String getFileName(String downloadUrl) {
        List<FilePO> files = fileStore.getAllFiles();
        for (FilePO file : files) {
            if (file != null && file.getDownload_url() != null && TextUtils.equals(file.getDownload_url(), downloadUrl)) {
                return file.getName();
            }

        }
        return null;
    }
}
