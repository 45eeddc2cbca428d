/*
 * Implements NetDiagnoser by sending named commands through NNTJni.invokeSdk. init sends initNNT
 * and stop sends stop, both with an empty payload. start turns the params into a JSON object and
 * sends it.
 */
package vulture.nettool;

import com.valvirex.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络诊断类
 */
public class NativeNetDiagnoser implements NetDiagnoser {

    private String sendCommand(String function, String json) {
        return NNTJni.invokeSdk(function, json);
    }

    @Override
    public void init() {
        sendCommand("initNNT", "");
    }

    @Override
    public void start(DiagnoseParams params) {
        // Builds fourteen keys. Only the server, user, extra data, OS version and bandwidth values
        // come from params; the gateway fields are empty, netType is 0, netKey is wifi,
        // signalLevel is -1, and isAutoDetect and isUdp are false.
        Map<String, Object> data = new HashMap<>(13);
        data.put("serverIp", params.getServerIp());
        data.put("serverPort", params.getServerPort());
        data.put("userId", params.getUserId());
        data.put("gwIp", "");
        data.put("gwMacAddr", "");
        data.put("netType", 0);
        data.put("netKey", "wifi");
        data.put("signalLevel", -1);
        data.put("extraData", params.getExtraData());
        data.put("osVersion", params.getOsVersion());
        data.put("sendMaxBw", params.getSendMaxBw());
        data.put("recvMaxBw", params.getRecvMaxBw());
        data.put("isAutoDetect", false);
        data.put("isUdp", false);
        sendCommand("start", JsonUtil.toJson(data));
    }

    @Override
    public void stop() {
        sendCommand("stop", "");
    }
}
