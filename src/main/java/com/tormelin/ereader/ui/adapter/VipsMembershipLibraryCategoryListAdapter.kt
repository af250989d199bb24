/*
 * Binds each library category row: up to two cover images from the item's imagesList, then its
 * title and subtitle. The first image goes to the big cover view and the second to the small one,
 * and images after the second are not shown. Every load passes the default book cover for both of
 * ImageLoader's fallback images.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.model.VipsMembershipVipLibraryCategory
import com.tormelin.ereader3.R

class VipsMembershipLibraryCategoryListAdapter :
    BaseQuickAdapter<VipsMembershipVipLibraryCategory, BaseViewHolder>(R.layout.vips_membership_library_category_list_item) {

    /**
     * BaseQuickAdapter calls this for each row it binds, including recycled rows, so every view is
     * set again here.
     */
    override fun convert(
        holder: BaseViewHolder,
        item: VipsMembershipVipLibraryCategory
    ) {
        if (item.imagesList.isNotEmpty()) {
            if (item.imagesList.size > 0) {
                ImageLoader.loadToImageView(
                    holder.getView<ImageView>(R.id.bigBookCoverView),
                    item.imagesList[0].img,
                    R.drawable.default_book_cover_icon,
                    R.drawable.default_book_cover_icon
                )
            }
            // With only one image, the small cover view is reset to the default cover, so a recycled
            // row does not show an earlier item's second cover.
            if (item.imagesList.size > 1) {
                ImageLoader.loadToImageView(
                    holder.getView<ImageView>(R.id.smallBookCoverView),
                    item.imagesList[1].img,
                    R.drawable.default_book_cover_icon,
                    R.drawable.default_book_cover_icon
                )
            } else {
                holder.setImageResource(R.id.smallBookCoverView, R.drawable.default_book_cover_icon)
            }
        } else {
            // With no images, both cover views are reset to the default cover, so a recycled row
            // keeps no covers from an earlier item.
            holder.setImageResource(R.id.bigBookCoverView, R.drawable.default_book_cover_icon)
            holder.setImageResource(R.id.smallBookCoverView, R.drawable.default_book_cover_icon)
        }
        holder.setText(R.id.titleView, item.title)
        holder.setText(R.id.subTitleView, item.subTitle)
    }

}
