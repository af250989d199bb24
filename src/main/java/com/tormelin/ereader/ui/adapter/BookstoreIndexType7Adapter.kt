/*
 * Binds each BookstoreIndexSectionBook to the type 7 row layout, showing only the cover image and
 * the book name.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreIndexSectionBook
import com.tormelin.ereader3.R

class BookstoreIndexType7Adapter :
        BaseQuickAdapter<BookstoreIndexSectionBook, BaseViewHolder>(R.layout.bookstore_index_item_type_7_list_item) {

    override fun convert(holder: BaseViewHolder, data: BookstoreIndexSectionBook) {
        try {
            holder.itemView.setTag(R.id.view_tag_bookstore_index_item, data)
            val bookCoverImageView = holder.getView<ImageView>(R.id.bookCoverView)

            // Placeholder, error and fallback all use the default cover, so an image still shows
            // while the cover loads, after a failed load, or when coverUrl is null.
            bookCoverImageView.load(data.coverUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }
            holder.setText(R.id.bookNameView, data.bookName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
