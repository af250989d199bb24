/*
 * Binds each BookstoreIndexSectionBook to the type 3 header layout with the same steps as the type
 * 3 row binding: keyed tag, cover image, name and reading count.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreIndexSectionBook
import com.tormelin.ereader3.R

class BookstoreIndexType3HeaderAdapter :
        BaseQuickAdapter<BookstoreIndexSectionBook, BaseViewHolder>(R.layout.bookstore_index_item_type_3_list_header_item) {

    override fun convert(holder: BaseViewHolder, data: BookstoreIndexSectionBook) {
        try {
            // The tag lets code that has only the header view recover the item it shows.
            holder.itemView.setTag(R.id.view_tag_bookstore_index_item, data)
            val bookCoverImageView = holder.getView<ImageView>(R.id.bookCoverView)
            bookCoverImageView.load(data.coverUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }
            holder.setText(R.id.bookNameView, data.bookName)
            holder.setText(R.id.readingCountView, data.readNumStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
