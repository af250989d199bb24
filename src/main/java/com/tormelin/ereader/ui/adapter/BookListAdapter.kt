/*
 * Binds book list rows. convert loads the cover with the default cover as placeholder, error and
 * fallback image, sets the name, author and description texts, and rebuilds a flexbox of tag chips
 * from the item's tag list.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookListBook
import com.tormelin.ereader3.R
import com.google.android.flexbox.FlexboxLayout

class BookListAdapter :
    BaseQuickAdapter<BookListBook, BaseViewHolder>(R.layout.book_list_item) {

    override fun convert(holder: BaseViewHolder, item: BookListBook) {
        val bookCoverView = holder.getView<ImageView>(R.id.bookCoverView)
        bookCoverView.load(item.coverUrl) {
            placeholder(R.drawable.default_book_cover_icon)
            error(R.drawable.default_book_cover_icon)
            fallback(R.drawable.default_book_cover_icon)
        }

        holder.setText(R.id.bookNameView, item.name)
        holder.setText(R.id.authorNameView, item.author)
        holder.setText(R.id.bookDescView, item.description)

        val tagListView = holder.getView<FlexboxLayout>(R.id.tagListView)

        val tagList = item.tagList

        // A recycled holder still holds the previous book's chips, so both branches clear the
        // flexbox first. A null or empty list then hides the flexbox entirely.
        if (tagList.isNullOrEmpty()) {
            tagListView.removeAllViews()
            tagListView.visibility = View.GONE
        } else {
            tagListView.removeAllViews()

            for (tag in item.tagList) {
                // Inflating against tagListView with attachToRoot false gives the chip its layout
                // params from the flexbox without attaching it, so the addView below adds it
                // exactly once.
                val tagItemView = LayoutInflater.from(mContext)
                    .inflate(
                        R.layout.book_list_item_tag_item,
                        tagListView,
                        false
                    )

                val tagView = tagItemView.findViewById<TextView>(R.id.tagView)
                tagView.setText(tag)

                tagListView.addView(tagItemView)
            }

            tagListView.visibility = View.VISIBLE
        }
    }
}
