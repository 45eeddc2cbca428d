/*
 * Bundles a combined forward into one serializable object. It holds the list of forwarded
 * messages, a source descriptor saying whether they came from a group, and the list of their
 * senders. The setters keep the lists exactly as passed in.
 */
package com.welbefen.kit.internal.im.bean;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.io.Serializable;
import java.util.List;

/**
 * Content of a combined forward: the messages, where they come from and who sent them.
 */
public class MessageForwardContents implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the getter returns this same list, so changes made through it by a caller
     * show here.
     */
    private List<ConversationMessage> bodyText;
    private MessageForwardSourceInfo sourceInfo;
    private List<MessageForwardUserInfo> userInfo;

    public List<ConversationMessage> getBodyText() {
        return bodyText;
    }

    public void setBodyText(List<ConversationMessage> bodyText) {
        this.bodyText = bodyText;
    }

    public MessageForwardSourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(MessageForwardSourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public List<MessageForwardUserInfo> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(List<MessageForwardUserInfo> userInfo) {
        this.userInfo = userInfo;
    }
}
