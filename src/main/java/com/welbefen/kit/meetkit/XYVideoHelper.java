/*
 * A single process-wide helper for video calls. startCall opens either the person chooser or the
 * outgoing-call screen. Every call-screen launch passes through open, which first records the
 * meeting in MeetingStateManager and then starts XyCallActivity. shareMeetingMsgAsync posts a
 * "meeting" plugin message to the conversation. The incoming-call state lives in three maps and a
 * resume flag, each read and written under this object's lock, and doCall either broadcasts an
 * answer receipt or opens the incoming-call screen.
 */
package com.welbefen.kit.meetkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.meetkit.xylink.XyCallActivity;
import com.welbefen.kit.meetkit.xylink.utils.MeetingStateManager;

import java.util.HashMap;
import java.util.Map;

import unnamed.ChatDatabase;

/**
 * Starts and joins video meetings and keeps track of incoming calls: who rings, which calls were
 * dropped, and the pushes kept while the app isn't in front.
 */
public class XYVideoHelper {

    /**
     * Created when the class loads, so every caller shares the same maps and flag.
     */
    private static final XYVideoHelper INSTANCE = new XYVideoHelper();

    /** conversation id -> push time of the call ringing for it. */
    private final Map<Integer, Integer> meetingCalls = new HashMap<>();
    /** meeting id -> "true" when its call was dropped, "false" while it may ring. */
    private final Map<String, String> ignoredCalls = new HashMap<>();
    /** meeting id -> the push kept while the main screen was away. */
    private final Map<String, JSONObject> pendingPushes = new HashMap<>();
    /**
     * Starts true, so the main screen counts as in front until setMainResume says otherwise.
     */
    private boolean mainResumed = true;

    public static XYVideoHelper getInstance() {
        return INSTANCE;
    }

    /** The title of a meeting card: a voice call (1) or a video meeting (any other type). */
    public static String getMeetingTitle(Context context, int pushType) {
        // Only 1 picks the voice text; 0, 2 and 3 all get the video text.
        return context.getString(pushType == 1 ? R.string.call_receive_text_voice : R.string.call_receive_text_video);
    }

    /** The call type the meeting server keeps: 1 for voice, 0 for video. */
    public int getMeetingCallType(int pushType) {
        // Any type but 1 maps to 0, so 2 or 3 gives 0.
        return pushType == 1 ? 1 : 0;
    }

    // ---- starting calls

    /**
     * Calls the conversation: one person is rung directly, a group chooses whom to call.
     */
    public void startCall(Context context, Conversation conversation, UserAccount account, int videoOrVoice) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        // With no current user the name slot in the subject format is filled with an empty string.
        String name = String.format(context.getString(R.string.call_xycall_meeting_subject), user == null ? "" : user.getName());
        String conversationId = String.valueOf(conversation.getConversation_id());
        // A group conversation goes to the chooser, and a one-to-one conversation rings directly;
        // both get the same subject and videoOrVoice.
        if (conversation.isMultiUser()) {
            XyChoosePersonActivity.launch(context, conversationId, name, videoOrVoice);
        } else {
            XyOutgoingCallActivity.launch(context, conversationId, name, videoOrVoice);
        }
    }

    /**
     * Calls one person (a web app asked to): their one-to-one conversation is rung.
     */
    public void call(Activity activity, int userId) {
        MXCurrentUser user = MXAPI.getInstance(activity).currentUser();
        // Returns silently when nobody is logged in or no one-to-one conversation with userId is
        // found; otherwise it always calls as type 0.
        if (user == null) {
            return;
        }
        Conversation conversation = ChatDatabase.getInstance(activity).findConversationByInterlocutor(userId, user.getId(), null, false);
        if (conversation == null) {
            return;
        }
        startCall(activity, conversation, null, 0);
    }

    /**
     * Joins the meeting of a meeting card.
     */
    public void joneMeeting(Context context, String meetingNumber, String topic, String password, String creatorName) {
        // An empty or null number is ignored without any message.
        if (TextUtils.isEmpty(meetingNumber)) {
            return;
        }
        // Joins with microphone and camera on and call type 0.
        startXYCallActivity(context, meetingNumber, password, creatorName, topic, false, false, 0, 0);
    }

    // ---- the call screen

    public void startXYCallActivity(Context context, String meetingNumber, String password, String creatorName, String meetingName,
            boolean closeMic, boolean closeCamera, int sourceType, int callType) {
        // sourceType is dropped, and the password and camera switch pass straight through.
        open(context, meetingNumber, meetingName, password, null, creatorName, callType, closeMic, closeCamera);
    }

    public void startXYCallActivity(Context context, boolean isCreator, String meetingNumber, String meetingName, String password,
            String creatorName, int creatorId, String conversationId, boolean closeMic, boolean isMeeting, int callType) {
        // The camera switch is always off here.
        open(context, meetingNumber, meetingName, password, conversationId, creatorName, callType, closeMic, false);
    }

    public void startXYCallActivity(Context context, String meetingNumber, String meetingName, String creatorName, int creatorId,
            String conversationId, boolean closeMic, boolean isVoiceCall, int pushType) {
        // The password is null, isVoiceCall becomes the camera-off switch, and pushType is passed
        // as the call type.
        open(context, meetingNumber, meetingName, null, conversationId, creatorName, pushType, closeMic, isVoiceCall);
    }

    private void open(Context context, String number, String name, String password, String conversationId, String creatorName,
            int callType, boolean closeMic, boolean closeCamera) {
        // The meeting is recorded before the screen starts. The intent itself carries only the
        // microphone and camera switches.
        MeetingStateManager.getInstance().meetingStarted(number, name, password, conversationId, creatorName, callType);
        Intent intent = new Intent(context, XyCallActivity.class);
        intent.putExtra(XyCallActivity.EXTRA_CLOSE_MIC, closeMic);
        intent.putExtra(XyCallActivity.EXTRA_CLOSE_CAMERA, closeCamera);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a non-Activity
        // context, such as a service or the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Posts the meeting card into the conversation: number, name and password, or (with a
     * state text such as "cancelled") just that text.
     */
    public void shareMeetingMsgAsync(Context context, String meetingNumber, String conversationId, String meetingName,
            String password, String stateText, int pushType) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        // Returns silently with no logged-in user or no conversation id.
        if (user == null || TextUtils.isEmpty(conversationId)) {
            return;
        }
        JSONObject body = new JSONObject();
        body.put("pushType", pushType);
        body.put("meettingId", meetingNumber);
        body.put("meetingRoomName", meetingName);
        // The meeting name is stored under both the room-name key and the topic key.
        body.put("topic", meetingName);
        body.put("password", password);
        // The sender is the current user, not the meeting's creator.
        body.put("creatorName", user.getName());
        // The time is sent as the epoch milliseconds in text form.
        body.put("meetingTime", String.valueOf(System.currentTimeMillis()));
        // The content key is present only when a state text is given.
        if (stateText != null) {
            body.put("content", stateText);
        }
        // The conversation id must be numeric: Integer.parseInt throws NumberFormatException on
        // text like "abc".
        MXUIEngine.getInstance().getChatManager().sendChatPluginMessage(context, user.getId(), Integer.parseInt(conversationId),
                "meeting", body.toJSONString());
    }

    // ---- incoming calls

    public synchronized void setMeetingCall(int conversationId, int pushTime) {
        meetingCalls.put(conversationId, pushTime);
    }

    /** The push time of the call ringing for the conversation, or null. */
    public synchronized Object getMeetingRecord(int conversationId) {
        return meetingCalls.get(conversationId);
    }

    public synchronized void deleteMeetingRecord(int conversationId) {
        meetingCalls.remove(conversationId);
    }

    /** True while a call rings on this device. */
    public synchronized boolean checkCallingStatus(Context context) {
        // Checks for any ringing record in any conversation; the context is not used.
        return !meetingCalls.isEmpty();
    }

    /** Notes whether the meeting's call was dropped ("true") or may ring ("false"). */
    public synchronized void ignoreIncomingCall(Context context, String meetingId, String ignored) {
        ignoredCalls.put(meetingId, ignored);
    }

    /** Whether the meeting's call was dropped meanwhile ("true"), before it is shown. */
    public synchronized String gotoIncoming(Context context, String meetingId) {
        // Returns null for a meeting never noted, and "true" or "false" otherwise.
        return ignoredCalls.get(meetingId);
    }

    public synchronized boolean isMainResume() {
        return mainResumed;
    }

    public synchronized void setMainResume(boolean resumed) {
        this.mainResumed = resumed;
    }

    /** Keeps a call push for when the main screen is back. */
    public synchronized void addMeetingPushTemporary(String meetingId, JSONObject push) {
        pendingPushes.put(meetingId, push);
    }

    /**
     * A call push arrived: an answer to this device's call is passed to its ringing screen; an
     * invitation rings here.
     */
    public void doCall(Context context, boolean isAnswerReceipt, String conversationId, String meetingId, String meetingRoomName,
            int creatorId, String creatorName, String creatorAvatarUrl, String password, int pushTime, int pushType) {
        // Only the map removal needs the lock; building and sending the intent touch no shared
        // state.
        synchronized (this) {
            pendingPushes.remove(meetingId);
        }
        Intent intent;
        if (isAnswerReceipt) {
            // The answer receipt stays inside this app's package and is sent with the app's
            // signature permission, so only receivers holding that permission get it.
            intent = new Intent(PushConfig.VIDEO_MODE_ACCEPT_RECEIPT);
            intent.setPackage(context.getPackageName());
        } else {
            intent = new Intent(context, XyIncomingCallActivity.class);
            // Always added, because the context here may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("creatorID", creatorId);
            intent.putExtra("creatorName", creatorName);
            intent.putExtra("creatorAvatarUrl", creatorAvatarUrl);
            intent.putExtra("password", password);
            intent.putExtra("pushTime", pushTime);
            intent.putExtra("pushType", pushType);
        }
        // These three extras go on both the broadcast and the incoming-call intent.
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("meetingID", meetingId);
        intent.putExtra("meetingRoomName", meetingRoomName);
        if (isAnswerReceipt) {
            context.sendBroadcast(intent, com.welbefen.kit.MXKit.getInstance().getAppSignaturePermission());
        } else {
            context.startActivity(intent);
        }
    }
}
