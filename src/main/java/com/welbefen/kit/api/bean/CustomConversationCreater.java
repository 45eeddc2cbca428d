/*
 * A serializable, mutable description of one host-supplied conversation row, filled through
 * setters and read back unchanged; nothing is validated here.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * A row the host app puts into the conversation list: its key, name, avatar, last message and time, unread count, order and whether it notifies.
 */
public class CustomConversationCreater implements Serializable {

    /**
     * A fixed value, so serialized rows stay readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String uniqueKey;
    /**
     * Carries the current user's id along with the row; it is 0 until set.
     */
    private int currentUserID;
    private String name;
    private String avatar;
    private String lastMessage;
    /**
     * The time is stored exactly as given, with no unit conversion.
     */
    private long lastMessageTime;
    /**
     * unreadCount and displayOrder default to 0 and accept any int, negatives included.
     */
    private int unreadCount;
    private int displayOrder;
    /**
     * false unless set.
     */
    private boolean notify;

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public int getCurrentUserID() {
        return currentUserID;
    }

    public void setCurrentUserID(int currentUserID) {
        this.currentUserID = currentUserID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }
}
