/*
 * Holds a chat message and a conversation-exists flag on a keyed ScheduledTask, so code that
 * schedules or runs the task can read both back through the getters once the setters have filled
 * them in.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.utils.ScheduledTask;

public class NotifyThrottleTask extends ScheduledTask {
    public ChatMessage getNotifyMessage() {
        return notifyMessage;
    }

    public boolean isConversationIsExist() {
        return conversationIsExist;
    }

    private ChatMessage notifyMessage;
    private boolean conversationIsExist;
    public void setConversationIsExist(boolean conversationIsExist) {
        this.conversationIsExist = conversationIsExist;
    }
    public void setNotifyMessage(ChatMessage notifyMessage) {
        this.notifyMessage = notifyMessage;
    }

    /**
     * Passes key and context straight to ScheduledTask; notifyMessage stays null and
     * conversationIsExist false until their setters are called.
     */
    public NotifyThrottleTask(String key,Context context) {
        super(key,context);
    }
}
