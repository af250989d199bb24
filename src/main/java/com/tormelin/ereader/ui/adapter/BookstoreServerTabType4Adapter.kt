/*
 * Binds books into detailed rows with cover, reading count, name, introduction and a wrapping row
 * of tags. The base adapter calls convert per item; convert stores the book as a row tag, fills
 * the fields, then rebuilds the tag container from the item's tagList. Exceptions are printed and
 * dropped, which can leave a row partly bound.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreServerTabSectionBook
import com.tormelin.ereader3.R
import com.google.android.flexbox.FlexboxLayout

class BookstoreServerTabType4Adapter :
  BaseQuickAdapter<BookstoreServerTabSectionBook, BaseViewHolder>(
    R.layout.bookstore_server_tab_item_type_4_list_item
  ) {

  override fun convert(helper: BaseViewHolder, item: BookstoreServerTabSectionBook) {
    try {
      helper.itemView.setTag(R.id.view_tag_bookstore_server_tab_item, item)
      val bookCoverView = helper.getView<ImageView>(R.id.bookCoverView)
      bookCoverView.load(item.coverUrl) {
        placeholder(R.drawable.default_book_cover_icon)
        error(R.drawable.default_book_cover_icon)
        fallback(R.drawable.default_book_cover_icon)
      }
      helper.setText(R.id.readingCountView, item.readNumStr)
      helper.setText(R.id.bookNameView, item.bookName)
      helper.setText(R.id.bookDescView, item.introduction)

      val tagListView = helper.getView<FlexboxLayout>(R.id.tagListView)
      // Rows are reused for other items, so the container is cleared in both branches; without it
      // a recycled row would keep the tags of the book it showed before.
      if (item.tagList.isNullOrEmpty()) {
        tagListView.removeAllViews()
        tagListView.visibility = View.GONE
      } else {
        // Clearing before the loop means a list of three tags always gives exactly three chips,
        // however often the row is rebound.
        tagListView.removeAllViews()
        for (tag in item.tagList) {
          // Inflating with attachToRoot false gives the chip layout params from the flexbox parent
          // while leaving the actual adding to addView below; mContext is the context the base
          // adapter holds.
          val tagItemView =
            LayoutInflater.from(mContext).inflate(
              R.layout.bookstore_server_tab_item_type_4_list_item_tag_item,
              tagListView,
              false
            )
          tagItemView.findViewById<TextView>(R.id.tagView).text = tag
          tagListView.addView(tagItemView)
        }
        // The container is shown again here because an earlier item may have hidden it.
        tagListView.visibility = View.VISIBLE
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

}
