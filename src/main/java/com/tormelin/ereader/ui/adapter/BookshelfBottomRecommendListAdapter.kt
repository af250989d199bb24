/*
 * Binds the recommended-book rows shown under the bookshelf list. convert loads the cover with the
 * default cover for loading, failure and null URLs, fills the reading count, name and introduction
 * texts, and rebuilds a flexbox of tag chips from the item's tag list. All binding runs inside one
 * try block, so an exception stops the rest of that row's binding and is only printed.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookshelfBottomRecommendBook
import com.tormelin.ereader3.R
import com.google.android.flexbox.FlexboxLayout

/**
 * 书架列表底部推荐书籍列表adapter
 */
class BookshelfBottomRecommendListAdapter :
    BaseQuickAdapter<BookshelfBottomRecommendBook, BaseViewHolder>(R.layout.bookshelf_bottom_recommend_list_item) {

    override fun convert(holder: BaseViewHolder, item: BookshelfBottomRecommendBook) {
        try {
            val bookCoverView = holder.getView<ImageView>(R.id.bookCoverView)
            val imgUrl = item.imgUrl
            bookCoverView.load(imgUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }

            holder.setText(R.id.readingCountView, item.readNumStr)
            holder.setText(R.id.bookNameView, item.bookName)
            holder.setText(R.id.bookDescView, item.introduce)

            val tagListView = holder.getView<FlexboxLayout>(R.id.tagListView)

            val tagList = item.tagList

            // The flexbox is cleared in both branches because a recycled holder still carries the
            // previous book's chips. A null or empty list hides it.
            if (tagList.isNullOrEmpty()) {
                tagListView.removeAllViews()
                tagListView.visibility = View.GONE
            } else {
                tagListView.removeAllViews()

                for (tag in item.tagList) {
                    // Each chip is inflated with the flexbox as parent but not attached, so it
                    // takes the flexbox's layout params and is added only once below.
                    val tagItemView = LayoutInflater.from(mContext)
                        .inflate(
                            R.layout.bookstore_index_item_type_8_list_item_tag_item,
                            tagListView,
                            false
                        )

                    val tagView = tagItemView.findViewById<TextView>(R.id.tagView)
                    tagView.setText(tag)

                    tagListView.addView(tagItemView)
                }

                tagListView.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
