/*
 * Declares the callback contracts between a meeting screen and its AI logic. MeetingUiListener
 * receives meeting, roster, vote, caption and error events and also answers queries such as
 * getVideoSize and getActivity. It is typed with AiListener through BaseView, which ties each
 * meeting UI to an AiListener. AiListener shares its enabled state as a mutable AtomicBoolean.
 */
package com.welbefen.kit.meetkit.xylink;

import android.app.Activity;

import com.valvirex.sdk.model.AICaptionInfo;
import com.valvirex.sdk.model.AIParam;
import com.valvirex.sdk.model.BulkRosterWrapper;
import com.valvirex.sdk.model.ConfMgmtState;
import com.valvirex.sdk.model.ConfRecordState;
import com.valvirex.sdk.model.InOutMeetingInfo;
import com.valvirex.sdk.model.PublishStartResponse;
import com.valvirex.sdk.model.PublishStopResponse;
import com.valvirex.sdk.model.VoteStartResponse;
import com.valvirex.sdk.model.VoteStopResponse;
import com.valvirex.sdk.module.rest.model.SignResultResponse;
import com.valvirex.sdk.otf.NemoSDKListener;
import com.valvirex.sdk.otf.RosterWrapper;
import com.valvirex.sdk.otf.Speaker;
import com.valvirex.sdk.otf.VideoInfo;
import com.valvirex.sdk.otf.VideoStreamInfo;
import com.welbefen.kit.meetkit.xylink.face.FaceView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public interface MeetingListeners {

    /**
     * Implementers must handle every event callback and also return values for getVideoSize and
     * getActivity when asked.
     */
    interface MeetingUiListener extends BaseView<AiListener> {
        /**
         * The same list is delivered for both layouts, and isGridLayout tells which arrangement to
         * render.
         */
        void onVideoInfos(List<VideoInfo> videoInfos, boolean isGridLayout);
        void onPublishError(int errorType,  String localTerminalId, String errorMsg);
        int[] getVideoSize();
        void onMeetingBegin();
        void onLeave(String errorReason);
        /**
         * Every field arrives as a String, including counts and flags such as onlineCount and
         * isDirectMeeting, so any numeric or boolean use needs parsing first.
         */
        void onMeetingInfo(String meetingNumber, String videoSources, String accessNumber, String onlineCount,
                           String H323Accounts, String announcement, String confName, String confType, String isDirectMeeting);
        void onVideoStreamInfo(VideoStreamInfo info);
        void showTip(String tip);
        /**
         * This takes the same NemoDualState type as onDualStateChanged, so dual state can reach
         * the UI through either method.
         */
        void setDualState(NemoSDKListener.NemoDualState nemoDualState);
        void onConfMgmtStateChanged(ConfMgmtState state);
        void onAudioMuteChanged(boolean isMicMute);
        void onRecordStateChanged(ConfRecordState state);
        void setViewMode(int mode);
        void onSpeakerChanged(List<Speaker> lists);
        void showToast(String message);
        void onVoteStarted(VoteStartResponse response);
        void onVoteStopped(VoteStopResponse response);
        void onAnswerStop(VoteStopResponse response);
        void onAnswerStart(VoteStartResponse response);
        void onSignResult(SignResultResponse resp);
        void onMeetingForceHandDown();
        void onInOutReminder(List<InOutMeetingInfo> meetingInfos);
        void onDualStateChanged(NemoSDKListener.NemoDualState nemoDualState);
        void hideLoading();
        /**
         * The index locates the roster slot, and remoteViewData carries the single entry being
         * updated.
         */
        void onRosterUpdated(int index, RosterWrapper remoteViewData);
        void onReceiveMsg(String errorReason);
        void onJoinFailed(String errorReason);
        void setScreenSharing(boolean isScreenSharing);
        void onStatusError(int errorCode, String errorType, String errorMessage);
        void onError(int errorCode, String errorReason);
        void onHowlingDetected(boolean isHowling);
        void setLayoutMode(int modeType);
        void setFaceViews(List<FaceView> faceViews);
        void onBulkRosterChange(BulkRosterWrapper bulkRosterWrapper);
        void onPublishAnswerStart(PublishStartResponse response);
        void onPublishAnswerStop(PublishStopResponse response);
        void onAiCaption(AICaptionInfo  aiCaptionInfo);
        void onAiParamChanged(AIParam param, boolean result);
        /**
         * This takes the same mic flag as onAudioMuteChanged, giving the UI a second route to set
         * mute state.
         */
        void setMuted(boolean isMicMute);
        Activity getActivity();


    }

    interface AiListener extends BasePresenter {
        /**
         * Returns the flag object itself, not a copy of its value, so callers can read or change
         * it across threads.
         */
        AtomicBoolean isAiEnabled();
        // 应用AI参数
        void applyAiParam(AIParam param, boolean isAiEnabled);
        //更新Ai参数
        void updateAiParam(AIParam param, boolean isAiEnabled);
    }
}
