/*
 * Carries the login tokens and the MQTT password in fields named after the JSON keys. convert
 * reads them all back from a JSON string with fastjson, and the setters fill them otherwise.
 * Besides convert there is no logic.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * The OAuth tokens of the login reply and the MQTT password; stored as JSON by MXPreferenceEngine.
 */
public class UserToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private String access_token;
    private String token_type;
    /**
     * Kept as a long; convert reads it with getLongValue, so a missing key gives 0.
     */
    private long expires_in;
    private String refresh_token;
    private String mqtt_password;
    private String mqtt_client_broadcast;

    /** Fills this token from the JSON that saveUserToken wrote. */
    public void convert(String json) {
        // Malformed text makes parseObject throw before any field is assigned. When parsing yields
        // no object, the method returns and every field keeps its earlier value.
        JSONObject o = JSON.parseObject(json);
        if (o == null) {
            return;
        }
        // Every field is overwritten. A key absent from the JSON sets its string field to null,
        // dropping whatever value it held before.
        access_token = o.getString("access_token");
        token_type = o.getString("token_type");
        expires_in = o.getLongValue("expires_in");
        refresh_token = o.getString("refresh_token");
        mqtt_password = o.getString("mqtt_password");
        mqtt_client_broadcast = o.getString("mqtt_client_broadcast");
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getMqtt_password() {
        return mqtt_password;
    }

    public void setMqtt_password(String mqtt_password) {
        this.mqtt_password = mqtt_password;
    }

    public String getMqtt_client_broadcast() {
        return mqtt_client_broadcast;
    }

    public void setMqtt_client_broadcast(String mqtt_client_broadcast) {
        this.mqtt_client_broadcast = mqtt_client_broadcast;
    }
}
