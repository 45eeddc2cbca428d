/*
 * Sends conversation-info requests through one TaskDebouncer per conversation, so repeated
 * requests for the same pair all go to the same debouncer. Each submission wraps the context, ids
 * and callback in a ConversationInfoThrottleTask.
 */
package com.welbefen.kit.internal.core;

import android.content.Context;

import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.chat.internal.ConversationInfoThrottleTask;
import com.welbefen.kit.utils.TaskDebouncer;

import java.util.HashMap;
import java.util.Map;

public class ConversationInfoThrottler {
    private static volatile ConversationInfoThrottler instance;

    private Map<String, TaskDebouncer> throttlers;

    private ConversationInfoThrottler() {
        throttlers = new HashMap<>();
    }

    public static ConversationInfoThrottler getInstance() {
        // Double-checked creation: the volatile field lets the unlocked first check see a fully
        // built instance.
        if (instance == null) {
            synchronized (ConversationInfoThrottler.class) {
                if (instance == null) {
                    instance = new ConversationInfoThrottler();
                }
            }
        }
        return instance;
    }

    public void throttleRequest(Context context, int gid, int cid, ServiceCallback serviceCallback) {
        // The key puts cid first and gid second, e.g. cid 5 and gid 12 give "5-12". A debouncer is
        // created the first time a key is seen and then kept in the map for the life of the
        // singleton.
        String convKey = cid + "-" + gid;
        TaskDebouncer scheduler = throttlers.get(convKey);
        if (scheduler == null) {
            // 1000*2 is 2000. The same value is passed for both timing arguments.
            scheduler = new TaskDebouncer(1, 1000*2, 1000*2, true);
            throttlers.put(convKey, scheduler);
        }
        scheduler.submit(new ConversationInfoThrottleTask(context, "requestConversationInfo",  gid, cid, serviceCallback));
    }
}
