/*
 * Runs the send confirmation that ItemClickHandler shows for a file tap while the screen serves a
 * conversation or a Cordova caller. It keeps the server file id and the tapped row id, the latter
 * stored as a long and narrowed back to int by the callbacks. For a conversation it shows a
 * progress dialog and forwards the file to conversationId through PanFileApi. SendMessageCallback
 * then dismisses the dialog and closes the screen.
 */
package com.welbefen.kit.internal.pan.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.service.PanFileApi;

class SendConfirmListener implements DialogInterface.OnClickListener {

    final ItemClickHandler handler;

    final long fileId;

    final long position;

    SendConfirmListener(ItemClickHandler handler, long fileID, long position) {
        this.handler = handler;
        this.fileId = fileID;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // For a Cordova caller, the file is not sent. Instead its download URL is fetched, and
        // SendDownloadUrlCallback returns the file to the caller.
        if (!handler.activity.openedFromJs) {

            final ProgressDialog progress = ProgressDialog
                    .show(handler.activity, handler.activity.getResources().getString(R.string.mx_warning_dialog_title),
                            handler.activity.getResources().getString(R.string.mx_dialog_sending), true
                    );

            PanFileApi panFileApi = new PanFileApi();

            panFileApi.forwardToChat(fileId, String.valueOf(handler.activity.conversationId), false, new SendMessageCallback(this, handler.activity, progress));
        } else {
            // 获取下载地址后关闭页面，把结果返回给 js
            new PanFileApi().getDownloadUrl(String.valueOf(fileId), new SendDownloadUrlCallback(this, handler.activity));
        }
    }
}
