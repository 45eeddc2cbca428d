/*
 * Stores the token fields of a login reply. The getter and setter names keep the snake_case keys,
 * so bean-based JSON mapping matches keys such as access_token directly.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * Tokens of a login reply as fastjson parses them (expires_in comes as text).
 */
public class MXLoginRelatedInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String access_token;
    private String token_type;
    /**
     * Kept as text, so callers must parse it themselves (for example "7200" to 7200) and deal with
     * a null or non-numeric value.
     */
    private String expires_in;
    private String refresh_token;
    private String mqtt_password;
    /**
     * Stays 0 until set, which looks the same as a reply that sent 0.
     */
    private int status;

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

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
