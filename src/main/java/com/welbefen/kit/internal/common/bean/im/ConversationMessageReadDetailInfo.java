/*
 * Describes one member row of a read-receipt list. The person id is numeric, while the time and
 * keyword are plain strings kept exactly as given.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * One member in the read-receipt lists of a message: who, the state keyword (READ, SENT) and when.
 */
public class ConversationMessageReadDetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int personId;
    private String keyword;
    /**
     * Kept as text: this class does not parse or format the time.
     */
    private String time;
    private String avatarUrl;
    private String userName;

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
