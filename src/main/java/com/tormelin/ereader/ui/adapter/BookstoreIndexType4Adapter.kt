/*
 * Binds each BookstoreIndexSectionBook to the type 4 row layout, showing the cover, reading count,
 * name and introduction, and a single tag label built from the first entry of tagList.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreIndexSectionBook
import com.tormelin.ereader3.R

class BookstoreIndexType4Adapter :
        BaseQuickAdapter<BookstoreIndexSectionBook, BaseViewHolder>(R.layout.bookstore_index_item_type_4_list_item) {

    override fun convert(holder: BaseViewHolder, data: BookstoreIndexSectionBook) {
        try {
            holder.itemView.setTag(R.id.view_tag_bookstore_index_item, data)
            val bookCoverImageView = holder.getView<ImageView>(R.id.bookCoverView)
            // The same default cover stands in while the image loads, after a failed load and for
            // a null coverUrl.
            bookCoverImageView.load(data.coverUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }

            holder.setText(R.id.readingCountView, data.readNumStr)
            holder.setText(R.id.bookNameView, data.bookName)
            holder.setText(R.id.bookDescView, data.introduction)

            // Visibility is set in both branches because rows are reused; a book with tags
            // ["Fantasy","Epic"] shows only Fantasy, while a null or empty list hides the label.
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
