/*
 * Single-method callback with no arguments; the listener fetches the next page itself.
 */
package unnamed;

/**
 * Asked for the next page when a BaseQuickAdapter list reaches its last row.
 */
public interface LoadMoreListener {
    void onLoadMore();
}
