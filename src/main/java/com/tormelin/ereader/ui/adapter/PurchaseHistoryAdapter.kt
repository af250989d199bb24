/*
 * Binds purchase history rows with the book name, sub name, cost and payment time.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.PurchaseHistory
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader3.R

class PurchaseHistoryAdapter: BaseQuickAdapter<PurchaseHistory, BaseViewHolder>(R.layout.purchase_history_list_item) {

    public override fun convert(helper: BaseViewHolder, item: PurchaseHistory) {
        helper.setText(R.id.bookNameView, item.bookName)
        helper.setText(R.id.subNameView, item.subName)
        // A null or blank priceString means the cost is built from orderPrice with the
        // unit-bearing template. Otherwise the already formatted priceString goes into the plain
        // template.
        if (item.priceString.isNullOrBlank()) {
            helper.setText(R.id.costView, mContext.resources.getString(R.string.purchase_record_cost_hint_with_unit,
                item.orderPrice))
        }else {
            helper.setText(R.id.costView, mContext.resources.getString(R.string.purchase_record_cost_hint, item.priceString))
        }
        // payTime is turned into display text by AppBizUtils.formatPreciseTime.
        helper.setText(R.id.timeView, AppBizUtils.formatPreciseTime(item.payTime))
    }

}
