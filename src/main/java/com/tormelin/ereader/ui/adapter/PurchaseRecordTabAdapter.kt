/*
 * Supplies the tab titles and the underline indicator for a MagicIndicator CommonNavigator that
 * shows purchase-record tabs. The titles come from a string array resource. They are read once and
 * shared by getCount and getTitleView, so the tab count and the labels stay in step. Each title
 * fades between the main text colour and the red colour. A click passes the view and its index to
 * the listener set through setTabItemClickListener.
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class PurchaseRecordTabAdapter(private val context: Context) : CommonNavigatorAdapter() {

    private var tabItemClickListener: OnTabItemClickListener? = null

    /**
     * Read from resources on first use and reused after that; the array's length sets getCount and
     * each entry is one tab label.
     */
    private val tabTitles by lazy {
        context.resources.getStringArray(R.array.purchase_record_tab_title_list).asList()
    }

    fun setTabItemClickListener(onTabItemClickListener: OnTabItemClickListener) {
        this.tabItemClickListener = onTabItemClickListener
    }

    interface OnTabItemClickListener {
        fun onTabItemClick(v: View, index: Int)
    }

    /**
     * index comes from the navigator and must be below getCount, otherwise tabTitles[index]
     * throws.
     */
    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        return ColorTransitionPagerTitleView(context).apply {
            UIUtil.dip2px(context, 3.0).let {
                setPadding(it, 0, it, 0)
            }
            text = tabTitles[index]
            normalColor = this@PurchaseRecordTabAdapter.context.resources.getColor(R.color.main_text_color)
            selectedColor = this@PurchaseRecordTabAdapter.context.resources.getColor(R.color.main_red_color)
            textSize = 15f

            // If no listener has been set, nothing handles the tab change, but the click still
            // goes to the analytics helper.
            setOnClickListener {v ->
                tabItemClickListener?.onTabItemClick(v, index)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
    }

    override fun getCount(): Int {
        return tabTitles.size
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        return LinePagerIndicator(context).apply {
            // MODE_EXACTLY draws the line at the fixed 29dp lineWidth rather than at the title's
            // width.
            mode = LinePagerIndicator.MODE_EXACTLY
            lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
            lineWidth = UIUtil.dip2px(context, 29.0).toFloat()
            roundRadius = UIUtil.dip2px(context, 1.0).toFloat()
            yOffset = UIUtil.dip2px(context, 0.0).toFloat()
            setColors(context.resources.getColor(R.color.main_red_color))
        }
    }
}
