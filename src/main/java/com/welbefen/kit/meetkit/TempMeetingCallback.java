/*
 * Handles the reply to creating a temporary meeting room: a failure is logged and shown as a
 * toast, and a success logs in to NemoSDK with the current identity and shares the meeting message
 * into the conversation. The chooser activity, uuid and call type kept here are read later by
 * NemoLoginCallback to continue towards the call.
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

class TempMeetingCallback extends ServiceCallback {

    final XyChoosePersonActivity activity;

    final String uuid;

    final int callType;

    TempMeetingCallback(XyChoosePersonActivity choosePerson, Context context, String uuid, int type) {
        super(context);
        this.activity = choosePerson;
        this.uuid = uuid;
        this.callType = type;
    }

    @Override
    public void failure(MXError error) {
        MXLog.log("mxvideo", "[XyChoosePersonActivity][startCall] create temp meeting room failed {}", error.getMessage());
        KitCommonUtils.showToast(activity, error.getMessage(), Toast.LENGTH_SHORT);
    }

    @Override
    public void success(Object resObj) {
        MXLog.log("mxvideo", "[XyChoosePersonActivity][startCall] create temp meeting room succeed!");
        // The success payload must be the room number as a String; any other type throws
        // ClassCastException.
        String roomNumber = (String) resObj;
        MXLog.log("mxvideo", "[XyChoosePersonActivity][startCall] make call succeed!");

        UserAccount localUser = CacheManager.getInstance().getCurrentUser();
        // Without a current user or identity nothing more happens: no login, no shared message and
        // no call.
        if (localUser != null && localUser.getCurrentIdentity() != null) {
            String name = localUser.getCurrentIdentity().getName();
            // The identity's ext1 value serves as the login password.
            String password = localUser.getCurrentIdentity().getExt1();

            NemoSDK.getInstance().loginExternalAccount(name, password, new NemoLoginCallback(this, roomNumber, name));
            // Runs once loginExternalAccount returns, whatever NemoLoginCallback later reports
            // about the login.
            XYVideoHelper.getInstance().shareMeetingMsgAsync(context, roomNumber, activity.conversationId, activity.meetingName, uuid, null, callType);
        }
    }
}
