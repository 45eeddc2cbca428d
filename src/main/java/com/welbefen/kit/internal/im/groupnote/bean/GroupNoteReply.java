/*
 * Serializable holder for one reply to a group note: its ids, the replying user, creation time,
 * status, a serial number, and both the reply text and an edited reply text. It has only getters
 * and setters with no checks, so unset fields read as 0 or null.
 */
package com.welbefen.kit.internal.im.groupnote.bean;

import java.io.Serializable;

public class GroupNoteReply implements Serializable {
    private long   createTime;
    /**
     * Held apart from replyContent. Nothing in this class chooses which of the two texts applies.
     */
    private String editReplyContent;
    private String replyContent;
    private long  replyId;
    private int   replyStatus;
    /**
     * The same key name, "serNumber", is what MXChatGroupNoteJoinPersonListView reads from JSON to
     * number and gap its rows.
     */
    private int serNumber;
    private long  solitaireId;
    private int  userId;

    public long getCreateTime() {
        return createTime;
    }

    public String getEditReplyContent() {
        return editReplyContent;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public long getReplyId() {
        return replyId;
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public int getSerNumber() {
        return serNumber;
    }

    public long getSolitaireId() {
        return solitaireId;
    }

    public int getUserId() {
        return userId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEditReplyContent(String editReplyContent) {
        this.editReplyContent = editReplyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public void setReplyStatus(int replyStatus) {
        this.replyStatus = replyStatus;
    }

    public void setSerNumber(int serNumber) {
        this.serNumber = serNumber;
    }

    public void setSolitaireId(long solitaireId) {
        this.solitaireId = solitaireId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
