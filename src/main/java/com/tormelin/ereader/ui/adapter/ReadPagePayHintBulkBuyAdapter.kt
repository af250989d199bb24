/*
 * Binds each ChapterDiscountInfo option in the bulk-buy list of the chapter purchase dialog to its
 * row. convert first sets the selected and enabled state, then the chapter name, price,
 * struck-through original price and discount tag. Last, it picks backgrounds and colors from the
 * night-mode flag and text color in ReadPageSettings. The whole binding runs inside one try block.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.util.ColorUtil
import com.tormelin.ereader.core.util.SpannableStrUtil
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader3.R

/**
 * 章节购买弹窗批量购买选项适配器
 */
class ReadPagePayHintBulkBuyAdapter :
    BaseQuickAdapter<ChapterDiscountInfo, BaseViewHolder>(R.layout.read_page_pay_hint_bulk_buy_item) {
    /**
     * 使用提供的辅助类将适配器或其子类中的项绑定到视图。
     */
    override fun convert(helper: BaseViewHolder, item: ChapterDiscountInfo) {
        // Any exception here is caught at the end of the method, so a failing item keeps whatever
        // was bound before the error.
        try {
            // 是否禁用
            val isDisable = item.batchBuyStatus == 4
            // 容器
            val contentView = helper.getView<ViewGroup>(R.id.contentView)
            // 优惠标签
            val discountView = helper.getView<TextView>(R.id.discountView)
            //region 设置状态
            // 是否选中
            contentView.isSelected = item.isDefault
            // 禁用后为不可点击
            contentView.isEnabled = !isDisable
            // The discount tag gets the same enabled state as the container, so both views match.
            // Status 4 is the only value treated as disabled.
            discountView.isEnabled = !isDisable
            //endregion
            //region 设置文本
            // 章节名称
            helper.setText(R.id.chapterView,
                SpannableStrUtil.integerSizeSpannable(item.name, 17))
            // 优惠后价格
            helper.setText(R.id.coinView,
                mContext.resources.getString(R.string.money_suffix, item.coin.toString()))
            // 优惠前价格
            if (item.originCoin == 0) {
                // 未优惠，不显示原价
                helper.setVisible(R.id.originCoinView, false)
            } else {
                // 有优惠，显示原价
                helper.setVisible(R.id.originCoinView, true)
                // An originCoin of 0 hides this view. Any other value is struck through and shown
                // in brackets followed by the money string; for example, 120 gives "(120)" and
                // then that string.
                helper.setText(R.id.originCoinView,
                    SpannableStrUtil.integerStrikeThroughSpannable(
                        "(" + item.originCoin + ")" + mContext.resources.getString(R.string.money)))
            }
            // 优惠标签
            if (item.discount.isNullOrEmpty() || item.discount == "0") {
                // 优惠标签
                helper.setGone(R.id.discountView, false)
                // setGone with false hides the view, and the text is also cleared. A discount that
                // is null, empty or "0" counts as no discount.
                helper.setText(R.id.discountView, "")
            } else {
                // 优惠标签
                helper.setGone(R.id.discountView, true)
                // The discount string is shown exactly as received.
                helper.setText(R.id.discountView, item.discount)
            }
            //endregion
            //region 设置字体颜色和背景
            // 判断是否为夜间模式
            val readPageSettings = ReadPageSettings.getInstance()
            // Read on every bind, so rows bound after a theme change use the current mode.
            val isNightMode = readPageSettings.isNightMode
            // Both themes use this derived color for disabled chapter and original-price text. It
            // is built from the reader's text color with a factor of 0.2f.
            val disableColor = ColorUtil.withAlpha(readPageSettings.textColor, 0.2f)
            // The night and day branches set the same views and differ only in drawables and
            // colors, so a change to one branch usually needs the same change in the other.
            if (isNightMode) {
                contentView.setBackgroundResource(R.drawable.read_page_pay_hint_bulk_buy_btn_night_bg)
                if (isDisable) {
                    helper.setTextColor(R.id.chapterView, disableColor)
                    // A disabled row's price uses its own literal color, separate from the enabled
                    // literal in this branch.
                    helper.setTextColor(R.id.coinView, Color.parseColor("#4d91265c"))
                    helper.setTextColor(R.id.originCoinView, disableColor)
                } else {
                    helper.setTextColor(R.id.chapterView, readPageSettings.textColor)
                    helper.setTextColor(R.id.coinView, Color.parseColor("#91265c"))
                    helper.setTextColor(R.id.originCoinView, readPageSettings.textColor)
                }
                discountView.setBackgroundResource(R.drawable.read_page_pay_hint_bulk_buy_tip_night_bg)
                // The discount tag's colors ignore isDisable; only its enabled flag changes.
                discountView.setTextColor(Color.parseColor("#c3aead"))
            } else {
                contentView.setBackgroundResource(R.drawable.read_page_pay_hint_bulk_buy_btn_bg)
                if (isDisable) {
                    helper.setTextColor(R.id.chapterView, disableColor)
                    helper.setTextColor(R.id.coinView, Color.parseColor("#4df450a1"))
                    helper.setTextColor(R.id.originCoinView, disableColor)
                } else {
                    helper.setTextColor(R.id.chapterView, readPageSettings.textColor)
                    helper.setTextColor(R.id.coinView, Color.parseColor("#f450a1"))
                    helper.setTextColor(R.id.originCoinView, readPageSettings.textColor)
                }
                discountView.setBackgroundResource(R.drawable.read_page_pay_hint_bulk_buy_tip_bg)
                // In day mode the tag text takes the white color resource instead of a literal.
                discountView.setTextColor(mContext.resources.getColor(R.color.white))
            }
            //endregion
        } catch (e: Exception) {
            // The exception is printed and swallowed, so one bad item does not crash the list.
            e.printStackTrace()
        }
    }
}
