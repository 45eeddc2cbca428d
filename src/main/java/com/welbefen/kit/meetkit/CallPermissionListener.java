/*
 * Keeps the call parameters while camera and microphone permission is requested, then either
 * places the call through NemoSDK or shows a dialog. On grant, makeCall receives the stored room
 * number and uuid, plus a MakeCallListener that reads every other field back from this object.
 * Denial and rationale both show the same dialog listing the denied permissions.
 */
package com.welbefen.kit.meetkit;

import android.app.Activity;

import com.valvirex.sdk.otf.NemoSDK;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;

import java.util.List;

class CallPermissionListener implements PermissionListener {
    final String roomNumber;
    final String uuid;
    final Activity activity;
    final String meetingName;
    final String name;
    final XyChoosePersonActivity chooseActivity;
    final int callType;

    CallPermissionListener(XyChoosePersonActivity chooseActivity, String roomNumber, String uuid, int callType, Activity activity, String meetingName, String meetingPassword) {
        this.chooseActivity = chooseActivity;
        this.roomNumber = roomNumber;
        this.uuid = uuid;
        this.callType = callType;
        this.activity = activity;
        this.meetingName = meetingName;
        // name takes the meetingPassword argument; on the NemoLoginCallback path that argument is
        // the current identity's name.
        this.name = meetingPassword;
    }

    public void onGranted() {
        NemoSDK.getInstance().makeCall(this.roomNumber, this.uuid, new MakeCallListener(this));
    }

    public void onDenied(List<String> deniedPermissions) {
        PermissionRequest.showDialog(this.activity, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
    }

    public void onShouldShowRationale(List<String> deniedPermissions) {
        PermissionRequest.showDialog(this.activity, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
    }
}
