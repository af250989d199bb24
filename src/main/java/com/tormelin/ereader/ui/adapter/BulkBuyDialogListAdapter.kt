/*
 * Binds the rows of a bulk-purchase list, where each BulkBuyInfo shows its name, an optional
 * discount label, its price and, when it has one, a struck-through original price. One row at a
 * time can be chosen. selectedPosition holds that row's index, or -1 for none. setSelectedPosition
 * changes it and redraws every row, setNewData clears it, and getSelectedItem reads the item at
 * it. Rows use the night palette only when the adapter was built with nightMode true and the
 * shared ReadPageSettings also reports night mode.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.Paint
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BulkBuyInfo
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader3.R

class BulkBuyDialogListAdapter constructor(private val nightMode:Boolean = false) :
    BaseQuickAdapter<BulkBuyInfo, BaseViewHolder>(R.layout.bulk_buy_dialog_list_item) {
    /**
     * Only reached through the night check in convert, and only when nightMode is true because &&
     * stops early, so with false it is never created.
     */
    private val readBookControl by lazy { ReadPageSettings.getInstance() }
    private var selectedPosition = -1
    override fun convert(holder: BaseViewHolder, item: BulkBuyInfo) {
        try {
            val rootView = holder.getView<ViewGroup>(R.id.rootView)
            // Marks a row when its adapter position equals selectedPosition, so -1 marks no row.
            rootView.isSelected = holder.adapterPosition == selectedPosition
            holder.setText(R.id.titleView, item.name)

            val discount = item.discount
            // setGone takes a visibility flag, so false removes the discount label from the layout
            // when the discount is null, empty or blank, and true shows it.
            if (discount.isNullOrBlank()) {
                holder.setGone(R.id.discountView, false)
            } else {
                holder.setGone(R.id.discountView, true)
                holder.setText(R.id.discountView, item.discount)
            }

            holder.setText(R.id.priceValueView,
                mContext.resources.getString(R.string.money_suffix,item.coin.toString()))

            // An original price of 0 means there is none. setVisible(false) hides the view but
            // keeps its space, unlike setGone above.
            if (item.originCoin == 0) {
                holder.setVisible(R.id.priceOriginalValueView, false)
            } else {
                holder.setVisible(R.id.priceOriginalValueView, true)
                holder.setText(R.id.priceOriginalValueView,
                    mContext.resources.getString(R.string.money_suffix,item.originCoin.toString()))
                val originalPriceView = holder.getView<TextView>(R.id.priceOriginalValueView)
                originalPriceView.paintFlags = originalPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            // Both the constructor flag and the global reading setting must be on; otherwise the
            // day palette is applied.
            if (nightMode && readBookControl.isNightMode) {
                holder.setBackgroundRes(R.id.rootView,R.drawable.bulk_buy_list_item_night_bg)

                holder.setTextColor(R.id.titleView,Color.parseColor("#8c8c8c"))
                holder.setTextColor(R.id.discountView,Color.parseColor("#c3aead"))
                holder.setBackgroundRes(R.id.discountView,R.drawable.bulk_buy_list_item_discount_night_bg)

                holder.setTextColor(R.id.priceHintView,Color.parseColor("#8c8c8c"))
                holder.setTextColor(R.id.priceValueView,Color.parseColor("#91265c"))
                holder.setTextColor(R.id.priceOriginalValueView,Color.parseColor("#8c8c8c"))

                holder.setImageResource(R.id.checkboxView,R.drawable.bulk_buy_list_item_checkbox_night_bg)
            } else {
                holder.setBackgroundRes(R.id.rootView,R.drawable.bulk_buy_list_item_bg)
                holder.setTextColor(R.id.titleView,mContext.resources.getColor(R.color.main_text_color))
                holder.setTextColor(R.id.discountView,mContext.resources.getColor(R.color.white))
                holder.setBackgroundRes(R.id.discountView,R.drawable.bulk_buy_list_item_discount_bg)

                holder.setTextColor(R.id.priceHintView,mContext.resources.getColor(R.color.second_text_color))
                holder.setTextColor(R.id.priceValueView,Color.parseColor("#f450a1"))
                holder.setTextColor(R.id.priceOriginalValueView,mContext.resources.getColor(R.color.second_text_color))
                holder.setImageResource(R.id.checkboxView,R.drawable.bulk_buy_list_item_checkbox_bg)
            }
        } catch (e: Exception) {

        }
    }

    fun getSelectedItem(): BulkBuyInfo? {
        return getItem(selectedPosition)
    }

    /**
     * Clears the choice first, so an index from the old list cannot mark or return an item of the
     * new one.
     */
    override fun setNewData(data: MutableList<BulkBuyInfo>?) {
        selectedPosition = -1
        super.setNewData(data)
    }

    /**
     * Positions at or past itemCount become -1. For example, with 3 items, 3 gives -1 and 2 is
     * kept. Negative values are stored as given. Every row is then redrawn, so both the old and
     * the new choice update.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        if (selectedPosition >= itemCount) {
            selectedPosition = -1
        }
        notifyDataSetChanged()
    }

}
