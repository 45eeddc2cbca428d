/*
 * Has only onSuccess, so there is no failure event.
 */
package com.welbefen.kit.api.callback;

/**
 * Told when a batch of requests has finished.
 */
public interface MXReqBatchCallback {

    void onSuccess();
}
