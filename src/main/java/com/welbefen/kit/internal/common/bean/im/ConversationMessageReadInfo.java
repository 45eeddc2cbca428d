/*
 * Stores the raw read and unread id lists of one message next to separate count fields and two
 * state flags. Because nothing here derives the counts from the lists, a holder may carry counts
 * with empty or null lists, and the two can disagree.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;
import java.util.List;

/**
 * Read receipts of one message: the members who read it (pairs of user id and read time), those who
 * did not, and the counts.
 */
public class ConversationMessageReadInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int message_id;
    /**
     * Each inner list is one read entry; the class does not check that it holds exactly two
     * values.
     */
    private List<List<Integer>> read;
    private List<Integer> unread;
    /**
     * These counts are set on their own and are never computed from read or unread, so they must
     * be kept in step with those lists by whoever fills this object.
     */
    private int readCount;
    private int unreadCount;
    private boolean onlyCount;
    private boolean loadingStatus;

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public List<List<Integer>> getRead() {
        return read;
    }

    public void setRead(List<List<Integer>> read) {
        this.read = read;
    }

    public List<Integer> getUnread() {
        return unread;
    }

    public void setUnread(List<Integer> unread) {
        this.unread = unread;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isOnlyCount() {
        return onlyCount;
    }

    public void setOnlyCount(boolean onlyCount) {
        this.onlyCount = onlyCount;
    }

    public boolean isLoadingStatus() {
        return loadingStatus;
    }

    public void setLoadingStatus(boolean loadingStatus) {
        this.loadingStatus = loadingStatus;
    }
}
