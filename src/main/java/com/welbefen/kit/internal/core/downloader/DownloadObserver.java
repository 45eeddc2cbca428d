/*
 * Receives start, progress as current and maximum, error message and completion notifications.
 */
package com.welbefen.kit.internal.core.downloader;

public interface DownloadObserver {
    void start();

    void error(String message);

    void progress(long progress, long max);

    void completed();

}
