/*
 * Handles the progress dialog's cancel button: it cancels the download task keyed by the file's
 * download URL, then dismisses the dialog that DownloadProgressListener created.
 */
package com.welbefen.kit.internal.common.util;

import android.content.DialogInterface;

class DownloadRetryClickListener implements DialogInterface.OnClickListener {

	DownloadProgressListener downloadProgressListener;

	DownloadRetryClickListener(DownloadProgressListener downloadProgressListener) {
		this.downloadProgressListener = downloadProgressListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		downloadProgressListener.downloaderManager.cancelTask(downloadProgressListener.file.getDownload_url());
		downloadProgressListener.progressDialog.dismiss();
	}
}
