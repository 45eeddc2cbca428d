/*
 * Two int counters for a thread, both 0 until set. They are stored as given and never incremented
 * here.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * Counters of a thread: how often it was shared and how many replies it has.
 */
public class WBThreadStatusPO extends AbstractPO {
    private int shares;
    private int updates;

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public int getUpdates() {
        return updates;
    }

    public void setUpdates(int updates) {
        this.updates = updates;
    }
}
