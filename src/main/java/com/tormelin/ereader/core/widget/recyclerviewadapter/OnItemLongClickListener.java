/*
 * Callback for a long click on a list item, given holder, value and two positions.
 */
package com.tormelin.ereader.core.widget.recyclerviewadapter;

public interface OnItemLongClickListener<T> {
    void onItemLongClick(BaseRVViewHolder holder, T value, int position, int inPosition);
}
