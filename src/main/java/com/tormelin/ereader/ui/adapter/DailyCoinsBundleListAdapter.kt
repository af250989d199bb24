/*
 * Binds daily coin bundle items into list rows. Each bind first applies one full colour and
 * background scheme, plus for type 3 and normal otherwise, then fills the title and reward values.
 * A blank or null expireTime shows the not-bought group with price, buy button and an optional
 * countdown; any other value shows the bought group with today's claim and joined days. Countdown
 * deadlines are kept per item object so a rebind resumes rather than restarts. The running timer
 * lives in the countdown view's tag, so a later bind or a detach can find it and cancel it.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.Paint
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.core.util.SpannableStrUtil
import com.tormelin.ereader.pay.base.model.DailyCoinsBundleItem
import com.tormelin.ereader.util.WeakViewCountDownTimer
import com.tormelin.ereader3.R
import java.util.IdentityHashMap

class DailyCoinsBundleListAdapter : BaseQuickAdapter<DailyCoinsBundleItem, BaseViewHolder>(
    R.layout.daily_coins_bundle_list_item
) {
    /**
     * Keyed by object identity, not equals, so each item instance gets its own deadline and a list
     * built from new item objects starts new countdowns. Values are SystemClock.elapsedRealtime
     * milliseconds, which keep counting through deep sleep and ignore wall-clock changes.
     */
    private val countdownDeadlines = IdentityHashMap<DailyCoinsBundleItem, Long>()

    /**
     * Holders are recycled, so both style branches set the same views; a view styled in only one
     * branch would keep the other row's look.
     */
    override fun convert(holder: BaseViewHolder, item: DailyCoinsBundleItem) {
        // 外观，type为3，是plus样式，否则就normal样式
        if (item.type == 3) {
            holder.setBackgroundRes(R.id.contentRootView, R.drawable.daily_coins_bundle_list_item_bg_plus)
            holder.setTextColor(R.id.titleView, Color.parseColor("#f6d495"))
            // 左侧
            holder.setBackgroundRes(R.id.instantlyContentGroupView, R.drawable.daily_coins_bundle_list_item_section_content_bg_plus)
            holder.setTextColor(R.id.instantlyTitleView, Color.parseColor("#2e2d51"))
            holder.setBackgroundRes(R.id.instantlyTitleView, R.drawable.daily_coins_bundle_list_item_section_title_bg_plus)
            holder.setTextColor(R.id.instantlyValueView, Color.parseColor("#595998"))
            holder.setBackgroundRes(R.id.dailyLoginContentGroupView, R.drawable.daily_coins_bundle_list_item_section_content_bg_plus)
            holder.setTextColor(R.id.dailyLoginTitleView, Color.parseColor("#2e2d51"))
            holder.setBackgroundRes(R.id.dailyLoginTitleView, R.drawable.daily_coins_bundle_list_item_section_title_bg_plus)
            holder.setTextColor(R.id.dailyLoginGiftValueView, Color.parseColor("#595998"))
            holder.setTextColor(R.id.dailyLoginXView, Color.parseColor("#ffd3a6"))
            holder.setTextColor(R.id.dailyLoginDaysValueView, Color.parseColor("#595998"))
            // 右侧
            holder.setTextColor(R.id.priceView, Color.parseColor("#595998"))
            // Eight-digit colours are #AARRGGBB, so this is the price hue with an alpha byte in
            // front.
            holder.setTextColor(R.id.oriPriceView, Color.parseColor("#b3595998"))
            holder.setTextColor(R.id.buyBtn, Color.parseColor("#f6d495"))
            holder.setBackgroundRes(R.id.buyBtn, R.drawable.daily_coins_bundle_list_item_btn_plus)
            holder.setTextColor(R.id.claimedTodayHintView, Color.parseColor("#b3595998"))
            holder.setTextColor(R.id.claimedTodayValueView, Color.parseColor("#cc595998"))
            holder.setTextColor(R.id.joinedDaysHintView, Color.parseColor("#b3595998"))
            holder.setTextColor(R.id.joinedDaysValueView, Color.parseColor("#cc595998"))
            // 角标
            holder.setTextColor(R.id.cornerView, Color.parseColor("#f6d495"))
            holder.setBackgroundRes(R.id.cornerView, R.drawable.daily_coins_bundle_list_item_corner_bg_plus)
        } else {
            holder.setBackgroundRes(R.id.contentRootView, R.drawable.daily_coins_bundle_list_item_bg_normal)
            holder.setTextColor(R.id.titleView, Color.parseColor("#ffffff"))
            // 左侧
            holder.setBackgroundRes(R.id.instantlyContentGroupView, R.drawable.daily_coins_bundle_list_item_section_content_bg_normal)
            holder.setTextColor(R.id.instantlyTitleView, Color.parseColor("#ffffff"))
            holder.setBackgroundRes(R.id.instantlyTitleView, R.drawable.daily_coins_bundle_list_item_section_title_bg_normal)
            holder.setTextColor(R.id.instantlyValueView, Color.parseColor("#8e69da"))
            holder.setBackgroundRes(R.id.dailyLoginContentGroupView, R.drawable.daily_coins_bundle_list_item_section_content_bg_normal)
            holder.setTextColor(R.id.dailyLoginTitleView, Color.parseColor("#ffffff"))
            holder.setBackgroundRes(R.id.dailyLoginTitleView, R.drawable.daily_coins_bundle_list_item_section_title_bg_normal)
            holder.setTextColor(R.id.dailyLoginGiftValueView, Color.parseColor("#8e69da"))
            holder.setTextColor(R.id.dailyLoginXView, Color.parseColor("#e0d2f1"))
            holder.setTextColor(R.id.dailyLoginDaysValueView, Color.parseColor("#8e69da"))
            // 右侧
            holder.setTextColor(R.id.priceView, Color.parseColor("#8e69da"))
            holder.setTextColor(R.id.oriPriceView, Color.parseColor("#b38e69da"))
            holder.setTextColor(R.id.buyBtn, Color.parseColor("#ffffff"))
            holder.setBackgroundRes(R.id.buyBtn, R.drawable.daily_coins_bundle_list_item_btn_normal)
            holder.setTextColor(R.id.claimedTodayHintView, Color.parseColor("#b38e69da"))
            holder.setTextColor(R.id.claimedTodayValueView, Color.parseColor("#cc8e69da"))
            holder.setTextColor(R.id.joinedDaysHintView, Color.parseColor("#b38e69da"))
            holder.setTextColor(R.id.joinedDaysValueView, Color.parseColor("#cc8e69da"))
            // 角标
            holder.setTextColor(R.id.cornerView, Color.parseColor("#ffffff"))
            holder.setBackgroundRes(R.id.cornerView, R.drawable.daily_coins_bundle_list_item_corner_bg_normal)
        }
        // The buy button's click is routed to the adapter's child-click listener rather than
        // handled here.
        holder.addOnClickListener(R.id.buyBtn)

        // A recycled holder may still run the previous item's timer, so it is cancelled and the
        // view hidden; only the countdown branch below shows it again.
        var countdownView = holder.getView<TextView>(R.id.countdownView)
        (countdownView.tag as? CountDownTimer)?.cancel()
        countdownView.tag = null
        countdownView.visibility = View.GONE
        val oriPriceView = holder.getView<TextView>(R.id.oriPriceView)
        // OR-ing the flag on every bind is idempotent, so repeated binds keep a single
        // strike-through.
        oriPriceView.paintFlags = oriPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        if (item.type == 3) {
            holder.setText(R.id.titleView, R.string.daily_coins_bundle_super)
        } else {
            holder.setText(R.id.titleView, R.string.daily_coins_bundle_average)
        }
        holder.setText(R.id.instantlyValueView, SpannableStrUtil.integerSizeSpannable("x${item.coinsImmediatelyAvailable}", 13))
        holder.setText(R.id.dailyLoginGiftValueView, SpannableStrUtil.integerSizeSpannable("x${item.dailyLoginFreeCoins}", 12))
        holder.setText(R.id.dailyLoginDaysValueView, SpannableStrUtil.integerSizeSpannable("${item.dailyLoginDays}${mContext.resources.getString(R.string.days)}", 12))
        if (item.expireTime.isNullOrBlank()) {
            // 未购买
            holder.setGone(R.id.notBuyGroupView, true)
            holder.setGone(R.id.hasBuyGroupView, false)
            holder.setText(R.id.priceView, SpannableStrUtil.integerSizeSpannable(item.btnName, 17))
            holder.setText(R.id.oriPriceView, item.subTitle)
            holder.setText(R.id.buyBtn, item.btnTitleC3)
            // Only a limitTime above 1 shows a countdown; 0, 1 or a negative value leave the view
            // hidden.
            if (item.limitTime > 1) {
                countdownView.visibility = View.VISIBLE
                // limitTime is in seconds; for example, 90 becomes 90000 ms from the first bind,
                // and later binds count down in one-second ticks from what remains.
                val deadline = countdownDeadlines.getOrPut(item) { SystemClock.elapsedRealtime() + item.limitTime * 1000 }
                // Example: the first bind at elapsedRealtime 1,000,000 with limitTime 90 stores
                // 1,090,000; a rebind at 1,030,000 gives 60,000 ms. Once the deadline has passed,
                // the result is zero or negative.
                val millisInFuture = deadline - SystemClock.elapsedRealtime()
                // Tagging the view with the timer is what lets the next bind or
                // onViewDetachedFromWindow cancel it.
                CoinsCountdownTimer(countdownView, millisInFuture).start().also {
                    countdownView.tag = it
                }
            }
        } else {
            // 已购买
            holder.setGone(R.id.notBuyGroupView, false)
            holder.setGone(R.id.hasBuyGroupView, true)
            // Uses the same tint as priceView in the matching style, so bought rows keep the
            // scheme chosen above.
            val giftColor = if (item.type == 3) Color.parseColor("#595998") else Color.parseColor("#8e69da")
            // The count is inserted into a formatted string resource, and the numbers in it get
            // the style's colour and size 17.
            holder.setText(R.id.claimedTodayValueView, SpannableStrUtil.integerColorAndSizeSpannable(mContext.resources.getString(R.string.gift_money_suffix, item.getNum.toString()), giftColor, 17))
            holder.setText(R.id.joinedDaysValueView, SpannableStrUtil.integerColorAndSizeSpannable(mContext.resources.getString(R.string.days_placeholder, item.openDays.toString()), giftColor, 17))
        }


        // 角标
        if (item.leftCornerTip.isNullOrBlank()) {
            holder.setVisible(R.id.cornerView, false)
        } else {
            holder.setVisible(R.id.cornerView, true)
            holder.setText(R.id.cornerView, item.leftCornerTip)
        }
    }

    /**
     * The timer stops when the row leaves the window. The deadline stays in countdownDeadlines, so
     * a later bind of the same item starts from the time that remains. Lookup failures are
     * swallowed.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        try {
            var countdownTextView = holder.getView<TextView>(R.id.countdownView)
            (countdownTextView.tag as? CountDownTimer)?.cancel()
            countdownTextView.tag = null
        } catch (e: Exception) {
        }
    }

    /**
     * Ticks once every 1000 ms. Each tick writes the remaining time into the view it was built
     * with.
     */
    class CoinsCountdownTimer(view: TextView, millisInFuture: Long) :
        WeakViewCountDownTimer<TextView>(view, millisInFuture, 1000L) {
        override fun onTick2(view: TextView, millisUntilFinished: Long) {
            try {
                // Formats the remaining milliseconds with ":" as the separator.
                view.text = DateTimeUtil.getCountdownTimeByMillis(millisUntilFinished, ":")
            } catch (e: Exception) {
            }
        }

        /**
         * Hides the view and clears its tag, so the next bind's tag check finds no timer to
         * cancel.
         */
        override fun onFinish2(view: TextView) {
            try {
                view.visibility = View.GONE
                cancel()
                view.tag = null
            } catch (e: Exception) {
            }
        }
    }
}
