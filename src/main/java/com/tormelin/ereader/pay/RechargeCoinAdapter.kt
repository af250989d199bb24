/*
 * Lists coin top-up packages with single selection kept as an isSelected flag on each item.
 * setNewData seeds the selection, selectItem moves it and refreshes all rows, and getSelectedItem
 * reads it back. convert styles each row from the item's texts, optional extra line and optional
 * tinted tip.
 */
package com.tormelin.ereader.pay

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.pay.base.model.RechargeCoinItem
import com.tormelin.ereader3.R

class RechargeCoinAdapter : BaseQuickAdapter<RechargeCoinItem, BaseViewHolder>(R.layout.recharge_coin_list_item) {
    override fun setNewData(data: MutableList<RechargeCoinItem>?) {
        // Null or empty lists skip seeding. Otherwise the first isDefault item is selected and the
        // scan stops, e.g. defaults [false, true, true] select index 1 and leave index 2 as it is.
        // With no default, index 0 is selected.
        data?.takeIf { it.isNotEmpty() }?.apply {
            var hasDefault = false
            for (info in data) {
                if (info.isDefault) {
                    info.isSelected = true
                    hasDefault = true
                    break
                }
            }
            if (!hasDefault && data.size > 0) {
                (data[0]).isSelected = true
            }
        }

        super.setNewData(data)
    }

    override fun convert(helper: BaseViewHolder, info: RechargeCoinItem) {
        try {
            val view = helper.getView<ViewGroup>(R.id.rootView)
            view.isSelected = info.isSelected

            helper.setText(R.id.coinValueView, info.detail)
            helper.setText(R.id.priceView, info.title)
            if (info.extStr.isNullOrEmpty()) {
                helper.setGone(R.id.additionalCoinView, false)
                helper.setText(R.id.additionalCoinView, "")
            } else {
                helper.setGone(R.id.additionalCoinView, true)
                helper.setText(R.id.additionalCoinView, info.extStr)
            }

            if (info.tip.isNullOrEmpty()) {
                helper.setGone(R.id.tipView, false)
                helper.setText(R.id.tipView, "")
                helper.setBackgroundRes(R.id.tipView, R.drawable.recharge_coin_item_tip_bg)
            } else {
                helper.setGone(R.id.tipView, true)
                helper.setText(R.id.tipView, info.tip)
                // A tipColor that Color.parseColor cannot read throws and lands in the catch,
                // leaving the tip background unchanged.
                if (info.tipColor.isNullOrEmpty()) {
                    helper.setBackgroundRes(R.id.tipView, R.drawable.recharge_coin_item_tip_bg)
                } else {
                    helper.getView<TextView>(R.id.tipView).background = ImageUtil.getColorFilterDrawable(mContext,
                        Color.parseColor(info.tipColor), R.drawable.recharge_coin_item_tip_bg)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets one flag and clears the rest, e.g. position 2 of 4 leaves only index 2 selected. A
     * position outside the list clears all flags, and getSelectedItem then returns null.
     */
    fun selectItem(position: Int) {
        for ((index, info) in data.withIndex()) {
            info.isSelected = index == position
        }

        notifyDataSetChanged()
    }

    /**
     * Returns the first flagged item in list order.
     */
    fun getSelectedItem(): RechargeCoinItem? {
        for (info in data) {
            if (info.isSelected) {
                return info
            }
        }
        return null
    }
}
