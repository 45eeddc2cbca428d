/*
 * Persists call and device settings in one private SharedPreferences file named "_config" and
 * exposes them through the CallSessionInfo getters and setters. Each setter writes one key through
 * apply(), and the getter that reads the same key returns it, with a fixed default when the key is
 * absent. The method names on the two sides of a pair often differ, so follow the key string
 * rather than the name. Two config objects are stored as JSON text through JsonUtil. A few getters
 * return constants or query the device instead of preferences, and reset() erases every stored key
 * at once.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;

import com.valvirex.sdk.module.rest.model.ServerConfig;
import com.valvirex.sdk.module.rest.model.UserConfig;
import com.valvirex.util.JsonUtil;

/**
 * Abstract, so it is only used through a subclass, which can also reach context and the public
 * get/put helpers.
 */
public abstract class ConfigStore implements CallSessionInfo {

    /**
     * Kept for the AudioManager lookup in getAudioSampleRate.
     */
    protected final Context context;
    private final SharedPreferences prefs;

    public ConfigStore(Context context, String s) {
        this.context = context;
        // The name is the fixed string "_config", so every instance reads and writes the same
        // file.
        this.prefs = context.getSharedPreferences("_"+ "config", Context.MODE_PRIVATE);
    }

    @Override
    public void setAppId(String appId) {
        // Stored under "socketProxyPort", which getCountryCode reads back, null when unset.
        putString("socketProxyPort", appId);
    }

    @Override
    public void setAppSecret(String string) {
        // getAvatarUrl reads this key back.
        putString("socketProxyUserName", string);
    }

    @Override
    public void setUserId(String userId) {
        // getRegion reads this key back.
        putString("socketProxyPassword", userId);
    }

    @Override
    public void setUserName(String userName) {
        // getLanguage reads this key back, "" when unset.
        putString("SigVersion", userName);
    }

    @Override
    public void setToken(String token) {
        // getConferenceId reads this key back, with "1280_720" when unset.
        prefs.edit().putString("TxResolution", token).apply();
    }

    @Override
    public void setServerUrl(String serverUrl) {
        // getDisplayName reads this key back, with "1280_720" when unset.
        prefs.edit().putString("RxResolution", serverUrl).apply();
    }

    @Override
    public int getAudioSampleRate() {
        // 48000 Hz is the result when there is no context, no AudioManager or no reported rate.
        int sampleRate = 48000;

        Context ctx = context;
        if (ctx != null) {
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // The property is the device's native output rate as decimal text, e.g. "44100"
                // gives 44100.
                String sampleRateString = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                if (!TextUtils.isEmpty(sampleRateString)) {
                    // A non-numeric string makes parseInt throw NumberFormatException out of this
                    // method.
                    sampleRate = Integer.parseInt(sampleRateString);
                }
            }
        }

        return sampleRate;
    }

    @Override
    public String getRoomId() {
        // Returns the value stored by setRegion, null when unset.
        return getString("socketProxyIp", null);
    }

    @Override
    public boolean isAudioDumpEnabled() {
        return getBoolean("debug_enable_audio_dump", false);
    }

    @Override
    public void setUserConfig(UserConfig userConfig) {
        // Stored as JSON text; getUserConfig parses it back.
        putString("UserConfig", JsonUtil.toJson(userConfig));
    }

    @Override
    public boolean isConnected() {
        // Shares the key with setVideoEnabled, so it returns the last value passed there, false
        // when unset.
        return getBoolean("debug_enable_video_dump", false);
    }

    @Override
    public void setStartTime(long startTime) {
        // Stored as a long; reading this key with another type, or storing another type here,
        // makes SharedPreferences throw ClassCastException.
        putLong("userId", startTime);
    }

    @Override
    public void setMuted(boolean muted) {
        // isVideoEnabled reads this key back.
        putBoolean("enableFaceRecognize", muted);
    }

    @Override
    public void setAudioDumpEnabled(boolean enabled) {
        putBoolean("debug_enable_audio_dump", enabled);
    }

    @Override
    public void setVideoEnabled(boolean enabled) {
        putBoolean("debug_enable_video_dump", enabled);
    }

    @Override
    public String getAvatarUrl() {
        // Returns the value stored by setAppSecret.
        return getString("socketProxyUserName", null);
    }

    @Override
    public void setCallId(String callInfo) {
        // Read back by getSessionKey; getCallId ignores it.
        prefs.edit().putString("callNumber", callInfo).apply();
    }

    @Override
    public void reset() {
        // After this every getter falls back to its default and getServerConfig returns null until
        // new values are stored.
        this.prefs.edit().clear().apply();
    }

    /**
     * Each put helper commits with apply(), which updates the in-memory values at once and writes
     * to disk in the background, so a get right after a put already sees the new value.
     */
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    @Override
    public String getMeetingNumber() {
        // setSessionKey's value, "" when unset.
        return prefs.getString("security", "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }


    @Override
    public String getUniqueKey() {
        // setEndpoint's value, "" when unset.
        return prefs.getString("deviceDisplayName", "");
    }

    @Override
    public long getStartTime() {
        return prefs.getLong("userId", 0);
    }

    @Override
    public int getStatus() {
        // setStatus's int, 30 when unset.
        return getInt("RxFrameRate", 30);
    }

    @Override
    public String getDisplayName() {
        return getString("RxResolution", "1280_720");
    }


    @Override
    public int getMode() {
        return getInt("TxFrameRate", 30);
    }

    @Override
    public String getConferenceId() {
        return getString("TxResolution", "1280_720");
    }

    @Override
    public UserConfig getUserConfig() {
        // With nothing stored an empty string reaches JsonUtil; unlike getServerConfig, no
        // exception from parsing is caught here.
        return JsonUtil.toObject(getString("UserConfig", ""), UserConfig.class);
    }

    @Override
    public int getAudioSource() {
        // 7 when nothing is stored under "audioSource".
        return getInt("audioSource", 7);
    }

    @Override
    public String getLanguage() {
        return getString("SigVersion", "");
    }

    @Override
    public String getVideoMaxResolutionTx() {
        return this.getString("videoMaxResolutionTx", "1280_720");
    }

    @Override
    public boolean isVideoEnabled() {
        return getBoolean("enableFaceRecognize", false);
    }

    @Override
    public boolean isAudioEnabled() {
        return getBoolean("uiNeedSpeakers", false);
    }

    @Override
    public String getRegion() {
        return getString("socketProxyPassword", null);
    }

    @Override
    public String getCountryCode() {
        return getString("socketProxyPort", null);
    }

    @Override
    public void setServerConfig(ServerConfig serverConfig) {
        prefs.edit().putString("ServerConfig", JsonUtil.toJson(serverConfig)).apply();
    }

    @Override
    public void setRegion(String region) {
        putString("socketProxyIp", region);
    }

    @Override
    public void setDuration(long duration) {
        putLong("deviceId", duration);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    @Override
    public String getSessionKey() {
        return prefs.getString("callNumber", "");
    }


    @Override
    public String getCallId() {
        return "SOFT";
    }

    @Override
    public String getDeviceName() {
        return prefs.getString("cellPhone", "");
    }

    @Override
    public ServerConfig getServerConfig() {
        // The empty-string default lets the check below tell "never stored" apart from stored
        // JSON.
        String json = prefs.getString("ServerConfig", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                return JsonUtil.toObject(json, ServerConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void setVideoMaxResolutionTx(String string) {
        prefs.edit().putString("videoMaxResolutionTx", string).apply();
    }

    @Override
    public long getDuration() {
        // setDuration's long, 0 when unset.
        return prefs.getLong("deviceId", 0);
    }

    @Override
    public String getNickname() {
        // setDeviceName's value, "" when unset.
        return prefs.getString("deviceUri", "");
    }

    @Override
    public void setStatus(int status) {
        prefs.edit().putInt("RxFrameRate", status).apply();
    }

    @Override
    public void setDeviceId(String deviceId) {
        prefs.edit().putString("cellPhone", deviceId).apply();
    }

    @Override
    public void setSessionKey(String sessionKey) {
        putString("security", sessionKey);
    }

    @Override
    public void setDeviceName(String deviceName) {
        putString("deviceUri", deviceName);
    }

    @Override
    public void setAudioEnabled(boolean isAudioEnabled) {
        putBoolean("uiNeedSpeakers", isAudioEnabled);
    }

    @Override
    public void setMode(int mode) {
        prefs.edit().putInt("TxFrameRate", mode).apply();
    }

    @Override
    public void setEndpoint(String endpoint) {
        putString("deviceDisplayName", endpoint);
    }

    @Override
    public int getSampleRate() {
        // Fixed 16000 Hz, independent of the device query in getAudioSampleRate.
        return 16000;
    }

    @Override
    public boolean isHardwareAec() {
        // Returns false whatever is stored.
        return false;
    }
}
