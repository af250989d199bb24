/*
 * Binds bookstore categories into the rows of a BaseQuickAdapter list. For each item the cover is
 * loaded asynchronously with Coil, and the name and book count are written into their text views.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.imageLoader
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreCategory
import com.tormelin.ereader3.R

class BookstoreCategoryAdapter : BaseQuickAdapter<BookstoreCategory, BaseViewHolder>(R.layout.bookstore_category_item) {

    public override fun convert(holder: BaseViewHolder, item: BookstoreCategory) {

        val bookCoverView = holder.getView<ImageView>(R.id.bookCoverView)
        val imageLoader = bookCoverView.context.imageLoader
        val request = ImageRequest.Builder(bookCoverView.context).also { builder ->
            builder.data(item.coverUrl)
            builder.target(bookCoverView)
            // The default cover shows while loading, replaces a failed load, and stands in when
            // coverUrl is null.
            builder.placeholder(R.drawable.default_book_cover_icon)
            builder.error(R.drawable.default_book_cover_icon)
            builder.fallback(R.drawable.default_book_cover_icon)
        }.build()
        imageLoader.enqueue(request)

        holder.setText(R.id.categoryNameView, item.name)
        holder.setText(R.id.bookCountView, item.count.toString())
    }

}
