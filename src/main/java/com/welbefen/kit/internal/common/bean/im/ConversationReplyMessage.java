/*
 * Records one reply relation as three int ids: the replying node message, its parent message and
 * the user it belongs to.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * A reply chain link: the message (node) that replies and the message it replies to (parent).
 */
public class ConversationReplyMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Unset ids stay 0, since the class has no constructor that fills them.
     */
    private int current_user_id;
    private int node_message_id;
    private int parent_message_id;

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public int getNode_message_id() {
        return node_message_id;
    }

    public void setNode_message_id(int node_message_id) {
        this.node_message_id = node_message_id;
    }

    public int getParent_message_id() {
        return parent_message_id;
    }

    public void setParent_message_id(int parent_message_id) {
        this.parent_message_id = parent_message_id;
    }
}
