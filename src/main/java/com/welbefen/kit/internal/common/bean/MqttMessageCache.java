/*
 * Holds one cached push message row: the int row id, the custom id and the raw content string,
 * plus mqBody as a fastjson JSONObject.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * One push message waiting in the MQTT message cache table: its row id, custom id and content.
 */
public class MqttMessageCache implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String msgCustomId;
    private String msgContent;
    /**
     * Separate from msgContent, and neither setter touches the other, so the raw text and the
     * parsed object can differ unless the caller fills both from the same message.
     */
    private com.alibaba.fastjson.JSONObject mqBody;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsgCustomId() {
        return msgCustomId;
    }

    public void setMsgCustomId(String msgCustomId) {
        this.msgCustomId = msgCustomId;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public com.alibaba.fastjson.JSONObject getMqBody() {
        return mqBody;
    }

    public void setMqBody(com.alibaba.fastjson.JSONObject mqBody) {
        this.mqBody = mqBody;
    }
}
