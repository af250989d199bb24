/*
 * Binds each recommended book row. It loads the book's cover URL into the cover view, passing the
 * default book cover for both of ImageLoader's fallback images, and sets the book name.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.model.VipsMembershipRecommendBook
import com.tormelin.ereader3.R

class VipsMembershipRecommendBookListAdapter :
    BaseQuickAdapter<VipsMembershipRecommendBook, BaseViewHolder>(R.layout.vips_membership_recommend_book_list_item) {

    override fun convert(
        holder: BaseViewHolder,
        item: VipsMembershipRecommendBook
    ) {
        ImageLoader.loadToImageView(
            holder.getView<ImageView>(R.id.bookCoverView),
            item.coverUrl,
            R.drawable.default_book_cover_icon,
            R.drawable.default_book_cover_icon
        )
        holder.setText(R.id.bookNameView, item.name)
    }

}
