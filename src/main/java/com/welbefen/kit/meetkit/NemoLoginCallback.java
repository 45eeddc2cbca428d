/*
 * Continues the temporary-meeting flow after the external account login. On success it asks the
 * chooser to request call permissions, passing the new room number and identity name held here,
 * and the uuid and call type from the TempMeetingCallback. On failure the chain stops with no
 * call, and topology detection only logs the call number.
 */
package com.welbefen.kit.meetkit;

import android.app.Activity;

import com.valvirex.sdk.otf.ConnectNemoCallback;
import com.valvirex.sdk.otf.LoginResponseData;
import com.welbefen.kit.utils.logutils.MXLog;

class NemoLoginCallback implements ConnectNemoCallback {
    final TempMeetingCallback tempMeetingCallback;

    final String roomNumber;

    final String name;

    NemoLoginCallback(TempMeetingCallback tempMeetingCallback, String roomNumber, String name) {
        this.tempMeetingCallback = tempMeetingCallback;
        this.roomNumber = roomNumber;
        this.name = name;
    }

    @Override
    public void onSuccess(LoginResponseData response, boolean isPassword) {
        XyChoosePersonActivity choosePersonActivity = tempMeetingCallback.activity;
        XyChoosePersonActivity target = choosePersonActivity;
        Activity hostActivity = choosePersonActivity;
        String meetingName = tempMeetingCallback.activity.meetingName;
        // The meeting name goes into the roomNumber parameter and the room number into roomPwd;
        // startCallWithPermission swaps them back, so CallPermissionListener ends up with the room
        // number in its roomNumber field.
        target.startCallWithPermission(hostActivity, meetingName, this.roomNumber, tempMeetingCallback.uuid, this.name, tempMeetingCallback.callType);
    }

    @Override
    public void onFailed(String error) {}

    @Override
    public void onNetworkTopologyDetectionFinished(LoginResponseData response) {
        MXLog.log("mxvideo", "[XyChoosePersonActivity][startCall]  resp:{}", response.getCallNumber());
    }
}
