/*
 * Sends form POST requests to the meetings endpoint through RequestExecutor. createTempMeeting
 * posts the room's name, password and call type, and hands the returned "meeting_id" string to the
 * caller's ServiceCallback. sendCallPush builds a path under the meeting's id from who sends the
 * signal and the push type. It routes the reply through a ServiceCallback bridge into the caller's
 * MXRequestCallBack. The other two public methods forward their arguments unchanged.
 */
package com.welbefen.kit.meetkit;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import unnamed.RequestExecutor;
import unnamed.ResponseCallback;

/**
 * The server side of calls: creating the meeting room, and the call signals the server pushes on
 * to the other side — the invitation (push type 0 video, 1 voice), the callee's answer (2) or
 * refusal (3), and the caller's ring-off (3).
 */
public class CallPushSender {

    /**
     * The base path; each signal appends "/" plus the meeting id plus an action.
     */
    private static final String MEETINGS = "/api/v1/meetings";

    /**
     * Creates a meeting room; the callback gets its number.
     */
    public void createTempMeetingRoom(String name, String password, int roomType, int callType, ServiceCallback callback) {
        // Forwards every argument unchanged to createTempMeeting.
        createTempMeeting(name, password, roomType, callType, callback);
    }

    /**
     * Creates a meeting room; the callback gets its number.
     */
    public void createTempMeeting(String name, String password, int roomType, int callType, ServiceCallback callback) {
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("name", name));
        form.add(new BasicNameValuePair("password", password));
        form.add(new BasicNameValuePair("call_type", String.valueOf(callType)));
        ResponseCallback rc = new ResponseCallback() {
            @Override
            public void success(Object data) {
                // The reply data is expected to be a fastjson JSONObject; only its "meeting_id"
                // string goes on to the view callback.
                mCallBack.success(((JSONObject) data).getString("meeting_id"));
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        // The view callback is attached before post, so it is in place when the executor reports
        // back.
        rc.setViewCallBack(callback);
        post(MEETINGS, form, rc);
    }

    /**
     * Sends a call signal. The callee ({@code fromCallee}) answers (2) or refuses (3); the caller
     * invites the conversation (0, 1) or rings off (3).
     */
    public void sendCallPush(Context context, boolean fromCallee, String meetingId, String roomName, String password,
            Conversation conversation, List<Integer> userIds, int pushType, int creatorId, String creatorName,
            MXRequestCallBack callback) {
        // A null meetingId becomes the text "null" in the path.
        String path = MEETINGS + "/" + meetingId;
        List<NameValuePair> form = new ArrayList<>();
        if (fromCallee) {
            // From the callee only push type 2 means accept; any other value, 0 included, sends
            // refuse.
            path += pushType == 2 ? "/accept" : "/refuse";
        } else if (pushType == 3) {
            // From the caller, type 3 rings off; cancel carries no form fields.
            path += "/cancel";
        } else {
            // Any other caller type invites, with push_type always sent. Chosen user ids take
            // priority over the conversation, and with neither, push_type is the only field.
            path += "/invite";
            form.add(new BasicNameValuePair("push_type", String.valueOf(pushType)));
            if (userIds != null && !userIds.isEmpty()) {
                StringBuilder ids = new StringBuilder();
                for (Integer id : userIds) {
                    // Comma-joined with no leading separator: [4, 9, 12] gives "4,9,12".
                    ids.append(ids.length() > 0 ? "," : "").append(id);
                }
                form.add(new BasicNameValuePair("user_ids", ids.toString()));
            } else if (conversation != null) {
                form.add(new BasicNameValuePair("conversation_id", String.valueOf(conversation.getConversation_id())));
            }
        }
        ServiceCallback bridge = new ServiceCallback(context) {
            @Override
            public void success(Object data) {
                // The bridge turns any result into a string for MXRequestCallBack; a null result
                // stays null.
                callback.onSuccess(data == null ? null : data.toString());
            }

            @Override
            public void failure(MXError error) {
                callback.onFailure(error);
            }
        };
        // Forwards the raw result and errors to the bridge set just below.
        ResponseCallback rc = new ResponseCallback() {
            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        rc.setViewCallBack(bridge);
        post(path, form, rc);
    }

    /**
     * Invites the chosen people (or, with none chosen, the conversation) to the meeting.
     */
    public void sendOutgoingCallPush(Context context, boolean fromCallee, String meetingId, String roomName, String password,
            Conversation conversation, List<Integer> userIds, int pushType, int creatorId, String creatorName,
            MXRequestCallBack callback) {
        sendCallPush(context, fromCallee, meetingId, roomName, password, conversation, userIds, pushType, creatorId, creatorName, callback);
    }

    private static void post(String path, List<NameValuePair> form, ResponseCallback callback) {
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        // The path goes into the request config through setFormatFace, and the form pairs become
        // the POST form body.
        config.setFormatFace(path);
        config.setFormParams(form);
        new RequestExecutor(callback).execute(config);
    }
}
