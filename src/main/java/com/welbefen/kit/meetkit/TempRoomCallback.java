/*
 * Handles the reply to creating a temporary meeting room for an outgoing call. On success, the
 * returned String becomes the activity's meetingNumber. The current identity's name and ext1 value
 * are then used to log into NemoSDK as an external account, and RoomLoginCallback takes over from
 * there. On failure, the server message is logged and shown as a short toast.
 */
package com.welbefen.kit.meetkit;

import android.content.Context;
import android.widget.Toast;

import com.valvirex.sdk.otf.NemoSDK;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.CacheManager;

class TempRoomCallback extends ServiceCallback {
    final            String           roomName;
    final            String           password;
    final XyOutgoingCallActivity callActivity;

    TempRoomCallback(XyOutgoingCallActivity callActivity, Context context, String roomName, String password) {
        super(context);
        this.callActivity = callActivity;
        this.roomName = roomName;
        this.password = password;
    }

    @Override public void failure(MXError error) {
        MXLog.log("mxvideo", "[XYVideo][startCall] create temp meeting room failed {}", error.getMessage());
        KitCommonUtils.showToast(callActivity, error.getMessage(), Toast.LENGTH_SHORT);
    }

    @Override public void success(Object returnValue) {
        // The result must be a String. It is stored before the user check, so the activity's
        // refuse, timeout and accept-receipt handling see the room number even when login is
        // skipped.
        callActivity.meetingNumber = (String) returnValue;
        MXLog.log("mxvideo", "[XYVideo][startCall] create temp meeting room succeed with number {}", callActivity.meetingNumber);
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        // Without a cached user or identity the room number is kept, but no login is started from
        // here.
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        String accountName = userAccount.getCurrentIdentity().getName();
        String accountExt = userAccount.getCurrentIdentity().getExt1();
        NemoSDK.getInstance().loginExternalAccount(accountName, accountExt, new RoomLoginCallback(this, accountName, accountExt));
    }
}
