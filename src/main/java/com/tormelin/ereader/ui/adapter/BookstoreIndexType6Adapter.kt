/*
 * Binds each BookstoreIndexSectionBook to the type 6 row layout as a single text, with no cover
 * image.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreIndexSectionBook
import com.tormelin.ereader3.R

class BookstoreIndexType6Adapter :
        BaseQuickAdapter<BookstoreIndexSectionBook, BaseViewHolder>(R.layout.bookstore_index_item_type_6_list_item) {

    override fun convert(holder: BaseViewHolder, data: BookstoreIndexSectionBook) {
        try {
            holder.itemView.setTag(R.id.view_tag_bookstore_index_item, data)
            // The book name, not a tag, is written into the view with the tagView id.
            holder.setText(R.id.tagView, data.bookName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
