/*
 * Receives the result of the outgoing-call push sent after a successful call and only logs it,
 * success or failure; nothing is retried and the call goes on either way.
 */
package com.welbefen.kit.meetkit;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

class OutgoingPushCallback extends MXRequestCallBack {
    final MakeCallListener makeCallListener;

    OutgoingPushCallback(MakeCallListener makeCallListener, Context context) {
        super(context);
        this.makeCallListener = makeCallListener;
    }

    @Override
    public void onSuccess(String s) {
        MXLog.log("mxvideo", "[XyChoosePersonActivity][checkPermission] send outgoing call push succeed!");
    }

    @Override
    public void onFailure(MXError mxError) {
        MXLog.log("mxvideo", "[XyChoosePersonActivity][checkPermission] send outgoing call push failed! {} ", mxError.getMessage());
    }
}
