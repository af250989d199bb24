/*
 * Shows the recharge VIP cards from the BaseQuickAdapter's data, one recharge_vips_card_list_item
 * row per RechargeVipCardItem. Selection lives on the items through isSelected: selectItem
 * rewrites those flags and redraws the list, and convert reads them to mark the chosen card. The
 * isSvip flag is fixed at construction and picks the backgrounds and text colours for every row.
 */
package com.tormelin.ereader.pay

import android.graphics.Color
import android.text.Html
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.pay.base.model.RechargeVipCardItem
import com.tormelin.ereader.web.FontTagHandler
import com.tormelin.ereader3.R

class RechargeVipsCardAdapter constructor(isSvip: Boolean) :
    BaseQuickAdapter<RechargeVipCardItem, BaseViewHolder>(R.layout.recharge_vips_card_list_item) {

    val isSvip: Boolean

    init {
        this.isSvip = isSvip
    }

    /**
     * Passing null clears every selection. If the given item is already selected, the method
     * returns without redrawing. Otherwise each item equal to it becomes selected and all others
     * are cleared. For example, with A selected, selectItem(B) leaves only B selected and redraws,
     * while selectItem(A) changes nothing.
     */
    @Synchronized
    fun selectItem(item: RechargeVipCardItem?) {
        if (null == item) {
            for (chooseItem in data) {
                chooseItem.isSelected = false
            }
            notifyDataSetChanged()
        } else {
            for (chooseItem in data) {
                if (chooseItem.isSelected) {
                    if (chooseItem == item) {
                        return
                    }
                }
            }
            for (chooseItem in data) {
                chooseItem.isSelected = chooseItem == item
            }
            notifyDataSetChanged()
        }
    }

    override fun convert(helper: BaseViewHolder, item: RechargeVipCardItem) {
        try {
            val rootView: ViewGroup = helper.getView(R.id.rootView)
            rootView.isSelected = item.isSelected
            helper.setText(R.id.titleView, item.title)
            helper.setText(
                R.id.descView,
                Html.fromHtml(item.itemWelfare, null, FontTagHandler(null))
            )
            helper.setText(
                R.id.priceView,
                mContext.resources.getString(R.string.price_unit) + item.needMoney
            )
            if (item.showCorner == 1) {
                helper.setGone(R.id.cornerView, true)
            } else {
                helper.setGone(R.id.cornerView, false)
            }
            // anchorView follows the selection flag, so it changes only when selectItem redraws
            // the list.
            if (item.isSelected) {
                helper.setGone(R.id.anchorView, true)
            } else {
                helper.setGone(R.id.anchorView, false)
            }
            if (isSvip) {
                helper.setBackgroundRes(R.id.rootView, R.drawable.recharge_svip_card_item_bg)
                helper.setTextColor(R.id.descView, Color.parseColor("#d27900"))
                helper.setTextColor(R.id.priceView, Color.parseColor("#d27900"))
                helper.setBackgroundRes(R.id.priceView, R.drawable.recharge_svip_card_price_bg)
            } else {
                helper.setBackgroundRes(R.id.rootView, R.drawable.recharge_vip_card_item_bg)
                helper.setTextColor(R.id.descView, Color.parseColor("#e93340"))
                helper.setTextColor(R.id.priceView, Color.parseColor("#e93340"))
                helper.setBackgroundRes(R.id.priceView, R.drawable.recharge_vip_card_price_bg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
