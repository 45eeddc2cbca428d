/*
 * Downloads an app upgrade either as a patch to be combined with the locally kept apk of the
 * installed version or as a full apk, checks the result against the upgrade fingerprint, moves it
 * into the app's directory and starts installation. The constructor reads the installed
 * versionCode and initInstance derives all file paths and picks patch or full mode. startUpgrade
 * and startDownload register a DownloadObserver with DownloaderManager, and its completed callback
 * produces, verifies and installs the apk. Paths, the mode flag, the listener, lastProgress and
 * the retry flag are shared between these methods and the observer callbacks.
 */
package com.welbefen.kit.internal.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.downloader.DownloadObserver;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.logutils.MXLog;
import com.special.AndroidSmartUpdates.helper.PatchHelper;

import java.io.File;
import java.io.IOException;

import unnamed.FileMd5Util;

public class SmartUpgradeHelper {
	private final Context context;
	/**
	 * Decides, inside completed, whether the downloaded file is passed to patchHelper or simply
	 * renamed, and whether an md5 mismatch leads to a retry or to a reported failure.
	 */
	private boolean smartUpgrade = false;

	private AppUpgradeInfo upgradeInfo;
	private AppCenterManager.OnAPPUpgradeListener upgradeListener;

	private String appsRootPath;
	private String currentAppPath;
	private String upgradeApkPath;
	/**
	 * Apk of the installed version, named by its versionCode inside the app directory; patch mode
	 * needs it as the old file, and it is deleted once a new apk passes verification.
	 */
	private String lastPatchFilePath;

	private String tempDirPath;

	/**
	 * Last percentage sent to the listener, reset to 0 on every startDownload so the observer only
	 * reports changes.
	 */
	private int lastProgress;
	private String downloadUrl = null;
	private PatchHelper patchHelper;
	/**
	 * Set by the first retry and not cleared anywhere here, so retryDownload restarts the download
	 * at most once per instance.
	 */
	private boolean retrying = false;

	private AppInfo appInfo;

	/**
	 * A package that is not installed counts as version 0, so any positive version_code from
	 * appInfo leads on to initInstance.
	 */
	public SmartUpgradeHelper(Context context, AppUpgradeInfo upgradeInfo,
			AppInfo appInfo) {
		int currentVersion = 0;
		PackageInfo packageInfo = KitCommonUtils.getPackageInfoByName(context,
				appInfo.getPackage_name());

		if (packageInfo != null) {
			currentVersion = packageInfo.versionCode;
			MXLog.log("apps", "[SmartUpgradeHelper] currentVersion is {} ",
					String.valueOf(currentVersion));
		} else {
			MXLog.log("apps", "[SmartUpgradeHelper] get packageInfo failed");
		}
		this.context = context;
		this.upgradeInfo = upgradeInfo;
		this.appInfo = appInfo;
		this.initInstance(context, appInfo, currentVersion);
	}

	private void initInstance(Context context, AppInfo appInfo,
			int currentVersion) {
		// When the installed version is already current, no paths are computed and downloadUrl
		// stays null; startDownload repeats this same version check before it uses them.
		if (currentVersion >= appInfo.getVersion_code()) {
			MXLog.log("apps", "[SmartUpgradeHelper][initInstance] currentVersion {} and newVersion {} ", String.valueOf(currentVersion), String.valueOf(appInfo.getVersion_code()));
			return;
		}
		appsRootPath = AppcenterUtils.getAndroidAppInstallRoot();
		MXLog.log("apps", "[SmartUpgradeHelper][initInstance] appsRootPath {} ", appsRootPath);
		currentAppPath = appsRootPath + upgradeInfo.getApp_id();
		MXLog.log("apps", "[SmartUpgradeHelper][initInstance] currentAppPath {} ", currentAppPath);
		// For example, a root of "/apps/", app id "42" and version 7 give currentAppPath
		// "/apps/42" and upgradeApkPath "/apps/42/7.apk".
		upgradeApkPath = currentAppPath + File.separator + upgradeInfo.getVersion_code() + ".apk";
		MXLog.log("apps", "[SmartUpgradeHelper][initInstance] upgradeApkPath {} ", upgradeApkPath);

		File currentAppPathDir = new File(currentAppPath);
		if (!currentAppPathDir.exists()) {
			MXLog.log("apps", "[SmartUpgradeHelper][initInstance] currentAppPath is not exist!");
			currentAppPathDir.mkdir();
		}
		// Shared temp directory for every app's downloads and intermediate apks, e.g. "/apps//tmp"
		// with the root above.
		tempDirPath = appsRootPath + File.separator + "tmp";
		MXLog.log("apps", "[SmartUpgradeHelper][initInstance] appDownloadTempPath {} ", tempDirPath);
		lastPatchFilePath = currentAppPath + File.separator + currentVersion + ".apk";
		MXLog.log("apps", "[SmartUpgradeHelper][initInstance] lastPatchFilePath {} ", lastPatchFilePath);
		final File lastPatchFile = new File(lastPatchFilePath);
		final File tempDir = new File(tempDirPath);
		if (!tempDir.exists()) {
			MXLog.log("apps", "[SmartUpgradeHelper][initInstance] appDownloadTempPath is not exist!");
			tempDir.mkdirs();
		}
		// A patch can only be applied when the currently installed apk is kept locally
		if (upgradeInfo.isSmartUpgrade() && lastPatchFile.exists()
				&& currentVersion < upgradeInfo.getVersion_code()) {
			// Patch mode downloads smart_url and creates the patchHelper that completed calls
			// later.
			downloadUrl = upgradeInfo.getSmart_url();
			MXLog.log("apps", "[SmartUpgradeHelper][initInstance] smartUpgrade with download url {} ", downloadUrl);
			smartUpgrade = true;
			patchHelper = new PatchHelper(context);
		} else {
			downloadUrl = upgradeInfo.getUpgrade_url();
			MXLog.log("apps", "[SmartUpgradeHelper][initInstance] fullUpgrade with download url {} ", downloadUrl);
			smartUpgrade = false;
		}
	}

	private void retryDownload() {
		MXLog.log("app", "[SmartUpgradeHelper][retryDownload]");
		// Prevents a second restart, so repeated patch failures end in no further download.
		if (retrying) {
			MXLog.log("app", "[SmartUpgradeHelper][retryDownload] is retry and return!");
			return;
		}
		// The cast requires context to be an Activity; the restart runs on its UI thread through
		// startUpgrade with the stored listener, and since initInstance is not run again it reuses
		// the same URL and mode.
		retrying = true;
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				startUpgrade(upgradeListener);
			}
		});
	}

	private void showToast(int stringID) {
		KitCommonUtils.showToast(context, context.getString(stringID),
				Toast.LENGTH_SHORT);
	}

	/**
	 * Always passes true as close_progress_bar, which is forwarded unchanged to DownloaderManager.
	 */
	public void startUpgrade(AppCenterManager.OnAPPUpgradeListener listener) {
		startDownload(true, listener);
	}

	public void startDownload(boolean close_progress_bar,
			AppCenterManager.OnAPPUpgradeListener listener) {

		// The installed version is read again because it may have changed since construction.
		PackageInfo packageInfo = KitCommonUtils.getPackageInfoByName(context,
				appInfo.getPackage_name());
		int currentVersion = 0;
		if (packageInfo != null) {
			currentVersion = packageInfo.versionCode;
			MXLog.log("apps", "[SmartUpgradeHelper][startDownload] currentVersion {} ", currentVersion);
		} else {
			MXLog.log("apps", "[SmartUpgradeHelper][startDownload] get packageInfo failed");
		}
		if (currentVersion >= appInfo.getVersion_code()) {
			MXLog.log("apps", "[SmartUpgradeHelper][startDownload] current installed version is bigger and return!");
			return;
		}
		lastProgress = 0;
		MXLog.log("apps", "[SmartUpgradeHelper][startDownload] upgradeApkPath {} ", upgradeApkPath);
		File upgradeApk = new File(upgradeApkPath);
		// An apk left by an earlier verified download is installed straight away without
		// downloading; in this path the listener is not stored in upgradeListener.
		if (upgradeApk.exists()) {
			MXLog.log("apps", "[SmartUpgradeHelper][startDownload] upgradeApk file is exist and ready to install");
			KitCommonUtils.installApkFile(context, upgradeApkPath);
			listener.onInstallComplete(null);
			return;
		}
		this.upgradeListener = listener;

		// Patch and full downloads both use this name, e.g. "42_temp.patch" inside the temp
		// directory.
		final String tempFileName = upgradeInfo.getApp_id() + "_temp.patch";

		final FilePO fileItem = new FilePO();
		fileItem.setDownload_url(downloadUrl);
		fileItem.setName(tempFileName);
		MXLog.log("app", "[SmartUpgradeHelper][startDownload] downloadURL is {} and tempFileName is {} ", downloadUrl, tempFileName);

		fileItem.setListener(new DownloadObserver() {
			@Override
			public void completed() {
				MXLog.log("apps", "[SmartUpgradeHelper][startDownload](completed)");
				PackageInfo packageInfo = KitCommonUtils.getPackageInfoByName(context, appInfo.getPackage_name());
				int currentVersion = 0;
				if (packageInfo != null) {
					currentVersion = packageInfo.versionCode;
					MXLog.log("apps", "[SmartUpgradeHelper][startDownload](completed) currentVersion {} ", currentVersion);
				} else {
					MXLog.log("apps", "[SmartUpgradeHelper][startDownload](completed) get packageInfo failed");
				}
				// Even when the app was updated meanwhile, the download is still reported complete
				// before returning.
				if (currentVersion >= upgradeInfo.getVersion_code()) {
					MXLog.log("apps", "[SmartUpgradeHelper][startDownload](completed) currentVersion is bigger and return!");
					upgradeListener.onDownloadComplete(null);
					return;
				}
				upgradeListener.onDownloadComplete(null);

				String upgradeNewFileName = upgradeInfo.getVersion_code() + ".apk";
				String newUpgradePackagePath = tempDirPath + File.separator + upgradeNewFileName;
				MXLog.log("apps", "[SmartUpgradeHelper][startDownload](completed) newUpgradePackagePath {} ", newUpgradePackagePath);
				String newUpgradePackageMd5 = null;
				try {
					// Patch mode passes the downloaded file, the new apk path and the old apk path
					// to patchHelper; full mode only renames the download to the new apk path.
					if (smartUpgrade) {
						MXLog.log("app", "[SmartUpgradeHelper][startDownload](completed) need patch !!!");
						MXLog.log("apps", "[SmartUpgradeHelper][startDownload](completed) patch file path {} and old file path {} ", tempDirPath + File.separator + tempFileName, lastPatchFilePath);
						patchHelper.a(tempDirPath + File.separator + tempFileName, newUpgradePackagePath, lastPatchFilePath);
					} else {
						MXLog.log("app", "[SmartUpgradeHelper][startDownload](completed) full download");
						File downloadFile = new File(tempDirPath + File.separator + tempFileName);
						MXLog.log("app", "[SmartUpgradeHelper][startDownload](completed) downloadFile {} ", downloadFile);
						downloadFile.renameTo(new File(newUpgradePackagePath));
					}
					// The md5 of the produced file is compared with the fingerprint ignoring case,
					// so upper- and lower-case hex digests both match.
					newUpgradePackageMd5 = FileMd5Util.getFileMd5(new File(newUpgradePackagePath));
					MXLog.log("app", "[SmartUpgradeHelper][startDownload](completed) md5 is same to fingerprint, value is {} ", newUpgradePackageMd5);
					if (newUpgradePackageMd5.equalsIgnoreCase(upgradeInfo
							.getFingerprint())) {
						File currentAppDir = new File(currentAppPath);
						if (!currentAppDir.exists()) {
							MXLog.log("app", "[SmartUpgradeHelper][startDownload](completed) currentAppPath is not exist and create new dir");
							currentAppDir.mkdirs();
						}

						// Only a verified apk is moved into the app directory, where it becomes
						// the old apk for a later patch upgrade, while the previous version's apk
						// is removed.
						boolean result = new File(newUpgradePackagePath).renameTo(new File(upgradeApkPath));
						MXLog.d("SmartUpgradeHelper", "move result: " + result);

						MXLog.log("app", "[SmartUpgradeHelper][startDownload](completed) result {} ", result);
						FileUtil.deleteFile(new File(lastPatchFilePath));
						MXLog.log("app", "[SmartUpgradeHelper][startDownload](completed) delete lastPatchFile {} and temp file {} ", lastPatchFilePath, tempDirPath);
						new File(tempDirPath).delete();
						KitCommonUtils.installApkFile(context, upgradeApkPath);
						upgradeListener.onInstallComplete(null);
					} else {
						// A mismatch after patching restarts the download once through
						// retryDownload; a mismatch on a full download is reported as a failure
						// with a toast.
						if (smartUpgrade) {
							MXLog.log("app", "[SmartUpgradeHelper][startDownload](completed) md5 {} ", newUpgradePackageMd5);
							retryDownload();
						} else {
							showToast(R.string.mx_toast_download_error);
							upgradeListener.onUpdateFail(appInfo.getApp_id(), new MXError());
						}
					}
				} catch (IOException e) {
					// File errors end the upgrade with a toast and onUpdateFail instead of a
					// retry.
					MXLog.log("app", "[SmartUpgradeHelper][startDownload](completed) error {} ", e);
					showToast(R.string.mx_toast_download_error);
					upgradeListener.onUpdateFail(appInfo.getApp_id(),
							new MXError());
				} catch (Throwable e) {
					// Any other failure, for example one thrown by patchHelper, goes to
					// retryDownload and so restarts at most once.
					MXLog.log("app", "[SmartUpgradeHelper][startDownload](completed) ## error {} ", e);
					retryDownload();
				}

			}

			@Override
			public void error(String message) {
				MXLog.log("apps", "[SmartUpgradeHelper][startDownload] error: {} ", message);
				// Status returns to UNDOWNLOAD so the item reads as not downloaded after the
				// failure.
				fileItem.setStatus(FileStatus.UNDOWNLOAD);
				MXError error = new MXError();
				error.setMessage(message);
				upgradeListener.onUpdateFail(appInfo.getApp_id(), error);
			}

			@Override
			public void progress(long current, long total) {
				fileItem.setStatus(FileStatus.DOWNLOADING);
				int progress = 0;
				// Percentage uses integer division on longs, e.g. 512 of 2048 bytes gives
				// 512*100/2048 = 25; zero bytes reports 0.
				if (current == 0) {
					progress = 0;
				} else {
					progress = (int) (current * 100 / total);
				}
				// Repeated callbacks within the same percent are dropped, so the listener sees
				// each value at most once in a row.
				if (progress == lastProgress) {
					return;
				}
				upgradeListener.onProgressUpdate(progress, null);
				lastProgress = progress;
			}

			@Override
			public void start() {
				MXLog.log("apps", "[SmartUpgradeHelper][startDownload](start)");
				fileItem.setStatus(FileStatus.DOWNLOADING);
				upgradeListener.onStart(null);
			}

		});
		// The temp directory is created again because a previous successful upgrade may have
		// removed it in completed.
		MXLog.log("apps", "[SmartUpgradeHelper][startDownload] tempFileDir {} ", tempDirPath + File.separator);
		File tempDir_DownloadPosition = new File(tempDirPath + File.separator);
		if (!tempDir_DownloadPosition.isDirectory()) {
			tempDir_DownloadPosition.mkdirs();
		}
		// The download is written into tempDirPath under tempFileName, which is where completed
		// expects to find it.
		DownloaderManager.getInstance(context).startDownload(fileItem,
				tempDirPath, true, false, close_progress_bar);
	}

	public static interface UpgradeNotifier {
		void showMessage(Context context, ChatMessage chatMsg);

		void dismissNotification(Context context, int notifyID);
	}

}
