/*
 * Supplies the tabs of a MagicIndicator common navigator for purchase records. The tab count and
 * titles come from a string-array resource, each tab is a color-transition title, and one line
 * indicator marks the selected tab. A click on a title is passed to tabClickListener with that
 * tab's index and then reported to the Sensors Data click tracker.
 */
package com.tormelin.ereader.ui.adapter

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView as PagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator as PagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter as NavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.UIUtil as DensityUtil
import android.content.Context
import android.view.View
import com.tormelin.ereader3.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * Tab 适配器，负责设置每个 Tab 的样式和内容。
 */
class PurchaseRecordViewPagerIndicatorAdapter(private val context: Context) :
    NavigatorAdapter() {
    /**
     * Callback for title clicks; it receives the clicked view and its index in the title list.
     */
    interface OnTabClickListener {
        fun onTabClick(view: View, position: Int)
    }

    /**
     * Optional; when it is null, clicks are still tracked but not forwarded.
     */
    var tabClickListener: OnTabClickListener? = null

    /**
     * Loaded on first access with the constructor's context and kept for the adapter's lifetime;
     * getCount and getTitleView both read this list, so the tab count and the title indices agree.
     */
    private val titleList by lazy {
        context.resources.getStringArray(R.array.purchase_record_tab_title_list).toList()
    }

    /**
     * 返回指示器的实例，设置指示器的样式和颜色。
     * @param context 上下文对象，用于加载资源和设置控件属性
     * @return 返回创建的 PagerIndicator 实例
     */
   override fun getIndicator(context: Context): PagerIndicator {
        val indicator = LinePagerIndicator(context)
        // MODE_EXACTLY draws the line at lineWidth instead of the title's width. The line is 29 dp
        // wide and 2 dp high with a 1 dp radius, which is half its height, so the ends are fully
        // rounded.
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        indicator.lineHeight =
            DensityUtil.dip2px(context, 2.0).toFloat()
        indicator.lineWidth =
            DensityUtil.dip2px(context, 29.0).toFloat()
        indicator.roundRadius =
            DensityUtil.dip2px(context, 1.0).toFloat()
        // A zero offset keeps the line on the navigator's bottom edge.
        indicator.yOffset = DensityUtil.dip2px(context, 0.0).toFloat()
        // Only one color is given, so the line keeps the same color on every tab.
        indicator.setColors(context.resources.getColor(R.color.main_primary_color))
        return indicator
    }

    /**
     * 返回指定位置的标题视图，用于显示在导航条中。
     *
     * 参数：
     * - @param context 上下文对象，用于创建视图
     * - @param index 标题的位置索引
     *
     * 返回值：
     * - @return 返回创建的 PagerTitleView 实例，作为标题视图
     */
    override fun getTitleView(
        context: Context,
        index: Int
    ): PagerTitleView {
        val titleView = ColorTransitionPagerTitleView(context)
        // Adds 3 dp of padding on the left and right and none above or below.
        val padding = DensityUtil.dip2px(context, 3.0)
        titleView.setPadding(padding, 0, padding, 0)
        // The navigator asks for indices from 0 until getCount(), so index always falls inside
        // titleList.
        titleView.text = titleList[index]
        // ColorTransitionPagerTitleView blends between this color and selectedColor as the pager
        // scrolls.
        titleView.normalColor = context.resources.getColor(R.color.main_text_color)
        titleView.selectedColor = context.resources.getColor(R.color.main_primary_color)
        // The float setter of TextView takes sp units, so this is 15 sp.
        titleView.textSize = 15f
        titleView.setOnClickListener {
            // index is captured for each view, so every title reports its own position.
            tabClickListener?.onTabClick(it, index)
            //region 神策点击埋点
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
            //endregion
        }
        return titleView
   }

    /**
     * 获取当前对象中标题列表的大小。
     *
     * @return 返回标题列表的数量
     */
    override fun getCount(): Int = titleList.size
}
