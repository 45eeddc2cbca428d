/*
 * Opens the kit's file picker for document viewing, but only when the file_share feature check
 * passes. With a query, it keeps the second '='-separated piece, so "path=docs" gives "docs", and
 * starts the picker from the Activity. Without a query, it launches the picker with the
 * from_docview extra.
 */
package com.welbefen.kit.plugin.onlinedocview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.plugin.android.MXPlugin;

public class DocViewPlugin extends MXPlugin {

    @Override
    public void start(Context context, MXAppInfo appInfo, String actionName) {
        if (!featureEnable(context, "file_share", true)) {
            return;
        }
        super.start(context, appInfo, actionName);
    }

    @Override
    public void start(Context context, MXAppInfo appInfo, String params, String query) {
        if (!featureEnable(context, "file_share", true)) {
            return;
        }
        if (query != null) {
            String[] queryItems = query.split("=");
            if (queryItems != null && queryItems.length > 1) {
                query = queryItems[1];
            }
            // The context is cast here, so it must be an Activity.
            FilePickerActivity.startFromDocView((Activity) context, true, query, 19);
        } else {
            Intent intent = new Intent(context, FilePickerActivity.class);
            intent.putExtra("from_docview", true);
            context.startActivity(intent);
        }
    }

}
