/*
 * Serializable holder for one network's id, name and avatar url, with no logic.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A network shown in the network list (joined or open to join).
 */
public class ExternalNetworkPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 unless set, so a default object has id 0.
     */
    private int id;
    private String name;
    private String avatar_url;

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

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }
}
