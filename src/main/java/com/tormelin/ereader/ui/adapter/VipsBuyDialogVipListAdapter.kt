/*
 * Lists recharge VIP cards with single selection kept in each item's isSelected flag, which
 * convert copies onto the row's root view. setSelectedPosition selects by index and
 * setSelectedItem by equality. Both clear every other item and then redraw the whole list.
 */
package com.tormelin.ereader.ui.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.pay.base.model.RechargeVipCardItem
import com.tormelin.ereader3.R

class VipsBuyDialogVipListAdapter :
    BaseQuickAdapter<RechargeVipCardItem, BaseViewHolder>(R.layout.vips_buy_dialog_list_item) {

    /**
     * A negative or out-of-range position leaves every item unselected, e.g. position 5 in a
     * 3-item list.
     */
    fun setSelectedPosition(position: Int) {
        var index = 0
        for (rechargeVipCardItem in data) {
            if (index++ == position) {
                rechargeVipCardItem.isSelected = true
                continue
            }
            rechargeVipCardItem.isSelected = false
        }
        notifyDataSetChanged()
    }

    @Synchronized
    fun setSelectedItem(selectedCard: RechargeVipCardItem?) {
        if (selectedCard == null) {
            for (card in data) {
                card.isSelected = false
            }
            notifyDataSetChanged()
            return
        }
        // 防止重复setSelect
        for (card in data) {
            // Uses ==, so equals decides the match; if that card is already selected, nothing
            // changes and no redraw happens.
            if (card.isSelected && card == selectedCard) {
                return
            }
        }
        for (card in data) {
            card.isSelected = card == selectedCard
        }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, rechargeVipCardItem: RechargeVipCardItem) {
        // Any exception during binding is printed and swallowed, so the row may stay partly bound.
        try {
            holder.getView<ViewGroup>(R.id.rootView)
                .isSelected = rechargeVipCardItem.isSelected
            holder.setText(R.id.titleView, rechargeVipCardItem.title)
            holder.setText(R.id.subTitleView, rechargeVipCardItem.subTitle)
            holder.setText(
                R.id.priceView, mContext.resources.getString(R.string.price_unit)
                        + rechargeVipCardItem.needMoney
            )
            // setGone(id, true) makes the view visible: showCorner 1 shows the corner badge, and
            // any other value hides it.
            if (rechargeVipCardItem.showCorner == 1) {
                holder.setGone(R.id.cornerView, true)
            } else {
                holder.setGone(R.id.cornerView, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
