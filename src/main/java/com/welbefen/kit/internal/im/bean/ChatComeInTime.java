/*
 * Records when one user joined one conversation, as plain mutable fields with no checks; the join
 * time is a long while both ids are int.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * When a user joined a conversation (join_in_at, milliseconds).
 */
public class ChatComeInTime implements Serializable {

    private static final long serialVersionUID = 1L;

    private int conversation_id;
    /**
     * A long is used because millisecond counts overflow an int.
     */
    private long join_in_at;
    /**
     * Unlike the other fields, this one is camelCase, so its accessors are getUserId and
     * setUserId.
     */
    private int userId;

    public int getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
    }

    public long getJoin_in_at() {
        return join_in_at;
    }

    public void setJoin_in_at(long join_in_at) {
        this.join_in_at = join_in_at;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
