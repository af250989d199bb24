/*
 * Binds each BookstoreIndexSectionBook to a row of the type 3 list layout, filling the cover, name
 * and reading count each time the adapter base calls convert.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreIndexSectionBook
import com.tormelin.ereader3.R

class BookstoreIndexType3Adapter :
        BaseQuickAdapter<BookstoreIndexSectionBook, BaseViewHolder>(R.layout.bookstore_index_item_type_3_list_item) {

    override fun convert(holder: BaseViewHolder, data: BookstoreIndexSectionBook) {
        try {
            // Stores the item on the row under a keyed tag, so code that holds only the view can
            // read it back.
            holder.itemView.setTag(R.id.view_tag_bookstore_index_item, data)
            val bookCoverImageView = holder.getView<ImageView>(R.id.bookCoverView)

            // Coil shows the default cover while the image loads, when the load fails, and when
            // coverUrl is null.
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
