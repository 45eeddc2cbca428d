/*
 * Finishes a call once NemoSDK reports it placed: it reloads the chooser's conversation, opens the
 * call screen, sends an outgoing-call push to the selected members, then closes the chooser. All
 * state is read through the CallPermissionListener it was built with, which points at the
 * XyChoosePersonActivity. That activity must therefore still hold conversationId, currentUser and
 * selectedIds when the callback runs. A failed call is only logged.
 */
package com.welbefen.kit.meetkit;

import android.app.Activity;

import com.valvirex.sdk.otf.MakeCallResponse;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

class MakeCallListener implements MakeCallResponse {
    final CallPermissionListener callPermissionListener;

    MakeCallListener(CallPermissionListener callPermissionListener) {
        this.callPermissionListener = callPermissionListener;
    }

    @Override
    public void onCallSuccess() {
        // Only callType 1 counts as a meeting; for example 0 or 2 give false.
        boolean isMeeting = this.callPermissionListener.callType == 1;
        // conversationId must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException. The reloaded conversation is stored on the activity because the
        // next two steps read its id and the object itself.
        this.callPermissionListener.chooseActivity.conversation = ChatController.getInstance().getConversationByID(this.callPermissionListener.activity, Integer.parseInt(this.callPermissionListener.chooseActivity.conversationId), this.callPermissionListener.chooseActivity.currentUser.getId());

        XYVideoHelper.getInstance().startXYCallActivity(this.callPermissionListener.activity, true, this.callPermissionListener.roomNumber, this.callPermissionListener.meetingName, this.callPermissionListener.uuid, this.callPermissionListener.name, this.callPermissionListener.chooseActivity.currentUser.getId(), String.valueOf(this.callPermissionListener.chooseActivity.conversation.getConversation_id()), false, isMeeting, this.callPermissionListener.callType);

        CallPushSender sender = new CallPushSender();
        Activity activity = this.callPermissionListener.activity;
        String roomNumber = this.callPermissionListener.roomNumber;
        String meetingName = this.callPermissionListener.meetingName;
        String uuid = this.callPermissionListener.uuid;
        Conversation conversation = this.callPermissionListener.chooseActivity.conversation;
        List selectedIds = this.callPermissionListener.chooseActivity.selectedIds;
        int callType = this.callPermissionListener.callType;
        int userId = this.callPermissionListener.chooseActivity.currentUser.getId();
        // The push goes to selectedIds as they stand now; its outcome only reaches
        // OutgoingPushCallback, which logs it, so a failed push does not stop the finish below.
        sender.sendOutgoingCallPush(activity, false, roomNumber, meetingName, uuid, conversation, selectedIds, callType, userId, this.callPermissionListener.name, new OutgoingPushCallback(this, this.callPermissionListener.activity));
        // Runs after the call screen is started and the push is sent, so the chooser is not
        // returned to.
        this.callPermissionListener.chooseActivity.finish();
    }

    @Override
    public void onCallFail(String code, String content) {
        MXLog.log("mxvideo", "[XyChoosePersonActivity][checkPermission] error:{}, msg:{}", code, content);
    }
}
