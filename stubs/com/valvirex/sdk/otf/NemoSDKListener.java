// Stand-in for the video SDK's com.valvirex.sdk.otf.NemoSDKListener (its binary is not served): events of a running meeting.
package com.valvirex.sdk.otf;

import com.valvirex.sdk.model.AICaptionInfo;
import com.valvirex.sdk.model.VoteStartResponse;
import com.valvirex.sdk.model.VoteStopResponse;

import java.util.List;

public interface NemoSDKListener {
    /** Whether content (a shared screen or picture) is being sent or received. */
    enum NemoDualState {
        NEMO_DUAL_STATE_IDLE,
        NEMO_DUAL_STATE_RECEIVING,
        NEMO_DUAL_STAT_NOBANDWIDTH
    }

    /** "CONNECTED" or "DISCONNECTED", with why. */
    void onCallStateChange(String state, String reason);

    /** Lines drawn by others on the content shown (annotation messages, JSON). */
    default void onAnnotationMessages(List<String> messages) {
    }

    /** A subtitle line. */
    default void onAiCaption(AICaptionInfo info) {
    }

    /** A bullet comment over the video. */
    default void onDanmaku(String content) {
    }

    default void onVoteStart(VoteStartResponse response) {
    }

    default void onVoteStop(VoteStopResponse response) {
    }

    default void onDualStateChange(NemoDualState state) {
    }
}
