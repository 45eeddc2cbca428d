package com.welbefen.kit.api.callback;

/**
 * Progress and result of an upload.
 */
public interface MXUploadCallback {

    void onStart();

    void onProgress(long current, long total);

    void onCompleted(Object result);

    void onError(Object error);
}
