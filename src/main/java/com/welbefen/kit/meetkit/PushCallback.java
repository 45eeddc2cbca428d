/*
 * Completion handler for the outgoing-call push request. Success and failure are both only logged
 * under the mxvideo tag, so the result of the push changes nothing else in the call flow.
 */
package com.welbefen.kit.meetkit;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

class PushCallback extends MXRequestCallBack {
    final InviteCallListener makeCallListener;

    PushCallback(InviteCallListener makeCallListener, Context context) {
        super(context);
        this.makeCallListener = makeCallListener;
    }

    @Override public void onFailure(MXError error) {
        MXLog.log("mxvideo", "[XYVideo][startCall] send outgoing call push failed! {} ", error.getMessage());
    }

    @Override public void onSuccess(String result) {
        MXLog.log("mxvideo", "[XYVideo][startCall] send outgoing call push succeed!");
    }
}
