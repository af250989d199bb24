/*
 * Runs the recharge screen: a tab strip above a pager that cannot be swiped, opened with a start
 * tab, referer, source and book id passed as intent extras. A tab tap reports an analytics
 * position and moves the pager. The pager's callbacks then drive the strip and repaint its
 * background. The view model gets the extras and loads data, and each payment request it emits
 * goes to PayBizManager.
 */
package com.tormelin.ereader.pay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.report.base.ReportManager
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class RechargeActivity : BaseBusActivity() {
    companion object {

        fun start(
            activity: Activity?,
            tabIndex: Int,
            referer: String,
            from: String?,
            bookId: String?,
            sendId: String?
        ) {
            // A null activity makes the call do nothing. The extra keys must match the ones read
            // in doOnCreated, and tabIndex picks the page the pager opens on.
            if (activity == null) return

            Intent(activity, RechargeActivity::class.java).apply {
                putExtra("tabIndex", tabIndex)
                putExtra("referer", referer)
                putExtra("from", from)
                putExtra("bookId", bookId)
                putExtra("sendId", sendId)
            }.also {
                activity.startActivity(it)
            }
        }
    }

    /**
     * Start page index from the launch intent, 0 when the extra is absent.
     */
    private var tabIndex = 0

    private val viewModel: RechargeViewModel by lazy {
        getViewModel(RechargeViewModel::class.java)
    }

    override fun doOnCreated(bundle: Bundle?) {
        // The intent is nullable here, so a missing intent also gives tab 0.
        tabIndex = intent?.getIntExtra("tabIndex", 0) ?: 0

        ReportManager.openRechargePage()

        findViewById<FrameLayout>(R.id.backBtn).setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        findViewById<TextView>(R.id.titleView).setText(com.tormelin.ereader3.R.string.recharge_center)

        setupViewPager()

        // Missing string extras are stored as empty strings, not null, before loadData runs and
        // before the pay call reads them.
        viewModel.referer = intent?.getStringExtra("referer") ?: ""
        viewModel.from = intent?.getStringExtra("from") ?: ""
        viewModel.bookId = intent?.getStringExtra("bookId") ?: ""

        viewModel.loadData()
        // A tapped item goes to the pay flow with the last pay method (0 lets the pay manager choose).
        viewModel.payRequest.observe(this) {
            PayBizManager.pay(this, it, 0, viewModel.referer, viewModel.from, viewModel.bookId)
        }
    }

    /**
     * Lint flags the repeated findViewById calls on the same ids in this method, and this
     * suppression turns that check off.
     */
    @SuppressLint("CutPasteId")
    private fun setupViewPager() {


        val indicatorAdapter = RechargeTabAdapter(this).apply {
            setOnTabItemClickListener(object :
                RechargeTabAdapter.OnTabItemClickListener {
                override fun onTabItemClick(view: View, position: Int) {
                    // Only tab positions 0 to 2 report an analytics click. Any other position
                    // still switches the page below.
                    when (position) {
                        0 -> {
                            SensorsDataHelper.reportCDClickPosition(40020100)
                        }

                        1 -> {
                            SensorsDataHelper.reportCDClickPosition(40020200)
                        }

                        2 -> {
                            SensorsDataHelper.reportCDClickPosition(40020300)
                        }
                    }


                    // Swiping is disabled, so this call is how a tap changes pages. The page
                    // change then runs the pager callback, which updates the indicator and
                    // background.
                    findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(position)

                }

            })
        }
        val indicatorNavigator = CommonNavigator(this).apply {
            this.adapter = indicatorAdapter
            isAdjustMode = true /*实现均分*/
        }
        // The navigator only draws the tabs. It follows the pager through the scroll, select and
        // state events forwarded in the callback below.
        findViewById<MagicIndicator>(R.id.viewPagerIndicator).navigator = indicatorNavigator

        findViewById<ViewPager2>(R.id.viewPager).apply {
            // With user input off, pages change only through setCurrentItem calls.
            isUserInputEnabled = false
            // Keeping as many offscreen pages as there are tabs keeps every page alive while
            // another is shown, so going back to a page does not rebuild it.
            offscreenPageLimit = indicatorAdapter.count


            adapter = RechargeViewPagerAdapter(this@RechargeActivity)

            // The callback is registered before the trailing setCurrentItem(tabIndex), so the
            // first jump to the requested tab also reaches the indicator and background.
            // ViewPager2 clamps an out-of-range index into the page range.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    this@RechargeActivity.findViewById<MagicIndicator>(R.id.viewPagerIndicator).onPageScrolled(
                        position,
                        positionOffset,
                        positionOffsetPixels
                    )
                }

                override fun onPageSelected(position: Int) {
                    this@RechargeActivity.findViewById<MagicIndicator>(R.id.viewPagerIndicator).onPageSelected(position)

                    // Each page has its own strip background, and any index past 2 reuses the
                    // first page's.
                    when (position) {
                        0 -> {
                            this@RechargeActivity.findViewById<FrameLayout>(R.id.viewPagerIndicatorGroupView)
                                .setBackgroundResource(com.tormelin.ereader3.R.drawable.recharge_coin_indicator_bg)
                        }

                        1 -> {
                            this@RechargeActivity.findViewById<FrameLayout>(R.id.viewPagerIndicatorGroupView)
                                .setBackgroundResource(com.tormelin.ereader3.R.drawable.recharge_sign_card_indicator_bg)
                        }

                        2 -> {
                            this@RechargeActivity.findViewById<FrameLayout>(R.id.viewPagerIndicatorGroupView)
                                .setBackgroundResource(com.tormelin.ereader3.R.drawable.recharge_vips_card_indicator_bg)
                        }

                        else -> {
                            this@RechargeActivity.findViewById<FrameLayout>(R.id.viewPagerIndicatorGroupView)
                                .setBackgroundResource(com.tormelin.ereader3.R.drawable.recharge_coin_indicator_bg)
                        }

                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                    this@RechargeActivity.findViewById<MagicIndicator>(R.id.viewPagerIndicator).onPageScrollStateChanged(
                        state
                    )
                }
            })
        }.setCurrentItem(tabIndex)
    }

    override fun getLayoutResId() = com.tormelin.ereader3.R.layout.activity_recharge

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }
}
