/*
 * Shows one book per banner page: the banner adapter takes the page layout from getLayoutId and
 * calls bindData for each page, which loads the cover and fills the reading count, name and
 * introduction. Any exception during binding is swallowed silently, so a missing view or bad item
 * leaves that page partly filled instead of crashing.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.load
import com.tormelin.ereader.model.BookstoreServerTabSectionBook
import com.tormelin.ereader3.R
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class BookstoreServerTabType1Adapter :
  BaseBannerAdapter<BookstoreServerTabSectionBook>() {

  override fun getLayoutId(viewType: Int): Int {
    return R.layout.bookstore_server_tab_item_type_1_list_item
  }

  override fun bindData(
    holder: BaseViewHolder<BookstoreServerTabSectionBook>,
    data: BookstoreServerTabSectionBook,
    position: Int,
    pageSize: Int
  ) {
    try {
      val view = holder.itemView.findViewById<ImageView>(R.id.bookCoverView)
      // The same default cover drawable is used while loading, on a failed load and when coverUrl
      // is null, so the image view is never left empty.
      view.load(data.coverUrl) {
        error(R.drawable.default_book_cover_icon)
        fallback(R.drawable.default_book_cover_icon)
        placeholder(R.drawable.default_book_cover_icon)
      }
      holder.setText(R.id.readingCountView, data.readNumStr)
      holder.setText(R.id.bookNameView, data.bookName)
      holder.setText(R.id.bookDescView, data.introduction)
    } catch (e: Exception) {
      // binding errors are ignored
    }
  }

}
