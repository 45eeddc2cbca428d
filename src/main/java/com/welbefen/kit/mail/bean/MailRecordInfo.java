/*
 * A plain data holder for one server record of a sent message, with a getter and setter per field
 * and no checks. localId is a String, while status, uid and userId are ints that stay 0 when never
 * set.
 */
package com.welbefen.kit.mail.bean;

/**
 * The server's record of a message sent through it: the local id it was sent under, its uid,
 * whose it is and how it went.
 */
public class MailRecordInfo {

    private String localId;
    private int status;
    private int uid;
    private int userId;

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
