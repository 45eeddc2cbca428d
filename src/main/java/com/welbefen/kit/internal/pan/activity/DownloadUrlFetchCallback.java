/*
 * Handles the reply to the request made by DownloadConfirmListener, in the same way as
 * DownloadUrlCallback. On success the "downloadUrl" field and the item's name are stored on the
 * activity. Then downloadFileTo is called with the listener's localDir, and a null localDir there
 * falls back to the default pan folder layout. On failure only the base ServiceCallback handling
 * runs.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.ServiceCallback;

class DownloadUrlFetchCallback extends ServiceCallback {

    final DownloadConfirmListener listener;

    DownloadUrlFetchCallback(DownloadConfirmListener listener, Context context) {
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

        listener.activity.downloadFileTo(listener.position, listener.activity.fileDownloadUrl, listener.activity.fileName, listener.localDir);
    }
}
