/*
 * Receives debounced search text from the activity: a non-blank keyword goes to a single-thread
 * pool as a search task, while blank or null text reloads the full topic list directly.
 */
package com.welbefen.kit.internal.circle;

import android.os.Handler;
import android.os.Message;

import com.welbefen.kit.core.concurrent.ThreadPoolManager;

class SearchHandler extends Handler {
    final MessageTopicChangeActivity activity;

    SearchHandler(MessageTopicChangeActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        String keyword = (String)msg.obj;
        if(keyword != null && keyword.trim().length() != 0) {
            ThreadPoolManager.getGlobalSingleThreadPool().submit(new SearchTask(this, keyword));
        } else {
            this.activity.loadTopics();
        }

    }
}
