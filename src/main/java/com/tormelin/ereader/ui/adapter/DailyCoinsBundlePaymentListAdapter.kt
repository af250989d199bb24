/*
 * Lists payment methods, each row's icon loaded with Coil from imgUrl. The row whose adapter
 * position equals selectedPosition gets the selected drawable, starting with the first row. The
 * last row's divider is hidden. setSelectedPosition stores the index and rebinds every row;
 * assigning the exposed field directly does not refresh the rows.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.pay.base.model.PaymentTypeInfo
import com.tormelin.ereader3.R

class DailyCoinsBundlePaymentListAdapter : BaseQuickAdapter<PaymentTypeInfo, BaseViewHolder>(
    R.layout.daily_coins_bundle_payment_list_item
) {
    @JvmField
    var selectedPosition: Int = 0

    /**
     * A full refresh is needed because both the old and the new selected row must change their
     * drawable.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, info: PaymentTypeInfo) {
        val iconView = holder.getView<ImageView>(R.id.iconView)
        Coil.imageLoader(iconView.context).enqueue(
            ImageRequest.Builder(iconView.context)
                .data(info.imgUrl)
                .target(iconView)
                .build()
        )
        // 选中
        if (selectedPosition == holder.adapterPosition) {
            holder.setImageResource(R.id.selectView, R.drawable.daily_coins_bundle_payment_selected)
        } else {
            holder.setImageResource(R.id.selectView, R.drawable.daily_coins_bundle_payment_unselected)
        }
        // 去除分割线
        if (holder.adapterPosition == itemCount - 1){
            // In this holder API, false hides the view with GONE and true shows it.
            holder.setGone(R.id.dividerView, false)
        } else {
            holder.setGone(R.id.dividerView, true)
        }
    }
}
