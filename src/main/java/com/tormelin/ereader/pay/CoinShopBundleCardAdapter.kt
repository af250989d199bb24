/*
 * Shows coin bundle cards in a RecyclerView and reports taps on each card's buy button. The host
 * fills the list with setItems and registers an OnItemClickListener; each view holder keeps a
 * reference to the adapter so it can read that listener when a click happens. Binding picks one of
 * two colour and drawable sets from the item's type, then fills the coin value, the two hint
 * lines, the button title and the corner label.
 */
package com.tormelin.ereader.pay

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tormelin.ereader.core.util.SpannableStrUtil
import com.tormelin.ereader.pay.base.model.CoinShopDailyCoinsBundleItem
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader3.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class CoinShopBundleCardAdapter : RecyclerView.Adapter<CoinShopBundleCardAdapter.CoinShopBundleCardAdapterViewHolder>() {
    private var itemClickListener: OnItemClickListener? = null
    /**
     * Never null: setItems swaps a null argument for an empty list, so getItemCount and
     * onBindViewHolder can index it without a null check.
     */
    private var items: ArrayList<CoinShopDailyCoinsBundleItem> = ArrayList()

    fun setItems(items: ArrayList<CoinShopDailyCoinsBundleItem>?) {
        this.items = items ?: ArrayList()
        // The whole list is redrawn on every call, because no per-item change information is kept.
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own list, not a copy. Changes made through it show up only after the
     * caller notifies the adapter.
     */
    fun getItems(): ArrayList<CoinShopDailyCoinsBundleItem> {
        return items
    }

    fun setItemClickListener(itemClickListener: OnItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoinShopBundleCardAdapterViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.coin_shop_bundle_card_list_item, parent, false)
        // The holder gets the adapter, not the listener, so a listener set or replaced after the
        // holder was created is still the one that gets called.
        return CoinShopBundleCardAdapterViewHolder(view, this@CoinShopBundleCardAdapter)
    }

    override fun onBindViewHolder(holder: CoinShopBundleCardAdapterViewHolder, position: Int) {
        val item: CoinShopDailyCoinsBundleItem = items[position]
        holder.bind(item)
    }

    /**
     * An out-of-range index throws inside the try and comes back as null. Callers with a click
     * position, which may be stale, should check for null.
     */
    fun getItem(i: Int): CoinShopDailyCoinsBundleItem? {
        try {
            return items.get(i)
        } catch (ignored: Exception) {
        }
        return null
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class CoinShopBundleCardAdapterViewHolder(itemView: View, private val adapter: CoinShopBundleCardAdapter) :
        RecyclerView.ViewHolder(itemView) {
        private val coinValueView: TextView
        private val hint1View: TextView
        private val hint2View: TextView
        private val buyBtn: TextView
        private val cornerView: TextView

        init {
            cornerView = itemView.findViewById(R.id.cornerView)
            buyBtn = itemView.findViewById(R.id.buyBtn)
            hint2View = itemView.findViewById(R.id.hint2View)
            hint1View = itemView.findViewById(R.id.hint1View)
            coinValueView = itemView.findViewById(R.id.coinValueView)
            // Only the buy button is clickable, not the whole card. The position is read when the
            // click happens, so it follows moves and removals since binding; for a detached holder
            // RecyclerView reports NO_POSITION (-1).
            buyBtn.setOnClickListener { view ->
                if (this.adapter.itemClickListener != null) {
                    this.adapter.itemClickListener!!.onItemClick(
                        this.adapter,
                        view,
                        this@CoinShopBundleCardAdapterViewHolder.getAdapterPosition()
                    )
                }
                // The click is tracked even when no listener is registered.
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }

        @SuppressLint("RestrictedApi")
        fun bind(item: CoinShopDailyCoinsBundleItem) {
            // Both branches set every colour and background, so a recycled holder never keeps the
            // styling of the item it showed before. Type 3 gets the plus drawables and palette;
            // any other value gets the normal set.
            if (item.type == 3) {

                itemView.setBackgroundResource(R.drawable.coin_shop_bundle_card_list_item_bg_plus)
                coinValueView.setTextColor(Color.parseColor("#ffd3a6"))
                hint1View.setTextColor(Color.parseColor("#e6ffd3a6"))
                hint2View.setTextColor(Color.parseColor("#e6ffd3a6"))
                buyBtn.setTextColor(Color.parseColor("#b32a2932"))
                buyBtn.setBackgroundResource(R.drawable.coin_shop_bundle_card_list_item_btn_bg_plus)
                cornerView.setTextColor(Color.parseColor("#ffd3a6"))
                cornerView.setBackgroundResource(R.drawable.coin_shop_bundle_card_list_item_corner_plus)
            } else {
                itemView.setBackgroundResource(R.drawable.coin_shop_bundle_card_list_item_bg_normal)
                coinValueView.setTextColor(Color.parseColor("#4b2f62"))
                hint1View.setTextColor(Color.parseColor("#e64b2f62"))
                hint2View.setTextColor(Color.parseColor("#e64b2f62"))
                buyBtn.setTextColor(Color.parseColor("#b34b2f62"))
                buyBtn.setBackgroundResource(R.drawable.coin_shop_bundle_card_list_item_btn_bg_normal)
                cornerView.setTextColor(Color.parseColor("#ffffff"))
                cornerView.setBackgroundResource(R.drawable.coin_shop_bundle_card_list_item_corner_normal)
            }

            // The total coin amount is shown through a span helper that is given the size 17.
            coinValueView.setText(
                SpannableStrUtil.integerSizeSpannable(
                    item.coinsAllGet,
                    17
                )
            )
            AppBizUtils.setHintText(hint1View, item.coinsImmediatelyAvailable)
            AppBizUtils.setHintText(hint2View, item.coinsDailyGet)

            if (item.type == 3) {
                // The button title colour is chosen by type again, so it matches the button
                // background picked above.
                buyBtn.setText(
                    SpannableStrUtil.integerColorAndSizeSpannable(
                        item.btnTitle,
                        Color.parseColor("#2a2932"),
                        17
                    )
                )
            } else {
                buyBtn.setText(
                    SpannableStrUtil.integerColorAndSizeSpannable(
                        item.btnTitle,
                        Color.parseColor("#4b2f62"),
                        17
                    )
                )
            }

            cornerView.text = item.tip
            // A trailing space is added to whatever text the tip set.
            cornerView.text = "${cornerView.text} "
        }
    }

    interface OnItemClickListener {
        fun onItemClick(adapter: CoinShopBundleCardAdapter?, view: View?, position: Int)
    }
}
