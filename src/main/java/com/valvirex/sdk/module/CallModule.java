/*
 * Bridges an event bus to a call engine. The constructor builds the CallEngine and a JNI listener
 * bound to a dedicated handler thread, initialises and sets up the engine, and then registers for
 * the message ids that getInterest returns. handleMsg turns each message into an engine call,
 * using msg.what, arg1, arg2 and obj as the payload. callIndex is the shared state: it is set when
 * a call is placed or an incoming call is accepted, and later hangup, recording, signaling and
 * media-status steps target it. update3HallProvision assembles a Provision from userInfo, and the
 * public methods forward straight to the engine.
 */
package com.valvirex.sdk.module;

import android.content.Context;
import android.log.L;
import android.media.projection.MediaProjection;
import android.os.Message;
import android.text.TextUtils;
import android.util.ThreadedHandler;
import android.util.a;

import com.valvirex.module.call.data.CallSession;
import com.valvirex.module.call.data.ContentStateInfo;
import com.valvirex.module.call.data.FECCCommand;
import com.valvirex.module.call.data.NewStatisticsInfo;
import com.valvirex.module.call.data.Provision;
import com.valvirex.sdk.model.AnswerCallParams;
import com.valvirex.sdk.module.rest.model.UserConfig;
import com.valvirex.sdk.otf.AudioDataListener;
import com.valvirex.sdk.otf.CustomLayout;
import com.valvirex.sdk.otf.GpuInfoResult;
import com.valvirex.util.Booleans;
import com.valvirex.util.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CallEngine;
import unnamed.CallSessionInfo;
import unnamed.EventBus;
import unnamed.MessageObserver;

import vulture.module.call.sdk.CallSdkJniListener;

public class CallModule implements MessageObserver, CallEngine.Listener {

    private static final String TAG = "CallModule";
    private final CallEngine callEngine;
    private final CallSessionInfo userInfo;

    protected CallSdkJniListener jniListener;
    /**
     * Index of the call that message-driven actions act on. It starts at 0 and is replaced by the
     * result of makeCall or by the index of an accepted incoming call. Nothing here resets it on
     * hangup.
     */
    private int callIndex;

    /**
     * Order matters here. The engine is built first because the JNI listener takes it, and init
     * runs before setup. Registration with EventBus comes last, so the module subscribes only
     * after the engine has been initialised and set up.
     */
    public CallModule(Context context, CallSessionInfo userInfo) {
        this.userInfo = userInfo;
        ThreadedHandler threadedHandler = ThreadedHandler.create("CallModuleThread", 0);
        this.callEngine = new CallEngine(context, userInfo, this);
        jniListener = new CallSdkJniListener(threadedHandler, callEngine);
        callEngine.init();
        callEngine.setup();
        EventBus.getInstance().register(this);
    }

    @Override
    public void handleMsg(Message msg) {

        L.i(TAG, "[handleMessage start]: " + msg.what);

        // Every id returned by getInterest has a case below, so adding a case needs a matching
        // entry there and the reverse; any other id falls to default.
        switch (msg.what) {
            case 3095:
                handleIncomingCallAnswer((AnswerCallParams) msg.obj);
                break;
                
            case 3000:
                // The sender's map must hold callee_uri, password, displayname, scheduledEventId
                // and the four Boolean flags; a missing flag makes the unboxing throw
                // NullPointerException. caller_number is added first so the JSON handed to
                // makeCall carries it.
                HashMap params = (HashMap) msg.obj;
                params.put("caller_number", userInfo.getSessionKey());
                String calleeUri = (String) params.get("callee_uri");
                String password = (String) params.get("password");
                boolean micMute = (Boolean) params.get("micMute");
                // faceRecognize is read from the videoMute key, not from a key of its own name.
                boolean faceRecognize = (Boolean) params.get("videoMute");
                boolean hide_id = (Boolean) params.get("hide_id");
                String scheduledEventId = (String) params.get("scheduledEventId");
                boolean isClosedCaptionEnabled = (Boolean) params.get("supportSubtitleLanguage");
                String displayName = (String) params.get("displayname");
                // The returned index becomes callIndex, so later hangup, record and signaling
                // messages target this outgoing call.
                callIndex = callEngine.makeCall(calleeUri, password, JsonUtil.toJson(params), micMute,
                        faceRecognize, hide_id, scheduledEventId, isClosedCaptionEnabled, displayName);
                // Clearing happens after serialization, so a sender that kept a reference to the
                // map sees it empty afterwards.
                params.clear();
                break;

                
            case 3044:
                callEngine.farEndControl(msg.arg1, (FECCCommand) msg.obj, msg.arg2);
                break;

            // Ids 4000, 4006 and 4036 all rebuild the full provisioning from the current userInfo
            // and push it.
            case 4000:
                update3HallProvision();
                break;

            case 4006:
                update3HallProvision();
                break;

            case 3082:
                callEngine.hangupCall(callIndex, (String) msg.obj);
                break;
                
            // These ids are subscribed to but trigger no action here.
            case 3081:
            case 3083:
                break;
                
            case 3111:
                String tip = (String) msg.obj;
                callEngine.stopRecord(callIndex, tip);
                break;

            case 4036:
                update3HallProvision();
                break;

            case 3085:
                // obj must be a Map holding hangup_reason and hangup_end_record. The end-record
                // flag stays a boxed Boolean, so a missing key reaches the engine as null.
                Map m = (Map) msg.obj;
                String hangupReason = (String) m.get("hangup_reason");
                Boolean hg_endRecord = (Boolean) m.get("hangup_end_record");
                callEngine.hangupAndUpdate(hangupReason, hg_endRecord);
                break;

            case 3091:
                callEngine.setStreamControl(callIndex, Booleans.i2b(msg.arg1));
                break;

            case 3078:
                callEngine.muteSpeaker(Booleans.i2b(msg.arg1));
                break;

            case 4166:
                callEngine.setGlobalParam((String) msg.obj);
                break;

            case 4160:
                callEngine.setClaritySearchParam(msg.arg1);
                break;

            case 4161:
                setBandwidthLimit(Booleans.i2b(msg.arg1));
                break;

            case 4005:
                callEngine.switchCamera();
                break;

            case 3100:
                callEngine.switchSpeakerOnMode(Booleans.i2b(msg.arg1));
                break;

            case 3096:
                callEngine.handleCommand(msg.arg1);
                break;

            case 3113:
                callEngine.sendSignaling(callIndex, (String) msg.obj, (String) msg.obj);
                break;

            case 4125:
                callEngine.setLevel(msg.arg1);
                break;

            case 5000:
                // Unlike the public sendMediaStatus, this path passes obj as the fourth argument
                // and null as the last one.
                callEngine.sendMediaStatus(callIndex, Booleans.i2b(msg.arg1), Booleans.i2b(msg.arg2),
                        (String) msg.obj, null);
                break;

            case 3110:
                L.i(TAG, "user drop callModule index == "  + callIndex + "remoteUri==" + (String) msg.obj);
                callEngine.startRecord(callIndex, (String) msg.obj);
                L.i(TAG, "user drop callModule index == "  + callIndex + "remoteUri==" + (String) msg.obj);
                break;

            case 2000:
                L.i(TAG, "PUSH_STATE_CHANGED: " + msg.arg1 + ", obj: " + msg.obj);
                // obj is an InetAddress when present; a null obj is passed on as null.
                callEngine.onPushStateChanged(Booleans.i2b(msg.arg1), msg.obj != null ? (InetAddress) msg.obj : null);
                break;

            case 2005:
                L.i(TAG, "WS_SIGNALING");
                // Signaling arrives either as text or as raw bytes. A payload of any other type,
                // including null, is dropped without calling the engine.
                if (msg.obj instanceof String) {
                    callEngine.onSignalingText(msg.obj.toString());
                } else if (msg.obj instanceof byte[]) {
                    callEngine.onSignalingData((byte[]) msg.obj);
                }
                break;

            case 3067:
                handleContentState(msg);
                break;
            case 1000:
                callEngine.onNetworkStateChanged((a) msg.obj);
                break;

            default:
                L.d(TAG, "unHandle msg = " + msg.what);
                break;
        }
        L.i(TAG, "[handleMessage end]: " + msg.what);

    }

    /**
     * Accepting makes the answered index the current callIndex before answering, so later
     * message-driven actions target this call. Declining hangs up that index with the reason
     * STATE:200 and leaves callIndex as it was.
     */
    private void handleIncomingCallAnswer(AnswerCallParams answerCallParams) {
        L.i(TAG, "handleIncomingCallAnswer: " + answerCallParams.accept + " replace: " + answerCallParams.replace);
        if (answerCallParams.accept) {
            callIndex = answerCallParams.index;
            callEngine.answerCall(answerCallParams.index, answerCallParams.callInfo,
                    answerCallParams.replace);
        } else {
            callEngine.hangupCall(answerCallParams.index, "STATE:200");
        }
    }

    /**
     * Only reports the content-share state and changes nothing. Because the comparisons start from
     * the string literals, a null state falls to the last branch instead of throwing, though a
     * null obj still throws.
     */
    private void handleContentState(Message msg)
    {
        ContentStateInfo cInfo = (ContentStateInfo)msg.obj;
        // STRUCT_NEW_CONTENT_SHARE_STATE_INDICATION
        if("CONTENT_STATE_IDLE".equals(cInfo.getState())){
            L.i(TAG, "on content share stop");
        }else if("CONTENT_STATE_RECEIVING".equals(cInfo.getState())){
            L.i(TAG, "on receiving content");
        }else{
            L.i(TAG, "ignore other content state, state is " + cInfo.getState());
        }
    }

    /**
     * Builds a complete Provision from userInfo and pushes it to the engine. videoMaxResolution
     * selects one of three branches: 320_180, 640_360, or any other value including null, which
     * takes the 1280_720 profile.
     */
    private void update3HallProvision() {
        L.i(TAG, "updateProvision");
        String username = userInfo.getNickname();
        String password = userInfo.getUniqueKey();
        long interval = userInfo.getDuration();

        // The third constructor argument is fixed at 0, and the fourth is the duration from
        // userInfo.
        Provision callProvision = new Provision(username, password, 0, interval);
        callProvision.setDeviceType(userInfo.getCallId());
        
        callProvision.setEnableIce(true);
        
        callProvision.setEnableOpus(true);
        callProvision.setEnableMulti720P(true);

        callProvision.setToggleCustomLayout(true);
        L.i(TAG, "updateProvision, userConfig:" + userInfo.getUserConfig());
        L.i(TAG, "updateProvision, hasSecurityKey:" + (userInfo.getMeetingNumber() != null));
        L.i(TAG, "updateProvision, getMatrixApplicationServer:"
                + (userInfo.getServerConfig() == null ? "" : userInfo.getServerConfig().getMatrixApplicationServer()));
        // An absent server config yields an empty application-server string rather than null.
        callProvision.setMatrixApplicationServer(userInfo.getServerConfig() == null ? ""
                : userInfo.getServerConfig().getMatrixApplicationServer());

        UserConfig userConfig = userInfo.getUserConfig();
        String videoMaxResolution = userInfo.getVideoMaxResolutionTx();
        L.i(TAG, "wang video config MaxResolutionTx is: " + videoMaxResolution);
        // userConfig must not be null, because it is dereferenced here before any branch, and the
        // 320_180 and default branches dereference it again.
        callProvision.setEnableBulkRoster(userConfig.isEnableBulkRoster());
        // One Gson instance serializes whichever merged media-config map a branch builds.
        Gson gson = new GsonBuilder().create();
        if("320_180".equals(videoMaxResolution)){
            callProvision.setMaxFrameRateTx(userInfo.getMode());
            callProvision.setMaxResolutionTx("320_180");
            callProvision.setMaxFrameRateRx(userInfo.getStatus());
            callProvision.setMaxResolutionRx("1280_720");
            // The map starts with the server's media config, and the fixed entries below then
            // overwrite keys of the same name; for example, a server value of 15 for pvtxFrameRate
            // ends up as 30. If parsing fails, only the fixed entries remain.
            Map<String, Object> hashMap = new HashMap<>();
            String mediaConfig = userConfig.getMediaConfig();
            if (!TextUtils.isEmpty(mediaConfig)) {
                try {
                    Map<String, Object> tmpMap = (Map<String, Object>) JsonUtil.toObject(mediaConfig,
                            new TypeToken<Map<String, Object>>() {}.getType());
                    hashMap.putAll(tmpMap);
                } catch (Exception e) {
                    L.i(TAG, "json format fail: " + e.getMessage());
                }
            }
            // One list instance is shared by four keys. Gson writes each key as its own JSON
            // array, so the sharing does not show in the output.
            ArrayList<String> encoderGroups320 = new ArrayList<>(Collections.singletonList("320_180"));
            hashMap.put("cvtxEncoderGroups", encoderGroups320);
            // Value types are kept as given: Gson writes 15 as a number and "15" as a string, so
            // pvrxFrameRate265 and pvrxFrameRate differ in JSON type.
            hashMap.put("pvrxFrameRate265", 15);
            hashMap.put("pvtxFrameRate265", "");
            hashMap.put("pvtxResolution", "320_180");
            hashMap.put("pvtxEncoderGroups265", encoderGroups320);
            hashMap.put("pvrxFrameRate", "15");
            hashMap.put("cvrxResolution", "");
            hashMap.put("enableArbitraryResolutionNew", "true");
            hashMap.put("pvrxResolution265", "1280_720");
            hashMap.put("enableLowBandwidthContentPrefer", "false");
            hashMap.put("pvtxEncoderGroups265V2", encoderGroups320);
            hashMap.put("pvtxResolution265V2", "320_180");
            hashMap.put("pvrxResolution265V2", "1280_720");
            hashMap.put("pvtxFrameRate", 30);
            hashMap.put("pvtxResolution265", "");
            hashMap.put("enableArbitraryResolution", "false");
            hashMap.put("cvtxResolution", "");
            hashMap.put("pvrxFrameRate265V2", 30);
            hashMap.put("cvrxFrameRate", "");
            hashMap.put("pvtxFrameRate265V2", 30);
            hashMap.put("pvrxResolution", "1280_720");
            hashMap.put("pvtxEncoderGroups", encoderGroups320);
            hashMap.put("cvtxFrameRate", "");
            callProvision.setMediaConfig(gson.toJson(hashMap));
        } else if ("640_360".equals(videoMaxResolution)) {
            callProvision.setMaxFrameRateTx(userInfo.getMode());
            callProvision.setMaxResolutionTx(userInfo.getConferenceId());
            callProvision.setMaxFrameRateRx(userInfo.getStatus());
            callProvision.setMaxResolutionRx(userInfo.getDisplayName());
            List<String> encoderGroups640 = new ArrayList(Arrays.asList("640_360", "320_180"));
            callProvision.setEncoderGroups(encoderGroups640);
            if (userConfig != null) {
                callProvision.setMediaConfig(userConfig.getMediaConfig());
            }
        } else {
            callProvision.setMaxFrameRateRx(userInfo.getStatus());
            List<String> encoderGroups1080 = new ArrayList(Arrays.asList("1280_720", "640_360", "320_180"));
            callProvision.setEncoderGroups(encoderGroups1080);

            Map<String, Object> hashMap = new HashMap<>();
            String mediaConfig = userConfig.getMediaConfig();
            if (!TextUtils.isEmpty(mediaConfig)) {
                try {
                    Map<String, Object> tmpMap = (Map<String, Object>) JsonUtil.toObject(mediaConfig,
                            new TypeToken<Map<String, Object>>() {}.getType());
                    hashMap.putAll(tmpMap);
                } catch (Exception e) {
                    L.i(TAG, "json format fail: " + e.getMessage());
                }
            }
            List<String> encoderGroups = new ArrayList<>(Arrays.asList("1280_720", "640_360", "320_180"));
            ArrayList<String> cvtxEncoderGroups = new ArrayList<>(Collections.singletonList("1280_720"));
            hashMap.put("cvtxEncoderGroups", cvtxEncoderGroups);
            hashMap.put("pvrxFrameRate265", 15);
            hashMap.put("pvtxFrameRate265", "");
            hashMap.put("pvtxResolution", "1280_720");
            hashMap.put("pvtxEncoderGroups265", encoderGroups);
            hashMap.put("pvrxFrameRate", "15");
            hashMap.put("cvrxResolution", "");
            hashMap.put("enableArbitraryResolutionNew", "true");
            // pvrxResolution265 is 320_180 here, whereas the 320_180 branch sets it to 1280_720.
            hashMap.put("pvrxResolution265", "320_180");
            hashMap.put("enableLowBandwidthContentPrefer", "false");
            hashMap.put("pvtxEncoderGroups265V2", encoderGroups);
            hashMap.put("pvtxResolution265V2", "1280_720");
            hashMap.put("pvrxResolution265V2", "1280_720");
            hashMap.put("pvtxFrameRate", 30);
            hashMap.put("pvtxResolution265", "");
            hashMap.put("enableArbitraryResolution", "false");
            hashMap.put("cvtxResolution", "");
            hashMap.put("pvrxFrameRate265V2", 30);
            hashMap.put("cvrxFrameRate", "");
            hashMap.put("pvtxFrameRate265V2", 30);
            hashMap.put("pvrxResolution", "1280_720");
            hashMap.put("pvtxEncoderGroups", new ArrayList<>(Arrays.asList("1280_720", "640_360", "320_180")));
            hashMap.put("cvtxFrameRate", "");
            callProvision.setMediaConfig(gson.toJson(hashMap));
        }

        if (userConfig != null) {
            callProvision.setEnableFaceDetect(userConfig.getEnableFaceDetect());
            callProvision.setRemoteSDKConfig(userConfig.getRemoteSDKConfig());
        }

        callProvision.setSecurityKey(userInfo.getMeetingNumber());
        callProvision.setUiNeedSpeakers(userInfo.isAudioEnabled());
        callProvision.setEnableFaceRecognize(userInfo.isVideoEnabled());

        String proxyIp = userInfo.getRoomId();
        // Each proxy field is set only when its userInfo value is non-empty, so an empty or null
        // value leaves that Provision field untouched.
        if(!TextUtils.isEmpty(proxyIp)){
            callProvision.setSocksProxyIp(proxyIp);
        }

        String proxyPort = userInfo.getCountryCode();
        if(!TextUtils.isEmpty(proxyPort)){
            callProvision.setSocksProxyPort(proxyPort);
        }

        String proxyUserName = userInfo.getAvatarUrl();
        if(!TextUtils.isEmpty(proxyUserName)){
            callProvision.setSocksProxyUserName(proxyUserName);
        }
        String proxyPassword = userInfo.getRegion();
        if(!TextUtils.isEmpty(proxyPassword)){
            callProvision.setSocksProxyPassword(proxyPassword);
        }

        // The engine receives the Provision only once every field above has been filled in.
        callEngine.updateProvision(callProvision);
    }

    /**
     * Derives both link limits from one flag and sends them as JSON through setGlobalParam, the
     * same path as message 4166. true gives 512 * 1000 = 512000 for each direction; false gives 10
     * * 1024 * 1000 = 10240000.
     */
    private void setBandwidthLimit(boolean save_traffic) {
        L.i(TAG, "save net=" + save_traffic);
        Map<String, Long> config = new HashMap<>(2);
        if (save_traffic) {
            config.put("KEY_DBA_UP_LINK_LIMIT", 512 * 1000L);
            config.put("KEY_DBA_DOWN_LINK_LIMIT", 512 * 1000L);
        } else {
            config.put("KEY_DBA_UP_LINK_LIMIT", 10 * 1024 * 1000L);
            config.put("KEY_DBA_DOWN_LINK_LIMIT", 10 * 1024 * 1000L);
        }
        callEngine.setGlobalParam(JsonUtil.toJson(config));
    }

    /**
     * 设置麦克风音量大小
     */
    public void setMicVolume(int level) {
        if (callEngine != null) {
            callEngine.setMicVolume(level);
        }

    }

    public void setMaxVideoBitrate(int bitrate) {
        if (callEngine != null) {
            callEngine.setMaxVideoBitrate(bitrate);
        }
    }

    /**
     * 静音扬声器
     */
    public void setSpeakerMute(boolean isMute) {
        callEngine.setSpeakerMute(isMute);
    }

    /**
     * 获取扬声器静音状态
     */
    public boolean isSpeakerMute() {
        return callEngine.isSpeakerMute();
    }

    public void setLayoutMode(int mode) {
        if (callEngine != null) {
            callEngine.setLayoutMode(mode);
        }
    }

    public void setVideoMute(boolean mute) {
        if (callEngine != null) {
            callEngine.setVideoMute(mute);
        }
    }

    /**
     * 通话是否连接
     *
     * @return true 是， false 否
     */
    public boolean isInCall() {
        // Reports false rather than throwing when there is no engine.
        return callEngine != null && callEngine.isInCall();
    }

    public void startEngine() {
        callEngine.startEngine();
    }

    public void setRenderMode(int mode) {
        if (callEngine != null) {
            callEngine.setRenderMode(mode);
        }
    }

    /**
     * 设置自动增益的开启
     *
     * @param enable 为false 则自动增益失效
     */
    public void setAutoGain(boolean enable) {
        if (callEngine != null) {
            callEngine.setAutoGain(enable);
        }
    }

    public void dumpState() {
        L.i(TAG, "state:: " + Thread.currentThread().getState());
        if (callEngine != null) {
            callEngine.dumpState();
        }
    }

    /**
     * 设置是否开启噪声抑制
     */
    public void setNoiseSuppression(boolean enable) {
        if (callEngine != null) {
            callEngine.setNoiseSuppression(enable);
        }
    }

    /**
     * 打开摄像头预览
     */
    public void startPreview() {
        callEngine.startPreview();
    }

    public void setCameraEnabled(boolean enabled) {
        if (callEngine != null) {
            callEngine.setCameraEnabled(enabled);
        }
    }

    /**
     * 停止预览摄像头
     */
    public void stopPreview() {
        if (callEngine != null) {
            callEngine.stopPreview();
        }
    }

    public void setAudioOnly(boolean audioOnly) {
        if (callEngine != null) {
            callEngine.setAudioOnly(audioOnly);
        }
    }

    public String getSessionId() {
        return callEngine.getSessionId();
    }

    public void setMuteAll(boolean mute) {
        if (callEngine != null) {
            callEngine.setMuteAll(mute);
        }
    }

    public int getEngineState() {
        if (callEngine != null) {
            return callEngine.getEngineState();
        }
        // -1 is the result when there is no engine.
        return -1;
    }

    /**
     * Determines whether or not the engine is connected.
     *
     * @return true if connected, false if engine is disconnected.
     */
    public boolean isConnected() {
        if (callEngine != null) {
            return callEngine.isConnected();
        }
        return false;
    }

    /**
     * Reset call.
     */
    public void resetCall() {
        if (callEngine != null) {
            callEngine.resetCall();
        }
    }

    public void logSignalVersion() {
        if (callEngine != null) {
            String sigVersion = callEngine.getSignalVersion();
            L.i(TAG, "sig version: " + sigVersion);
            // The signal version is also stored in userInfo through setUserName, so later readers
            // of that field see it.
            userInfo.setUserName(sigVersion);
        }
    }

    public void flushCall() {
        callEngine.flushCall();
    }

    public int getCallIndex() {
        return callIndex;
    }

    public CallSession getCallSession() {
        if (null == callEngine) {
            return null;
        }
        // Looks up the session for the current callIndex, so before any call has been placed or
        // answered it queries index 0.
        return callEngine.getCallSession(callIndex);
    }
    
    public void release() {
        // The listener is released before the engine and then cleared. A second call to release
        // would find jniListener null and throw NullPointerException, so release must be called
        // only once.
        jniListener.release();
        jniListener = null;
        callEngine.release();
    }

    public NewStatisticsInfo getStatistics() {
        return callEngine.getStatistics();
    }

    public void setDisplayMode(int display) {
        if (callEngine != null) {
            callEngine.setDisplayMode(display);
        }
    }

    public void setBitrate(int max, int min) {
        callEngine.setBitrate(max, min);
    }

    public void setVideoLayout(int mainLeft, int mainTop, int mainRight) {
        if (callEngine != null) {
            callEngine.setVideoLayout(mainLeft, mainTop, mainRight);
        }
    }

    public void setVideoParams(int width, int height, int keyFrameInterval, boolean enableHwCodec) {
        if (callEngine != null) {
            callEngine.setVideoParams(width, height, keyFrameInterval, enableHwCodec);
        }
    }

    public void farEndControl(int index, FECCCommand fecctCommand, int info) {
        L.i(TAG, "user CallModule farEndHardwareControl "  + index + "command==" + fecctCommand + "angle==" + info );
        callEngine.farEndControl(index, fecctCommand, info);
    }

    public void startRecord(int index, String remoteUri) {
        L.i(TAG, "startRecord for "  + index+ "startRecord" +remoteUri );
        this.callEngine.startRecord(index, remoteUri);
    }

    public void setRemoteStream(int streamViewType, String resourceUrl, int width, int height) {
        if (this.callEngine != null) {
            this.callEngine.setRemoteStream(streamViewType, resourceUrl, width, height);
        }
    }

    public void sendSignaling(int index, String key, String value) {
        this.callEngine.sendSignaling(index, key, value);
    }

    public void stopRecord(int index, String remoteUri) {
        L.i(TAG, "stopRecord for "  + index+ "stopRecord" +remoteUri );
        this.callEngine.stopRecord(index, remoteUri);
    }

    public void setAutoAnswer(boolean isAutoAnswer) {
        this.callEngine.setAutoAnswer(isAutoAnswer);
    }
    
    public void setRemoteMute(int index, boolean isMute) {
        if (callEngine != null) {
            callEngine.setRemoteMute(index, isMute);
        }
    }

    public void startScreenShare(MediaProjection mediaProjection) {
        callEngine.startScreenShare(mediaProjection);
    }

    public void setAudioListener(AudioDataListener audioListener) {
        if (callEngine != null) {
            callEngine.setAudioListener(audioListener);
        }
    }

    public void setCustomLayout(CustomLayout CustomLayout) {
        L.i(TAG, "set custom layout : " + CustomLayout);
        callEngine.setCustomLayout(CustomLayout);
    }

    @Override
    public Integer[] getInterest() {
        // Builds a new array on each call. It must list exactly the ids that handleMsg switches
        // on.
        Integer[] msgs = new Integer[] { 3113, 3044, 3110, 3111, 4005, 4006, 3000, 3081, 3095, 3082, 3085,
                3078, 3083, 4000, 4036, 4125, 5000, 3091, 3096, 3067, 4161, 3100, 4160, 4166, 1000, 2000, 2005
        };
        return msgs;
    }

    public void setGpuInfo(GpuInfoResult gpuInfoResult) {
        if (callEngine != null) {
            callEngine.setGpuInfo(gpuInfoResult);
        }
    }

    public void setDisplayName(String displayName, int avatarUri) {
        if (callEngine != null) {
            callEngine.setDisplayName(displayName, avatarUri);
        }
    }

    public void connectCall(String location, int httpPort, String token, String sessionId) {
        if (callEngine != null) {
            callEngine.connectCall(location, httpPort, token, sessionId);
        }
    }

    public void setServers(List<String> servers) {
        this.callEngine.setServers(servers);
    }

    public void setMediaEnabled(boolean flag) {
        callEngine.setMediaEnabled(flag);
    }

    public void sendMediaStatus(boolean videoMute, boolean isContentOn, String info) {
        // Targets the current callIndex and always sends the MeidaType_Audio string, unlike
        // message 5000, which sends obj and null.
        callEngine.sendMediaStatus(callIndex, videoMute, isContentOn, "MeidaType_Audio", info);
    }

    public void setAudioCodecs(Integer[] codecs) {
        if (callEngine != null) {
            callEngine.setAudioCodecs(codecs);
        }
    }

    public Map<String, Object> getCallStats() {
        return callEngine.getCallStats();
    }

}
