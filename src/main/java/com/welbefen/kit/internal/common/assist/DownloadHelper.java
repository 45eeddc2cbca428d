/*
 * Downloads one file from a URL into the kit's download root on a background AsyncTask, shows its
 * state in one system notification, and reports to an optional DownloadListener. The constructor
 * builds the FileDownloader with the inner task as its callback. Callers then run checkDuplicate,
 * which may hand back a recorded file, or startDownload directly; set the listener first, since
 * without one a duplicate is downloaded again. FileDownloader reports file info, progress and
 * completion through the task, which fills the shared filePo, records the finished file through
 * FileDbService and switches the notification to one that opens the file. Every notification uses
 * id 998876, so each post replaces the previous one, and since the task is created once per helper
 * and an AsyncTask executes only once, each instance performs at most one download.
 */
package com.welbefen.kit.internal.common.assist;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.downloader.DownloadException;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;

import unnamed.CacheManager;

public class DownloadHelper {

    /**
     * Codes passed from doInBackground to onPostExecute, which shows a toast for each code other
     * than RESULT_SUCCESS.
     */
    private static final int       RESULT_SUCCESS       = 0x2;
    private static final int       RESULT_FAILED        = 0x3;
    private static final int       RESULT_NO_SDCARD     = 0x4;
    private static final int       RESULT_ERROR_MESSAGE = 0x5;

    private FileDownloader         downloader           = null;
    private String                 url                  = null;
    private String                 fileName             = null;
    /**
     * Set by onFileInfo and read by the progress and completion paths; showCompleteNotification
     * posts nothing while it is null.
     */
    private FilePO                 filePo               = null;
    private String                 errorMessage         = null;
    private final Context          context;
    private NotificationManager    notificationManager  = null;
    /**
     * Last notification posted under id 998876; non-null means one may still be showing, so
     * startDownload and showCompleteNotification cancel it before posting.
     */
    private Notification           notification         = null;

    private DownloadListener       listener;

    /**
     * Created with the helper and also given to FileDownloader as its callback, so one object both
     * runs the background work and receives the download events.
     */
    private DownloadTask           task                 = new DownloadTask();

    /**
     * onProgress and onComplete come from the task's download callbacks, onDuplicate from
     * checkDuplicate.
     */
    public interface DownloadListener {

        void onProgress(long transferredBytes, long totalBytes);

        void onComplete(File file);

        void onDuplicate(FilePO filePo, File file);

        void onError(String message);
    }

    private class DownloadTask extends AsyncTask<Integer, Long, Integer> implements FileDownloader.DownloadCallback {

        @Override
        public void onDownloading(long progress, boolean finished) {
            MXLog.i("DownloadThread", "[onDownloading]progress:" + progress);
            // Only calls marked finished reach the listener and the notification. The total passed
            // to onProgress is always -1, and the bar treats the progress as a value out of 100:
            // 40 draws it 40% full.
            if (finished) {
                if (listener != null) {
                    listener.onProgress(progress, -1);
                }
                // Depends on onFileInfo having set filePo before progress is reported.
                Notification downloading = new Notification.Builder(context).setContentText(filePo.getName())
                                .setSmallIcon(R.drawable.mx_download_file)
                                .setProgress(100, (int) progress, false)
                                .setAutoCancel(false)
                                .setContentTitle(context.getString(R.string.mx_notification_downloading_message))
                                .build();
                notificationManager.notify(998876, downloading);
            }
        }

        @Override
        public void onFileInfo(FilePO info) {
            MXLog.i("DownloadThread", "[onDownloadStart]");
            filePo = info;
        }

        @Override
        public void onDownloadComplete(File file) {
            MXLog.i("DownloadThread", "[onDownloadComplete]");
            // Posted before filePo is updated; the notification reads only the name and content
            // type, which are already set.
            showCompleteNotification(file.getPath());
            
            filePo.setSize(file.length());
            // The canonical path resolves links and relative parts; if that lookup throws, the
            // absolute path is stored instead, so a path is recorded either way.
            try {
                filePo.setLocal_file_path(file.getCanonicalPath());
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
                filePo.setLocal_file_path(file.getAbsolutePath());
            }

            // Records the finished file in the same FileDbService that checkDuplicate searches.
            FileDbService service = FileDbService.getInstance(context);
            ArrayList<FilePO> files = new ArrayList<FilePO>();
            files.add(filePo);
            service.insertFiles(files);

            if (listener != null) {
                listener.onComplete(file);
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            MXLog.i("DownloadThread", "[doInBackground]");
            // Runs the blocking download on the AsyncTask worker thread; onPostExecute then gets
            // the result code on the main thread.
            return download();
        }

        @Override
        protected void onPostExecute(Integer result) {
            MXLog.i("DownloadThread", "[onPostExecute]");
            // After a success the completion notification keeps its open action. Otherwise the
            // notification from startDownload is rebuilt from a null path, with no open action.
            if (notification != null && result != RESULT_SUCCESS) {
                showCompleteNotification(null);
            }

            
            // RESULT_FAILED and RESULT_NO_SDCARD also cancel the notification;
            // RESULT_ERROR_MESSAGE only shows the downloader's text and leaves the notification
            // posted above in place.
            if (result == RESULT_FAILED) {
                showErrorAndCancel(R.string.mx_toast_download_error);
            } else if (result == RESULT_ERROR_MESSAGE) {
                KitCommonUtils.showToast(context, errorMessage, Toast.LENGTH_SHORT);
            } else if (result == RESULT_NO_SDCARD) {
                showErrorAndCancel(R.string.mx_toast_sdcard_not_existed);
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            MXLog.i("DownloadThread", "[onProgressUpdate]");
        }
    }

    public DownloadHelper(Context context, String url, String fileName) {
        this(context, url, fileName, null);
    }

    /**
     * config goes to the downloader as its request parameters and may be null, which is what the
     * three-argument constructor passes.
     */
    public DownloadHelper(Context context, String url, String fileName, RequestConfig config) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        initDownloader(config);
    }

    private void initDownloader(RequestConfig config) {
        // Creates the download root if it is missing, before FileDownloader is given that folder.
        File fileRoot = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        if (!fileRoot.exists()) {
            fileRoot.mkdirs();
        }
       
        downloader = new FileDownloader(fileRoot, null, this.task);
        downloader.setContext(context);
        downloader.setRequestParams(config);
    }

    private void showErrorAndCancel(int textId) {
        KitCommonUtils.showToastResId(context, textId, Toast.LENGTH_SHORT);
        if (notificationManager != null) {
            notificationManager.cancel(998876);
        }
    }

    /**
     * A DownloadException maps to RESULT_ERROR_MESSAGE (keeping its text for onPostExecute) when
     * downloader.isSuccess() is false, and to RESULT_FAILED when it is true. Other exception types
     * are not caught here.
     */
    private int download() {
        try {
            downloader.download(this.url, this.fileName);
            return RESULT_SUCCESS;
        } catch (DownloadException e) {
            MXLog.e("mx_app_warning", e);
            if (!downloader.isSuccess()) {
                this.errorMessage = e.getMessage();
                return RESULT_ERROR_MESSAGE;
            } else {
                return RESULT_FAILED;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showCompleteNotification(String filePath) {
        // The old notification is cleared first, so when filePo is null the call leaves no
        // notification at all.
        if (notification != null) {
            notificationManager.cancel(998876);
            notification = null;
        }

        if (filePo == null) {
            return;
        }

        // builder is the variant with an open action; it replaces the plain completion
        // notification below only when a file path is given.
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        builder.setTicker(filePo.getName() + context.getString(R.string.mx_notification_file_download_complete_message));
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);

        notification = new Notification.Builder(context).setSmallIcon(R.drawable.mx_download_file_complete)
                        .setContentTitle(filePo.getName())
                        .setContentText(context.getString(R.string.mx_notification_file_download_complete_message))
                        .setAutoCancel(false).build();
        notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        if (!TextUtils.isEmpty(filePath)) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File file = new File(filePath);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                MXLog.e("FileViewTool", "[showAttachmentFile]Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
                uri = FileProvider.getUriForFile(context, KitCommonUtils.getFileProviderAuthority(context), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.parse("file://" + filePath);
            }

            intent.setDataAndType(uri, this.filePo.getContent_type());

            PendingIntent pendingIntent = null;

            try {
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0;
                // FLAG_IMMUTABLE is added only from API 23, where it exists.
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT
                                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            } catch (ActivityNotFoundException e) {
                KitCommonUtils.showToast(context, context.getResources().getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
            } catch (Exception e) {
                MXLog.e("FileViewTool", "[switchCompleteNotification]Exception:" + e.toString());
                MXLog.e("mx_app_warning", e);
            }

            // If creating the pending intent threw, it is still null here and the notification has
            // no open action.
            builder.setContentIntent(pendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
            } else {
                notification = builder.getNotification();
            }
        }
        notificationManager.notify(998876, notification);
    }

    /**
     * Does nothing when no user is cached. The stored path is the root and the stored name joined
     * with no separator added, so root "/d/" and name "a.pdf" give "/d/a.pdf"; whether that file
     * exists is not checked.
     */
    public void checkDuplicate() {
        FileDbService service = FileDbService.getInstance(context);
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null) return;
        FilePO duplicate = service.getFileByUrl(userAccount.getCurrentIdentity().getId(), this.url);
        File localFile = null;
        if (duplicate != null) {
            String filePath = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + duplicate.getName();
            localFile = new File(filePath);
        }

        // localFile is non-null whenever duplicate is, so a duplicate reaches the listener exactly
        // when a listener is set; otherwise the file is downloaded again.
        if (duplicate != null && localFile != null && listener != null) {
            listener.onDuplicate(duplicate, localFile);
        } else {
            startDownload();
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startDownload() {
        if (notification != null) {
            notificationManager.cancel(998876);
            notification = null;
        }
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setTicker(context.getString(R.string.mx_notification_downloading_message));
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_LIGHTS);

        // The content intent is a bare ACTION_MAIN with no component or package.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        builder.setContentIntent(pi);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        notificationManager.notify(998876, notification);

        // The task starts last so that the downloading notification is already posted when the
        // callbacks replace it.
        task.execute();
    }
}
