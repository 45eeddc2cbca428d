/*
 * Wraps a message's reply list in a form that fastjson can bind from JSON.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * The extra information the server keeps on a message (its message_info JSON): who replied to it.
 */
public class ConversationMessageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The annotation maps the snake-case JSON key onto this camel-case field, so renaming the
     * field does not change the key that is read or written.
     */
    @JSONField(name = "message_replies")
    private List<MessageRepliesInfo> messageReplies;

    public List<MessageRepliesInfo> getMessageReplies() {
        return messageReplies;
    }

    public void setMessageReplies(List<MessageRepliesInfo> messageReplies) {
        this.messageReplies = messageReplies;
    }
}
