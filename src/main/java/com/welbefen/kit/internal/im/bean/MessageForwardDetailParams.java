/*
 * A plain serializable set of public fields handed to the combined-forward screen; there are no
 * accessors, so callers read and write the fields directly.
 */
package com.welbefen.kit.internal.im.bean;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.io.Serializable;

/**
 * What the combined-forward screen opens: the message, its id and JSON, and whether it may open more.
 */
public class MessageForwardDetailParams implements Serializable {

    private static final long serialVersionUID = 1L;

    public ConversationMessage message;

    public String messageId;

    public String messageJson;

    public boolean includeMore;
}
