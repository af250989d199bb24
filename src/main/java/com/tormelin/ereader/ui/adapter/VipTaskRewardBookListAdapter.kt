/*
 * Binds each reward book row: the cover is loaded from its URL with one default drawable for both
 * placeholder and error, title and author are filled in, and a collect button takes its enabled
 * state and label from two integer flags. Taps on the cover and button go to the adapter's
 * child-click listener, so the hosting screen decides what they do.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.model.VipTaskBook
import com.tormelin.ereader3.R

class VipTaskRewardBookListAdapter :
    BaseQuickAdapter<VipTaskBook, BaseViewHolder>(R.layout.vip_task_reward_book_list_item) {

    override fun convert(holder: BaseViewHolder, vipTaskBook: VipTaskBook) {
        ImageLoader.loadToImageView(
            holder.getView(R.id.bookCoverView),
            vipTaskBook.coverImgUrl,
            R.drawable.default_book_cover_icon, R.drawable.default_book_cover_icon
        )
        holder.setText(R.id.bookNameView, vipTaskBook.bookName)
        holder.setText(R.id.authorView, vipTaskBook.author)
        // Any nonzero canReceive enables the button. This flag is checked separately from
        // hadReceive, so a button labelled as collected stays enabled when both flags are nonzero.
        if (vipTaskBook.canReceive == 0) {
            holder.setEnabled(R.id.collectRewardBtn, false)
        } else {
            holder.setEnabled(R.id.collectRewardBtn, true)
        }
        if (vipTaskBook.hadReceive == 0) {
            holder.setText(
                R.id.collectRewardBtn,
                mContext.resources.getString(R.string.collect)
            )
        } else {
            holder.setText(
                R.id.collectRewardBtn,
                mContext.resources.getString(R.string.has_collected)
            )
        }

        holder.addOnClickListener(R.id.bookCoverView, R.id.collectRewardBtn)
    }

}
