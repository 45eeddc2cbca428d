/*
 * Pairs a list of MXChatMessageGraph items with the Conversation targets that receive them; both
 * lists stay null until set and are stored and returned as given.
 */
package com.welbefen.kit.internal.im.bean;

import com.welbefen.kit.internal.common.bean.im.Conversation;

import java.io.Serializable;
import java.util.List;

/**
 * Graphs to send as messages and the conversations that receive them.
 */
public class ChatGraphMsgSendParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<MXChatMessageGraph> graphList;
    /**
     * Serializing this object also requires every element in both lists to be serializable.
     */
    private List<Conversation> sendToChatList;

    public List<MXChatMessageGraph> getGraphList() {
        return graphList;
    }

    /**
     * The caller's list reference is kept, not copied, so later changes to that list show through
     * here.
     */
    public void setGraphList(List<MXChatMessageGraph> graphList) {
        this.graphList = graphList;
    }

    public List<Conversation> getSendToChatList() {
        return sendToChatList;
    }

    public void setSendToChatList(List<Conversation> sendToChatList) {
        this.sendToChatList = sendToChatList;
    }
}
