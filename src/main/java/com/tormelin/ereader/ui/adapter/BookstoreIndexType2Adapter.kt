/*
 * Binds bookstore section books into a BaseQuickAdapter list, tagging each row with its item,
 * loading the cover through Coil and setting the book name. The whole binding is wrapped so that
 * an exception is printed rather than thrown.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.imageLoader
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreIndexSectionBook
import com.tormelin.ereader3.R

class BookstoreIndexType2Adapter : BaseQuickAdapter<BookstoreIndexSectionBook, BaseViewHolder>(R.layout.bookstore_index_item_type_2_list_item) {

    public override fun convert(holder: BaseViewHolder, item: BookstoreIndexSectionBook) {
        try {

            // Set first so the row carries its item even if a later step throws.
            holder.itemView.setTag(R.id.view_tag_bookstore_index_item, item)

            val bookCoverView = holder.getView<ImageView>(R.id.bookCoverView)
            val imageLoader = bookCoverView.context.imageLoader
            val request = ImageRequest.Builder(bookCoverView.context).also { builder ->
                builder.data(item.coverUrl)
                builder.target(bookCoverView)
                builder.placeholder(R.drawable.default_book_cover_icon)
                builder.error(R.drawable.default_book_cover_icon)
                builder.fallback(R.drawable.default_book_cover_icon)
            }.build()
            // Runs asynchronously; the default cover covers loading, a failed load and a null
            // coverUrl.
            imageLoader.enqueue(request)

            holder.setText(R.id.bookNameView, item.bookName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
