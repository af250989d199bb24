/*
 * Supplies the recharge screen's tab strip to a MagicIndicator CommonNavigator. The tab count and
 * each title come from the recharge_tab_title_list string array. Every tab gets a
 * colour-transition title, and all tabs share one white line indicator. A click on a title is
 * passed, with its index, to an optional OnItemClickListener.
 */
package com.tormelin.ereader.pay

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.UIUtil as DensityUtil
import android.content.Context
import android.graphics.Color
import android.view.View
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader3.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class RechargeViewPagerIndicatorAdapter constructor(private val context: Context) :
    CommonNavigatorAdapter() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * Loaded on first use, so resources are read only when the navigator first asks for the count
     * or a title.
     */
    private val titleList by lazy {
        context.resources.getStringArray(R.array.recharge_tab_title_list).toList()
    }

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getCount(): Int = titleList.size

    override fun getIndicator(context: Context): IPagerIndicator {
        return LinePagerIndicator(context).also {
            it.mode = 2
            // dip2px turns density-independent sizes into pixels; for example, 2 dp becomes 4 px
            // at density 2.
            it.lineHeight = DensityUtil.dip2px(context, 2.0).toFloat()
            it.lineWidth = DensityUtil.dip2px(context, 15.0).toFloat()
            it.roundRadius = DensityUtil.dip2px(context, 1.0).toFloat()
            it.yOffset = DensityUtil.dip2px(context, 13.0).toFloat()
            it.setColors(context.resources.getColor(R.color.white))
        }
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        return ColorTransitionPagerTitleView(context).also {
            val padding = DensityUtil.dip2px(context, 3.0)
            it.setPadding(padding, 0, padding, 0)
            // index is expected to stay below getCount, which keeps the lookup in titleList in
            // range.
            it.text = titleList[index]
            it.normalColor = Color.parseColor("#b8ffffff")
            it.selectedColor = context.resources.getColor(R.color.white)
            it.textSize = if (CDConstants.IS_CHINESE_LANGUAGE) {
                17f
            } else {
                14f
            }
            it.paint.isFakeBoldText = true
            // Inside this lambda, it is the clicked View. listener is read at click time, so a
            // listener set after the tabs are built still receives clicks.
            it.setOnClickListener {
                listener?.onItemClick(it, index)
            }
        }
    }
}
