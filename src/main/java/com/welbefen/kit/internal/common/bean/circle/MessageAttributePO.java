/*
 * Holds a list of id strings and a count as two independent fields; setting one never updates the
 * other, so count need not equal ids.size().
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;
import java.util.List;

/**
 * The people who did something to a post (liked it, disliked it, answered an event): their ids and how many.
 */
public class MessageAttributePO extends AbstractPO {
    /**
     * ids starts null, and its getter returns the stored list itself.
     */
    private List<String> ids;
    private int count;

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
