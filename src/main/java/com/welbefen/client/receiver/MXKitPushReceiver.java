/*
 * Receives the app's outside-push broadcast, parses its JSON payload and sends each kind of push
 * on to the right part of the app. A payload is checked in turn for an upgrade event, a numeric
 * pushType for video calls, and a type field for the mail and third-party branches. These checks
 * are not exclusive, so one payload can trigger several of them. The one exception is a pushType
 * outside the accepted range, which returns early and skips the type handling. The mail-forward
 * and third-party branches fill the instance fields avatarUrl, title, body and link. The floating
 * notice window later reads those fields from a callback, after the permission step completes.
 */
package com.welbefen.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.R;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.permission.FloatWindowManager;
import com.welbefen.kit.permission.listener.AppPermissionListener;
import com.welbefen.kit.ui.widget.CustomNoticWindow;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.AccountStore;
import unnamed.AppConfigUtils;
import unnamed.AppUtils;
import unnamed.NotificationHelper;

public class MXKitPushReceiver extends BroadcastReceiver {
    /**
     * These four fields hold the notice content shared between the branch that fills them and the
     * callbacks that display it. link starts empty unless an earlier run on this receiver instance
     * set it.
     */
    String avatarUrl = null;
    String link      = "";
    String body      = "";
    String title     = "";

    @Override public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.welbefen.kit.outside.push.message")) {
            String pushJsonKey = intent.getStringExtra("outside_push_message_key");
            // A missing or empty payload ends handling before any parsing.
            if (pushJsonKey == null || "".equals(pushJsonKey)) {
                return;
            }
            JSONObject result = null;
            // A malformed payload is logged and leaves result null, so the receiver then does
            // nothing.
            try {
                result = JSON.parseObject(pushJsonKey);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
            if (result != null) {
                String event = result.getString("event");
                if (event != null && !"".equals(event) && "upgrade".equals(event)) {
                    MXLog.log("mxmessage", "[MXKitPushReceiver] receive upgrade msg, msg is " + pushJsonKey);
                    if (MXKit.getInstance().isForeground()) {
                        MXLog.log("mxmessage", "[MXKitPushReceiver] App is foreground");
                        // Compare the pushed version code with the installed one
                        int versionCode = result.getIntValue("version_code");
                        // For example, a pushed version_code of 120 against an installed 118 sets
                        // the new-version flag. Any value that is equal or lower clears it, and a
                        // missing key reads as 0, which also clears it.
                        if (versionCode > AppConfigUtils.getVersionCode(context)) {
                            AccountStore.setHasNewVersion(context);
                        } else {
                            AccountStore.clearNewVersion(context);
                        }
                        Intent refreshIntent = new Intent();
                        refreshIntent.setAction("com.welbefen.client.refrsh.new.version");
                        refreshIntent.putExtra("com.welbefen.client.refrsh.new.version.runtime", true);
                        // The refresh broadcast is limited to holders of the app's signature
                        // permission. Its runtime extra tells listeners the check happened while
                        // the app was running.
                        context.sendBroadcast(refreshIntent, MXKit.getInstance().getAppSignaturePermission());
                    } else {
                        MXLog.log("mxmessage", "[MXKitPushReceiver] App is background");
                        // In the background only a stored reminder flag is written, which the app
                        // can act on later.
                        MXAPI.getInstance(context).saveKeyValue(context, "mx_upgrade_reminder", "true");
                    }
                }
                String pushType = result.getString("pushType");
                if (!TextUtils.isEmpty(pushType)) {
                    // pushType must be numeric for parseInt. When AppUtils.isBoundaryMatch rejects
                    // it against 0 and 11, the whole receiver returns and the mail types below are
                    // never checked.
                    if (!AppUtils.isBoundaryMatch(Integer.parseInt(pushType), 0, 11)) {
                        return;
                    }

                    Intent videoIntent = new Intent();
                    videoIntent.setAction("com.welbefen.client.push.video");
                    // The raw payload is forwarded unchanged, so the video receiver parses it
                    // again itself.
                    videoIntent.putExtra("call_receive_data", pushJsonKey);
                    context.sendBroadcast(videoIntent, MXKit.getInstance().getAppSignaturePermission());
                }
                String emailType = result.getString("type");
                if (emailType != null && "EMAIL_NOTIFICATION".equals(emailType)) {
                    Intent mailPushIntent = new Intent();
                    mailPushIntent.setAction("com.welbefen.client.push.mail");
                    mailPushIntent.putExtra("mail_exchange_push_info", pushJsonKey);
                    context.sendBroadcast(mailPushIntent, MXKit.getInstance().getAppSignaturePermission());
                } else if ("EMAIL_FORWARD_NOTIFICATION".equals(emailType)) {
                    MXLog.log("mxmail", "[MXKitPushReceiver][onReceive](United Forward) receive EMAIL_FORWARD_NOTIFICATION data {} ", result.toJSONString());
                    // Any open mail dialog is closed first, before the forward result is reported.
                    context.sendBroadcast(new Intent("mxkit_action_mail_dismiss_dialog"), MXKit.getInstance().getAppSignaturePermission());
                    int status = result.getIntValue("status");
                    String uid = result.getString("uid");
                    String email = result.getString("email");
                    String pushLocalUid = result.getString("localUid");
                    String messageId = result.getString("message");
                    if (MXKit.getInstance().isForeground()) {
                        MXLog.log("mxmail", "[MXKitPushReceiver][onReceive](United Forward) app is in FG");
                        String appId = MXMail.getInstance().getMailAppID(context);
                        AppInfo app = MXUIEngine.getInstance().getAppCenterManager().getAppInfoByAppId(context, appId);
                        if (app != null) avatarUrl = app.getAvatar_url();
                        // A status of 1 selects the success title and message. Any other value,
                        // including a missing status read as 0, selects the failure texts.
                        title = status == 1 ? context.getString(R.string.client_push_mail_forward_succee_title) : context.getString(R.string.client_push_mail_forward_failure_title);
                        body = status == 1 ? context.getString(R.string.client_push_mail_forward_success_message) : context.getString(R.string.client_push_mail_forward_failure_message);
                        link = "launchApp://" + appId;
                        FloatWindowManager.getInstance().applyOrShowFloatWindow(context, ()->{
                            CustomNoticWindow.getInstance().showNoticWindow(context, avatarUrl, title, body, link);
                        });
                    }
                    // The outbox entry is deleted whatever the foreground state, so the background
                    // case removes it without showing any notice.
                    MXMail.getInstance().deleteMessageFromOutBox(status, messageId, uid, pushLocalUid);
                } else if (!TextUtils.isEmpty(emailType) && TextUtils.equals("MX_THIRDPART_APP_NOTIFICATION", emailType)) {
                    // The timestamp is read from a separate body extra, not from the main payload.
                    String pushBody = intent.getStringExtra("outside_push_message_body_key");
                    JSONObject jsonBody = null;
                    try {
                        jsonBody = JSON.parseObject(pushBody);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (jsonBody != null && jsonBody.containsKey("timestamp")) {
                        String timestamp = jsonBody.getString("timestamp");
                        // The limit is the synced server time plus the foreground timestamp
                        // converted from milliseconds to seconds. For example, 1000 plus 5000 ms
                        // gives 1005, so a push stamped 1003 is dropped while one stamped 1005 is
                        // kept.
                        int timeLimit = ((Integer) MXAPI.readObj("SYNC_SERVER_TIME")).intValue() + (int) (MXKit.getInstance().getBecomeForegroundTimeStmap() / 1000L);
                        // Ignore pushes older than the limit
                        if (timeLimit > Integer.parseInt(timestamp)) {
                            return;
                        }
                        if (result
                                .containsKey("app_url")) {
                            // An app_url in the payload takes precedence, and url is used only
                            // when no link results from this.
                            link = result.getString("app_url");
                        }
                        if (result
                                .containsKey("body")) {
                            body = result.getString("body");
                        }
                        if (result
                                .containsKey("title")) {
                            title = result.getString("title");
                        }
                        if (TextUtils.isEmpty(link)) {
                            if (result
                                    .containsKey("url")) {
                                link = result.getString("url");
                            }
                        } else {
                            // Strip the "launchApp://" prefix to get the app id
                            String appId = link.substring(12).split("/")[0];
                            AppInfo app = MXUIEngine.getInstance().getAppCenterManager().getAppInfoByAppId(context, appId);
                            if (app != null) avatarUrl = app.getAvatar_url();
                            String mailAppId = MXMail.getInstance().getMailAppID(context);
                            if (!TextUtils.isEmpty(mailAppId)) {
                                if (TextUtils.equals(mailAppId, appId)) {
                                    // When the link points at the mail app, a new-mail check is
                                    // triggered. Its callback does nothing with the result.
                                    MXAPI.getInstance(context).checkNewMail(context, new MXRequestCallBack(context) {
                                        @Override public void onSuccess(String responseCode) {
                                        }

                                        @Override public void success(Object response) {
                                            super.success(response);
                                        }
                                    });
                                }
                            }
                        }
                        if (!MXKit.getInstance().isForeground()) {
                            String huaweiToken = MXAPI.getInstance(context).getValue(context, "MX_PUSH_ASSISTENT_PREFERENCE_TOKEN");
                            boolean isHWServiceExit = MXAPI.getInstance(context).isHWMXPushServiceRegisted(context);
                            String miToken = MXAPI.getInstance(context).getValue(context, "mi_push_id");
                            boolean isMIServiceExit = MXAPI.getInstance(context).isXMMXPushServiceRegisted(context);
                            String vivoToken = MXAPI.getInstance(context).getValue(context, "vivo_push_id");
                            boolean isVIVOServiceExit = MXAPI.getInstance(context).isVIVOMXPushServiceRegisted(context);
                            String oppoToken = MXAPI.getInstance(context).getValue(context, "oppo_push_id");
                            boolean isOPPOServiceExit = MXAPI.getInstance(context).isOPPOMXPushServiceRegisted(context);

                            // A vendor push channel is active and shows the notification itself
                            if ((!TextUtils.isEmpty(huaweiToken) && isHWServiceExit) || (!TextUtils.isEmpty(miToken) && isMIServiceExit)) {
                                return;
                            }
                            if ((!TextUtils.isEmpty(vivoToken) && isVIVOServiceExit) || (!TextUtils.isEmpty(oppoToken) && isOPPOServiceExit)) {
                                return;
                            }
                            ChatMessage chatMessage = new ChatMessage();
                            chatMessage.setContent(body);
                            chatMessage.setName(title);
                            // Appending three zeros turns the seconds timestamp into milliseconds,
                            // so 1005 becomes 1005000.
                            chatMessage.setCreatedTime(Long.parseLong(timestamp + "000"));
                            // Chat id 0 marks the message as not belonging to any chat.
                            chatMessage.setChatID(0);
                            NotificationHelper.handleAutoOpenNotification(context, chatMessage, body, link);
                        } else {
                            // In the foreground the notice is shown as a floating window, and only
                            // once the overlay permission step reports success.
                            FloatWindowManager.getInstance().applyOrShowFloatWindow(context, new AppPermissionListener() {
                                @Override public void handleOverLaySuccess() {
                                    CustomNoticWindow.getInstance().showNoticWindow(context,avatarUrl, title, body, link);
                                }
                            });
                        }
                    }
                }
            }
        }
    }
}
