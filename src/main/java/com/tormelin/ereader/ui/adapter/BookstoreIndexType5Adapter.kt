/*
 * Binds each BookstoreIndexSectionBook to the type 5 row layout, showing the cover, name and
 * author, plus one tag label taken from the first entry of tagList.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreIndexSectionBook
import com.tormelin.ereader3.R

class BookstoreIndexType5Adapter :
        BaseQuickAdapter<BookstoreIndexSectionBook, BaseViewHolder>(R.layout.bookstore_index_item_type_5_list_item) {

    override fun convert(holder: BaseViewHolder, data: BookstoreIndexSectionBook) {
        try {
            // The keyed tag lets code with only the row view retrieve the bound item.
            holder.itemView.setTag(R.id.view_tag_bookstore_index_item, data)
            val bookCoverImageView = holder.getView<ImageView>(R.id.bookCoverView)
            bookCoverImageView.load(data.coverUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }
            holder.setText(R.id.bookNameView, data.bookName)
            holder.setText(R.id.authorView, data.author)
            // Both branches set visibility, since a reused row may still show the previous book's
            // tag; a null list and an empty list both hide it.
            if (data.tagList.isNullOrEmpty()) {
                holder.setVisible(R.id.tagView, false)
            } else {
                holder.setVisible(R.id.tagView, true)
                holder.setText(R.id.tagView, data.tagList.first())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
