/*
 * Receives the result of a runtime permission request made before an outgoing call. When access is
 * granted it asks NemoSDK to dial the stored meeting number and password, passing itself to a new
 * InviteCallListener. When access is denied, or a rationale is due, it shows a dialog on the
 * stored activity that lists the refused permissions.
 */
package com.welbefen.kit.meetkit;

import android.app.Activity;

import com.valvirex.sdk.otf.NemoSDK;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;

import java.util.List;

class PermissionCallback implements PermissionListener {
    /**
     * Package-visible and final so that the InviteCallListener built in onGranted can read the
     * call details from this object.
     */
    final String                   meetingNumber;
    final String                   meetingPassword;
    final Activity                 dialogActivity;
    final String                   roomName;
    final int                      pushType;
    final String                   accountName;
    final XyOutgoingCallActivity callActivity;

    PermissionCallback(XyOutgoingCallActivity callActivity, String meetingNumber, String meetingPassword, Activity activity, String roomName, int pushType, String accountName) {
        this.callActivity = callActivity;
        this.meetingNumber = meetingNumber;
        this.meetingPassword = meetingPassword;
        this.dialogActivity = activity;
        this.roomName = roomName;
        this.pushType = pushType;
        this.accountName = accountName;
    }

    @Override public void onGranted() {
        NemoSDK.getInstance().makeCall(meetingNumber, meetingPassword, new InviteCallListener(this));
    }

    @Override public void onDenied(List<String> permissions) {
        PermissionRequest.showDialog(dialogActivity, PermissionRequest.deniedPermissionToMsg(permissions));
    }

    /**
     * Handled the same way as a denial: no retry, only the explanatory dialog.
     */
    @Override public void onShouldShowRationale(List<String> permissions) {
        PermissionRequest.showDialog(dialogActivity, PermissionRequest.deniedPermissionToMsg(permissions));
    }
}
