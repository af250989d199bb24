/*
 * Shows recharge card items in a single-selection list. The isSelected flag on each item in data
 * is the shared state: selectItem sets it and refreshes the list, and convert reads it to draw
 * each row. The corner flag and cardType pick which views show and which colours apply. Binding
 * errors are printed, and the row is left partly set.
 */
package com.tormelin.ereader.pay

import android.graphics.Color
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.pay.base.model.RechargeSignCardItem
import com.tormelin.ereader3.R

class RechargeSignCardAdapter : BaseQuickAdapter<RechargeSignCardItem, BaseViewHolder>(
	R.layout.recharge_sign_card_list_item
) {
	/**
	 * Locks on the adapter instance, so two calls cannot interleave their passes over data.
	 */
	@Synchronized
	fun selectItem(item: RechargeSignCardItem?) {
		// A null item clears every selection and refreshes the list.
		if (item == null) {
			data.forEach {
				it.isSelected = false
			}
			notifyDataSetChanged()
			return
		}

		// If the item is already selected, the method returns without a refresh; items are matched
		// with ==, so equals of RechargeSignCardItem decides.
		data.forEach {
			if (it.isSelected && it == item)
				return
		}

		// Selects only items equal to the argument; one not in data clears them all.
		data.forEach {
			it.isSelected = it == item
		}
		notifyDataSetChanged()
	}

	override fun convert(holder: BaseViewHolder, item: RechargeSignCardItem) {
		try {
			holder.getView<ViewGroup>(R.id.rootView).isSelected = item.isSelected
			holder.setText(R.id.titleView, item.title)
			holder.setText(R.id.coinValueView, item.coin.toString())
			holder.setText(R.id.giftMoneyValueView, item.giftMoney.toString())
			// Price text is the price_unit string with money appended right after it.
			holder.setText(
				R.id.priceView, mContext.resources.getString(R.string.price_unit) + item.money
			)

			// Both branches set visibility explicitly because holders are recycled and would
			// otherwise keep the last item's state.
			if (item.showCorner == 1) {
				holder.setGone(R.id.cornerView, true)
			} else {
				holder.setGone(R.id.cornerView, false)
			}
			if (item.isSelected) {
				holder.setGone(R.id.anchorView, true)
			} else {
				holder.setGone(R.id.anchorView, false)
			}

			// cardType 1 gets the plus styling, and any other value gets the default; every view
			// is set in both branches so recycled rows carry no old colours.
			if (item.cardType == 1) {
				holder.setBackgroundRes(R.id.rootView, R.drawable.recharge_plus_sign_card_item_bg)
				holder.setTextColor(R.id.coinValueView, Color.parseColor("#d27900"))
				holder.setTextColor(R.id.coinHintView, Color.parseColor("#be996d"))
				holder.setImageResource(
					R.id.addView, R.drawable.recharge_sign_card_plus_list_item_add_icon
				)
				holder.setTextColor(R.id.giftMoneyValueView, Color.parseColor("#d27900"))
				holder.setTextColor(R.id.giftMoneyHintView, Color.parseColor("#be996d"))
				holder.setTextColor(R.id.priceView, Color.parseColor("#d27900"))
				holder.setBackgroundRes(R.id.priceView, R.drawable.recharge_plus_sign_card_price_bg)
			} else {
				holder.setBackgroundRes(R.id.rootView, R.drawable.recharge_sign_card_item_bg)
				holder.setTextColor(R.id.coinValueView, Color.parseColor("#3399ff"))
				holder.setTextColor(R.id.coinHintView, Color.parseColor("#9aaecd"))
				holder.setImageResource(
					R.id.addView, R.drawable.recharge_sign_card_list_item_add_icon
				)
				holder.setTextColor(R.id.giftMoneyValueView, Color.parseColor("#3399ff"))
				holder.setTextColor(R.id.giftMoneyHintView, Color.parseColor("#9aaecd"))
				holder.setTextColor(R.id.priceView, Color.parseColor("#3399ff"))
				holder.setBackgroundRes(R.id.priceView, R.drawable.recharge_sign_card_price_bg)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
}
