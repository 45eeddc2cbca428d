/*
 * XListView calls onRefresh on a pull release and onLoadMore at its footer.
 */
package com.welbefen.kit.internal.common.view.cal;

/**
 * Told by an XListView when the user pulls it down to refresh or reaches its end to load more.
 */
public interface IXListViewListener {
    void onRefresh();

    void onLoadMore();
}
