/*
 * SwipeToLoadLayout calls this after the refresh animation settles, not when the pull begins.
 */
package com.welbefen.refresh;

/**
 * Told when the user pulls the list down far enough to refresh it.
 */
public interface OnRefreshListener {
    void onRefresh();
}
