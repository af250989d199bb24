/*
 * Binds books into compact rows showing only cover and name; the base adapter inflates the layout
 * and calls convert per item. The book is stored as a view tag on the row so it can be read back
 * from the view. Exceptions during binding are printed and ignored.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreServerTabSectionBook
import com.tormelin.ereader3.R

class BookstoreServerTabType3Adapter :
  BaseQuickAdapter<BookstoreServerTabSectionBook, BaseViewHolder>(
    R.layout.bookstore_server_tab_item_type_3_list_item
  ) {

  override fun convert(helper: BaseViewHolder, item: BookstoreServerTabSectionBook) {
    try {
      helper.itemView.setTag(R.id.view_tag_bookstore_server_tab_item, item)
      val bookCoverView = helper.getView<ImageView>(R.id.bookCoverView)
      // The default cover stands in while loading, on error and when coverUrl is null.
      bookCoverView.load(item.coverUrl) {
        placeholder(R.drawable.default_book_cover_icon)
        error(R.drawable.default_book_cover_icon)
        fallback(R.drawable.default_book_cover_icon)
      }
      helper.setText(R.id.bookNameView, item.bookName)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

}
