/*
 * Receives search-box messages on the main thread it was created on. Null or blank text reloads
 * the first page directly; any other text goes to the global single-thread pool as a
 * SearchRunnable, which posts back to the UI thread.
 */
package com.welbefen.kit.internal.circle;

import android.os.Handler;
import android.os.Message;

import com.welbefen.kit.core.concurrent.ThreadPoolManager;

class TopicSearchHandler extends Handler {
    final CircleTopicsListActivity activity;

    public TopicSearchHandler(CircleTopicsListActivity activity) {
        this.activity = activity;
    }


    @Override
    public void handleMessage(Message msg) {

        String filterStr = (String) msg.obj;

        if (filterStr == null || filterStr.trim().length() == 0) {
            activity.reloadTopics();
            return;

        }
        ThreadPoolManager.getGlobalSingleThreadPool().submit(new SearchRunnable(this, filterStr));

    }
}
