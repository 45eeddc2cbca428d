/*
 * A MakeCallResponse for the caller's own join. On success it sends the call signal through
 * CallPushSender, using the meeting and account details held by the PermissionCallback and handing
 * the reply to a PushCallback. On failure it only logs.
 */
package com.welbefen.kit.meetkit;

import com.valvirex.sdk.otf.MakeCallResponse;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Sends the invitation push only after this user's own makeCall succeeds, so the callee is invited
 * into a live room.
 */
class InviteCallListener implements MakeCallResponse {
    final PermissionCallback permissionCallback;

    InviteCallListener(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    /**
     * Failure is only logged, and no invitation is pushed.
     */
    @Override public void onCallFail(String errorCode, String msg) {
        MXLog.log("mxvideo", "[Chat] [jointMeeting-onCallFail](XYSDK) error:{}, msg:{}", errorCode, msg);
    }

    @Override public void onCallSuccess() {
        MXLog.log("mxvideo", "[XYVideo][checkPermission](onGranted) call success with number {} and password {} ", permissionCallback.meetingNumber, permissionCallback.meetingPassword);
        // fromCallee is false and userIds is null. So push type 3 rings off, and any other type
        // invites with conversation_id, or with only push_type if the call activity's conversation
        // is null.
        new CallPushSender().sendCallPush(permissionCallback.dialogActivity, false, permissionCallback.meetingNumber, permissionCallback.roomName, permissionCallback.meetingPassword, permissionCallback.callActivity.conversation, null, permissionCallback.pushType, permissionCallback.callActivity.currentUser.getId(), permissionCallback.accountName, new PushCallback(this, permissionCallback.dialogActivity));
    }
}
