/*
 * Mutable holder for an account's token, avatar, nickname and email. Every field starts null, and
 * each setter stores its argument as given, with no checks or defaults, so callers must handle
 * values that were never set.
 */
package com.welbefen.kit.health.bean;

public class AccountInfo {
    private String token;
    private String avatar;
    private String nickname;
    private String email;


    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
