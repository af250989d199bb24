/*
 * Feeds a MagicIndicator CommonNavigator with one title view per tab item plus a line indicator.
 * The navigator asks getCount for the number of tabs, then getTitleView for each index and
 * getIndicator once. isLightBackground picks the colour scheme for both titles and indicator. A
 * click on a title only calls onTabClickListener with its index; the adapter itself does not
 * change the selected page, so the listener has to do that.
 */
package com.tormelin.ereader.ui.adapter

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.UIUtil
import android.content.Context
import android.graphics.Typeface
import android.view.View
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.model.LocalBookstoreTabItem
import com.tormelin.ereader3.R
import java.util.ArrayList
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * tabItems is read on every getTitleView and getCount call, so each index the navigator passes
 * must be below tabItems.size.
 */
class BookstoreViewPagerIndicatorAdapter(
  private val isLightBackground: Boolean,
  private val tabItems: ArrayList<LocalBookstoreTabItem>
) : CommonNavigatorAdapter() {

  override fun getTitleView(context: Context, index: Int): IPagerTitleView {
    // The anonymous subclass marks the selected tab by weight: bold when selected, normal when
    // deselected.
    val simplePagerTitleView = object : ScaleTransitionPagerTitleView(context) {
      // selected tab: bold title
      override fun onSelected(index: Int, totalCount: Int) {
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
      }

      // deselected tab: normal title
      override fun onDeselected(index: Int, totalCount: Int) {
        typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
      }

    }

    simplePagerTitleView.text = tabItems[index].title
    // On a light background normal and selected titles differ in colour; on a dark one both are
    // white, so only the bold weight marks the selected tab.
    if (isLightBackground) {
      simplePagerTitleView.normalColor =
        context.resources.getColor(R.color.main_text_color)
      simplePagerTitleView.selectedColor =
        context.resources.getColor(R.color.main_primary_color)
    } else {
      simplePagerTitleView.normalColor = context.resources.getColor(R.color.white)
      simplePagerTitleView.selectedColor = context.resources.getColor(R.color.white)
    }
    simplePagerTitleView.textSize = 17f
    // The index captured here is the tab's position; with no listener set, clicks do nothing.
    simplePagerTitleView.setOnClickListener {
      onTabClickListener?.onTabClick(it, index)
    }
    // 13 dp of horizontal padding on each side, converted through the project's dp extension.
    simplePagerTitleView.setPadding(13.dp, 0, 13.dp, 0)
    return simplePagerTitleView
  }

  override fun getIndicator(context: Context): IPagerIndicator {
    val indicator = LinePagerIndicator(context)
    // MODE_EXACTLY draws the line at the fixed lineWidth of 18 dp rather than the title's width, 3
    // dp high with 1 dp rounded corners.
    indicator.mode = LinePagerIndicator.MODE_EXACTLY
    indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
    indicator.lineWidth = UIUtil.dip2px(context, 18.0).toFloat()
    indicator.roundRadius = UIUtil.dip2px(context, 1.0).toFloat()
    indicator.yOffset = UIUtil.dip2px(context, 3.0).toFloat()
    // The indicator colour follows the selected title colour: primary colour on light backgrounds,
    // white otherwise.
    if (isLightBackground) {
      indicator.setColors(context.resources.getColor(R.color.main_primary_color))
    } else {
      indicator.setColors(context.resources.getColor(R.color.white))
    }
    return indicator
  }

  override fun getCount(): Int {
    return tabItems.size
  }

  /**
   * Set by the caller after construction; it stays null until then.
   */
  var onTabClickListener: OnTabClickListener? = null

  interface OnTabClickListener {
    fun onTabClick(view: View, index: Int)
  }

}
