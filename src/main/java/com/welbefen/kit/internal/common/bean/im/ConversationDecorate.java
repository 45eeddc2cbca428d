/*
 * Bundles the results of preparing a conversation into one Serializable object. The field names
 * suggest it carries either a conversation with its uncached member ids or an error message, but
 * nothing in the class enforces either case.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.welbefen.kit.internal.common.bean.im.Conversation;

import java.io.Serializable;
import java.util.List;

/**
 * A conversation prepared for the chat screen: the conversation, its members that the person cache
 * lacks, and the error message when it could not be loaded.
 */
public class ConversationDecorate implements Serializable {

    private static final long serialVersionUID = 1L;

    private Conversation conversation;
    /**
     * Holds member ids as strings, and the list is stored as the caller passed it, with no copy.
     */
    private List<String> noCacheMemberIdList;
    private String errorMessage;

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public List<String> getNoCacheMemberIdList() {
        return noCacheMemberIdList;
    }

    public void setNoCacheMemberIdList(List<String> noCacheMemberIdList) {
        this.noCacheMemberIdList = noCacheMemberIdList;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
