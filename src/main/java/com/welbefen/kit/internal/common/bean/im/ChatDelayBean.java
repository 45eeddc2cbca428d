/*
 * Carries one message's summary for a conversation: conversation id and name, message id, sender
 * id, name and avatar, body text and creation time. Every field is read and written through plain
 * getters and setters with no checks.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

public class ChatDelayBean implements Serializable {
    private String bodyText;
    /**
     * The int ids and the long createdAt default to 0 when they are never set. The string fields
     * default to null.
     */
    private int conversationId;
    private String conversationName;
    private long createdAt;
    private int messageId;
    private String senderAvatar;
    private int senderId;
    private String senderName;

    public String getBodyText() {
        return bodyText;
    }

    public int getConversationId() {
        return conversationId;
    }

    public String getConversationName() {
        return conversationName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setConversationName(String conversationName) {
        this.conversationName = conversationName;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
