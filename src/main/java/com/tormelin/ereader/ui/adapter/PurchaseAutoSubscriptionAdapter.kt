/*
 * Binds auto-subscription rows for BaseQuickAdapter. Each row shows the book cover, name and
 * author.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.model.PurchaseAutoSubscription
import com.tormelin.ereader3.R

class PurchaseAutoSubscriptionAdapter: BaseQuickAdapter<PurchaseAutoSubscription, BaseViewHolder>(
    R.layout.purchase_auto_subscription_list_item) {

    public override fun convert(helper: BaseViewHolder, item: PurchaseAutoSubscription) {
        // The same default cover is used while loading and when loading fails.
        ImageLoader.loadToImageView(helper.getView<ImageView>(R.id.bookCoverView), item.bookImgUrl,
            R.drawable.default_book_cover_icon, R.drawable.default_book_cover_icon)
        helper.setText(R.id.bookNameView, item.bookName)
        helper.setText(R.id.bookAuthorView, item.authorName)
        // Taps on the option and cancel views are reported as child clicks. They go to whoever
        // registers the adapter's item-child-click listener, with the row position.
        helper.addOnClickListener(R.id.optionView, R.id.cancelSubsView)
    }

}
