/*
 * Downloads an app upgrade, either as a smart patch or as a full APK, and installs it only when
 * the resulting file's MD5 matches the server fingerprint. The constructor picks the URL and mode
 * in prepareDownload and builds an ApkDownloader with downloadTask as its listener. startDownload
 * posts an ongoing progress notification and runs the AsyncTask, whose background step calls
 * downloader.download. Progress comes back through onDownloadProgress and publishProgress into the
 * notification. On completion the file is patched or renamed, checked and installed, or the retry
 * dialog opens. All notification calls share id 998877 and the notification field, while smartMode
 * and downloadUrl switch to full mode after a failure.
 */
package com.welbefen.client.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.welbefen.client.R;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;

import com.welbefen.kit.internal.common.util.FileUtil;
import unnamed.FileMd5Util;
import unnamed.AppConfigUtils;
import unnamed.AppUtils;

public class SmartUpgradeHelper {

    /**
     * Codes handed from downloadApk to onPostExecute.
     */
    private final static int RESULT_OK = 2;
    private final static int RESULT_DOWNLOAD_ERROR = 3;
    private final static int RESULT_NO_SDCARD = 4;
    private final Context context;
    private AppUpgradeInfo upgradeInfo;
    /**
     * Can hold a relative path; makeUpDownloadUrl stores the prefixed form back here, so the host
     * is added only once.
     */
    private String downloadUrl = null;
    private ApkDownloader downloader;
    /**
     * When true, the downloaded file is a patch that must go through smartPatch before its MD5 is
     * checked.
     */
    private boolean smartMode = false;
    /**
     * Once set, later retryDownload calls show no further dialog; nothing in this class clears it.
     */
    private boolean retryDialogShowing = false;
    private NotificationManager notificationManager = null;
    /**
     * Non-null only while a progress notification is live; progress updates are dropped while it
     * is null.
     */
    private Notification notification = null;
    /**
     * Created eagerly because prepareDownload hands this instance to ApkDownloader as its
     * listener.
     */
    private DownloadTask downloadTask = new DownloadTask();

    public SmartUpgradeHelper(Context context, AppUpgradeInfo upgradeInfo) {
        this.context = context;
        this.upgradeInfo = upgradeInfo;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Needs upgradeInfo already assigned, and it is what creates downloader.
        prepareDownload();
    }

    /**
     * Runs the blocking download off the UI thread and also receives ApkDownloader's progress and
     * completion callbacks.
     */
    private class DownloadTask extends AsyncTask<Integer, Long, Integer> implements ApkDownloader.DownloadListener {

        @Override
        public void onDownloadProgress(long progress) {
            // publishProgress delivers the value to onProgressUpdate on the UI thread.
            publishProgress(progress);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return downloadApk();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The network check comes first, so with no connection only the toast appears,
            // whatever the result code.
            if (!AppUtils.isNetworkConnected(context)) {
                showToast(R.string.error_no_network);
                return;
            }

            // A smart-mode failure falls back once to a full download; since smartMode is then
            // false, a second failure opens the retry dialog.
            if (result == RESULT_DOWNLOAD_ERROR) {
                if(smartMode) {
                    MXLog.log("mxdebug", "[onPostExecute]" + "MESSAGE_DOWNLOAD_ERROR");
                    //如果智能升级下载失败，则改为全量下载再试一次
                    downloadUrl = upgradeInfo.getUpgrade_url();
                    smartMode = false;
                    //如果不重新初始化downloadTask，会报错：java.lang.IllegalStateException: Cannot execute task: the task has already been executed (a task can be executed only once)
                    downloadTask = new DownloadTask();
                    // The downloader still points at the finished task, so it must be told to
                    // report to the new one.
                    downloader.setDownloadListener(downloadTask);
                    downloadTask.execute();
                }else{
                    retryDownload();
                }
            }else if(result == RESULT_NO_SDCARD) {
                showToast(R.string.toast_sdcard_not_existed);
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // A value such as 45 shows as 45%, while anything above 100 is formatted as a file
            // size by buildProgressView.
            updateProgressNotification(values[0].intValue());
        }

        @Override
        public void onDownloadComplete(String filePath) {
            MXLog.log("mxdebug", "[SmartUpgradeHelper] [UpgradeThread] filePath {} ", filePath);
            updateProgressNotification(100);
            // For example, app name Demo and version code 42 give Demo_version_42.apk.
            String fileName = upgradeInfo.getApp_name()+"_version_"+upgradeInfo.getVersion_code()+".apk";
            MXLog.log("mxdebug", "[SmartUpgradeHelper] [UpgradeThread] fileName {} ", fileName);
            try {
                if(smartMode){
                    String apkFilePath = null;
                    MXLog.log("mxdebug", "DO Patch!!");
                    MXLog.log("mxdebug", "Before Patch: {} and apk md5 is {}", filePath, FileMd5Util.getFileMd5(new File(filePath)));
                    // smartPatch combines the downloaded patch into a full APK written under the
                    // download root with the versioned name.
                    apkFilePath = MXKit.getInstance().smartPatch(context, filePath, MXKit.getInstance().getKitConfiguration().getDownloadApkRoot() + fileName );

                    // The patch is no longer needed once the APK exists; filePath now refers to
                    // the patched APK.
                    deleteFile(filePath);
                    filePath = apkFilePath;
                    String patchMd5 = FileMd5Util.getFileMd5(new File(filePath));
                    MXLog.log("mxdebug", "After Patch: {} and apk md5 is {}", filePath, patchMd5);

                    MXLog.log("mxdebug", "server MD5 is {} ", upgradeInfo.getFingerprint());
                    // Compared without case, since the hex digest and the fingerprint may differ
                    // only in letter case.
                    if(patchMd5.equalsIgnoreCase(upgradeInfo.getFingerprint())){
                        MXLog.log("mxdebug", "Install APK!");
                        installApk(filePath);
                        showInstallNotification(filePath);
                    }else{
                        MXLog.log("mxdebug", "MD5 NOT MATCH , retryDownload!!");
                        retryDownload();
                    }
                }else{
                    MXLog.log("mxdebug", "DO FULL!!");
                    File source = new File(filePath);
                    File target = new File(MXKit.getInstance().getKitConfiguration().getDownloadApkRoot() + fileName );
                    // Moves the download to the versioned name; the MD5 check below reads the
                    // target path.
                    source.renameTo(target);
                    filePath = target.getAbsolutePath();
                    if(FileMd5Util.getFileMd5(target).equalsIgnoreCase(upgradeInfo.getFingerprint())){
                        installApk(filePath);
                        showInstallNotification(filePath);
                    }else{
                        MXLog.log("mxdebug", "DO FULL, MD5 NOT MATCH , retryDownload!!");
                        retryDownload();
                    }

                }
            } catch (IOException e) {
                // A failed patch, move or MD5 read opens the retry dialog, as any other
                // Throwable does.
                MXLog.log("mxdebug", "[SmartUpgradeHelper][onDownloadComplete] IOException {}" , e.getMessage());
                retryDownload();
            }catch (Throwable e){
                MXLog.log("mxdebug", "[SmartUpgradeHelper][onDownloadComplete] Throwable {}" , e.getMessage());
                retryDownload();
            }
        }
    }

    private void showToast(int resId){
        // Every toast also removes the progress notification, since each caller shows it at the
        // end of a download attempt.
        AppUtils.showToastMessage(context, context.getString(resId), Toast.LENGTH_SHORT);
        if (notificationManager != null) {
            notificationManager.cancel(998877);
        }
    }

    private void showRetryDownloadDialog() {
        MXDialog.Builder builder = new MXDialog.Builder(context);
        builder.setTitle(String.format(context.getString(R.string.app_upgrade), upgradeInfo.getVersion()));
        // The message depends on the mode at the time the dialog is built; the OK handler then
        // switches to full mode.
        builder.setMessage(smartMode ? R.string.notification_downloading_smart_error_message :R.string.notification_downloading_error_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK hands the full-package URL to whatever activity handles ACTION_VIEW for it,
                // instead of downloading inside the app.
                downloadUrl = upgradeInfo.getUpgrade_url();
                smartMode = false;

                if(null != notification) {
                    notificationManager.cancel(998877);
                    notification = null;
                }

                Intent intent = null;
                Uri uri = null;
                try {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    uri = Uri.parse(makeUpDownloadUrl());
                    intent.setData(uri);
                    intent.putExtra("direct", true);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MXLog.log("mxdebug", "[showRetryDownloadDialog] full upgrade failed by url {} ", uri);
                }

                dialog.dismiss();
            }

        });
        // A mandatory upgrade gets no cancel button and, below, cannot be dismissed with back or
        // an outside tap.
        if (!upgradeInfo.isMandatoryUpgrade()) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (notificationManager != null) {
                        notificationManager.cancel(998877);
                    }
                }
            });
        }
        Dialog dialog = builder.create();
        dialog.setCancelable(!upgradeInfo.isMandatoryUpgrade());
        dialog.show();
    }

    private void retryDownload() {

        // Can be reached from a non-UI thread, so the dialog is posted with runOnUiThread; the
        // cast requires the helper's context to be an Activity.
        if (!retryDialogShowing) {
            retryDialogShowing = true;
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Showing a dialog on a finishing Activity can fail, so it is skipped then.
                    if (!((Activity) context).isFinishing())
                        showRetryDownloadDialog();
                }
            });
        }
    }

    private int downloadApk() {
        try {
            // Blocks until the download ends; only DownloadException becomes
            // RESULT_DOWNLOAD_ERROR, other exceptions propagate.
            downloader.download(context, makeUpDownloadUrl(), null);
            return RESULT_OK;
        } catch (DownloadException e) {
            return RESULT_DOWNLOAD_ERROR;
        }
    }

    private void installApk(String filePath) {
        if (notificationManager != null) {
            // Removes the progress notification before the installer opens.
            notificationManager.cancel(998877);
        }
        AppUtils.installApkWithLog(context, filePath);
    }

    private void showInstallNotification(String filePath) {
        try {
            // Drops the progress notification so the install notification can take id 998877.
            if (notification != null) {
                notificationManager.cancel(998877);
                notification = null;
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(context.getString(R.string.app_name)).setContentText(context.getString(R.string.notification_downloading_upgrade_complete))
                    .setSmallIcon(R.drawable.ic_launcher);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            File file = new File(filePath);

            // The authority must match a declared FileProvider. For a package other than
            // com.welbefen.client it is prefixed, e.g. "com.example.app.mx.file.provider".
            String ATRR_PACKAGE_NAME = "";
            if (!"com.welbefen.client".equals(context.getPackageName())) {
                ATRR_PACKAGE_NAME = context.getPackageName() + ".";
            }
            Uri uri = null;

            uri = FileProvider.getUriForFile(context, ATRR_PACKAGE_NAME + "mx.file.provider", file);
            // The read grant lets the installer open the content URI of the private file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_IMMUTABLE is added only from Android M, where the constant exists.
            PendingIntent pt = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            builder.setContentIntent(pt);
            builder.setAutoCancel(true);
            // This local shadows the field, which stays null, so later progress updates are
            // ignored.
            final Notification notification = builder.build();
            notification.defaults = Notification.DEFAULT_LIGHTS;
            notificationManager.notify(998877, notification);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            //Just suppress the exception.
        }

    }

    private void buildProgressView(int progress) {
        try {
            if (notification == null) {
                return;
            }
            String progressTips = "";
            // Values above 100 are treated as a byte count, e.g. 2048 goes through formatFileSize,
            // while 50 becomes "50%"; the bar's maximum stays 100.
            if (progress > 100) {
                progressTips = FileUtil.formatFileSize(progress);
            } else {
                progressTips = progress + "%";
            }
            String contentDesc = context.getString(R.string.notification_downloading_upgrade_progress) + progressTips;
            // A fresh RemoteViews is built on each update and replaces the notification's content
            // view.
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.upgrade_notification);
            contentView.setTextViewText(R.id.tv_process, contentDesc);
            contentView.setProgressBar(R.id.pb_download, 100, progress, false);
            notification.contentView = contentView;
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    private void updateProgressNotification(int progress) {
        try {
            if (notification == null) {
                return;
            }
            buildProgressView(progress);
            // The same id replaces the existing notification instead of adding a new one.
            notificationManager.notify(998877, notification);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    private String makeUpDownloadUrl() {
        // relative paths get the configured server host prepended
        if (downloadUrl != null && !downloadUrl.startsWith("http")) {
            // Any value starting with http, which includes https, is kept; a path like
            // /pkg/app.apk gets the configured host value in front.
            downloadUrl = AppConfigUtils.getConfigValue(context, "upgrade_download_url_server_host") + downloadUrl;
        }
        MXLog.log("mxdebug", "[makeUpDownloadUrl] make up download url {} ", downloadUrl);
        return downloadUrl;
    }


    private void prepareDownload() {
        // The download root must exist before ApkDownloader and smartPatch write into it.
        File downloadDir = new File(MXKit.getInstance().getKitConfiguration().getDownloadApkRoot());
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        if (upgradeInfo.isSmartUpgrade()) { //进入智能升级线路
            downloadUrl = upgradeInfo.getSmart_url();
            MXLog.log("mxdebug", "smart upgrade download url: " + downloadUrl);
            smartMode = true;
        } else {
            downloadUrl = upgradeInfo.getUpgrade_url();
            MXLog.log("mxdebug", "normal download url: " + downloadUrl);
            smartMode = false;
        }
        // downloadTask here is the first instance; a fallback later rewires the listener to a
        // replacement.
        downloader = new ApkDownloader(context, upgradeInfo, downloadDir, "patcher.patch", downloadTask);
    }

    /**
     * Installs an already downloaded APK only if its MD5 matches. A mismatch or a read failure
     * opens the retry dialog.
     */
    public void startInstall(String filePath) {
        try {
            MXLog.log("mxdebug", "DO startInstall!!");
            File apk = new File(filePath);
            if (FileMd5Util.getFileMd5(apk).equalsIgnoreCase(upgradeInfo.getFingerprint())) {
                installApk(apk.getAbsolutePath());
                showInstallNotification(apk.getAbsolutePath());
            }else{
                MXLog.log("mxdebug", "DO FULL, MD5 NOT MATCH , retryDownload!!");
                retryDownload();
            }
        } catch (IOException e) {
            MXLog.log("mxdebug", "SmartUpgradeHelper , startInstall exception: " + e);
            retryDownload();
        }
    }

    /**
     * The context argument builds the notification, while the field context supplies strings and
     * the pending intent.
     */
    public void startDownload(Context context){
        try {
            if (null != (notification)) {
                notificationManager.cancel(998877);
                notification = null;
            }

            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O a channel id is required, or the notification is not shown.
                builder = new NotificationCompat.Builder(context, "mx_own_notification_channel_id_other");
            } else {
                builder = new NotificationCompat.Builder(context);
            }
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            builder.setContentText(this.context.getString(R.string.notification_downloading_upgrade));
            notification = builder.build();
            notification.defaults = Notification.DEFAULT_LIGHTS;
            // Ongoing, so the user cannot swipe the notification away during the download.
            notification.flags = Notification.FLAG_ONGOING_EVENT;

            Intent startActivity = new Intent(Intent.ACTION_MAIN);
            startActivity.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pt = PendingIntent.getActivity(this.context, 0, startActivity, PendingIntent.FLAG_CANCEL_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

            // Sets the notification's initial content view at 0% before it is first posted.
            buildProgressView(0);
            notificationManager.notify(998877, notification);

            // An AsyncTask executes only once, so a second call throws IllegalStateException,
            // which the catch below logs.
            downloadTask.execute();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            //Just suppress the exception.
        }
    }

    /**
     * The result of delete is not checked, so a file that cannot be removed is left in place
     * silently.
     */
    private void deleteFile(String filePath){
        File file = new File(filePath);
        file.delete();
    }
}
