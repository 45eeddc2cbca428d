/*
 * Holds one joined network's id, name, external flag and unique name, plus the account's identity
 * id in it. It is a plain holder with getters and setters.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A network (tenant) the account has joined; with_user_id is the account's identity in it.
 */
public class WBNetworkPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /**
     * Defaults to false; its getter is named isIs_external after the field.
     */
    private boolean is_external;
    /**
     * An int user id, 0 until set, kept apart from the network's own id.
     */
    private int with_user_id;
    private String network_unique_name;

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

    public boolean isIs_external() {
        return is_external;
    }

    public void setIs_external(boolean is_external) {
        this.is_external = is_external;
    }

    public int getWith_user_id() {
        return with_user_id;
    }

    public void setWith_user_id(int with_user_id) {
        this.with_user_id = with_user_id;
    }

    public String getNetwork_unique_name() {
        return network_unique_name;
    }

    public void setNetwork_unique_name(String network_unique_name) {
        this.network_unique_name = network_unique_name;
    }
}
