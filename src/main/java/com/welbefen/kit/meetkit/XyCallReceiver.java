/*
 * Handles meeting call pushes delivered as a broadcast with a JSON payload and decides whether to
 * ring, defer, open or drop each one. A push passes checks in order: the user's own call, ring-off
 * handling, a duplicate of the same call, ringing or meeting already in progress, and payload age;
 * survivors are recorded with XYVideoHelper and their fields stored on the receiver. Video and
 * voice calls then face a second timeout against server-adjusted time and are shown one second
 * later through doCall, while answer receipts are opened at once.
 */
package com.welbefen.kit.meetkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.meetkit.xylink.utils.MeetingStateManager;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

public class XyCallReceiver extends BroadcastReceiver {

    /**
     * Filled by readPushData from the current push; onReceive shadows several of them with locals,
     * and the final doCall reads creatorName, creatorAvatarUrl, password and pushTime from here.
     */
    private String conversationId;
    private String meetingRoomName;
    private int pushType;
    private String meetingId;
    private int pushTime;
    private int creatorId;
    private String creatorName;
    private String creatorAvatarUrl;
    private String password;

    private void readPushData (JSONObject object) {
        if(object == null) {
            return;
        }

        pushType = object.getIntValue("pushType");//0代表视频会议 1话音会议(电话)
        conversationId = object.getString("conversationID");
        meetingId = object.getString("meetingID");
        pushTime = object.getIntValue("pushTime");
        creatorId = object.getIntValue("creatorID");
        creatorName = object.getString("creatorName");
        creatorAvatarUrl = object.getString("creatorAvatarUrl");
        meetingRoomName = object.getString("meetingRoomName");
        password = object.getString("password");
    }

    /**
     * Returns true when the push is older than PushConfig.TIMEOUT seconds, and then stops
     * WaitingBellService. Local epoch seconds plus the stored SYNC_SERVER_TIME value give the
     * current time: with 1000 local and 5 stored, timeNow is 1005, and a pushTime of 940 gives 65
     * > 60, so ringing stops.
     */
    private boolean stopRingingIfTimedOut (Context context) {
        boolean ring = false;
        long systemTime = (int) (System.currentTimeMillis() / 1000L);
        int serverTime = (int) MXAPI.readObj("SYNC_SERVER_TIME");
        int timeNow = serverTime + (int) systemTime;
        MXLog.log("mxvideo", "[XyCallReceiver][onReceive] timeNow is： " + timeNow);
        if (timeNow - pushTime > PushConfig.TIMEOUT) {
            MXLog.log("mxvideo", "[XyCallReceiver][onReceive] stop playing music");
            ring = true;
            Intent waitingRingServie = new Intent(context, WaitingBellService.class);
            context.stopService(waitingRingServie);
        }
        return ring;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();//获取广播action
        if (PushConfig.MXCLIENT_MODE_VIDEO_ACCEPT.equals(action)) {
            MXLog.log("mxvideo", "------ Received XyVideo Call ------");
            String content = intent.getStringExtra(PushConfig.CALL_RECEIVE_DATA);
            MXLog.log("mxvideo", "[XyCallReceiver][onReceive] Receive video call data is {}", content);
            if (TextUtils.isEmpty(content)) {
                return;
            }
            JSONObject object = JSON.parseObject(content);
            int pushType = object.getIntValue("pushType");//0代表视频会议 1话音会议(电话)
            int creatorId = object.getIntValue("creatorID");
            MXCurrentUser user = MXAPI.getInstance(context).currentUser();
            // The user's own call doesn't ring; its answer and ring-off pushes still reach the user.
            if (user != null && creatorId == user.getId()
                    && (pushType == PushConfig.PUSH_TYPE_VIDEO || pushType == PushConfig.PUSH_TYPE_VOICE)) {
                // 可能出现异常的情况
                MXLog.log("mxvideo", "[XyCallReceiver][onReceive] abnormal case and return!");
                return;
            }
            String conversationId = object.getString("conversationID");
            String meetingRoomName = object.getString("meetingRoomName");
            String meetingId = object.getString("meetingID");

            // Ring-off skips the duplicate, busy and age checks below; the push is stored for
            // later only while the main screen is not resumed, then the meeting is flagged as
            // ignored and VIDEO_MODE_RING_OFF is broadcast with the conversation, creator and room
            // name.
            if (pushType == PushConfig.PUSH_TYPE_RING_OFF) {//停止铃声接收回执
                if (!XYVideoHelper.getInstance().isMainResume()) {
                    XYVideoHelper.getInstance().addMeetingPushTemporary(meetingId,object);
                }
                XYVideoHelper.getInstance().ignoreIncomingCall(context, meetingId, Boolean.toString(true));//忽略
                Intent pushTypeIntent = new Intent();
                pushTypeIntent.setAction(PushConfig.VIDEO_MODE_RING_OFF);
                pushTypeIntent.putExtra("conversationID",conversationId);
                pushTypeIntent.putExtra("creatorID",creatorId);
                pushTypeIntent.putExtra("meetingRoomName",meetingRoomName);
                context.sendBroadcast(pushTypeIntent);
                return;
            }
            // conversationID must be a decimal integer string, or parseInt throws. A stored record
            // with the same pushTime as this push means the same call was already taken in, so it
            // is dropped.
            Object existCallRecordTime = XYVideoHelper.getInstance().getMeetingRecord(Integer.parseInt(conversationId));
            if (existCallRecordTime != null && (Integer) existCallRecordTime == object.getIntValue("pushTime")) {
                // 同一次呼叫已在处理中
                MXLog.log("mxvideo", "[XyCallReceiver][onReceive] meeting is progressing and ignore it.");
                return;
            }
            if (XYVideoHelper.getInstance().checkCallingStatus(context)) {//判断是否处于响铃状态
                MXLog.log("mxvideo", "[XyCallReceiver] [onReceive] status calling and ignore it.");
                return;
            }
            // A call arriving during a meeting only shows a toast and is not recorded.
            if (MeetingStateManager.getInstance().isMeetingInProgress()) {//判断是否处于通话状态
                String text = context.getResources().getString(R.string.call_xycall_meeting_in_progress);
                KitCommonUtils.showToast(context, text, Toast.LENGTH_SHORT);
                return;
            }
            //根据超时时间，判断是否已经超时，如果超时就不必再弹出了
            long timestame = object.getLongValue("pushTime");
            long curSystemTime = System.currentTimeMillis();
            // pushTime is in seconds, so it is scaled to milliseconds. Example: pushTime 1000 and
            // now 1,030,000 ms give a diff of 30,000 ms, under the default limit of 60,000 ms; a
            // resource value of "2" raises the limit to 120,000 ms.
            long diff = curSystemTime - timestame * 1000;
            double timeoutMinute = 60 * 1000;
            String minutesStr = ResourceUtils.getStringByName(context, "xy_video_time_out_minutes");
            if (!TextUtils.isEmpty(minutesStr)) {
                timeoutMinute = Double.valueOf(minutesStr).doubleValue() * 60 * 1000;
            }
            if (diff > timeoutMinute) {
                return;
            }
            // 保持接听状态
            readPushData(object);
            // Recorded before the type branch, so a second delivery with the same pushTime stops
            // at the duplicate check even if this one is dropped by the timeout below.
            XYVideoHelper.getInstance().setMeetingCall(Integer.parseInt(
                    conversationId), pushTime);
            if (pushType == PushConfig.PUSH_TYPE_VIDEO ||
                    pushType == PushConfig.PUSH_TYPE_VOICE) {
                if (stopRingingIfTimedOut(context)) {
                    MXLog.log("mxvideo", "[XyCallReceiver][onReceive] wait timeout and ignore it.");
                    return;
                }
                // The flag is set to "false" for this meeting before the one-second wait; a
                // ring-off for the same meeting during that wait calls the same method with
                // "true".
                XYVideoHelper.getInstance().ignoreIncomingCall(context, meetingId, Boolean.toString(false));
                // The Handler binds to the looper of the thread running onReceive, and the lambda
                // runs 1000 ms later, after onReceive has returned.
                new Handler().postDelayed(() -> {
                    String ignoreTimeStr = XYVideoHelper.getInstance().gotoIncoming(context, meetingId);
                    // A "true" result from gotoIncoming for this meeting drops the call without
                    // ringing.
                    if (!TextUtils.isEmpty(ignoreTimeStr) && Boolean.parseBoolean(ignoreTimeStr)) {
                        MXLog.log("mxvideo", "[XyCallReceiver][onReceive] Received invite and drop call within a short period of time at the same meeting, ignore it.");
                        return;
                    }
                    // 当前主界面不可见的状态
                    if (!XYVideoHelper.getInstance().isMainResume()) {
                        // The push is kept under its meetingId instead of being opened now.
                        XYVideoHelper.getInstance().addMeetingPushTemporary(meetingId, object);
                        return;
                    }
                    XYVideoHelper.getInstance().doCall(context, false,
                            conversationId, meetingId, meetingRoomName, creatorId, creatorName, creatorAvatarUrl, password, pushTime, pushType);
                }, 1000);
            } else if (pushType == PushConfig.PUSH_TYPE_ANSWER_RECEIPT) {
                // Answer receipts are opened right away with the answered flag true, without the
                // delay or the second timeout check.
                XYVideoHelper.getInstance().doCall(context, true,
                        conversationId, meetingId, meetingRoomName, creatorId, creatorName, creatorAvatarUrl, password, pushTime, pushType);
            }
        }
    }
}
