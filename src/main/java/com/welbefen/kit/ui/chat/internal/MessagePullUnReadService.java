/*
 * Queues MessageReadMarker's pullUnread on the global thread pool and returns at once. Nothing
 * reports when the pull ends, and each call queues a pull of its own.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.welbefen.kit.core.concurrent.ThreadPoolManager;

/**
 * After a catch-up or a read receipt, asks the server which of the user's sent messages are still
 * unread and marks the others (read by the other side) read here; the work is MessageReadMarker's
 * pull, run off the calling thread since it reads the database.
 */
public class MessagePullUnReadService {

    public static void start(final Context context) {
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                MessageReadMarker.getInstance().pullUnread(context);
            }
        });
    }
}
