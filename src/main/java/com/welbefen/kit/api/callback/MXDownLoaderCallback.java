/*
 * onProgress gets current and total amounts as longs; onError gets only a text message.
 */
package com.welbefen.kit.api.callback;

/**
 * Progress and result of a download.
 */
public interface MXDownLoaderCallback {

    void onStart();

    void onProgress(long current, long total);

    void onCompelte();

    void onError(String message);
}
