/*
 * Binds books into header rows of a list: the base adapter inflates the header layout and calls
 * convert per item. Each row gets the book as a view tag under the shared tag id, then its cover,
 * name and reading count. A binding exception only prints a stack trace.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreServerTabSectionBook
import com.tormelin.ereader3.R

class BookstoreServerTabType2HeaderAdapter :
  BaseQuickAdapter<BookstoreServerTabSectionBook, BaseViewHolder>(
    R.layout.bookstore_server_tab_item_type_2_list_header_item
  ) {

  override fun convert(helper: BaseViewHolder, item: BookstoreServerTabSectionBook) {
    try {
      helper.itemView.setTag(R.id.view_tag_bookstore_server_tab_item, item)
      val bookCoverView = helper.getView<ImageView>(R.id.bookCoverView)
      // A null coverUrl, a failed load and a pending load all show the default cover.
      bookCoverView.load(item.coverUrl) {
        placeholder(R.drawable.default_book_cover_icon)
        error(R.drawable.default_book_cover_icon)
        fallback(R.drawable.default_book_cover_icon)
      }
      helper.setText(R.id.bookNameView, item.bookName)
      helper.setText(R.id.readingCountView, item.readNumStr)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

}
