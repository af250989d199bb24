/*
 * Binds each recommended book in the horizontal row of a recommend result: its cover is loaded
 * with Coil from coverUrl and its name is set as the text. No clicks are handled here;
 * SearchResultAdapter sets an item click listener on each instance it creates.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.SearchRecommendBook
import com.tormelin.ereader3.R

class SearchResultRecommendListAdapter : BaseQuickAdapter<SearchRecommendBook, BaseViewHolder>(R.layout.search_result_type_recommend_list_item) {

    override fun convert(
        holder: BaseViewHolder,
        item: SearchRecommendBook
    ) {
        // Exceptions are printed and not rethrown, so a failing item leaves only its own row
        // partly bound.
        try {
            holder.getView<ImageView>(R.id.bookCoverView).apply {
                val coverUrl = item.coverUrl

                Coil.imageLoader(this.context).enqueue(
                    ImageRequest.Builder(this.context)
                        .data(coverUrl)
                        .target(this)
                        .apply {
                            // The default cover stands in while loading, after a failed load, and
                            // when coverUrl is null.
                            placeholder(R.drawable.default_book_cover_icon)
                            error(R.drawable.default_book_cover_icon)
                            fallback(R.drawable.default_book_cover_icon)
                        }
                        .build()
                )
            }
            holder.setText(R.id.bookNameView, item.name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
