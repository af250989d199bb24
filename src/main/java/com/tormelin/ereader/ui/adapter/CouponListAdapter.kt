/*
 * Binds CouponItem rows showing price, name, subtitle, expiry date and a description that can fold
 * to its first line, and tracks one selected coupon by position. setSelectedPosition stores the
 * index, flags each item's selected field and redraws the whole list. convert then checks the box
 * whose adapter position equals selectedPosition, and getSelectedItem reads that item back.
 */
package com.tormelin.ereader.ui.adapter

import android.text.Layout
import android.text.StaticLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.util.SpannableStrUtil
import com.tormelin.ereader.model.CouponItem
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader3.R

class CouponListAdapter :
    BaseQuickAdapter<CouponItem, BaseViewHolder>(R.layout.coupon_list_item) {

    /**
     * -1 means nothing is selected; getSelectedItem then returns null because getItem gives null
     * for an out-of-range position.
     */
    @JvmField
    var selectedPosition = -1


    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        data.forEachIndexed { index, couponItem ->
            couponItem.selected = (index == position)
        }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: CouponItem) {
        holder.addOnClickListener(R.id.contentGroupView)
            .addOnClickListener(R.id.descGroupView)
        holder.setText(
            R.id.priceView,
            SpannableStrUtil.integerSizeSpannable(
                mContext.resources.getString(R.string.price_unit) + item.money,
                28
            )
        )
        holder.setText(R.id.typeNameView, item.name)
        holder.setText(R.id.titleView, item.extText)
        holder.setText(
            R.id.timeView,
            mContext.resources.getString(R.string.valid_until) + AppBizUtils.formatDate(item.endTime, false)
        )
        // Turns the literal two-character escapes backslash-r and backslash-n in the text into
        // real line breaks, replacing the pair form first.
        val desc = item.desc.replace("\\r\\n", "\r\n").replace("\\n", "\n")

        val descView = holder.getView<TextView>(R.id.descView)

        // Measured only while shortDesc is blank, so later binds reuse the cached result; an empty
        // description stays blank and is measured again on each bind.
        if (item.shortDesc.isNullOrBlank()) {// init short desc
            val staticLayout = StaticLayout(
                desc,
                descView.paint,
                descView.maxWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                0f,
                false
            )
            val lineStart = staticLayout.getLineStart(0)
            val lineEnd = staticLayout.getLineEnd(0)
            var lineContent =
                desc.substring(lineStart, lineEnd).replace("\n", "")
            // For the text "Any book" followed by a newline and "Min 10", the first line gives
            // "Any book" and needExpand becomes true; a text that fits on one line equals its
            // first line and does not expand.
            item.shortDesc = lineContent
            item.needExpand = desc != item.shortDesc
        }

        if (item.needExpand) {
            holder.setGone(R.id.expandIconView, true)
            if (item.expanded) {
                descView.text = desc
                holder.setImageResource(
                    R.id.expandIconView,
                    R.drawable.coupon_list_item_collapse_icon
                )
            } else {
                descView.text = item.shortDesc
                holder.setImageResource(
                    R.id.expandIconView,
                    R.drawable.coupon_list_item_expand_icon
                )
            }
        } else {// no need expand
            holder.setGone(R.id.expandIconView, false)
            descView.text = desc
        }

        val checkboxView = holder.getView<TextView>(R.id.checkboxView)
        checkboxView.isSelected = (holder.adapterPosition == selectedPosition)
    }

    fun getSelectedItem(): CouponItem? {
        return getItem(selectedPosition)
    }
}
