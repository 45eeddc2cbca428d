/*
 * Runs on the global single-thread pool and only posts the load step back to the activity's UI
 * thread, where the views and lists are changed; any exception from posting is logged.
 */
package com.welbefen.kit.internal.circle;

import com.welbefen.kit.utils.logutils.MXLog;

class SearchTask implements Runnable {
    final String keyword;
    final SearchHandler searchHandler;

    SearchTask(SearchHandler handler, String keyword) {
        this.searchHandler = handler;
        this.keyword = keyword;
    }

    public void run() {
        try {
            this.searchHandler.activity.runOnUiThread(new SearchLoadRunnable(this));
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

    }
}
