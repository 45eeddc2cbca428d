/*
 * Holds a catalog's id, display name, display type, avatar and notify flag as plain settable
 * fields, with no logic of its own.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * A conversation folder ("catalog"): several conversations shown as one row of the message list.
 */
public class ConversationCatalog implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
     * changes, since Java would otherwise compute a new one.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private int display_type;
    private String avatar_url;
    private boolean notify;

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

    public int getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(int display_type) {
        this.display_type = display_type;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }
}
