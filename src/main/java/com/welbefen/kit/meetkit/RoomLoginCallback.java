/*
 * Handles the Nemo external-account login for an outgoing call. Only onSuccess moves on, asking
 * the call activity to request call permissions with the room name, context and password from
 * TempRoomCallback. The account name, plus the activity's meeting number and push type, go along
 * too. Topology detection and failure are only logged.
 */
package com.welbefen.kit.meetkit;

import android.app.Activity;

import com.valvirex.sdk.otf.ConnectNemoCallback;
import com.valvirex.sdk.otf.LoginResponseData;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Connects the Nemo external-account login to the permission request that comes before the call.
 */
class RoomLoginCallback implements ConnectNemoCallback {
    /**
     * Passed on to requestCallPermissions on success.
     */
    final            String           accountName;
    /**
     * Only logged here, never passed on.
     */
    final            String           accountExt;
    /**
     * Supplies the context, room name, password and call activity that onSuccess needs.
     */
    final TempRoomCallback tempRoomCallback;

    RoomLoginCallback(TempRoomCallback tempRoomCallback, String accountName, String accountExt) {
        this.tempRoomCallback = tempRoomCallback;
        this.accountName = accountName;
        this.accountExt = accountExt;
    }

    @Override public void onNetworkTopologyDetectionFinished(LoginResponseData responseData) {
        // Reads the call number from responseData, so a null responseData would throw here.
        MXLog.log("mxvideo", "[XYVideo][startCall](onNetworkTopologyDetectionFinished) resp:{}", responseData.getCallNumber());
    }

    /**
     * Failure is only logged. The screen keeps ringing until timeout or refuse.
     */
    @Override public void onFailed(String error) {
        MXLog.log("mxvideo", "[XYVideo][startCall](onFailed) login external account failed case {}", error);
    }

    @Override public void onSuccess(LoginResponseData responseData, boolean result) {
        MXLog.log("mxvideo", "[XYVideo][startCall](onSuccess) login external account name {} id {} ", accountName, accountExt);
        // The cast needs the room callback's context to be an Activity. The outgoing call screen
        // passes itself.
        tempRoomCallback.callActivity.requestCallPermissions((Activity) tempRoomCallback.context, tempRoomCallback.roomName,
                tempRoomCallback.callActivity.meetingNumber, tempRoomCallback.password, accountName, tempRoomCallback.callActivity.pushType);
    }
}
