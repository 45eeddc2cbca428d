/*
 * Handles callbacks from the HMS push service: most of them only call the superclass and write a
 * log line, and an empty incoming message is logged and dropped. The one with side effects is the
 * new-token callback. It stores the token under the key that HuaweiPushHelper reads when deciding
 * whether to show the app's own notifications. It then registers the device with the server for
 * the Huawei ROM type.
 */
package com.welbefen.kit.push.assist.huawei;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.welbefen.kit.MXPushBaseKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.push.assist.MXPushAssistKit;
import com.welbefen.kit.utils.logutils.MXLog;

public class HuaweiHmsMessageService extends HmsMessageService {

  @Override
  public void onDeletedMessages() {
    super.onDeletedMessages();
    MXLog.log("mxpush_assist",
        "[HuaweiHmsMessageService][onDeletedMessages]");
  }

  @Override
  public void onMessageDelivered(String s, Exception e) {
    super.onMessageDelivered(s, e);
    MXLog.log("mxpush_assist",
        "[HuaweiHmsMessageService][onMessageDelivered] " + s + " e: " + e);
  }

  @Override
  public void onMessageReceived(RemoteMessage message) {
    // The superclass is called before the null check, so it always sees the message, even a null
    // one.
    super.onMessageReceived(message);
    if (message == null) {
      MXLog.log("mxpush_assist",
          "[HuaweiHmsMessageService][onMessageReceived] remote message is empty");
      return;
    }

    MXLog.log("mxpush_assist",
        "[HuaweiHmsMessageService][onMessageReceived] " + message.getMessageId()
            + " >> Token: " + message.getToken());

  }

  @Override
  public void onMessageSent(String s) {
    super.onMessageSent(s);
    MXLog.log("mxpush_assist",
        "[HuaweiHmsMessageService][onMessageSent] " + s);
  }

  @Override
  public void onNewToken(String s) {
    super.onNewToken(s);
    MXLog.log("mxpush_assist",
        "[HuaweiHmsMessageService][onNewToken] " + s);
    // Uses the application context, not the service, so the saved value is not tied to the
    // service's lifetime.
    MXAPI.getInstance(getApplicationContext()).saveKeyValue(
        getApplicationContext(), HuaweiPushHelper.preferenceTokenKey, s);
    MXLog.log("mxpush_assist",
        "[HuaweiPushHelper][getToken] register device to server with token {} ",
        s);
    // Stores the token first and then registers with the server, the same order as
    // HuaweiPushHelper.getToken.
    MXPushAssistKit mxPushAssistKit = new MXPushAssistKit();
    mxPushAssistKit.registerDeviceToServer(getApplicationContext(),
        MXPushBaseKit.RomType.HUAWEI);
    MXLog.log("mxpush_assist",
        "[HuaweiPushHelper][getToken] save token to local");
  }

  @Override
  public void onSendError(String s, Exception e) {
    super.onSendError(s, e);
    MXLog.log("mxpush_assist",
        "[HuaweiHmsMessageService][onSendError] " + s + " e: " + e);
  }

  @Override
  public void onTokenError(Exception e) {
    super.onTokenError(e);
    MXLog.log("mxpush_assist",
        "[HuaweiHmsMessageService][onTokenError] " + e);

  }
}
