/*
 * Supplies the title views and the underline indicator for the bookstore tabs in a MagicIndicator
 * common navigator. Titles come lazily from a string array resource, and getCount reports that
 * list's size, so the navigator requests one title view per entry. The useMainColor flag picks the
 * main text and red indicator colours, or white for both. A tap on a title goes to the listener,
 * if one is set, and is then reported to Sensors Data click tracking.
 */
package com.tormelin.ereader.ui.adapter

import android.content.Context
import android.view.View
import com.tormelin.ereader3.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class BookstoreTabNavigatorAdapter(private val context: Context, private val useMainColor: Boolean) : CommonNavigatorAdapter() {

    private var onTabItemClickListener: OnTabItemClickListener? = null

    /**
     * Read on first access, so the resources must be available by then; every index passed to
     * getTitleView must stay below this list's size.
     */
    private val titles by lazy {
        context.resources.getStringArray(R.array.bookstore_tab_title_list).toMutableList()
    }

    fun setOnTabItemClickListener(onTabItemClickListener: OnTabItemClickListener) {
        this.onTabItemClickListener = onTabItemClickListener
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val titleTextView = ScaleTransitionPagerTitleView(context)
        titleTextView.text = titles[index]
        // Normal and selected colours are the same, so the selected tab is marked only by the
        // scale transition, not by colour.
        if (useMainColor) {
            titleTextView.normalColor = context.resources.getColor(R.color.main_text_color)
            titleTextView.selectedColor = context.resources.getColor(R.color.main_text_color)
        } else {
            titleTextView.normalColor = context.resources.getColor(R.color.white)
            titleTextView.selectedColor = context.resources.getColor(R.color.white)
        }
        titleTextView.textSize = 17f
        // Without a registered listener the tap is still tracked but does nothing else.
        titleTextView.setOnClickListener { v ->
            onTabItemClickListener?.onTabItemClick(v, index)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        return titleTextView
    }

    override fun getCount(): Int = titles.size

    override fun getIndicator(context: Context): IPagerIndicator {
        val linePagerIndicator = LinePagerIndicator(context)
        // MODE_EXACTLY draws the line at the fixed 13dp lineWidth instead of the title's width.
        linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
        linePagerIndicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
        linePagerIndicator.lineWidth = UIUtil.dip2px(context, 13.0).toFloat()
        linePagerIndicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
        linePagerIndicator.yOffset = UIUtil.dip2px(context, 3.0).toFloat()
        if (useMainColor) {
            linePagerIndicator.setColors(context.resources.getColor(R.color.main_red_color))
        } else {
            linePagerIndicator.setColors(context.resources.getColor(R.color.white))
        }
        return linePagerIndicator
    }
    
    interface OnTabItemClickListener {
        fun onTabItemClick(v: View, position: Int)
    }
}
