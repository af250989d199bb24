/*
 * Binds each ranked book to a list row. Coil loads the cover asynchronously, the rank number is
 * derived from the adapter position, and the text fields are copied from the BookListBook.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.widget.ImageView

import androidx.core.content.ContextCompat

import coil.Coil
import coil.request.ImageRequest

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.BookListBook
import com.tormelin.ereader3.R

class BookstoreRankAdapter :
    BaseQuickAdapter<BookListBook, BaseViewHolder>(R.layout.bookstore_rank_book_item) {

    override fun convert(helper: BaseViewHolder, item: BookListBook) {
        val bookCoverIV = helper.getView<ImageView>(R.id.bookCoverView)
        val imageUrl = item.coverUrl
        val imageLoader = Coil.imageLoader(bookCoverIV.context)
        // The same default cover is used while loading, on error and when coverUrl is null, so a
        // recycled row shows it rather than the previous book's image until the new cover arrives.
        val request = ImageRequest.Builder(bookCoverIV.context)
            .data(imageUrl)
            .target(bookCoverIV)
            .placeholder(R.drawable.default_book_cover_icon)
            .error(R.drawable.default_book_cover_icon)
            .fallback(R.drawable.default_book_cover_icon)
            .build()
        imageLoader.enqueue(request)

        // Ranks are one-based with a trailing space: position 0 shows "1 ", position 2 shows "3 "
        // in the primary colour, and position 3 shows "4 " in grey.
        helper.setText(R.id.bookRankIndexView, (helper.adapterPosition + 1).toString() + " ")
        // The top three ranks are highlighted
        helper.setTextColor(
            R.id.bookRankIndexView, if (helper.adapterPosition < 3)
                ContextCompat.getColor(
                    CDApplication.CONTEXT,
                    R.color.main_primary_color
                )
            else
                Color.parseColor("#b3b3b3")
        )
        helper.setText(R.id.bookNameView, item.name)
        helper.setText(R.id.bookDescriptionView, item.description)
        helper.setText(R.id.bookAuthorView, item.author)
        helper.setText(R.id.bookCategoryView, item.category)
    }

}
