// Stand-in for the video SDK's com.valvirex.sdk.otf.NemoSDK (its binary and native media engine are not served): logs in and places calls with no media; callbacks come on the main thread.
package com.valvirex.sdk.otf;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valvirex.sdk.model.AICaptionInfo;
import com.valvirex.sdk.model.VoteStartResponse;
import com.valvirex.sdk.model.VoteStopResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's entry: an external-account login, then calls to meeting numbers. Here a login
 * succeeds for any named account, a call connects to any meeting number while logged in, and
 * the video settings and annotation messages are only kept; no audio or video flows.
 */
public class NemoSDK {

    private static final NemoSDK INSTANCE = new NemoSDK();

    private final Handler main = new Handler(Looper.getMainLooper());
    private LoginResponseData login;
    private String currentCall;
    private String videoConfiguration;
    private boolean annotating;
    private final List<String> annotationMessages = new ArrayList<>();
    private NemoSDKListener listener;
    private boolean micMuted;
    private boolean cameraOff;
    private final List<String> sharedContent = new ArrayList<>();
    private boolean screenSharing;
    private boolean whiteboard;
    private String subtitleLanguage;
    private String speakingLanguage;
    private String beautyEffect;
    private int beautyLevel;
    private String filterEffect;
    private int filterLevel;

    public static NemoSDK getInstance() {
        return INSTANCE;
    }

    public void setNemoSDKListener(NemoSDKListener listener) {
        this.listener = listener;
    }

    public synchronized void loginExternalAccount(String displayName, String externalUserId, ConnectNemoCallback callback) {
        if (TextUtils.isEmpty(displayName) || TextUtils.isEmpty(externalUserId) || "null".equals(externalUserId)) {
            main.post(() -> callback.onFailed("INVALID_ACCOUNT"));
            return;
        }
        login = new LoginResponseData(externalUserId, displayName);
        LoginResponseData data = login;
        main.post(() -> {
            callback.onNetworkTopologyDetectionFinished(data);
            callback.onSuccess(data, false);
        });
    }

    public synchronized boolean isLoggedIn() {
        return login != null;
    }

    public synchronized void makeCall(String number, String password, MakeCallResponse response) {
        if (login == null) {
            main.post(() -> response.onCallFail("NOT_LOGGED_IN", "login first"));
            return;
        }
        if (TextUtils.isEmpty(number)) {
            main.post(() -> response.onCallFail("INVALID_NUMBER", "no meeting number"));
            return;
        }
        currentCall = number;
        main.post(response::onCallSuccess);
        NemoSDKListener l = listener;
        if (l != null) {
            main.post(() -> l.onCallStateChange("CONNECTED", null));
        }
    }

    /** The meeting number of the call in progress, or null. */
    public synchronized String getCurrentCall() {
        return currentCall;
    }

    public void hangup() {
        synchronized (this) {
            currentCall = null;
            annotating = false;
            sharedContent.clear();
            screenSharing = false;
            whiteboard = false;
        }
        NemoSDKListener l = listener;
        if (l != null) {
            main.post(() -> l.onCallStateChange("DISCONNECTED", "hangup"));
        }
    }

    /** Recordings are kept by the vendor's cloud, which isn't here: there is none. */
    public String getRecordingUri(String number) {
        return null;
    }

    public synchronized void setVideoConfiguration(String resolution) {
        this.videoConfiguration = resolution;
    }

    public synchronized String getVideoConfiguration() {
        return videoConfiguration;
    }

    public synchronized void startAnnotation() {
        annotating = true;
    }

    public synchronized void stopAnnotation() {
        annotating = false;
    }

    public synchronized boolean isAnnotating() {
        return annotating;
    }

    public synchronized void sendAnnotationMessage(String message) {
        annotationMessages.add(message);
    }

    public synchronized List<String> getAnnotationMessages() {
        return new ArrayList<>(annotationMessages);
    }

    // ---- the local side of a call: microphone, camera, what is shared

    public synchronized void setMicMuted(boolean muted) {
        micMuted = muted;
    }

    public synchronized boolean isMicMuted() {
        return micMuted;
    }

    public synchronized void setCameraOff(boolean off) {
        cameraOff = off;
    }

    public synchronized boolean isCameraOff() {
        return cameraOff;
    }

    /** Shows these pictures (paths) to the meeting, instead of anything shared before. */
    public void sendContentPictures(List<String> paths) {
        synchronized (this) {
            sharedContent.clear();
            sharedContent.addAll(paths);
            screenSharing = false;
        }
        dualState(NemoSDKListener.NemoDualState.NEMO_DUAL_STATE_RECEIVING);
    }

    public void startScreenShare() {
        synchronized (this) {
            sharedContent.clear();
            screenSharing = true;
        }
        dualState(NemoSDKListener.NemoDualState.NEMO_DUAL_STATE_RECEIVING);
    }

    /** Stops sharing pictures, the screen or the whiteboard. */
    public void stopContent() {
        synchronized (this) {
            sharedContent.clear();
            screenSharing = false;
            whiteboard = false;
            annotating = false;
        }
        dualState(NemoSDKListener.NemoDualState.NEMO_DUAL_STATE_IDLE);
    }

    public synchronized List<String> getSharedContent() {
        return Collections.unmodifiableList(new ArrayList<>(sharedContent));
    }

    public synchronized boolean isScreenSharing() {
        return screenSharing;
    }

    public void startWhiteboard() {
        synchronized (this) {
            sharedContent.clear();
            screenSharing = false;
            whiteboard = true;
        }
        dualState(NemoSDKListener.NemoDualState.NEMO_DUAL_STATE_RECEIVING);
    }

    public void stopWhiteboard() {
        synchronized (this) {
            whiteboard = false;
        }
        dualState(NemoSDKListener.NemoDualState.NEMO_DUAL_STATE_IDLE);
    }

    public synchronized boolean isWhiteboardOn() {
        return whiteboard;
    }

    private void dualState(NemoSDKListener.NemoDualState state) {
        NemoSDKListener l = listener;
        if (l != null) {
            main.post(() -> l.onDualStateChange(state));
        }
    }

    /** The language spoken and the subtitles wanted ("NO_LANGUAGE", "Chinese", "English", "DOUBLE"). */
    public synchronized void setAiCaption(String speakingLanguage, String subtitleLanguage) {
        this.speakingLanguage = speakingLanguage;
        this.subtitleLanguage = subtitleLanguage;
    }

    public synchronized String getSubtitleLanguage() {
        return subtitleLanguage;
    }

    public synchronized String getSpeakingLanguage() {
        return speakingLanguage;
    }

    public synchronized void setBeautyEffect(String type, int level) {
        beautyEffect = type;
        beautyLevel = level;
    }

    public synchronized String getBeautyEffect() {
        return beautyEffect;
    }

    public synchronized int getBeautyLevel() {
        return beautyLevel;
    }

    public synchronized void setFilterEffect(String type, int level) {
        filterEffect = type;
        filterLevel = level;
    }

    public synchronized String getFilterEffect() {
        return filterEffect;
    }

    public synchronized int getFilterLevel() {
        return filterLevel;
    }

    // ---- what the meeting's server sends during a call. No meeting server is here: these are
    // called by whoever plays its part (a test); the listener hears them on the main thread.

    public void deliverAnnotationMessages(List<String> messages) {
        NemoSDKListener l = listener;
        if (l != null) {
            main.post(() -> l.onAnnotationMessages(messages));
        }
    }

    public void deliverCaption(AICaptionInfo info) {
        NemoSDKListener l = listener;
        if (l != null) {
            main.post(() -> l.onAiCaption(info));
        }
    }

    public void deliverDanmaku(String content) {
        NemoSDKListener l = listener;
        if (l != null) {
            main.post(() -> l.onDanmaku(content));
        }
    }

    public void deliverVoteStart(VoteStartResponse response) {
        NemoSDKListener l = listener;
        if (l != null) {
            main.post(() -> l.onVoteStart(response));
        }
    }

    public void deliverVoteStop(VoteStopResponse response) {
        NemoSDKListener l = listener;
        if (l != null) {
            main.post(() -> l.onVoteStop(response));
        }
    }
}
