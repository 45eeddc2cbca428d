/*
 * Serializable data holder for one group note: the ids of the note, its conversation, message and
 * author, a creation time, an optional list of replies with a separate reply count, and several
 * "so" fields. There is no logic here. Each getter returns its field exactly as the matching
 * setter stored it, and unset fields keep the Java defaults of 0 or null. The @Nullable fields
 * (replies, replyContent and the "so" strings) may be null when read, so callers must check them
 * before use.
 */
package com.welbefen.kit.internal.im.groupnote.bean;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Serializable, so every field, including each GroupNoteReply in replies, must stay serializable
 * for an instance to be written out.
 */
public class GroupNote implements Serializable {
    private long              conversationId;
    private long              createTime;
    private long              id;
    private long              messageId;
    /**
     * setReplies stores the caller's list reference without copying it, and getReplies hands back
     * that same object. Later changes to the list by any holder show through here.
     */
    @Nullable
    private List<GroupNoteReply> replies;
    @Nullable
    private String            replyContent;
    @Nullable
    private long              replyId;
    /**
     * Stored on its own and never derived from replies. An instance can hold replySum 5 while
     * replies is null or empty.
     */
    private int           replySum;
    @Nullable
    private String            soFormat;
    private int               soStatus;
    @Nullable
    private String            soTitle;
    private int               soType;
    private String             tipShow;
    /**
     * Kept as an int, while the note's own ids are longs.
     */
    private int userId;

    public long getConversationId() {
        return conversationId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public long getMessageId() {
        return messageId;
    }

    @Nullable
    public List<GroupNoteReply> getReplies() {
        return replies;
    }

    @Nullable
    public String getReplyContent() {
        return replyContent;
    }

    public long getReplyId() {
        return replyId;
    }

    public int getReplySum() {
        return replySum;
    }

    @Nullable
    public String getSoFormat() {
        return soFormat;
    }

    public int getSoStatus() {
        return soStatus;
    }

    @Nullable
    public String getSoTitle() {
        return soTitle;
    }

    public int getSoType() {
        return soType;
    }

    public String getTipShow() {
        return tipShow;
    }

    public int getUserId() {
        return userId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setReplies(@Nullable List<GroupNoteReply> replies) {
        this.replies = replies;
    }

    public void setReplyContent(@Nullable String replyContent) {
        this.replyContent = replyContent;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public void setReplySum(int replySum) {
        this.replySum = replySum;
    }

    public void setSoFormat(@Nullable String soFormat) {
        this.soFormat = soFormat;
    }

    public void setSoStatus(int soStatus) {
        this.soStatus = soStatus;
    }

    public void setSoTitle(@Nullable String soTitle) {
        this.soTitle = soTitle;
    }

    public void setSoType(int soType) {
        this.soType = soType;
    }

    public void setTipShow(String tipShow) {
        this.tipShow = tipShow;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
