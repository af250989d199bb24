/*
 * Binds each banner page of the book detail screen. getLayoutId gives every page the same layout
 * whatever viewType is passed, and bindData loads the item's cover URL into that page's ImageView
 * with Coil. The default cover shows while loading, after a failed load and when the URL is null.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.load
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader3.R
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class BookDetailBannerAdapter : BaseBannerAdapter<BookDetailBannerItem>() {

    override fun bindData(
        holder: BaseViewHolder<BookDetailBannerItem>,
        data: BookDetailBannerItem,
        position: Int,
        pageSize: Int
    ) {
        try {
            val bookCoverView =
                holder.itemView.findViewById<ImageView>(R.id.bookCoverView)

            val imgUrl = data.bookCoverUrl

            bookCoverView.load(imgUrl) {
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
                placeholder(R.drawable.default_book_cover_icon)
            }
        } catch (e: Exception) {

        }
    }

    override fun getLayoutId(viewType: Int) = R.layout.book_detail_banner_item
}
