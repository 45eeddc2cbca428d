/*
 * Serializable flag holder for the source of forwarded messages, built either empty or with the
 * flag given.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * The conversation forwarded messages come from: a group chat (multi) or a one-to-one chat.
 */
public class MessageForwardSourceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean multi;

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    /**
     * The no-argument form leaves multi false, which marks a one-to-one source.
     */
    public MessageForwardSourceInfo() {
    }

    public MessageForwardSourceInfo(boolean multi) {
        this.multi = multi;
    }
}
