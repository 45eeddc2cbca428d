/*
 * Completes the Cordova return path started by SendConfirmListener. On success it stores
 * "downloadUrl" in the activity's downloadedUrl and passes it to openFileLocally. On failure
 * openFileLocally gets null. Either way the activity sets its result and closes, so the JS caller
 * always gets an answer. The stored long position is cast back to int to index displayList.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.ServiceCallback;

class SendDownloadUrlCallback extends ServiceCallback {

    final SendConfirmListener listener;

    SendDownloadUrlCallback(SendConfirmListener listener, Context context) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
        // 无论成功和失败都要返回。
        listener.handler.activity.openFileLocally((int) listener.position, null);
    }

    @Override
    public void success(Object data) {
        super.success(data);
        listener.handler.activity.downloadedUrl = ((JSONObject) data).getString("downloadUrl");

        // 整个流程结束
        listener.handler.activity.openFileLocally(((int) listener.position), listener.handler.activity.downloadedUrl);
    }
}
