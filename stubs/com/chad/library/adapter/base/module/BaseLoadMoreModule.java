// Stand-in for BaseRecyclerViewAdapterHelper 3 (not served by any registry): the load-more module, under the member names the code calls.
package com.chad.library.adapter.base.module;

import android.os.Handler;
import android.os.Looper;

import unnamed.LoadMoreListener;

/**
 * Asks its listener for the next page when the list shows its last row, once per page: the page
 * loader then reports A() (page complete, more may follow) or B() (no more pages).
 */
public class BaseLoadMoreModule {
    private LoadMoreListener listener;
    private boolean enabled = true;
    private boolean loading;
    private boolean ended;

    /** Sets the listener asked for the next page. */
    public void a(LoadMoreListener listener) {
        this.listener = listener;
    }

    /** Turns loading more on or off; turning it on also forgets an earlier end. */
    public void I(boolean enable) {
        enabled = enable;
        if (enable) {
            ended = false;
        }
        loading = false;
    }

    /** The page asked for has arrived; the next last-row display asks for another. */
    public void A() {
        loading = false;
    }

    /** The last page has arrived; no more pages are asked for. */
    public void B() {
        loading = false;
        ended = true;
    }

    /** Called by the adapter when it binds a row; at the last row it asks for the next page. */
    public void onRowBound(int position, int itemCount) {
        if (listener == null || !enabled || loading || ended || itemCount == 0 || position != itemCount - 1) {
            return;
        }
        loading = true;
        // Posted, so the next page is asked for after the current layout pass.
        final LoadMoreListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onLoadMore();
            }
        });
    }
}
