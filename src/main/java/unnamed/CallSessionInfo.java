/*
 * Declares the state of one call session: app credentials, user identity and token, server address
 * and config, call and room identifiers, start time and duration, status and direction mode, and
 * the audio, video and connection flags. It is a flat property set, made mostly of setter and
 * getter pairs. It also carries device and region details and a reset method. It extends SdkBase,
 * and its implementers hold the values that the call code reads and writes.
 */
package unnamed;

import com.valvirex.sdk.module.rest.model.ServerConfig;
import com.valvirex.sdk.module.rest.model.UserConfig;

public interface CallSessionInfo extends SdkBase{
    void setAppId(String appId);

    void setAppSecret(String appSecret);

    void setUserId(String userId);

    void setUserName(String userName);

    void setToken(String token);

    void setServerUrl(String serverUrl);

    String getRoomId();

    void setUserConfig(UserConfig userConfig);

    boolean isConnected();

    void setStartTime(long startTime);

    void setMuted(boolean isMuted);

    void setVideoEnabled(boolean isCameraClosed);

    String getAvatarUrl();

    String getCallId();

    void setStatus(int status);

    void setDuration(long duration);

    void setCallId(String callId);

    void setAudioEnabled(boolean isMicOpen);

    void reset();

    void setDeviceId(String deviceId);

    void setMode(int callInOut);

    String getSessionKey();

    void setSessionKey(String sessionKey);

    String getDeviceName();

    void setDeviceName(String deviceName);

    ServerConfig getServerConfig();

    void setEndpoint(String mEndpoint);

    String getMeetingNumber();

    long getDuration();

    String getNickname();

    String getUniqueKey();

    long getStartTime();

    int getStatus();

    String getDisplayName();

    int getMode();

    String getConferenceId();

    UserConfig getUserConfig();

    String getLanguage();

    boolean isVideoEnabled();

    boolean isAudioEnabled();

    String getRegion();

    String getCountryCode();

    void setServerConfig(ServerConfig serverConfig);

    void setRegion(String region);
}
