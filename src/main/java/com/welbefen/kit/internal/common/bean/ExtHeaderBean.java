/*
 * Holds one externally supplied header credential: type, key, value, expiry and duration, optional
 * refresh-token data and a domain. Two static factories fill it from a fastjson JSONObject in
 * different shapes. parseJXSLJson turns a relative lifetime into an absolute time, while parseJson
 * copies already stored absolute values. Both return a new bean even for null input, so callers
 * never get null back.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ExtHeaderBean implements Serializable {
    /**
     * Key names for callers; the two parsers read their own fixed JSON field names instead.
     */
    public static final String KEY_COOKIE = "cookie_user_portal";
    public static final String KEY_ACCESS_TOKEN= "access_token";
    public static final String KEY_REFRESH_TOKEN= "refresh_token";

    private String type;
    private String key;
    private String value;
    /**
     * Absolute expiry in epoch milliseconds when built by parseJXSLJson; parseJson stores whatever
     * expireAt the JSON holds.
     */
    private long expireAt;
    private long duration;
    private String refreshKey;
    private String refreshToken;
    private long refreshTokenExpireAt;
    private long refreshTokenDuration;
    private String domain;


    /**
     * Reads a relative expiresIn in seconds and stores expireAt as now plus that many
     * milliseconds: 3600 becomes the current time plus 3,600,000. getLongValue gives 0 for a
     * missing key, so expireAt then equals the moment of parsing. duration keeps the raw seconds,
     * and the refresh fields stay null or 0.
     */
    public static ExtHeaderBean parseJXSLJson(JSONObject json) {
        ExtHeaderBean bean = new ExtHeaderBean();
        if (json != null) {
            bean.setType(json.getString("type"));
            bean.setKey(json.getString("key"));
            bean.setValue(json.getString("value"));
            long expiresIn = json.getLongValue("expiresIn");
            bean.setExpireAt((System.currentTimeMillis() + (expiresIn * 1000)));
            bean.setDuration(json.getLongValue("expiresIn"));
            bean.setDomain(json.getString("domain"));
        }
        return bean;
    }

    /**
     * Reads absolute values as stored, with no clock arithmetic, and fills the refresh-token
     * fields; domain is not read and stays null. Missing numbers come back 0.
     */
    public static ExtHeaderBean parseJson(JSONObject json) {
        ExtHeaderBean bean = new ExtHeaderBean();
        if (json != null) {
            bean.setType(json.getString("type"));
            bean.setKey(json.getString("key"));
            bean.setValue(json.getString("value"));
            bean.setExpireAt(json.getLongValue("expireAt"));
            bean.setDuration(json.getLongValue("duration"));
            bean.setRefreshKey(json.getString("refreshKey"));
            bean.setRefreshToken(json.getString("refreshToken"));
            bean.setRefreshTokenExpireAt(json.getLongValue("refreshTokenExpireAt"));
            bean.setRefreshTokenDuration(json.getLongValue("refreshTokenDuration"));
        }
        return bean;
    }


    public String getDomain() {
        return domain;
    }

    public long getDuration() {
        return duration;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public String getKey() {
        return key;
    }

    public String getRefreshKey() {
        return refreshKey;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getRefreshTokenDuration() {
        return refreshTokenDuration;
    }

    public long getRefreshTokenExpireAt() {
        return refreshTokenExpireAt;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRefreshKey(String refreshKey) {
        this.refreshKey = refreshKey;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setRefreshTokenDuration(long refreshTokenDuration) {
        this.refreshTokenDuration = refreshTokenDuration;
    }

    public void setRefreshTokenExpireAt(long refreshTokenExpireAt) {
        this.refreshTokenExpireAt = refreshTokenExpireAt;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Covers every field except domain.
     */
    @Override
    public String toString() {
        return "ExtHeaderBean{" +
                "type='" + type + '\'' +
                ", key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", expireAt=" + expireAt +
                ", duration=" + duration +
                ", refreshKey='" + refreshKey + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", refreshTokenExpireAt=" + refreshTokenExpireAt +
                ", refreshTokenDuration=" + refreshTokenDuration +
                '}';
    }
}
