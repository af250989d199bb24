/*
 * Binds books into a list: the base adapter inflates the given row layout and calls convert once
 * per item. convert puts the item on the row view as a tag, so code holding only the row can get
 * the book back, then loads the cover and sets name and reading count. Exceptions are printed and
 * dropped.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreServerTabSectionBook
import com.tormelin.ereader3.R

class BookstoreServerTabType2Adapter :
  BaseQuickAdapter<BookstoreServerTabSectionBook, BaseViewHolder>(
    R.layout.bookstore_server_tab_item_type_2_list_item
  ) {

  override fun convert(helper: BaseViewHolder, item: BookstoreServerTabSectionBook) {
    try {
      // The tag is set first, so it is in place even if a later step throws.
      helper.itemView.setTag(R.id.view_tag_bookstore_server_tab_item, item)
      val bookCoverView = helper.getView<ImageView>(R.id.bookCoverView)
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
