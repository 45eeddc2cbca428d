/*
 * Mirrors a sync reply's meta object in plain fields, with no logic to merge or check them.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;
import java.util.List;

/**
 * The "meta" part of a sync reply: whether more remains, whether the sequence was reset, the
 * sequences the server failed to deliver and the conversations the items touched.
 */
public class ConversationsMetaData implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean remained;
    private boolean reset_seq;
    /**
     * The array is stored and returned by reference, so a caller that edits it changes this object
     * too; when unset it is null, not empty.
     */
    private int[] failed_seq;
    private List<SimpleConversation> conversations;

    public boolean isRemained() {
        return remained;
    }

    public void setRemained(boolean remained) {
        this.remained = remained;
    }

    public boolean isReset_seq() {
        return reset_seq;
    }

    public void setReset_seq(boolean reset_seq) {
        this.reset_seq = reset_seq;
    }

    public int[] getFailed_seq() {
        return failed_seq;
    }

    public void setFailed_seq(int[] failed_seq) {
        this.failed_seq = failed_seq;
    }

    public List<SimpleConversation> getConversations() {
        return conversations;
    }

    public void setConversations(List<SimpleConversation> conversations) {
        this.conversations = conversations;
    }
}
