/*
 * Cancel button of the download progress dialog. It cancels the download for the helper's current
 * URL when one is set, then closes the dialog.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.DialogInterface;

import com.welbefen.kit.internal.core.downloader.DownloaderManager;

class UrlAppLaunchHelper$3$3$1 implements DialogInterface.OnClickListener
{
  final UrlAppLaunchHelper$3$3 task;

  UrlAppLaunchHelper$3$3$1(UrlAppLaunchHelper$3$3 task)
  {
    this.task = task;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if (this.task.listener.helper.currentDownloadUrl != null)
      DownloaderManager.getInstance(this.task.listener.context).cancelTask(this.task.listener.helper.currentDownloadUrl);
    this.task.listener.progressDialog.dismiss();
  }
}
