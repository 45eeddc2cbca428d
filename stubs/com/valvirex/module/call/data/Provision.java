// Stand-in for the video SDK's com.valvirex.module.call.data.Provision (its binary is not served): the settings the call engine is given; they are only kept.
package com.valvirex.module.call.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Provision {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Provision(String username, String password, int port, long interval) {
        values.put("username", username);
        values.put("password", password);
        values.put("port", port);
        values.put("interval", interval);
    }

    /** The settings given so far, by name. */
    public Map<String, Object> getValues() {
        return values;
    }

    public void setDeviceType(String v) { values.put("deviceType", v); }
    public void setEnableIce(boolean v) { values.put("enableIce", v); }
    public void setEnableOpus(boolean v) { values.put("enableOpus", v); }
    public void setEnableMulti(boolean v) { values.put("enableMulti", v); }
    public void setEnableMulti720P(boolean v) { values.put("enableMulti720P", v); }
    public void setToggleCustomLayout(boolean v) { values.put("toggleCustomLayout", v); }
    public void setMatrixApplicationServer(String v) { values.put("matrixApplicationServer", v); }
    public void setEnableBulkRoster(boolean v) { values.put("enableBulkRoster", v); }
    public void setEnableFaceDetect(boolean v) { values.put("enableFaceDetect", v); }
    public void setEnableFaceRecognize(boolean v) { values.put("enableFaceRecognize", v); }
    public void setEncoderGroups(List<String> v) { values.put("encoderGroups", v); }
    public void setMaxFrameRateRx(int v) { values.put("maxFrameRateRx", v); }
    public void setMaxFrameRateTx(int v) { values.put("maxFrameRateTx", v); }
    public void setMaxResolutionRx(String v) { values.put("maxResolutionRx", v); }
    public void setMaxResolutionTx(String v) { values.put("maxResolutionTx", v); }
    public void setMediaConfig(String v) { values.put("mediaConfig", v); }
    public void setRemoteSDKConfig(String v) { values.put("remoteSDKConfig", v); }
    public void setSecurityKey(String v) { values.put("securityKey", v); }
    public void setSocksProxyIp(String v) { values.put("socksProxyIp", v); }
    public void setSocksProxyPassword(String v) { values.put("socksProxyPassword", v); }
    public void setSocksProxyPort(String v) { values.put("socksProxyPort", v); }
    public void setSocksProxyUserName(String v) { values.put("socksProxyUserName", v); }
    public void setUiNeedSpeakers(boolean v) { values.put("uiNeedSpeakers", v); }
}
