/*
 * Renders the hot-search ranking. Each row shows a book's cover, name, reader count and hot badge
 * image, plus a rank marker picked by position. The first three rows show a dedicated icon and
 * hide the number, and every later row hides the icon and prints its one-based rank.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.model.HotSearchBook
import com.tormelin.ereader3.R

class SearchHotAdapter : BaseQuickAdapter<HotSearchBook, BaseViewHolder>(R.layout.search_hot_list_item) {
    override fun convert(holder: BaseViewHolder, book: HotSearchBook) {
        // The default cover drawable serves as placeholder and as error image, so a missing or
        // failing URL still shows a cover.
        ImageLoader.loadToImageView(
            holder.getView<ImageView>(R.id.bookCoverView), book.coverUrl,
            R.drawable.default_book_cover_icon, R.drawable.default_book_cover_icon
        )
        holder.setText(R.id.bookNameView, book.bookName)
        holder.setText(R.id.readerCountView, book.readerNumStr)
        ImageLoader.loadToImageView(holder.getView<ImageView>(R.id.hotImgView), book.hotImgUrl)

        // Rank comes from adapterPosition, not from the book, so the order of the data list is the
        // ranking. A row bound while its position is -1 falls to the else branch and shows 0.
        when (holder.adapterPosition) {
            0 -> {
                // In this helper (BRVAH 2.x) true shows the view, so the top three show the
                // badge image and hide the number.
                holder.setGone(R.id.indexImgView, true)
                holder.setImageResource(R.id.indexImgView, R.drawable.search_hot_index_1_icon)
                holder.setGone(R.id.indexTextView, false)
                // Cleared so that a recycled row does not keep a number from its earlier use.
                holder.setText(R.id.indexTextView, "")
            }
            1 -> {
                holder.setGone(R.id.indexImgView, true)
                holder.setImageResource(R.id.indexImgView, R.drawable.search_hot_index_2_icon)
                holder.setGone(R.id.indexTextView, false)
                holder.setText(R.id.indexTextView, "")
            }
            2 -> {
                holder.setGone(R.id.indexImgView, true)
                holder.setImageResource(R.id.indexImgView, R.drawable.search_hot_index_3_icon)
                holder.setGone(R.id.indexTextView, false)
                holder.setText(R.id.indexTextView, "")
            }
            else -> {
                holder.setGone(R.id.indexImgView, false)
                // Dropping the drawable keeps a recycled top-three icon from lingering in the
                // hidden view.
                holder.setImageDrawable(R.id.indexImgView, null)
                holder.setGone(R.id.indexTextView, true)
                // The row at position 3 shows "4 ", with a trailing space.
                holder.setText(R.id.indexTextView, "${holder.adapterPosition + 1} ")
            }
        }
    }
}
