/*
 * Holds one circle feed entry and what is shown with it, filled through setters and read back by
 * the feed. Identity and order both come from the wrapped item and its thread. equals and hashCode
 * use only the item id. compareTo compares thread ids first and item ids second, both in
 * descending order. The type, flags, text state and reply list take part in neither, so two
 * entries with the same item id are equal even when their other fields differ.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.circle.MessageType;
import com.welbefen.kit.internal.common.bean.AbstractPO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import java.util.ArrayList;
import java.util.List;

/**
 * A post of the circle feed with what the feed shows beside it: its group, thread, latest replies and the post it shares.
 * Two MessagePOs are the same post or reply when their items have the same id; posts sort newest
 * thread first.
 */
public class MessagePO extends AbstractPO implements Comparable<MessagePO> {
    /**
     * How much of the text the feed shows: 0 all of it, 1 collapsed, 2 expanded.
     */
    public int textState;
    private MessageType type;
    private String created_at;
    private GroupPO groupPO;
    private MessageItemPO messageItemPO;
    private MessageItemPO sharedMessagePO;
    private WBThreadPO threadVO;
    private ArrayList<MessagePO> replyList;
    private boolean deleted;
    private boolean draftItem;
    private boolean newsMarkItem;

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public GroupPO getGroupPO() {
        return groupPO;
    }

    public void setGroupPO(GroupPO groupPO) {
        this.groupPO = groupPO;
    }

    public MessageItemPO getMessageItemPO() {
        return messageItemPO;
    }

    public void setMessageItemPO(MessageItemPO messageItemPO) {
        this.messageItemPO = messageItemPO;
    }

    public MessageItemPO getSharedMessagePO() {
        return sharedMessagePO;
    }

    public void setSharedMessagePO(MessageItemPO sharedMessagePO) {
        this.sharedMessagePO = sharedMessagePO;
    }

    public WBThreadPO getThreadVO() {
        return threadVO;
    }

    public void setThreadVO(WBThreadPO threadVO) {
        this.threadVO = threadVO;
    }

    public ArrayList<MessagePO> getReplyList() {
        return replyList;
    }

    public void setReplyList(ArrayList<MessagePO> replyList) {
        this.replyList = replyList;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDraftItem() {
        return draftItem;
    }

    public void setDraftItem(boolean draftItem) {
        this.draftItem = draftItem;
    }

    public boolean isNewsMarkItem() {
        return newsMarkItem;
    }

    public void setNewsMarkItem(boolean newsMarkItem) {
        this.newsMarkItem = newsMarkItem;
    }

    /**
     * Returns the wrapped item's id, or 0 when no item is set, so all entries without an item hash
     * alike and are equal to each other.
     */
    private int itemId() {
        return messageItemPO == null ? 0 : messageItemPO.getId();
    }

    /**
     * Prefers the thread object's id, then the item's thread_id, then 0. For example, with
     * threadVO null and an item whose thread_id is 42, this gives 42.
     */
    private int threadId() {
        if (threadVO != null) {
            return threadVO.getId();
        }
        return messageItemPO == null ? 0 : messageItemPO.getThread_id();
    }

    @Override
    public boolean equals(Object o) {
        // instanceof makes null never equal and lets subclass instances match. Only the two item
        // ids are compared.
        return o instanceof MessagePO && ((MessagePO) o).itemId() == itemId();
    }

    @Override
    public int hashCode() {
        // The hash is the item id itself, which matches equals because both read only itemId().
        return itemId();
    }

    @Override
    public int compareTo(MessagePO other) {
        // A larger thread id sorts first. With threads 9 and 5, the entry in thread 9 gets -1 and
        // comes ahead.
        if (threadId() != other.threadId()) {
            return threadId() > other.threadId() ? -1 : 1;
        }
        // Within one thread the larger item id sorts first. Integer.compare returns the sign
        // directly, so no subtraction can overflow.
        return Integer.compare(other.itemId(), itemId());
    }
}
