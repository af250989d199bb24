/*
 * Binds each BookstoreIndexSectionBook to the type 8 row layout: cover, reading count, name and
 * introduction, plus one chip per tag inflated into a FlexboxLayout. The whole tagList is shown,
 * and the chip container is rebuilt on every bind.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreIndexSectionBook
import com.tormelin.ereader3.R
import com.google.android.flexbox.FlexboxLayout

class BookstoreIndexType8Adapter :
        BaseQuickAdapter<BookstoreIndexSectionBook, BaseViewHolder>(R.layout.bookstore_index_item_type_8_list_item) {

    override fun convert(holder: BaseViewHolder, data: BookstoreIndexSectionBook) {
        try {
            holder.itemView.setTag(R.id.view_tag_bookstore_index_item, data)
            val bookCoverImageView = holder.getView<ImageView>(R.id.bookCoverView)
            bookCoverImageView.load(data.coverUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }

            holder.setText(R.id.readingCountView, data.readNumStr)
            holder.setText(R.id.bookNameView, data.bookName)
            holder.setText(R.id.bookDescView, data.introduction)

            // Rows are reused, so the flex container may still hold chips from an earlier book;
            // both branches clear it first, otherwise chips would pile up across binds.
            val tagListLayout = holder.getView<FlexboxLayout>(R.id.tagListView)

            if (data.tagList.isNullOrEmpty()) {
                tagListLayout.removeAllViews()
                tagListLayout.visibility = View.GONE
            } else {
                tagListLayout.removeAllViews()
                for (tag in data.tagList) {
                    // Inflating with the container as parent but attachToRoot false gives the chip
                    // the container's layout params without adding it, and addView then attaches
                    // it; tags ["A","B","C"] yield three chips in list order.
                    val tagView = LayoutInflater.from(mContext).inflate(R.layout.bookstore_index_item_type_8_list_item_tag_item, tagListLayout, false)
                    tagView.findViewById<TextView>(R.id.tagView).text = tag
                    tagListLayout.addView(tagView)
                }
                tagListLayout.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
