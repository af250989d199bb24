/*
 * Builds the tab titles and underline indicator for a MagicIndicator CommonNavigator, taking the
 * titles from a string-array resource. getCount and getTitleView share one lazily loaded title
 * list. A tab click goes first to the optional listener and then to Sensors Data click tracking.
 */
package com.tormelin.ereader.pay

import android.content.Context
import android.graphics.Color
import android.view.View
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader3.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class RechargeTabAdapter(private val context: Context) : CommonNavigatorAdapter() {

    /**
     * Stays null until setOnTabItemClickListener is called, so clicks before that are only
     * tracked.
     */
    private var tabItemClickListener: OnTabItemClickListener? = null
    /**
     * Loaded on first use and then cached, so getTitleView indices must stay below this size.
     */
    private val titles: List<String> by lazy {
        context.resources.getStringArray(R.array.recharge_tab_title_list).toList()
    }

    fun setOnTabItemClickListener(onTabItemClickListener: OnTabItemClickListener) {
        tabItemClickListener = onTabItemClickListener
    }

    override fun getCount() = titles.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        return ColorTransitionPagerTitleView(context).apply {
            // Converts 3dp to pixels and uses it as the left and right padding, with no vertical
            // padding.
            UIUtil.dip2px(context, 3.0).run {
                setPadding(this, 0, this, 0)
            }
            text = titles[index]
            normalColor = Color.parseColor("#b8ffffff")
            selectedColor = context.resources.getColor(R.color.white)
            // Uses 17 when CDConstants.IS_CHINESE_LANGUAGE is true and 14 otherwise.
            setTextSize(
                if (CDConstants.IS_CHINESE_LANGUAGE) {
                    17.0f
                } else {
                    14.0f
                }
            )
            paint.isFakeBoldText = true
            // The click handler captures index, so the listener receives that tab's position.
            setOnClickListener { view ->
                tabItemClickListener?.onTabItemClick(view, index)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        return LinePagerIndicator(context).apply {
            // MODE_EXACTLY draws the line at the fixed lineWidth (15dp) instead of the title's
            // width.
            mode = LinePagerIndicator.MODE_EXACTLY
            lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
            lineWidth = UIUtil.dip2px(context, 15.0).toFloat()

            roundRadius = UIUtil.dip2px(context, 1.0).toFloat()
            yOffset = UIUtil.dip2px(context, 13.0).toFloat()
            setColors(context.resources.getColor(R.color.white))
        }
    }

    interface OnTabItemClickListener {
        fun onTabItemClick(view: View, index: Int)
    }

}
