/*
 * Serializable record of one forwarded-message sender, with an int id, a display name and an
 * avatar URL, each read and written through plain accessors.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * A sender of forwarded messages.
 */
public class MessageForwardUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 when never set.
     */
    private int id;
    private String name;
    private String avatarUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
