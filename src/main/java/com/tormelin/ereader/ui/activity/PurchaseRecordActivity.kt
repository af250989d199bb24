/*
 * Shows the purchase-record screen: a tab strip above a paged content area, kept in step in both
 * directions. A tab click reports a click position and moves the pager to that tab. The pager's
 * scroll and selection callbacks are passed on to the indicator, so the highlighted tab follows
 * the page. Swiping is turned off, so the tabs are the only way to change pages.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.ui.adapter.PurchaseRecordViewPagerAdapter
import com.tormelin.ereader.ui.adapter.PurchaseRecordViewPagerIndicatorAdapter

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class PurchaseRecordActivity : BaseBusActivity() {

    companion object LAUNCHER {
        /**
         * A null context makes this do nothing instead of throwing. The intent carries no extras,
         * so the screen needs no arguments.
         */
        fun start(context: Context?) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, PurchaseRecordActivity::class.java))
        }
    }

    /**
     * The layout and the title string come from the ereader3 R class, while the views are looked
     * up through the app's R class, so those ids must exist in this layout.
     */
    override fun getLayoutResId(): Int = com.tormelin.ereader3.R.layout.activity_purchase_record

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).setText(com.tormelin.ereader3.R.string.my_purchase)
        findViewById<FrameLayout>(R.id.backBtn).setOnClickListener {
            finish()
        }
        // 标题
        val indicatorAdapter = PurchaseRecordViewPagerIndicatorAdapter(this)
        indicatorAdapter.tabClickListener = object :
            PurchaseRecordViewPagerIndicatorAdapter.OnTabClickListener {
            override fun onTabClick(v: View, position: Int) {
                // Only positions 0 and 1 report a click position. Any later tab still switches the
                // page but reports nothing.
                if (position == 0) {
                    SensorsDataHelper.reportCDClickPosition(40040100L)
                } else if (position == 1) {
                    SensorsDataHelper.reportCDClickPosition(40040200L)
                }
                // The pager is looked up again on each click because the viewPager local is
                // declared further down.
                findViewById<ViewPager2>(R.id.viewPager).currentItem = position
            }
        }
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = indicatorAdapter
        // 标题自适应
        commonNavigator.adjustMode = true
        findViewById<MagicIndicator>(R.id.viewPagerIndicator).navigator = commonNavigator
        // 内容
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        // With user input off, ViewPager2 changes page only through code, which here means tab
        // clicks.
        viewPager.isUserInputEnabled = false
        // Setting the limit to the tab count keeps every page alive, so switching tabs does not
        // rebuild them. ViewPager2 rejects values below 1, so the indicator adapter must report at
        // least one tab.
        viewPager.offscreenPageLimit = indicatorAdapter.count
        viewPager.adapter = PurchaseRecordViewPagerAdapter(this)
        // 联动
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
                // Passing on all three callbacks lets the indicator animate between tabs and
                // select the one that matches the pager.
                findViewById<MagicIndicator>(R.id.viewPagerIndicator)
                    .onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                findViewById<MagicIndicator>(R.id.viewPagerIndicator).onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                findViewById<MagicIndicator>(R.id.viewPagerIndicator).onPageScrollStateChanged(state)
            }
        })
    }

}
