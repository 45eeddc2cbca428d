/*
 * Orders message tasks by the sequence number in their payload.
 */
package com.welbefen.kit.core.concurrent;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import unnamed.MessageParser;

/**
 * Task ordered by the "seq" value found in the payload's "data" object.
 */
public abstract class SequencedRunnable implements Runnable, Comparable<SequencedRunnable> {
    private JSONObject payload;
    private int seq;

    public SequencedRunnable(JSONObject payload) {
        // Throws NullPointerException when "data" is absent; a missing "seq" reads as 0.
        this.seq = payload.getJSONObject("data").getIntValue("seq");
        this.payload = payload;
    }

    /**
     * Compares rather than subtracts, so extreme seq values cannot overflow.
     */
    @Override
    public int compareTo(SequencedRunnable another) {
        if (getSeq() > another.getSeq()) {
            return 1;
        }
        return getSeq() < another.getSeq() ? -1 : 0;
    }

    public ConversationMessage toConversationMessage() {
        // Reparses "data" on every call.
        return new MessageParser(true).parseMessage(this.payload.getJSONObject("data"));
    }

    public int getSeq() {
        return this.seq;
    }
}
