/*
 * Runs the download confirmation's positive button. It keeps the activity, the tapped displayList
 * position and a target directory. On click it asks PanFileApi for that file's download URL, and
 * DownloadUrlFetchCallback finishes the download into localDir. The dialog is dismissed right
 * after the request is sent, without waiting for the reply.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.DialogInterface;

import com.welbefen.kit.internal.core.service.PanFileApi;

class DownloadConfirmListener implements DialogInterface.OnClickListener {

    final PanMainActivity activity;

    final int position;

    final String localDir;

    DownloadConfirmListener(PanMainActivity activity, int position, String localDir) {
        this.activity = activity;
        this.position = position;
        this.localDir = localDir;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String fileID = String.valueOf(activity.displayList.get(position).getFid());
        PanFileApi panFileApi = new PanFileApi();
        panFileApi.getDownloadUrl(fileID, new DownloadUrlFetchCallback(this, activity));

        dialog.dismiss();
    }
}
