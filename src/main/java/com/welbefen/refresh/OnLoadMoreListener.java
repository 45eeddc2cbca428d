/*
 * SwipeToLoadLayout calls this as a load-more starts, from a pull or from setLoadingMore(true).
 */
package com.welbefen.refresh;

/**
 * Told when the user pulls up at the end of the list to load more.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
