/*
 * Shows download progress for one file in a modal horizontal progress dialog and keeps the file's
 * status in step with the downloader's callbacks. start must run first, because it creates the
 * dialog that every other callback updates or dismisses. On completion the file is marked
 * downloaded, a toast names it, and FileOpener opens it from the configured download root. An
 * error marks the file not downloaded and closes the dialog. The dialog's cancel button goes to
 * DownloadRetryClickListener.
 */
package com.welbefen.kit.internal.common.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.core.downloader.DownloadObserver;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;

final class DownloadProgressListener implements DownloadObserver {

	final FilePO file;
	final Context context;
	final DownloaderManager downloaderManager;
	final FileOpener fileOpener;
	/**
	 * Null until start runs.
	 */
	ProgressDialog progressDialog;

	DownloadProgressListener(FilePO file, Context context, DownloaderManager downloaderManager, FileOpener fileOpener) {
		this.file = file;
		this.context = context;
		this.downloaderManager = downloaderManager;
		this.fileOpener = fileOpener;
		this.progressDialog = null;
	}

	@Override
	public void completed() {
		file.setStatus(FileStatus.DOWNLOADED);

		progressDialog.setProgress(100);

		KitCommonUtils.showToast(context, context.getString(R.string.mx_toast_file) + file.getName() + context.getString(R.string.mx_toast_file_download_complete), Toast.LENGTH_SHORT);

		progressDialog.dismiss();
		
		// The path is built by appending the file name directly to the configured download root.
		fileOpener.openFile(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + file.getName(), file, context);
	}

	@Override
	public void error(String message) {
		file.setStatus(FileStatus.UNDOWNLOAD);
		progressDialog.dismiss();
	}

	@Override
	public void progress(long totel, long size) {
		file.setStatus(FileStatus.DOWNLOADING);
		// A size of 0 leaves the bar unchanged, which also avoids dividing by zero.
		if (size == 0) {
			return;
		}
		double progress = 0d;
		String progressInfo = "totel=" + totel + ", size=" + size;
		if (size != 0) {
			// Integer percent of totel over size: totel 512 and size 2048 give 51200 / 2048 = 25.
			progress = (totel * 100) / size;
		}
		progressDialog.setProgress((int) progress);
	}

	@Override
	public void start() {
			file.setStatus(FileStatus.DOWNLOADING);
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(context.getString(R.string.mx_warning_dialog_title));
			progressDialog.setMessage(context.getString(R.string.mx_dialog_attachment_load_inprogress_please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.mx_dialog_button_download_cancel), new DownloadRetryClickListener(this));
			progressDialog.show();
	}
}
