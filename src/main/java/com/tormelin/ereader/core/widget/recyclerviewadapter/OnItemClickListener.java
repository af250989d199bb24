/*
 * Callback for a click on a list item, given holder, value and two positions.
 */
package com.tormelin.ereader.core.widget.recyclerviewadapter;

public interface OnItemClickListener<T>{
    void onItemClick(BaseRVViewHolder holder, T value, int position, int inPosition);
}
