/*
 * Gives a plugin two ways to send: a single message, or a list of messages in one call.
 */
package com.welbefen.kit.ui.chat;

import java.util.List;

/**
 * What a chat plugin sends its messages through: the open chat screen hands one to
 * MXChatPlugin.createPluginMessage, and each message goes to that conversation.
 */
public interface MXChatPluginMessageSender {

    void sendSingleMessage(MXChatPluginMessge message);

    void sendMultiMessage(List<MXChatPluginMessge> messages);
}
