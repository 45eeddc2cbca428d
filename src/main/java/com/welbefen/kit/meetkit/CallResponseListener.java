/*
 * Acts on the result of a call request for the incoming-call screen. A failure is only logged. On
 * success it sends the accept receipt and opens the call screen, taking the meeting details from
 * the permission listener's activity, then closes the incoming screen.
 */
package com.welbefen.kit.meetkit;

import com.valvirex.sdk.otf.MakeCallResponse;
import com.welbefen.kit.utils.logutils.MXLog;

class CallResponseListener implements MakeCallResponse {
    final IncomingCallPermissionListener permissionListener;


    CallResponseListener(IncomingCallPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    @Override
    public void onCallFail(String error, String message) {
        MXLog.log("mxvideo", "[XyIncomingCallActivity] [checkPermission]  error:{}, msg:{}", error, message);

    }

    @Override
    public void onCallSuccess() {

        // pushType 1 marks a voice call; any other value, including the default 0, is passed on as
        // a video call.
        boolean isVoiceCall = permissionListener.activity.pushType == 1;
        permissionListener.activity.sendAcceptReceipt(permissionListener.activity.meetingId, permissionListener.activity.password);
        XYVideoHelper.getInstance().startXYCallActivity(permissionListener.activity,
                permissionListener.activity.meetingId, permissionListener.activity.meetingRoomName,
                permissionListener.creatorName,
                permissionListener.activity.creatorId,
                permissionListener.activity.conversationId,
                false,
                isVoiceCall,
                permissionListener.activity.pushType);
        permissionListener.activity.endCall();
    }
}
