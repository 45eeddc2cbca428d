// Stand-in for the video SDK's call engine (unnamed.CallEngine; its native media engine is not served): keeps the calls and settings it is given, with no media.
package unnamed;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.util.a;

import com.valvirex.module.call.data.CallSession;
import com.valvirex.module.call.data.FECCCommand;
import com.valvirex.module.call.data.NewStatisticsInfo;
import com.valvirex.module.call.data.Provision;
import com.valvirex.sdk.otf.AudioDataListener;
import com.valvirex.sdk.otf.CustomLayout;
import com.valvirex.sdk.otf.GpuInfoResult;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallEngine {

    /** Hears the engine (it reports nothing without media). */
    public interface Listener {
    }

    private final Map<String, Object> settings = new LinkedHashMap<>();
    private final Map<Integer, String> calls = new HashMap<>();
    private int nextCall = 1;
    private int state;
    private boolean speakerMute;
    private Provision provision;

    public CallEngine(Context context, CallSessionInfo session, Listener listener) {
    }

    private void put(String key, Object value) {
        settings.put(key, value);
    }

    public void init() { state = 1; }
    public void setup() { state = 2; }
    public void startEngine() { state = 3; }
    public void release() { state = 0; calls.clear(); }
    public int getEngineState() { return state; }
    public void dumpState() { }
    public void updateProvision(Provision p) { provision = p; }
    public Provision getProvision() { return provision; }

    public synchronized int makeCall(String calleeUri, String password, String params, boolean micMute, boolean videoMute,
            boolean hideId, String scheduledEventId, boolean closedCaption, String displayName) {
        int index = nextCall++;
        calls.put(index, calleeUri);
        return index;
    }

    public synchronized void answerCall(int index, String callInfo, boolean replace) { calls.put(index, callInfo); }
    public synchronized void hangupCall(int index, String reason) { calls.remove(index); }
    public synchronized void hangupAndUpdate(String reason, Boolean endRecord) { calls.clear(); }
    public synchronized boolean isInCall() { return !calls.isEmpty(); }
    public synchronized boolean isConnected() { return !calls.isEmpty(); }
    public synchronized void resetCall() { calls.clear(); }
    public void flushCall() { }
    public CallSession getCallSession(int index) { return null; }
    public NewStatisticsInfo getStatistics() { return null; }
    public Map<String, Object> getCallStats() { return new LinkedHashMap<>(settings); }
    public String getSessionId() { return (String) settings.get("sessionId"); }
    public String getSignalVersion() { return "stand-in"; }

    public void farEndControl(int index, FECCCommand command, int info) { }
    public void handleCommand(int command) { put("command", command); }
    public void setStreamControl(int index, boolean on) { put("streamControl", on); }
    public void muteSpeaker(boolean mute) { speakerMute = mute; }
    public void setSpeakerMute(boolean mute) { speakerMute = mute; }
    public boolean isSpeakerMute() { return speakerMute; }
    public void setGlobalParam(String json) { put("globalParam", json); }
    public void setClaritySearchParam(int v) { put("claritySearch", v); }
    public void switchCamera() { put("frontCamera", !Boolean.TRUE.equals(settings.get("frontCamera"))); }
    public void switchSpeakerOnMode(boolean on) { put("speakerOn", on); }
    public void sendSignaling(int index, String key, String value) { put("signal." + key, value); }
    public void setLevel(int level) { put("level", level); }
    public void sendMediaStatus(int index, boolean videoMute, boolean contentOn, String type, String info) { put("mediaStatus", type + ":" + videoMute + ":" + contentOn); }
    public void startRecord(int index, String remoteUri) { put("recording", remoteUri); }
    public void stopRecord(int index, String remoteUri) { settings.remove("recording"); }
    public void onPushStateChanged(boolean connected, InetAddress address) { put("push", connected); }
    public void onSignalingText(String text) { put("lastSignal", text); }
    public void onSignalingData(byte[] data) { put("lastSignal", data); }
    public void onNetworkStateChanged(a networkState) { put("network", networkState); }
    public void setMicVolume(int level) { put("micVolume", level); }
    public void setMaxVideoBitrate(int bitrate) { put("maxVideoBitrate", bitrate); }
    public void setLayoutMode(int mode) { put("layoutMode", mode); }
    public void setVideoMute(boolean mute) { put("videoMute", mute); }
    public void setRenderMode(int mode) { put("renderMode", mode); }
    public void setAutoGain(boolean enable) { put("autoGain", enable); }
    public void setNoiseSuppression(boolean enable) { put("noiseSuppression", enable); }
    public void startPreview() { put("preview", true); }
    public void stopPreview() { put("preview", false); }
    public void setCameraEnabled(boolean enabled) { put("camera", enabled); }
    public void setAudioOnly(boolean audioOnly) { put("audioOnly", audioOnly); }
    public void setMuteAll(boolean mute) { put("muteAll", mute); }
    public void setDisplayMode(int mode) { put("displayMode", mode); }
    public void setBitrate(int max, int min) { put("bitrate", max + "/" + min); }
    public void setVideoLayout(int left, int top, int right) { put("videoLayout", left + "," + top + "," + right); }
    public void setVideoParams(int width, int height, int keyFrameInterval, boolean hwCodec) { put("videoParams", width + "x" + height); }
    public void setRemoteStream(int type, String url, int width, int height) { put("remoteStream." + type, url); }
    public void setAutoAnswer(boolean auto) { put("autoAnswer", auto); }
    public void setRemoteMute(int index, boolean mute) { put("remoteMute." + index, mute); }
    public void startScreenShare(MediaProjection projection) { put("screenShare", projection != null); }
    public void setAudioListener(AudioDataListener listener) { put("audioListener", listener); }
    public void setCustomLayout(CustomLayout layout) { put("customLayout", layout); }
    public void setGpuInfo(GpuInfoResult info) { put("gpuInfo", info); }
    public void setDisplayName(String name, int avatar) { put("displayName", name); }
    public void connectCall(String location, int httpPort, String token, String sessionId) { put("sessionId", sessionId); }
    public void setServers(List<String> servers) { put("servers", servers); }
    public void setMediaEnabled(boolean enabled) { put("media", enabled); }
    public void setAudioCodecs(Integer[] codecs) { put("audioCodecs", codecs); }
}
