package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.welbefen.kit.core.concurrent.ThreadPoolManager;

/**
 * After a catch-up, asks the server which of the locally unread messages are still unread and
 * marks the others (read on another device) read here; the work is MessageReadMarker's pull, run
 * off the calling thread since it reads the database.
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
