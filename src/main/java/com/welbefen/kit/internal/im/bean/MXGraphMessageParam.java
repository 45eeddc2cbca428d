/*
 * Serializable pair of a graph message and its target conversation; nothing here checks that the
 * message belongs to that conversation.
 */
package com.welbefen.kit.internal.im.bean;

import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.io.Serializable;

/**
 * A graph message built for one conversation.
 */
public class MXGraphMessageParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Serializing this object also serializes both referenced objects, so their classes must be
     * Serializable as well, or writing throws NotSerializableException.
     */
    private ConversationMessage graphMessage;
    private Conversation conversation;

    public ConversationMessage getGraphMessage() {
        return graphMessage;
    }

    public void setGraphMessage(ConversationMessage graphMessage) {
        this.graphMessage = graphMessage;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }
}
