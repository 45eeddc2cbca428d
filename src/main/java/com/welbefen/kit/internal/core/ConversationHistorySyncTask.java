/*
 * A Runnable that blocks until startLatch opens, logs that it has started, and then looks up the
 * signed-in account in CacheManager.
 */
package com.welbefen.kit.internal.core;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.concurrent.CountDownLatch;

import unnamed.CacheManager;

public class ConversationHistorySyncTask implements Runnable {

    private CountDownLatch startLatch;
    private CountDownLatch finishLatch;

    public ConversationHistorySyncTask(CountDownLatch startLatch, CountDownLatch finishLatch) {
        this.startLatch = startLatch;
        this.finishLatch = finishLatch;
    }

    @Override
    public void run() {
        try {
            // finishLatch is counted down only on the no-account path. With an account present, or
            // after an interrupt (which is only printed), run returns without counting it down.
            startLatch.await();
            MXLog.log("mxmqttprocess", "ConversationHistoryMessageSyncRunnable  start execute ");
            UserAccount account = CacheManager.getInstance().getCurrentUser();
            if (account == null) {
                finishLatch.countDown();
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
