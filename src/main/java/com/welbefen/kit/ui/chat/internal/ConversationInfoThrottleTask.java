/*
 * A ScheduledTask that, when run, asks ConversationService for one conversation's details and
 * hands the answer to the stored callback. The key and context go to ScheduledTask unchanged. The
 * false flag is passed through as is, and the request is made on whatever thread runs the task.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.utils.ScheduledTask;

/**
 * Fetches one conversation's details (conversation cid in network gid) when its turn comes.
 */
public class ConversationInfoThrottleTask extends ScheduledTask {

    private final int networkId;
    private final int conversationId;
    private final ServiceCallback callback;

    public ConversationInfoThrottleTask(Context context, String key, int networkId, int conversationId, ServiceCallback callback) {
        super(key, context);
        this.networkId = networkId;
        this.conversationId = conversationId;
        this.callback = callback;
    }

    @Override
    public void run() {
        new ConversationService().getConversationInfo(conversationId, networkId, false, callback);
    }
}
