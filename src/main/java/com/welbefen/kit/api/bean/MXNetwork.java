/*
 * Holds a network's id, name and external flag plus two unread marks. MXCurrentUser fills only the
 * first three, so chatUnread and circleMark stay 0 and false until something else sets them.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * A network (tenant) the current user belongs to, with its unread marks for the network list.
 */
public class MXNetwork implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private boolean external;
    /**
     * A plain count with no range check; any int, negative included, is stored as given.
     */
    private int chatUnread;
    private boolean circleMark;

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

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public int getChatUnread() {
        return chatUnread;
    }

    public void setChatUnread(int chatUnread) {
        this.chatUnread = chatUnread;
    }

    public boolean isCircleMark() {
        return circleMark;
    }

    public void setCircleMark(boolean circleMark) {
        this.circleMark = circleMark;
    }
}
