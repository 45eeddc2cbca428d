/*
 * Plain serializable holder with one getter and setter per field. Nothing here checks or links the
 * values, so whoever fills it decides which to-do counts as newest and when unRead changes.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * The newest group to-do of a conversation and whether the user has not seen it yet.
 */
public class ChatLastUpComing implements Serializable {

    private static final long serialVersionUID = 1L;

    private int conversationId;
    /**
     * A long, like ChatUpComing's id, so a to-do id copies in without narrowing.
     */
    private long upComingId;
    private long upComingCreateTime;
    /**
     * Defaults to false, so a newly built object reads as seen until setUnRead(true) is called.
     */
    private boolean unRead;

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public long getUpComingId() {
        return upComingId;
    }

    public void setUpComingId(long upComingId) {
        this.upComingId = upComingId;
    }

    public long getUpComingCreateTime() {
        return upComingCreateTime;
    }

    public void setUpComingCreateTime(long upComingCreateTime) {
        this.upComingCreateTime = upComingCreateTime;
    }

    public boolean isUnRead() {
        return unRead;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }
}
