/*
 * Collects the app's log files into a zip and sends it to a server through FileUploader. Each
 * upload path first strips zero-length files, rewrites appinfo.txt with device, app and login
 * details via addAppInfo, deletes any stale zip at the target path, zips a folder, and hands the
 * archive to upload, which builds a single-item POST request. uploadLogAuto is the command-driven
 * entry: it compares the command's timestamp with the one last saved for the account. The
 * latch-based uploadLog then blocks until the listener reports success or failure, saving the
 * timestamp and reporting completion on success. Shared state is the lazily created singleton and
 * the log path from LogConfigurator.
 */
package com.welbefen.kit.utils.logutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.UploadLogCommands;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.HarmonyUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import unnamed.AttachmentItem;
import unnamed.CacheManager;
import unnamed.FileUploader;

public class LogUploader {

    /**
     * Created lazily by getInstance and reused afterwards; nothing else in this class assigns it.
     */
    private static LogUploader instance;

    /**
     * default url for log report
     */
    private String defaultUrl = "https://www.logreport.example/api/v1/mobile/report";

    /**
     * Writes device and app information into appinfo.txt in the log folder.
     *
     * @param context
     * @param packageInfo
     * @param loginName
     * @throws IOException
     */
    public static void addAppInfo(Context context, PackageInfo packageInfo, String loginName) throws IOException, PackageManager.NameNotFoundException {
        String logFolder = LogConfigurator.getLogPath();
        // The file sits inside the log folder, so every zip of that folder carries it.
        String appInfoFile = logFolder + File.separator + "appinfo.txt";
        File file = new File(appInfoFile);
        // Deleting and recreating the file gives each call an empty appinfo.txt, even though the
        // writer below opens in append mode. A failure to create it is thrown to the caller, while
        // write errors are only logged by the catch.
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));

            bw.append("UPLOAD DATE: " + DateUtils.currentDateTime());
            bw.newLine();

            bw.append("MOBILE BRAND: " + android.os.Build.BRAND);
            bw.newLine();

            bw.append("PRODUCT MODEL: " + android.os.Build.MODEL);
            bw.newLine();

            bw.append("SDK VERSION: " + Build.VERSION.SDK_INT);
            bw.newLine();

            bw.append("OS VERSION: " + Build.VERSION.RELEASE);
            bw.newLine();

            // extra info on HarmonyOS devices
            if (HarmonyUtils.isHarmonyOs()) {
                bw.append("HarmonyOs: true");
                bw.newLine();
                bw.append("HarmonyOs Version: " + HarmonyUtils.getHarmonyOsVersion());
                bw.newLine();
            }

            bw.append("APP PACKAGE NAME: " + packageInfo.packageName);
            bw.newLine();

            // loadLabel resolves the user-visible app name through the package manager rather than
            // reading a stored string.
            bw.append("APP  NAME: " + packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
            bw.newLine();

            bw.append("APP  VERSION NAME: " + packageInfo.versionName);
            bw.newLine();

            bw.append("APP  VERSION CODE: " + packageInfo.versionCode);
            bw.newLine();

            // The last entry is written without a trailing newline.
            bw.append("LOGIN NAME: " + loginName);

            bw.flush();
            bw.close();
        } catch (IOException e) {
            MXLog.e(MXLog.APP_WARN, e);
        }
    }

    /**
     * Get the instance of object
     *
     * @return the instance of LogUploader
     */
    public static LogUploader getInstance() {
        // The first call creates the instance and later calls return that same object.
        if (instance == null) {
            instance = new LogUploader();
        }
        return instance;
    }

    /**
     * will remove empty log file.
     *
     * @param path the log file's path
     */
    private static void removeEmptyFile(String path) {
        // Only directories are walked: a missing path or a plain file returns at once. Subfolders
        // are handled by recursion, and only zero-length regular files are deleted; the
        // directories themselves stay, even when they end up empty.
        try {
            File f = new File(path);
            if (!f.exists()) {
                return;
            }

            if (!f.isDirectory()) {
                return;
            }

            File tempFile;
            String[] tempList = f.list();
            for (int i = 0; i < tempList.length; i++) {
                tempFile = new File(f.getPath(), tempList[i]);
                if (tempFile.isDirectory()) {
                    removeEmptyFile(tempFile.getAbsolutePath());
                } else if (tempFile.exists() && tempFile.isFile() && tempFile.length() == 0) {
                    tempFile.delete();
                }
            }
        } catch (Exception e) {
            MXLog.e(MXLog.APP_WARN, e);
        }
    }

    /**
     * Wraps the zip at zipPath as one AttachmentItem of unknown type, shown under zipName, and
     * posts it; progress, completion and failure come back through listener.
     */
    public static void upload(Context context, String url, String zipPath, String zipName, FileUploader.UploadListener listener) {
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        UploadFile file = new UploadFile(new File(zipPath));
        file.setFileName(zipName);
        file.setFileType(FileType.UNKNOWN);
        AttachmentItem item = new AttachmentItem(file);
        item.setChunkSize(1024 * 1024);
        List<AttachmentItem> items = new ArrayList<AttachmentItem>();
        items.add(item);
        // A blank url and the literal text "null" both fall back to the built-in MOBILE_LOG_REPORT
        // interface. Any other value is placed in the request body.
        if (TextUtils.isEmpty(url) || TextUtils.equals("null", url)) {
            config.applyInterface(MXInterface.MOBILE_LOG_REPORT);
        } else {
            config.setBody(url);
        }
        FileUploader uploader = new FileUploader();
        uploader.setChunkDisabled(true);
        uploader.upload(context, items, config, listener);
    }

    /**
     * zip and upload the log folder, then report the finished upload
     *
     * @param context
     * @param url
     * @param timeStamp
     * @param accountId
     * @param latch
     */
    protected static void uploadLog(final Context context, String url, final String timeStamp, final int accountId, final CountDownLatch latch) {
        final String folderPath = LogConfigurator.getLogPath();
        String zipName;
        final String zipPath;
        try {
            // With no current user this line throws, and the catch returns before any upload
            // starts or the latch is awaited.
            String loginName = CacheManager.getInstance().getCurrentUser().getLogin_name();
            PackageInfo packageInfo = KitCommonUtils.getAppPackageInfo(context);
            String packageName = packageInfo.packageName;
            LogUploader.addAppInfo(context, packageInfo, loginName);
            // For example, package "com.example.app" and login "user1" give
            // "com.example.app_user1.zip".
            zipName = packageName + "_" + loginName + ".zip";

            // The zip is written to the SD card folder, outside the log folder being zipped.
            zipPath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + zipName;

            File zipFile = new File(zipPath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            FileUtil.zipDirectory(folderPath, zipPath);
        } catch (Exception e) {
            MXLog.log(MXLog.ERROR, "[ActionDataHandler][uploadLog]  upload fail error is {}", e);
            return;
        }
        // Calls the five-argument uploadLog. That method writes appinfo.txt again, deletes the zip
        // at zipPath, removes the db subfolder and zips once more before posting, so the archive
        // sent is the one it builds.
        LogUploader.uploadLog(context, url, zipPath, zipName, new FileUploader.UploadListener() {
            @Override
            public void onProgress(AttachmentItem item) {
                MXLog.i("ActionDataHandler", "[onProgress]");
            }

            @Override
            public void onSingleComplete(AttachmentItem item, String result) {
                MXLog.i("ActionDataHandler", "[onSingleComplete]");
            }

            @Override
            public void onComplete(AttachmentItem item) {
                MXLog.i("ActionDataHandler", "[fileInfo]");
                MXLog.log(MXLog.DEBUG, "[LogUploader][uploadLog] log upload succeed!");
                try {
                    // The command's timestamp is saved before the latch is released. This is what
                    // lets uploadLogAuto skip later commands whose timestamp is not newer.
                    MXPreferenceEngine.getInstance(context).saveAutoUploadLogTime(timeStamp, accountId);
                    // Releases the thread waiting in latch.await at the end of this method.
                    latch.countDown();
                    File zipFile = new File(zipPath);
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                    // The completion report runs on a worker thread, and its outcome is only
                    // logged; it does not affect the latch or the saved timestamp.
                    ThreadHelper.runOnWorker(() -> {
                        ConversationService conversationService = new ConversationService();
                        //Report that the log has been uploaded
                        conversationService.reportMobileLogUploadDone(
                                new ServiceCallback(context) {

                                    @Override
                                    public void success(Object data) {
                                        if (data != null) {
                                            MXLog.log(MXLog.DEBUG, "[LogUploader][uploadLogDone] report server succeed!");
                                        }
                                    }

                                    @Override
                                    public void failure(MXError mxerror) {
                                        if (mxerror != null)
                                            MXLog.log(MXLog.DEBUG, "[LogUploader][uploadLogDone] report server failed cause {} ", mxerror.getMessage());
                                    }
                                }
                        );
                    });
                } catch (Exception e) {
                    MXLog.e(MXLog.APP_WARN, e);
                }

            }

            @Override
            public void onFail(AttachmentItem item, MXError error) {
                MXLog.i("ActionDataHandler", "[onFail]");
                MXLog.log(MXLog.ERROR, "[ActionDataHandler][uploadLog] [onFail] upload fail error is {}", error.getMessage());
                MXLog.log(MXLog.DEBUG, "[LogUploader][uploadLog] log upload failed!");
                // No timestamp is saved on failure, so a repeated command with the same timestamp
                // leads to another attempt.
                latch.countDown();
            }

            @Override
            public void onReupload(AttachmentItem item) {
                MXLog.i("ActionDataHandler", "[onReupload]");
            }

        });
        try {
            // Blocks the calling thread until onComplete or onFail counts the latch down. An
            // interrupt ends the wait early and only prints the stack trace.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * auto upload action log
     *
     * @param context
     */
    public static void uploadLogAuto(final Context context, UploadLogCommands uploadLogCommands) {

        // A count of one matches the single countDown made by either onComplete or onFail.
        final CountDownLatch latch = new CountDownLatch(1);

        UserAccount account = CacheManager.getInstance().getCurrentUser();
        // Without a logged-in user there is no account id to key the saved timestamp, so nothing
        // is uploaded.
        if (account == null) {
            MXLog.log(MXLog.DEBUG, "[LogUploader][uploadLogAuto] current user is empty and return!");
            return;
        }

        String url = uploadLogCommands.getUrl();
        String timeStamp = MXPreferenceEngine.getInstance(context).getAutoUploadLogTime(account.getAccount_id());
        MXLog.log(MXLog.DEBUG, "[LogUploader][uploadLogAuto] get last save timeStamp {} ", timeStamp);
        // The check runs only when both timestamps are present; if either is empty, the upload
        // goes ahead.
        if (!TextUtils.isEmpty(timeStamp) && !TextUtils.isEmpty(uploadLogCommands.getTimestamp())) {
            // Example: with a saved value of 200, a command timestamp of 150 or 200 returns here,
            // while 250 uploads. Non-numeric text makes Long.parseLong throw
            // NumberFormatException, which this method does not catch.
            if (Long.parseLong(uploadLogCommands.getTimestamp()) <= Long.parseLong(timeStamp)) {
                MXLog.log(MXLog.DEBUG, "[LogUploader][uploadLogAuto] timeStamp is not smaller and return");
                return;
            }
        }

        MXLog.log(MXLog.DEBUG, "[LogUploader][uploadLogAuto] start uploadLog");
        // Passes the command's own timestamp, which onComplete stores as the new last-upload time
        // for this account.
        uploadLog(context, url, uploadLogCommands.getTimestamp(), account.getAccount_id(), latch);
    }

    /**
     * upload db log
     *
     * @param context
     * @param url
     * @param zipPath
     * @param name
     * @param listener
     */
    public void uploadDBLog(Context context, String url, String zipPath, String name, FileUploader.UploadListener listener) {
        // Only the db subfolder of the log path is zipped here. The general uploadLog deletes this
        // folder instead of sending it.
        String folderPath = LogConfigurator.getLogPath() + File.separator + "db";
        // A zipping failure is only printed; upload still runs with whatever file exists at
        // zipPath.
        try {
            File zipFile = new File(zipPath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            FileUtil.zipDirectory(folderPath, zipPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        upload(context, url, zipPath, name, listener);
    }

    /**
     * upload mail log
     *
     * @param context
     * @param url
     * @param folderPath
     * @param zipPath
     * @param name
     * @param listener
     */
    public void uploadMailLog(Context context, String url,
                              String folderPath, String zipPath, String name, FileUploader.UploadListener listener) {

        // Empty files are removed from the caller's folder rather than from the default log path.
        removeEmptyFile(folderPath);
        try {
            UserAccount account = CacheManager.getInstance().getCurrentUser();
            String loginName = account != null ? account.getLogin_name() : "unknown";
            PackageInfo packageInfo = KitCommonUtils.getAppPackageInfo(context);
            LogUploader.getInstance();
            // appinfo.txt is written to LogConfigurator's log path, not to folderPath.
            LogUploader.addAppInfo(context, packageInfo, loginName);

            File zipFile = new File(zipPath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            FileUtil.zipDirectory(folderPath, zipPath);
        } catch (Exception e) {
            MXLog.log(MXLog.DEBUG, "[uploadLog]  upload fail error is {}", e);
            e.printStackTrace();
        }

        upload(context, url, zipPath, name, listener);
    }

    /**
     * upload user actions log
     *
     * @param context
     * @param url
     * @param zipPath
     * @param name
     * @param listener
     */
    public static void uploadLog(Context context, String url,
                                 String zipPath, String name, FileUploader.UploadListener listener) {
        // The whole log path is the source, with empty files pruned first.
        String folderPath = LogConfigurator.getLogPath();
        MXLog.log(MXLog.DEBUG, "[uploadLog][LogUploader]uploadLog");
        removeEmptyFile(folderPath);
        MXLog.log(MXLog.DEBUG, "[uploadLog][LogUploader]removeEmptyFile finish!");
        try {
            UserAccount account = CacheManager.getInstance().getCurrentUser();
            String loginName = account != null ? account.getLogin_name() : "unknown";
            PackageInfo packageInfo = KitCommonUtils.getAppPackageInfo(context);
            LogUploader.getInstance();
            LogUploader.addAppInfo(context, packageInfo, loginName);

            File zipFile = new File(zipPath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            // Deleting the db subfolder before zipping keeps database logs out of this archive and
            // removes them from disk; uploadDBLog is the path that zips that folder.
            File file = new File(folderPath + File.separator + "db");
            FileUtil.deleteFolder(file);
            MXLog.log(MXLog.DEBUG, "[uploadLog][LogUploader]zip");
            FileUtil.zipDirectory(folderPath, zipPath);
            MXLog.log(MXLog.DEBUG, "[uploadLog][LogUploader]zip finish");
        } catch (Exception e) {
            MXLog.log(MXLog.DEBUG, "[uploadLog]  upload fail error is {}", e);
            e.printStackTrace();
        }

        // The upload is attempted even when the preparation above failed, since the catch only
        // logs.
        upload(context, url, zipPath, name, listener);
    }

}
