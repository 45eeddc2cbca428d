/*
 * Handles the preview request from the first row of FileActionListener's menu. On success it takes
 * the "previewUrl" string from the JSON result and opens it in MXWebActivity under the
 * MXKIT_WEB_LAUNCH_URL extra. The screen is started from the listener's activity. On failure only
 * the base ServiceCallback handling runs, so no page opens.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.plugin.web.MXWebActivity;

class PreviewUrlCallback extends ServiceCallback {

    final FileActionListener listener;

    PreviewUrlCallback(FileActionListener listener, Context context) {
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

        JSONObject object = (JSONObject) data;
        String previewUrl = object.getString("previewUrl");
        Intent intent = new Intent(listener.activity, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", previewUrl);
        listener.activity.startActivity(intent);

    }
}
