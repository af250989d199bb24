/*
 * Shows past search queries, one per row, with each string set as the only text of its row.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader3.R

class SearchHistoryAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.search_history_list_item) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.searchHistoryItemTextView, item)
    }
}
