/*
 * Handles the server reply for the download entry of FileActionListener's menu. On success it
 * reads "downloadUrl" from the JSON result and stores it, with the item's name, on the activity's
 * fileDownloadUrl and fileName. It then calls downloadFile for the listener's position, so the
 * file lands in the default pan folder. On failure only the base ServiceCallback handling runs,
 * and nothing is downloaded.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.ServiceCallback;

class DownloadUrlCallback extends ServiceCallback {

    final FileActionListener listener;

    DownloadUrlCallback(FileActionListener listener, Context context) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
    }

    @Override
    public void success(Object data) {
        super.success(data);
        JSONObject downLoadFiles = (JSONObject) data;
        listener.activity.fileDownloadUrl = downLoadFiles.getString("downloadUrl");
        listener.activity.fileName = listener.activity.displayList.get(listener.position).getName();

        listener.activity.downloadFile(listener.position, listener.activity.fileDownloadUrl, listener.activity.fileName);
    }
}
