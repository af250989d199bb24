/*
 * Callback for a load-more request that passes a single boolean flag to the listener.
 */
package com.tormelin.ereader.core.widget.recyclerviewadapter;

public interface OnLoadMoreListener {
    void onLoadMore(boolean more);
}
