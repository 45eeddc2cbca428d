/*
 * Holds a conversation's latest group announcement as two string ids, set and read only through
 * plain getters and setters with no validation.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * The latest group announcement of a conversation: its notice id and the message that carried it.
 */
public class ChatAnnounce implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String last_message_id;
    private String notice_id;

    public String getLast_message_id() {
        return last_message_id;
    }

    public void setLast_message_id(String last_message_id) {
        this.last_message_id = last_message_id;
    }

    public String getNotice_id() {
        return notice_id;
    }

    public void setNotice_id(String notice_id) {
        this.notice_id = notice_id;
    }
}
