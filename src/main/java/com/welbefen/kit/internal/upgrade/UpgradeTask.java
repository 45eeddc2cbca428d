/*
 * Runs one plugin-app upgrade: start chooses a full package or a patch, names a temporary file,
 * and hands the download to DownloaderManager with an observer. The observer passes start, error
 * and throttled progress to the listener, and on completion builds <versionCode>.zip in the app
 * folder by rename or by patching the previous package. It then checks the MD5, clears www and
 * unpacks. Any failure in that install step reaches the listener as onUpdateFail and stops before
 * onInstallComplete. lastProgress lives on the instance, so a second start on the same task begins
 * with the previous run's last percentage.
 */
package com.welbefen.kit.internal.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.special.AndroidSmartUpdates.helper.PatchHelper;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.MD5Util;
import com.welbefen.kit.internal.core.downloader.DownloadObserver;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads and installs a new version of a plugin app: the full package (upgrade_url), or, for a
 * smart upgrade when the package of the installed version is kept, a patch (smart_url) applied to
 * it. The package, checked against the fingerprint, is kept as &lt;appPath&gt;/&lt;versionCode&gt;.zip and
 * unpacked into the app's folder (plugin.properties, www/).
 */
public class UpgradeTask {

    /** Apps whose upgrade is under way, by app id. */
    public static final Map<String, Boolean> upgradingApps = new ConcurrentHashMap<String, Boolean>();

    protected final Context context;
    protected final AppUpgradeInfo upgradeInfo;
    private final String lastVersionZipPath;
    /**
     * Last percentage sent to the listener; starting at -1 means the first progress callback, even
     * at 0, is always reported.
     */
    private int lastProgress = -1;

    /** lastVersionZipPath: the kept package of the installed version, the base of a patch. */
    public UpgradeTask(Context context, AppUpgradeInfo upgradeInfo, String lastVersionZipPath) {
        this.context = context;
        this.upgradeInfo = upgradeInfo;
        // Must be non-null: completed builds a File from it even for a full upgrade, and a null
        // there ends in onUpdateFail.
        this.lastVersionZipPath = lastVersionZipPath;
    }

    public void start(boolean closeProgressBar, final AppCenterManager.OnAPPUpgradeListener listener) {
        final String appId = upgradeInfo.getApp_id();
        final String appPath = AppcenterUtils.getAppPath(appId);
        // The folder must exist before the downloader writes into it and before the rename or
        // patch target is created; an existing folder is fine.
        new File(appPath).mkdirs();
        // A smart upgrade happens only when the previous package is still on disk; otherwise the
        // full package is fetched, even if the server offered a patch.
        final boolean smart = upgradeInfo.isSmartUpgrade() && new File(lastVersionZipPath).exists();
        // Example: app "a1" with version code 12 gives "a1_12.patch" or "a1_12.download", so an
        // unfinished file never carries the final <versionCode>.zip name.
        final String tempName = appId + "_" + upgradeInfo.getVersion_code() + (smart ? ".patch" : ".download");
        final FilePO file = new FilePO();
        file.setDownload_url(smart ? upgradeInfo.getSmart_url() : upgradeInfo.getUpgrade_url());
        file.setName(tempName);
        file.setListener(new DownloadObserver() {
            @Override
            public void start() {
                listener.onStart(appId);
            }

            @Override
            public void error(String message) {
                MXError error = new MXError();
                error.setMessage(message);
                listener.onUpdateFail(appId, error);
            }

            @Override
            public void progress(long current, long total) {
                // Long arithmetic before the cast keeps large files from overflowing: 512 of 2048
                // gives 25, and a total of 0 or -1 reports 0.
                int progress = total <= 0 ? 0 : (int) (current * 100 / total);
                // Only changes are forwarded, so a download produces at most about 101 progress
                // calls.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    listener.onProgressUpdate(progress, appId);
                }
            }

            @Override
            public void completed() {
                // Both events fire before any install work, so onStartInstall does not yet mean
                // the package is valid.
                listener.onDownloadComplete(appId);
                listener.onStartInstall(appId);
                File downloaded = new File(appPath, tempName);
                File newZip = new File(appPath, upgradeInfo.getVersion_code() + ".zip");
                try {
                    if (smart) {
                        // PatchHelper.a gets the patch, the target path and the base package; if
                        // it throws, the patch file stays on disk because the delete is skipped.
                        new PatchHelper(context).a(downloaded.getPath(), newZip.getPath(), lastVersionZipPath);
                        FileUtil.deleteFile(downloaded);
                    } else if (!downloaded.renameTo(newZip)) {
                        throw new IllegalStateException("cannot move " + downloaded);
                    }
                    String fingerprint = upgradeInfo.getFingerprint();
                    // An empty fingerprint skips the check. The comparison ignores case, so upper-
                    // and lower-case hex MD5 both match. A mismatching package is deleted before
                    // failing.
                    if (!TextUtils.isEmpty(fingerprint) && !fingerprint.equalsIgnoreCase(MD5Util.getFileMD5(newZip))) {
                        FileUtil.deleteFile(newZip);
                        throw new IllegalStateException("fingerprint mismatch for " + appId);
                    }
                    // Only www is cleared before unpacking, so files left over elsewhere in
                    // appPath are not removed here.
                    FileUtil.deleteFile(new File(appPath, "www"));
                    FileUtil.unzip(newZip.getPath(), appPath);
                    // The previous package is removed unless it is the very file just built, as
                    // when the same version is reinstalled; deleting it then would remove the new
                    // package.
                    if (!newZip.getPath().equals(new File(lastVersionZipPath).getPath())) {
                        FileUtil.deleteFile(lastVersionZipPath);
                    }
                } catch (Throwable e) {
                    MXLog.e("mx_app_warning", e);
                    MXError error = new MXError();
                    error.setMessage(e.getMessage());
                    listener.onUpdateFail(appId, error);
                    return;
                }
                listener.onInstallComplete(appId);
            }
        });
        // Downloads into appPath under tempName; the caller's closeProgressBar is the last flag,
        // and the other two are fixed for every upgrade.
        DownloaderManager.getInstance(context).startDownload(file, appPath + File.separator, true, false, closeProgressBar);
    }
}
