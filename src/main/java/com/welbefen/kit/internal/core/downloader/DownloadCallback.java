/*
 * Defines the hooks a DownloadTask reports through as a download starts, makes progress, finishes,
 * fails or is cancelled, plus the timeout it compares with elapsed milliseconds; the nested
 * adapter makes every hook a no-op so a caller overrides only what it needs.
 */
package com.welbefen.kit.internal.core.downloader;

import com.welbefen.kit.api.bean.MXError;

public interface DownloadCallback {
    class DownloadCallbackAdapter implements DownloadCallback {
        @Override
        public void preDownload(DownloadTask task) {

        }

        @Override
        public void updateProcess(DownloadTask task) {

        }

        @Override
        public void finishDownload(DownloadTask task) {

        }

        @Override
        public void errorDownload(DownloadTask task, MXError e) {

        }

        @Override
        public void cancelDownload(DownloadTask task) {

        }

        @Override
        public long timeout() {
            // Elapsed time can never exceed Long.MAX_VALUE, so a DownloadTask using this default
            // is never cancelled for taking too long.
            return Long.MAX_VALUE;
        }
    }

    void preDownload(DownloadTask task);

    void updateProcess(DownloadTask task);

    void finishDownload(DownloadTask task);

    void errorDownload(DownloadTask task, MXError e);

    void cancelDownload(DownloadTask task);

    long timeout();

}
