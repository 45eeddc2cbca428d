/*
 * Serializable holder of a to-do's fields with plain accessors. None of the int codes (gtype,
 * ansNumber, rStatus) is checked or given a meaning here.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * A group to-do ("agency"): a message members must answer, its answers and the user's state.
 */
public class ChatUpComing implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id is a long while conversationId, messageId and userId are ints, so moving this id into
     * one of those int fields needs a narrowing cast.
     */
    private long id;
    private int conversationId;
    private int messageId;
    private int userId;
    private String content;
    private int gtype;
    private int ansNumber;
    private long createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getGtype() {
        return gtype;
    }

    public void setGtype(int gtype) {
        this.gtype = gtype;
    }

    public int getAnsNumber() {
        return ansNumber;
    }

    public void setAnsNumber(int ansNumber) {
        this.ansNumber = ansNumber;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Declared after the other accessors but serialized like any other field; when unset it reads
     * 0.
     */
    private int rStatus;

    /**
     * The lowercase r in getrStatus lets bean introspection derive the property name rStatus,
     * matching the field; a getter named getRStatus would yield RStatus instead.
     */
    public int getrStatus() {
        return rStatus;
    }

    public void setrStatus(int rStatus) {
        this.rStatus = rStatus;
    }
}
