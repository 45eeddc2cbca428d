/*
 * Starts the cloud disk screen. The four-argument start parses params as a query string, and only
 * when both a file id and normal_model=false are present does it add the save-to-disk flag and a
 * one-element list holding that id.
 */
package com.welbefen.kit.plugin.android.pan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.plugin.android.MXPlugin;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The cloud-drive app's native plugin: opens the cloud disk. With the parameters that
 * UrlAppLaunchHelper.launchCloudDriveApp sends ("fileId=12&normal_model=false") it opens it in
 * save mode with that file.
 */
public class CloudDrive extends MXPlugin {

    @Override
    public void start(Context context, MXAppInfo mxAppInfo, String customURLPath) {
        start(context, mxAppInfo, customURLPath, null);
    }

    @Override
    public void start(Context context, MXAppInfo mxAppInfo, String customURLPath, String params) {
        Intent intent = new Intent(context, PanMainActivity.class);
        Uri query = Uri.parse("?" + (params == null ? "" : params));
        String fileId = query.getQueryParameter("fileId");
        // Both conditions are required: "fileId=12&normal_model=false" gives the save flag and the
        // list [12], while "fileId=12" alone, or normal_model=true, opens the disk normally.
        if (fileId != null && "false".equals(query.getQueryParameter("normal_model"))) {
            intent.putExtra(MXConstants.IntentKey.MX_INTENT_ACTION_SAVE_TO_PAN, true);
            // The extra must be an integer ArrayList, so the id is parsed to Integer and wrapped
            // in a new ArrayList.
            intent.putIntegerArrayListExtra(MXConstants.IntentKey.MX_PAN_CONVERSATION_FILE_ID,
                    new ArrayList<>(Collections.singletonList(Integer.valueOf(fileId))));
        }
        context.startActivity(intent);
    }
}
