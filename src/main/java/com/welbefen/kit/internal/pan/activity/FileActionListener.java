/*
 * Handles the two-row menu that openOrDownloadFile shows when the file is not yet on local
 * storage. Row 0 requests a preview URL for PreviewUrlCallback, and row 1 requests a download URL
 * for DownloadUrlCallback. Both rows read the file id from the activity's displayList at the
 * stored position. The list must therefore still hold the same item when the user picks a row; any
 * other row index does nothing.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.DialogInterface;

import com.welbefen.kit.internal.core.service.PanFileApi;

class FileActionListener implements DialogInterface.OnClickListener {

    final PanMainActivity activity;

    final int position;

    FileActionListener(PanMainActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case 0: {// preview
                String fileId = String.valueOf(activity.displayList.get(position).getFid());
                PanFileApi panFileApi = new PanFileApi();
                panFileApi.preview(fileId, new PreviewUrlCallback(this, activity));

                break;
            }
            case 1: {// download
                long fileId = activity.displayList.get(position).getFid();
                PanFileApi panFileApi = new PanFileApi();
                panFileApi.getDownloadUrl(String.valueOf(fileId), new DownloadUrlCallback(this, activity));

                break;
            }
        }
    }
}
