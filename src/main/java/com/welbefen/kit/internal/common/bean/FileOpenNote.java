/*
 * Serializable record of one opened file, with fields for its source, the conversation and message
 * it came from, the user, its server and local locations, and the open time. It has only getters
 * and setters; every field is stored as given, and unset strings stay null.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A record of a file the user opened (recent files): where it came from, its urls and local copy, and when it was opened.
 */
public class FileOpenNote implements Serializable {

    /**
     * Fixed, so stored or passed records stay readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A long id, 0 until set.
     */
    private long _id;
    private String sourceType;
    private String sourceName;
    private String conversationType;
    private String conversationId;
    /**
     * Stored on each record, so notes of different users can be told apart.
     */
    private String currentUserId;
    private String messageId;
    private String fileId;
    private String fileName;
    /**
     * Three separate locations are held: owaUrl, downloadUrl and localUrl, and each may be null on
     * its own.
     */
    private String owaUrl;
    private String downloadUrl;
    private String localUrl;
    /**
     * Kept as a string, in whatever format the caller stores.
     */
    private String openTime;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getConversationType() {
        return conversationType;
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getOwaUrl() {
        return owaUrl;
    }

    public void setOwaUrl(String owaUrl) {
        this.owaUrl = owaUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }
}
