/*
 * Handles a tap on a third-party push notification by replaying the payload saved in shared
 * preferences under CUSTOM_NOTIFICATION_MSG_KEY. handleNotificationClick checks a sentinel value
 * and the app state, then handleMsg parses the payload as a JSON array and routes it by priority.
 * A url opens a web page or launches an app; otherwise an app_url launches an app; otherwise an
 * mId opens the chat holding that message. When the gesture or password lock is active, the target
 * is handed to the password entry screen instead. The stored payload is cleared once a route is
 * handled, so the same tap is not replayed.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.controller.MailSyncListener;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.utils.logutils.MXLog;

public class PushNotificationClickListener implements MXKit.MXCustomPushNotificationClickListener {

    /**
     * Lock object that makes concurrent calls to handleNotificationClick run one at a time.
     */
    private Object object = new Object();

    private void handleMeetingMsg(Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.welbefen.meeting.push");
        intent.putExtra("mxkit_intent_data_meeting_notification_click", true);
        // Restricted by the app signature permission, so only receivers holding it get the meeting
        // click notice.
        mContext.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
    }

    private void handleMsg(Context mContext, String msg) {

        MXSharePreferenceUtils sharePreferenceUtils = new MXSharePreferenceUtils(mContext);

        try {
            // A null or empty array ends handling; parse errors land in the catch at the bottom,
            // which leaves the stored payload in place.
            JSONArray dataArray = JSON.parseArray(msg);

            if (dataArray == null || dataArray.size() == 0) {
                return;
            }

            MXCurrentUser currentUser = MXAPI.getInstance(mContext).currentUser();
            if (currentUser == null) {
                return;
            }

            String mId = null;
            String app_url = null;
            String url = null;

            // Each element may supply any of the three keys; a key found in several elements keeps
            // the value from the last one.
            for (int i = 0; i < dataArray.size(); i++) {

                JSONObject jsonObject = dataArray.getJSONObject(i);

                if (jsonObject.containsKey("mId")) {
                    mId = jsonObject.getString("mId");
                }

                if (jsonObject.containsKey("app_url")) {
                    app_url = jsonObject.getString("app_url");
                }

                if (jsonObject.containsKey("url")) {
                    url = jsonObject.getString("url");
                }
            }

            MXLog.e("MXTabActivity", "[PushNotificationClickListener] parse store message，mId is " + mId);
            MXLog.e("MXTabActivity", "[PushNotificationClickListener] parse store message，app_url is " + app_url);
            MXLog.e("MXTabActivity", "[PushNotificationClickListener] parse store message，url is " + url);

            // url takes precedence over app_url, and app_url over mId, whichever element each came
            // from.
            if (!TextUtils.isEmpty(url)) {

                // The lock check runs before any navigation; the payload is cleared so that only
                // the password entry call carries the target onward.
                if (MXKit.getInstance().isGesturePwdViewEnabled(mContext) || MXKit.getInstance().isPasswordCheckActive()) {
                    MXLog.e("MXTabActivity", "[PushNotificationClickListener] pass check page is show, return this handler");
                    PasswordEntryHelper.getInstance().showPasswordEntry(mContext, currentUser.getLoginName(), MXConstants.MXScreenlock.PWD_SCREEN_MODE_BACKGROUND,
                            -1, true, -999, url);
                    sharePreferenceUtils.saveString("CUSTOM_NOTIFICATION_MSG_KEY", "");
                    return;
                }

                if (url.startsWith("launchApp://")) {
                    MXUIEngine.getInstance().getAppCenterManager().launchAppByUrl(mContext, url);
                } else if (url.startsWith("http") || url.startsWith("/")) {
                    if (url.startsWith("/")) {
                        String host = MXKit.getInstance().getKitConfiguration().getServerHost();
                        url = host + url;
                    }

                    Intent intent = new Intent(mContext, MXWebActivity.class);
                    intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
                    // Starting an activity from a Context that may not be an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("mxkit_event_scenario_id", 1501);
                    mContext.startActivity(intent);
                }
            } else if (!TextUtils.isEmpty(app_url)) {

                if (MXKit.getInstance().isGesturePwdViewEnabled(mContext) || MXKit.getInstance().isPasswordCheckActive()) {
                    MXLog.e("MXTabActivity", "[PushNotificationClickListener] pass check page is show, return this handler");
                    PasswordEntryHelper.getInstance().showPasswordEntry(mContext, currentUser.getLoginName(), MXConstants.MXScreenlock.PWD_SCREEN_MODE_BACKGROUND,
                            -1, true, -999, app_url);
                    sharePreferenceUtils.saveString("CUSTOM_NOTIFICATION_MSG_KEY", "");
                    return;
                }

                MXUIEngine.getInstance().getAppCenterManager().launchAppByUrl(mContext, app_url);

                String mailAppId = MXMail.getInstance().getMailAppID(mContext);
                // Launching the mail app also starts a new-mail check whenever the mail app id
                // occurs within app_url.
                boolean shouldCheckEmail = app_url.contains(mailAppId);
                if (shouldCheckEmail) {
                    MXMail.getInstance().checkNewMail(mContext, new MailSyncListener());
                }
            } else {

                // The meeting broadcast is sent before mId is checked, so it goes out even when no
                // chat is opened.
                handleMeetingMsg(mContext);

                // A missing mId or an unknown message returns early without clearing the stored
                // payload.
                if (TextUtils.isEmpty(mId)) {
                    MXLog.e("MXTabActivity", "[PushNotificationClickListener] mId is null, return this handler");
                    return;
                }

                ConversationMessage conversationMessage = MXUIEngine.getInstance().getChatManager().getConversationMessageById(mContext, mId, currentUser.getId());
                if (conversationMessage == null) {
                    MXLog.e("MXTabActivity", "[PushNotificationClickListener] message is null, return this handler");
                    return;
                }

                if (MXKit.getInstance().isGesturePwdViewEnabled(mContext) || MXKit.getInstance().isPasswordCheckActive()) {
                    MXLog.e("MXTabActivity", "[PushNotificationClickListener] pass check page is show, return this handler");
                    PasswordEntryHelper.getInstance().showPasswordEntry(mContext, currentUser.getLoginName(), MXConstants.MXScreenlock.PWD_SCREEN_MODE_BACKGROUND,
                            -1, true, conversationMessage.getConversation_id(), null);
                    sharePreferenceUtils.saveString("CUSTOM_NOTIFICATION_MSG_KEY", "");
                    return;
                }
                MXUIEngine.getInstance().getChatManager().autoEnterChat(mContext, conversationMessage.getConversation_id());
            }

            sharePreferenceUtils.saveString("CUSTOM_NOTIFICATION_MSG_KEY", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleNotificationClick(Context context) {
        synchronized (object) {
            MXLog.e("MXTabActivity", "[PushNotificationClickListener] start handle third push notification");

            MXSharePreferenceUtils sharePreferenceUtils = new MXSharePreferenceUtils(context);
            String msg = sharePreferenceUtils.getString("CUSTOM_NOTIFICATION_MSG_KEY");

            MXLog.e("MXTabActivity", "[PushNotificationClickListener] from local store message is " + msg);

            // The NO_UNIQUE_IDENTIFIER payload is ignored and left stored.
            if (TextUtils.equals(msg, "NO_UNIQUE_IDENTIFIER")) {
                return;
            }

            // Nothing is handled while the client tab screen does not exist or the React window is
            // showing, and these returns leave the payload stored.
            if (!MXKit.getInstance().isClientTabIsExist()) {
                MXLog.e("MXTabActivity", "[PushNotificationClickListener] ClientTabActivity is not exist, so return");
                return;
            }

            if (MXKit.getInstance().isReactWindowShow()) {
                MXLog.e("MXTabActivity", "meeting is active, ignore notification click event!!!");
                return;
            }
            handleMsg(context, msg);
        }
    }
}
