/*
 * Handles the reply after a pan file is forwarded to a conversation. On success it parses the
 * returned JSON into a ConversationMessage and stores it in the local chat database. It updates
 * that conversation's last message for the current account. It then dismisses the progress dialog
 * and broadcasts a forced refresh, so open chat screens reload. Finally it closes the pan screen.
 * On failure it only dismisses the dialog and runs the base error handling, leaving the pan screen
 * open.
 */
package com.welbefen.kit.internal.pan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import unnamed.ChatDatabase;
import unnamed.MessageParser;

class SendMessageCallback extends ServiceCallback {

    final SendConfirmListener listener;

    final ProgressDialog dialog;

    SendMessageCallback(SendConfirmListener listener, Context context, ProgressDialog dialog) {
        super(context);
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void failure(MXError error) {
        // The dialog is dismissed before the base failure handling runs, so the error handling is
        // not hidden behind the progress spinner.
        dialog.dismiss();
        super.failure(error);
    }

    @Override
    public void success(Object data) {
        super.success(data);

        JSONObject result = (JSONObject) data;

        MessageParser parser = new MessageParser();
        ConversationMessage message = parser.parseMessage(result);
        // The local sort id is cleared before the message is inserted.
        message.setLocalSortId(null);

        ChatDatabase chatDatabase = ChatDatabase.getInstance(listener.handler.activity);
        // The id returned by the insert is written back onto the message, so the last-message
        // update refers to the stored row.
        message.setId(chatDatabase.insertMessage(message));

        // The last message is recorded for the conversation id the pan screen was opened with and
        // for the current account.
        chatDatabase.updateLastMessage(message, listener.handler.activity.conversationId, listener.handler.activity.getAccountId());
        AppSessionState.getInstance().enterFullScreen();
        // The dialog is dismissed only if still showing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        // reload messages
        Intent intent = new Intent("com.welbefen.action.message.refresh");
        intent.putExtra("com.welbefen.action.message.refresh.force", true);
        // The refresh broadcast is limited to receivers holding the kit's signature permission,
        // and the force flag asks them to reload the message list.
        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

        // Closing the pan screen ends the send flow and returns the user to the conversation.
        listener.handler.activity.finish();
    }
}
