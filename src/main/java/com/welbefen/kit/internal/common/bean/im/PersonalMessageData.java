/*
 * Holds the display data of one message row for a single member: avatar, name, text and send time
 * as strings, plus the message's numeric id and a local sort key. Each field is set on its own,
 * with no checks.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * One row of "messages of one member" in a conversation.
 */
public class PersonalMessageData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String personalAvatarUrl;
    private String name;
    private String bodyText;
    /**
     * contentType and messageType are separate free-form strings, and neither is checked against
     * the other.
     */
    private String contentType;
    /**
     * The send time is kept as a string, so parsing, formatting and ordering are left to the
     * reader.
     */
    private String sendTime;
    private String messageType;
    /**
     * Numeric message id; the int is 0 when never set.
     */
    private int messageID;
    /**
     * A string sort key kept beside messageID; compared as a String it orders lexically, so "10"
     * comes before "9".
     */
    private String localSortId;
    private String linkName;

    public String getPersonalAvatarUrl() {
        return personalAvatarUrl;
    }

    public void setPersonalAvatarUrl(String personalAvatarUrl) {
        this.personalAvatarUrl = personalAvatarUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public int getMessageID() {
        return messageID;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public String getLocalSortId() {
        return localSortId;
    }

    public void setLocalSortId(String localSortId) {
        this.localSortId = localSortId;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }
}
