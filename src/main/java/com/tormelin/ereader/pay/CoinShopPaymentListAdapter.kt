/*
 * Shows payment methods with one highlighted row, tracked as a single position index and not as a
 * flag on each item; each row compares its own adapter position with that index when it is bound.
 */
package com.tormelin.ereader.pay

import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.pay.base.model.PaymentTypeInfo
import com.tormelin.ereader3.R

class CoinShopPaymentListAdapter :
    BaseQuickAdapter<PaymentTypeInfo, BaseViewHolder>(R.layout.coin_shop_payment_list_item) {
    private var selectedPosition = 0

    /**
     * Out-of-range values fall back to 0, e.g. with 3 items a position of 5 becomes 0. The full
     * refresh rebinds every row, so the old highlight is cleared.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        if (this.selectedPosition < 0 || this.selectedPosition >= itemCount) {
            this.selectedPosition = 0
        }
        notifyDataSetChanged()
    }

    fun getSelectedPosition(): Int = selectedPosition

    override fun convert(holder: BaseViewHolder, info: PaymentTypeInfo) {
        try {
            holder.getView<ViewGroup>(R.id.rootView).isSelected =
                holder.adapterPosition == this.selectedPosition
            ImageLoader.loadToImageView(holder.getView<ImageView>(R.id.iconView), info.imgUrl)
            // A blank tip hides the corner label and clears its text, so a recycled row does not
            // keep an earlier tip.
            if (info.tip.isNullOrBlank()) {
                holder.setGone(R.id.cornerView, false)
                holder.setText(R.id.cornerView, "")
            } else {
                holder.setGone(R.id.cornerView, true)
                holder.setText(R.id.cornerView, info.tip)
            }

        } catch (e: Exception) {
        }
    }
}
