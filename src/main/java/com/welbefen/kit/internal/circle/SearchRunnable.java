/*
 * Runs on the global single-thread pool and only posts a UiLoadRunnable to the activity's UI
 * thread; any exception thrown while posting is logged, not rethrown.
 */
package com.welbefen.kit.internal.circle;

import com.welbefen.kit.utils.logutils.MXLog;

class SearchRunnable implements Runnable {
    final TopicSearchHandler handler;
    final String filterStr;

    SearchRunnable(TopicSearchHandler handler, String filterStr) {
        this.handler = handler;
        this.filterStr = filterStr;
    }

    @Override
    public void run() {
        try {
            handler.activity.runOnUiThread(new UiLoadRunnable(this));

        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

}
