/*
 * Handles the permission outcome on the incoming-call screen. Only a grant makes the call, through
 * NemoSDK.makeCall with the meeting id and password the incoming-call activity holds, and a
 * CallResponseListener built on this listener handles the reply. A denial or a rationale request
 * builds a message from the denied permissions and shows it in a dialog on the host activity.
 */
package com.welbefen.kit.meetkit;

import android.app.Activity;

import com.valvirex.sdk.otf.NemoSDK;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;

import java.util.List;

class IncomingCallPermissionListener implements PermissionListener {
    /**
     * Read only when permission is granted, so makeCall uses the meetingId and password the
     * activity holds at that moment.
     */
    final XyIncomingCallActivity activity;
    final String creatorName;
    final Activity hostActivity;

    /**
     * Both activity arguments receive the same incoming-call activity from checkPermissionAndCall.
     */
    IncomingCallPermissionListener(XyIncomingCallActivity activity, String name, Activity permissionParam) {
        this.activity = activity;
        creatorName = name;
        // The dialogs for denial and rationale are shown on this activity.
        hostActivity = permissionParam;
    }

    @Override
    public void onDenied(List<String> deniedPermissionList) {
        // A denial shows a dialog only. No call is made and the screen keeps ringing.
        final String tips = PermissionRequest.deniedPermissionToMsg(deniedPermissionList);
        PermissionRequest.showDialog(hostActivity, tips);
    }

    @Override
    public void onGranted() {
        // Joins the meeting with the meetingId and password taken from the push.
        NemoSDK.getInstance().makeCall(activity.meetingId, activity.password, new CallResponseListener(this));
    }

    @Override
    public void onShouldShowRationale(List<String> deniedPermissionList) {
        // Shows the same dialog as a denial and does not re-request the permissions.
        final String tips = PermissionRequest.deniedPermissionToMsg(deniedPermissionList);
        com.welbefen.kit.runtimepermission.PermissionRequest.showDialog(hostActivity, tips);
    }
}
