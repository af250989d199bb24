/*
 * Shows book detail tags as a list in which each row, inflated from the tag list item layout,
 * shows only the tag's name in its nameView.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookDetailTagInfo
import com.tormelin.ereader3.R

class BookDetailTagListAdapter :
    BaseQuickAdapter<BookDetailTagInfo, BaseViewHolder>(R.layout.book_detail_tag_list_item) {

    override fun convert(holder: BaseViewHolder, item: BookDetailTagInfo) {
        holder.setText(R.id.nameView, item.name)
    }
}
