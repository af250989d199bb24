/*
 * Callback for a click on a child view within a list item, given holder, value and position.
 */
package com.tormelin.ereader.core.widget.recyclerviewadapter;

public interface OnItemChildClickListener<T> {
    void onItemChildClick(BaseRVViewHolder holder, T value, int position);
}
