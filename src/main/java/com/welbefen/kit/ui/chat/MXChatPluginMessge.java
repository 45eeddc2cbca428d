/*
 * A serializable pair of a plugin key and a message body, which toJsonString turns into a JSON
 * object holding "data" and "key".
 */
package com.welbefen.kit.ui.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;

public class MXChatPluginMessge implements Serializable {
    private static final long serialVersionUID = -560349503539734554L;

    private String messageBody;

    private String pluginKey;

    public MXChatPluginMessge(String messageBody, String pluginKey) {
        this.messageBody = messageBody;
        this.pluginKey = pluginKey;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getPluginKey() {
        return pluginKey;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public void setPluginKey(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    public String toJsonString() {
        JSONObject result = new JSONObject();

        JSONObject contentObj = null;

        try {
            // When the body parses as a JSON object, it is nested as an object under "data". If
            // parsing throws or yields null, the raw string is stored instead. For example, body
            // {"a":1} gives data as the object {"a":1}, while body abc gives data as the string
            // "abc".
            contentObj = JSON.parseObject(getMessageBody());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        if (contentObj != null) {
            result.put("data", contentObj);
        } else {
            result.put("data", getMessageBody());
        }
        result.put("key", getPluginKey());

        return result.toJSONString();
    }
}
