/*
 * Runs on the main thread once a full sync has finished, and reports success with a null result to
 * the sync callback's view callback if one is set.
 */
package com.welbefen.kit.internal.core.service;

import com.welbefen.kit.internal.core.RequestCallback;

class SuccessNotifyTask implements Runnable {
    final SyncAllDataTask task;
    SuccessNotifyTask( SyncAllDataTask task ) {
        this.task = task;
    }

    @Override
    public void run() {
        RequestCallback requestCallback = task.syncCallback.mCallBack;
        if (null != requestCallback) {
            requestCallback.success(null);
        }
    }
}
