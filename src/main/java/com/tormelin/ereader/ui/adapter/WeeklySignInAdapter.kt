/*
 * Binds a week of sign-in days into a list with two row layouts: ordinary day cells and one final
 * cell. Each row's view type decides which binder runs, and convertItem prints any exception
 * thrown while binding instead of passing it on. Day cells take their colours from dayFlag (-1, 0
 * or any other value). They choose a one-reward or a several-reward layout from how many reward
 * totals are positive and from the CDConstants region flags. updateSignInResult writes a result
 * onto today's item, sets shouldAnimate and rebinds everything, so the next bind of today's day
 * cell fades in its signed mark once.
 */
package com.tormelin.ereader.ui.adapter

import android.animation.ObjectAnimator
import android.graphics.Color
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.WeeklySignInResult
import com.tormelin.ereader3.R

/**
 * The list may be null, since it is passed straight to the base adapter with null as the default;
 * rows get their layout from the item type registered in init.
 */
class WeeklySignInAdapter(list: ArrayList<WeeklySignInMultiItem>? = null) :
    BaseMultiItemQuickAdapter<WeeklySignInMultiItem, BaseViewHolder>(list) {

    /**
     * View types that each WeeklySignInMultiItem must report; convertItem binds only these two
     * values and leaves a row of any other type untouched.
     */
    companion object {
        const val LAYOUT_TYPE_1 = 1
        const val LAYOUT_TYPE_2 = 2
    }

    /**
     * Each layout must hold the ids its binder looks up, such as rootView, titleView, isSignedView
     * and contentGroupView; a missing id throws during binding, and convertItem catches it.
     */
    init {
        addItemType(LAYOUT_TYPE_1, R.layout.weekly_sign_in_item)
        addItemType(LAYOUT_TYPE_2, R.layout.weekly_sign_in_last_item)
    }

    /**
     * Parsed once per adapter instance and reused on every bind instead of being parsed per row.
     */
    private val textColorGray: Int = Color.parseColor("#b0b0b0")
    private val colorYellow: Int = Color.parseColor("#ffea5f")
    private val colorOrange: Int = Color.parseColor("#ff4902")
    private val colorDark: Int = Color.parseColor("#393939")

    override fun convert(helper: BaseViewHolder, item: WeeklySignInMultiItem) {
        convertItem(helper, item)
    }

    /**
     * Routes on the holder's view type. If a setter throws, the stack trace is printed and the
     * rest of that row is skipped, so the recycled row can keep values from the item it showed
     * before.
     */
    protected fun convertItem(helper: BaseViewHolder, item: WeeklySignInMultiItem) {
        try {
            when (helper.itemViewType) {
                LAYOUT_TYPE_1 -> {
                    bindDayItem(helper, item)
                }
                LAYOUT_TYPE_2 -> {
                    bindLastItem(helper, item)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds one day cell: selection and signed mark, then text colours from dayFlag, then a layout
     * chosen from the reward totals. Rows are recycled, so every colour, visibility and height is
     * set again on each bind and nothing is left over from an earlier item.
     */
    private fun bindDayItem(helper: BaseViewHolder, item: WeeklySignInMultiItem) {
        val root = helper.getView<ViewGroup>(R.id.rootView)
        root.isSelected = item.data.isToday
        helper.setText(R.id.titleView, item.data.title)
        // BaseViewHolder.setGone takes a visible flag: true shows the view and false sets it GONE,
        // so the signed mark shows only when hasSigned is true. Every setGone call below reads the
        // same way.
        helper.setGone(R.id.isSignedView, item.data.hasSigned)

        // Runs only on the first bind of today's cell after updateSignInResult. Clearing the flag
        // here means later rebinds, such as a scroll, do not replay the fade. The fade goes from
        // alpha 0 through 0.5 to 1 over 500 ms.
        if (item.data.isToday && shouldAnimate) {
            ObjectAnimator.ofFloat(helper.getView<View>(R.id.isSignedView), "alpha", 0f, 0.5f, 1f).apply {
                duration = 500
                start()
            }
            shouldAnimate = false
        }

        // There are three colour sets: -1, 0 and any other value, for example 1. Each branch sets
        // the same fourteen text views, so a recycled row keeps no colour from its previous day.
        when (item.data.dayFlag.toInt()) {
            -1 -> {
                helper.setTextColor(R.id.titleView, mContext.resources.getColor(R.color.second_text_color))
                helper.setTextColor(R.id.type1ContentView, textColorGray)
                helper.setTextColor(R.id.type21ContentView, textColorGray)
                helper.setTextColor(R.id.type22ContentView, textColorGray)
                helper.setTextColor(R.id.type23ContentView, textColorGray)
                helper.setTextColor(R.id.type21ExtraView, textColorGray)
                helper.setTextColor(R.id.type22ExtraView, textColorGray)
                helper.setTextColor(R.id.type23ExtraView, textColorGray)
                helper.setTextColor(R.id.type3CoinTextView, textColorGray)
                helper.setTextColor(R.id.type3CoinExtraView, textColorGray)
                helper.setTextColor(R.id.type3GiftTextView, textColorGray)
                helper.setTextColor(R.id.type3GiftExtraView, textColorGray)
                helper.setTextColor(R.id.type3JiFenTextView, textColorGray)
                helper.setTextColor(R.id.type3JiFenExtraView, textColorGray)
            }
            // With dayFlag 0 the type2 extras and the type3 count texts take colorYellow, while
            // the titles, the type1 and type2 amounts and the type3 extra labels are white.
            0 -> {
                helper.setTextColor(R.id.titleView, mContext.resources.getColor(R.color.white))
                helper.setTextColor(R.id.type1ContentView, mContext.resources.getColor(R.color.white))
                helper.setTextColor(R.id.type21ContentView, mContext.resources.getColor(R.color.white))
                helper.setTextColor(R.id.type22ContentView, mContext.resources.getColor(R.color.white))
                helper.setTextColor(R.id.type23ContentView, mContext.resources.getColor(R.color.white))
                helper.setTextColor(R.id.type21ExtraView, colorYellow)
                helper.setTextColor(R.id.type22ExtraView, colorYellow)
                helper.setTextColor(R.id.type23ExtraView, colorYellow)
                helper.setTextColor(R.id.type3CoinTextView, colorYellow)
                helper.setTextColor(R.id.type3CoinExtraView, mContext.resources.getColor(R.color.white))
                helper.setTextColor(R.id.type3GiftTextView, colorYellow)
                helper.setTextColor(R.id.type3GiftExtraView, mContext.resources.getColor(R.color.white))
                helper.setTextColor(R.id.type3JiFenTextView, colorYellow)
                helper.setTextColor(R.id.type3JiFenExtraView, mContext.resources.getColor(R.color.white))
            }
            else -> {
                // The fallback for every dayFlag other than -1 and 0: the amounts are gray, the
                // extras and type3 counts take colorOrange, and the type3 extra labels take
                // colorDark.
                helper.setTextColor(R.id.titleView, mContext.resources.getColor(R.color.main_text_color))
                helper.setTextColor(R.id.type1ContentView, textColorGray)
                helper.setTextColor(R.id.type21ContentView, textColorGray)
                helper.setTextColor(R.id.type22ContentView, textColorGray)
                helper.setTextColor(R.id.type23ContentView, textColorGray)
                helper.setTextColor(R.id.type21ExtraView, colorOrange)
                helper.setTextColor(R.id.type22ExtraView, colorOrange)
                helper.setTextColor(R.id.type23ExtraView, colorOrange)
                helper.setTextColor(R.id.type3CoinTextView, colorOrange)
                helper.setTextColor(R.id.type3CoinExtraView, colorDark)
                helper.setTextColor(R.id.type3GiftTextView, colorOrange)
                helper.setTextColor(R.id.type3GiftExtraView, colorDark)
                helper.setTextColor(R.id.type3JiFenTextView, colorOrange)
                helper.setTextColor(R.id.type3JiFenExtraView, colorDark)
            }
        }

        // Each total adds the sign-card amount to the base amount. For example, gainMoney 10 plus
        // signCardGainMoney 5 gives 15.
        val gainMoney = item.data.gainMoney + item.data.signCardGainMoney
        val gainGift = item.data.gainGift + item.data.signCardGainGift
        val gainPoint = item.data.gainJiFen + item.data.signCardGainJiFen
        // Counts how many of the three reward kinds have a positive total, from 0 to 3. For
        // example, money 15, gift 0 and point 3 give 2.
        var gainTypeCount = 0
        if (gainMoney > 0) {
            gainTypeCount++
        }
        if (gainGift > 0) {
            gainTypeCount++
        }
        if (gainPoint > 0) {
            gainTypeCount++
        }

        // The height is reset to 67 dp on every bind because the overseas several-reward branch
        // raises it to 84 dp, and a recycled row would otherwise keep that.
        val contentGroupView = helper.getView<ViewGroup>(R.id.contentGroupView)
        val params = contentGroupView.layoutParams
        params.height = DisplayUtil.dp2pxInt(mContext, 67f)
        contentGroupView.layoutParams = params

        // The single-reward layout is used when fewer than two kinds are positive, unless the
        // build is abroad and not traditional Chinese. In that build the type3 layout is used even
        // for 0 or 1 kinds. For example, a count of 1 gives type1 at home and type3 abroad.
        if (gainTypeCount < 2 && (!CDConstants.IS_ABROAD || CDConstants.IS_TRADITIONAL_CHINESE)) {
            helper.setGone(R.id.type1GroupView, true)
            helper.setGone(R.id.type2GroupView, false)
            helper.setGone(R.id.type3GroupView, false)
            // Priority is point, then gift, then money. When all three totals are 0, the money
            // branch runs and shows "0" with the coin icon.
            if (gainPoint > 0) {
                helper.setText(R.id.type1ContentView, gainPoint.toString())
                // Only dayFlag -1 uses the dark icon; 0 and every other value use the light one.
                // The same rule picks the small icons in the type2 layout below.
                if (item.data.dayFlag == -1) {
                    helper.setImageResource(R.id.type1ImageView, R.drawable.weekly_sign_in_point_dark_big)
                } else {
                    helper.setImageResource(R.id.type1ImageView, R.drawable.weekly_sign_in_point_light_big)
                }
            } else if (gainGift > 0) {
                helper.setText(R.id.type1ContentView, gainGift.toString())
                if (item.data.dayFlag == -1) {
                    helper.setImageResource(R.id.type1ImageView, R.drawable.weekly_sign_in_gift_dark_big)
                } else {
                    helper.setImageResource(R.id.type1ImageView, R.drawable.weekly_sign_in_gift_light_big)
                }
            } else {
                helper.setText(R.id.type1ContentView, gainMoney.toString())
                if (item.data.dayFlag == -1) {
                    helper.setImageResource(R.id.type1ImageView, R.drawable.weekly_sign_in_coin_dark_big)
                } else {
                    helper.setImageResource(R.id.type1ImageView, R.drawable.weekly_sign_in_coin_light_big)
                }
            }
        } else {
            // 海外非繁体版本使用布局3，否则使用布局2
            helper.setGone(R.id.type1GroupView, false)
            // Abroad and not traditional Chinese: the type3 group is shown and the content area is
            // made 84 dp tall to fit its extra line of text.
            if (CDConstants.IS_ABROAD && !CDConstants.IS_TRADITIONAL_CHINESE) {
                helper.setGone(R.id.type2GroupView, false)
                helper.setGone(R.id.type3GroupView, true)

                val contentGroupView = helper.getView<ViewGroup>(R.id.contentGroupView)
                val params = contentGroupView.layoutParams
                params.height = DisplayUtil.dp2pxInt(mContext, 84f)
                contentGroupView.layoutParams = params

                // Each kind is hidden when its total is 0. Otherwise the text is the total joined
                // to the extra amount by "+" when the extra is positive. For example, total 15
                // with ExtGainMoney 5 shows "15+5", and with 0 shows "15".
                if (gainMoney > 0) {
                    helper.setGone(R.id.type3CoinTextView, true)
                    helper.setGone(R.id.type3CoinExtraView, true)
                    val money = gainMoney.toString()
                    val moneyExtra = item.data.ExtGainMoney
                    helper.setText(R.id.type3CoinTextView, if (moneyExtra > 0) "${money}+$moneyExtra" else money)
                } else {
                    helper.setGone(R.id.type3CoinTextView, false)
                    helper.setGone(R.id.type3CoinExtraView, false)
                }
                if (gainGift > 0) {
                    helper.setGone(R.id.type3GiftTextView, true)
                    helper.setGone(R.id.type3GiftExtraView, true)
                    val gift = gainGift.toString()
                    val giftExtra = item.data.ExtGainGift
                    helper.setText(R.id.type3GiftTextView, if (giftExtra > 0) "${gift}+$giftExtra" else gift)
                } else {
                    helper.setGone(R.id.type3GiftTextView, false)
                    helper.setGone(R.id.type3GiftExtraView, false)
                }
                if (gainPoint > 0) {
                    helper.setGone(R.id.type3JiFenTextView, true)
                    helper.setGone(R.id.type3JiFenExtraView, true)
                    val point = gainPoint.toString()
                    val pointExtra = item.data.ExtGainJiFen
                    helper.setText(R.id.type3JiFenTextView, if (pointExtra > 0) "${point}+$pointExtra" else point)
                } else {
                    helper.setGone(R.id.type3JiFenTextView, false)
                    helper.setGone(R.id.type3JiFenExtraView, false)
                }
            } else {
                // The type2 layout has up to three rows: money, gift and point. Each row shows
                // only when its total is positive. The extra view beside it appears only when the
                // Ext amount is not 0, and it is written with a leading "+". For example, 5
                // becomes "+5".
                helper.setGone(R.id.type2GroupView, true)
                helper.setGone(R.id.type3GroupView, false)
                // 奖励图标/金额：根据签到奖励类型和状态改变
                if (gainMoney > 0) {
                    helper.setGone(R.id.type21ViewGroup, true)
                    if (item.data.dayFlag == -1) {
                        helper.setImageResource(R.id.type21ImageView, R.drawable.weekly_sign_in_coin_dark_small)
                    } else {
                        helper.setImageResource(R.id.type21ImageView, R.drawable.weekly_sign_in_coin_light_small)
                    }
                    helper.setText(R.id.type21ContentView, gainMoney.toString())
                    if (item.data.ExtGainMoney == 0) {
                        helper.setGone(R.id.type21ExtraView, false)
                    } else {
                        helper.setGone(R.id.type21ExtraView, true)
                        helper.setText(R.id.type21ExtraView, "+${item.data.ExtGainMoney}")
                    }
                } else {
                    helper.setGone(R.id.type21ViewGroup, false)
                }
                if (gainGift > 0) {
                    helper.setGone(R.id.type22GroupView, true)
                    if (item.data.dayFlag == -1) {
                        helper.setImageResource(R.id.type22ImageView, R.drawable.weekly_sign_in_gift_dark_small)
                    } else {
                        helper.setImageResource(R.id.type22ImageView, R.drawable.weekly_sign_in_gift_light_small)
                    }
                    helper.setText(R.id.type22ContentView, gainGift.toString())
                    if (item.data.ExtGainGift == 0) {
                        helper.setGone(R.id.type22ExtraView, false)
                    } else {
                        helper.setGone(R.id.type22ExtraView, true)
                        helper.setText(R.id.type22ExtraView, "+${item.data.ExtGainGift}")
                    }
                } else {
                    helper.setGone(R.id.type22GroupView, false)
                }
                if (gainPoint > 0) {
                    helper.setGone(R.id.type23GroupView, true)
                    if (item.data.dayFlag == -1) {
                        helper.setImageResource(R.id.type23ImageView, R.drawable.weekly_sign_in_point_dark_small)
                    } else {
                        helper.setImageResource(R.id.type23ImageView, R.drawable.weekly_sign_in_point_light_small)
                    }
                    helper.setText(R.id.type23ContentView, gainPoint.toString())
                    if (item.data.ExtGainJiFen == 0) {
                        helper.setGone(R.id.type23ExtraView, false)
                    } else {
                        helper.setGone(R.id.type23ExtraView, true)
                        helper.setText(R.id.type23ExtraView, "+${item.data.ExtGainJiFen}")
                    }
                } else {
                    helper.setGone(R.id.type23GroupView, false)
                }
            }
        }
    }

    /**
     * Binds the final cell. Selection, title and signed mark work as in day cells, but there is no
     * fade here, and the subtitle replaces the reward icons.
     */
    private fun bindLastItem(helper: BaseViewHolder, item: WeeklySignInMultiItem) {
        val root = helper.getView<ViewGroup>(R.id.rootView)
        root.isSelected = item.data.isToday
        helper.setText(R.id.titleView, item.data.title)
        helper.setGone(R.id.isSignedView, item.data.hasSigned)

        // 海外非繁体版本：内容区加高，副标题居中
        val changeLayout = CDConstants.IS_ABROAD && !CDConstants.IS_TRADITIONAL_CHINESE
        // Both branches set the height, so a recycled final cell always gets 84 dp for the
        // overseas non-traditional build and 67 dp otherwise.
        if (changeLayout) {
            val contentGroupView = helper.getView<ViewGroup>(R.id.contentGroupView)
            val params = contentGroupView.layoutParams
            params.height = DisplayUtil.dp2pxInt(mContext, 84f)
            contentGroupView.layoutParams = params

        } else {
            val contentGroupView = helper.getView<ViewGroup>(R.id.contentGroupView)
            val params = contentGroupView.layoutParams
            params.height = DisplayUtil.dp2pxInt(mContext, 67f)
            contentGroupView.layoutParams = params
        }

        val subTitleView = helper.getView<TextView>(R.id.subTitleView)
        // Only dayFlag 0 builds a subtitle from the reward totals; any other value shows the fixed
        // mysterious_gifts string with 5 dp top padding.
        if (item.data.dayFlag.toInt() == 0) {
            helper.setTextColor(R.id.titleView, mContext.resources.getColor(R.color.white))
            helper.setTextColor(R.id.subTitleView, mContext.resources.getColor(R.color.white))
            // 动态
            if (changeLayout) {
                // TextView.textSize is in sp. The overseas layout centres the subtitle at 7 sp
                // with no padding, and the other layout pins it to the top left at 9 sp with 5 dp
                // top padding.
                subTitleView.gravity = Gravity.CENTER
                subTitleView.textSize = 7f
                subTitleView.setPadding(0, 0, 0, 0)
            } else {
                subTitleView.gravity = Gravity.TOP or Gravity.LEFT
                subTitleView.textSize = 9f
                subTitleView.setPadding(0, DisplayUtil.dp2pxInt(mContext, 5f), 0, 0)
            }
            // Builds HTML: for each kind with a positive total, the number goes in a font tag,
            // followed by its label from resources. In the overseas layout a br after the number
            // puts the label on its own line. For example, money 15 and point 3 give "15 money", a
            // line break, then "3 point".
            var content = ""
            val gainMoney = item.data.gainMoney + item.data.signCardGainMoney
            if (gainMoney > 0) {
                val resultGain = if (changeLayout) { // 如果是增加了一排字，用黄色
                    String.format("<font color='#ffea5f'>%d </font><br>", gainMoney)
                } else {
                    String.format("<font color='#ffffff'>%d </font>", gainMoney)
                }
                content += "$resultGain${mContext.resources.getString(R.string.money)} "
            }
            val gainGift = item.data.gainGift + item.data.signCardGainGift
            if (gainGift > 0) {
                // A kind adds a leading br only after some earlier kind has already written
                // content, so the first kind shown never starts with a blank line.
                if (content.isNotBlank()) {
                    content += "<br>"
                }
                val resultGift = if (changeLayout) { // 如果是增加了一排字，用黄色
                    String.format("<font color='#ffea5f'>%d </font><br>", gainGift)
                } else {
                    String.format("<font color='#ffffff'>%d </font>", gainGift)
                }
                content += "$resultGift${mContext.resources.getString(R.string.gift_money)} "
            }
            val gainPoint = item.data.gainJiFen + item.data.signCardGainJiFen
            if (gainPoint > 0) {
                if (content.isNotBlank()) {
                    content += "<br>"
                }
                val resultPoint = if (changeLayout) { // 如果是增加了一排字，用黄色
                    String.format("<font color='#ffea5f'>%d </font><br>", gainPoint)
                } else {
                    String.format("<font color='#ffffff'>%d </font>", gainPoint)
                }
                content += "$resultPoint${mContext.resources.getString(R.string.point)} "
            }
            // When all three totals are 0 the subtitle is not set, so it keeps the layout's text
            // or the text from this row's previous bind.
            if (content.isNotBlank()) {
                // Html.fromHtml parses the font colour and br tags built above into styled text.
                helper.setText(R.id.subTitleView, Html.fromHtml(content))
            }
        } else {
            // 静态
            subTitleView.setPadding(0, DisplayUtil.dp2pxInt(mContext, 5f), 0, 0)
            helper.setText(R.id.subTitleView, R.string.mysterious_gifts)
        }
    }

    /**
     * Shared by updateSignInResult, which sets it, and bindDayItem, which reads it and clears it
     * after starting the fade.
     */
    private var shouldAnimate = false

    /**
     * Copies the sign-in result onto the first item whose day is today. It then rebinds every cell
     * and stops, so only one item is updated even if several report isToday. If no item is
     * today, nothing changes and no animation is armed.
     */
    fun updateSignInResult(signInResult: WeeklySignInResult) {
        data.forEach {
            if (it.data.isToday) {
                // hasSigned drives isSignedView on the rebind. The three Ext amounts feed the "+n"
                // extras in the type2 layout and the "a+b" texts in the type3 layout.
                it.data.hasSigned = signInResult.isSign
                it.data.ExtGainMoney = signInResult.ExtGainMoney
                it.data.ExtGainGift = signInResult.ExtGainGift
                it.data.ExtGainJiFen = signInResult.ExtGainJiFen
                // Set before notifyDataSetChanged, so the rebind of today's day cell already sees
                // it and plays the fade.
                shouldAnimate = true
                notifyDataSetChanged()
                return
            }
        }
    }
}
