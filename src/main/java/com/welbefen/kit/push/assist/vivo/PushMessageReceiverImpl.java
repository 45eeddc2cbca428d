/*
 * Receives vivo push callbacks: it stores each new registration id, and it ignores notification
 * clicks while the react window is shown.
 */
package com.welbefen.kit.push.assist.vivo;

import android.content.Context;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.utils.logutils.MXLog;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {

  public static final String TAG = PushMessageReceiverImpl.class.getSimpleName();
  @Override
  public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    // When the react window is shown, the click returns here before the message is read.
    if (MXKit.getInstance().isReactWindowShow()) {
      MXLog.log("mxdebug", "[PushMessageReceiverImpl] meeting is active, ignore notification click event!!!");
      return;
    }

    String customContentString = message.getSkipContent();
    String customContent = "通知点击 msgId " + message.getMsgId() + " ;customContent=" + customContentString;
  }

  @Override
  public void onReceiveRegId(Context context, String regId) {
    String responseString = "onReceiveRegId regId = " + regId;
    // Uses the same "vivo_push_id" key as VivoPushHelper.regIdKey, so the helper's registration
    // and notification checks see this value.
    MXAPI.getInstance(context).saveKeyValue(context, "vivo_push_id", regId);
  }
}
