/*
 * Runs the bookstore screen: a tab strip and a non-swipeable pager whose pages come from server
 * tabs, plus a search toolbar and a bonus entry. On view creation the tab list is restored from
 * saved state or requested from BookstoreViewModel, and its result observer rebuilds the tabs and
 * the pager. Pages report a toolbar wish through OnTabStateListener. updateToolbarStyle then
 * chooses the custom or the white style, but only between onResume and onPause. Clicks and the
 * delayed bonus exposure report fixed analytics positions, and the bonus entry shows only when the
 * user flag and the server action are both present.
 */
package com.tormelin.ereader.ui.fragment

import net.lucode.hackware.magicindicator.ViewPagerHelper as MagicIndicatorHelper
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.lottie.AutoLottieAnimationView
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.BookstoreServerTab
import com.tormelin.ereader.model.LocalBookstoreTabItem
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.ui.activity.SearchActivity
import com.tormelin.ereader.ui.adapter.BookstorePagerAdapter
import com.tormelin.ereader.ui.adapter.BookstoreViewPagerIndicatorAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.BookstoreViewModel
import com.tormelin.ereader.widget.NoScrollableViewPager
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class BookstoreFragment : BaseBusFragment(), View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Set to true in onResume and false in onPause; while it is false, updateToolbarStyle does
     * nothing, so onResume reapplies the style.
     */
    private var resumed: Boolean = false
    /**
     * Last wish reported through tabStateListener; it counts only when the current tab item also
     * allows a custom toolbar.
     */
    private var useCustomToolBar: Boolean = false
    private var toolbarColor: Int = Color.WHITE

    private var navigator: CommonNavigator? = null
    private var pagerAdapter: BookstorePagerAdapter? = null

    /**
     * The view model is created on first access, which happens in observeData.
     */
    private val viewModelLazy = lazy { getViewModel(BookstoreViewModel::class.java) }
    private val bookstoreViewModel: BookstoreViewModel by viewModelLazy

    /**
     * Placeholders built with empty lists; setupViewPager replaces both with adapters over
     * tabItems, and the apply methods swap which one the navigator uses.
     */
    private var customIndicatorAdapter = BookstoreViewPagerIndicatorAdapter(false, arrayListOf())
    private var normalIndicatorAdapter = BookstoreViewPagerIndicatorAdapter(true, arrayListOf())

    /**
     * The list index equals the pager position; onSaveInstanceState stores this list so a
     * recreated view can skip the server load.
     */
    private val tabItems = arrayListOf<LocalBookstoreTabItem>()

    /**
     * Handed to the pager adapter; when no custom toolbar is requested the color falls back to
     * white, so the stored color never outlives the request.
     */
    private val tabStateListener = object : OnTabStateListener {
        override fun onTabStateChanged(useCustomToolBar: Boolean, toolBarColor: Int) {
            this@BookstoreFragment.useCustomToolBar = useCustomToolBar
            if (useCustomToolBar) {
                this@BookstoreFragment.toolbarColor = toolBarColor
            } else {
                this@BookstoreFragment.toolbarColor = Color.WHITE
            }
            updateToolbarStyle()
        }
    }

    private val tabClickListener = object : BookstoreViewPagerIndicatorAdapter.OnTabClickListener {
        override fun onTabClick(view: View, position: Int) {
            // The page is switched before reporting; getOrNull keeps a position past the list end
            // from throwing.
            requireView().findViewById<NoScrollableViewPager>(R.id.viewPager).currentItem = position
            val tab = tabItems.getOrNull(position) ?: return
            // Tab types: 1 home, 2 ranking, 3 category, 4 server-configured tab
            when (tab.type) {
                1 -> {
                    SensorsDataHelper.reportCDClickPosition(30010000L)
                }
                2 -> {
                    SensorsDataHelper.reportCDClickPosition(30020000L)
                }
                3 -> {
                    SensorsDataHelper.reportCDClickPosition(30030000L)
                }
                4 -> {
                    // Server tabs carry their own tracking position, while the built-in tabs
                    // report fixed codes.
                    SensorsDataHelper.reportCDClick(tab.cdTrackPosition)
                }
                else -> {}
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_bookstore
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            // The cast is unchecked, and any failure is swallowed, which leaves tabItems empty so
            // the server load runs instead.
            savedInstanceState?.let {
                val savedTabList = it.getSerializable("tabList")
                (savedTabList as? ArrayList<LocalBookstoreTabItem>)?.let { items ->
                    if (!items.isNullOrEmpty()) {
                        tabItems.addAll(items)
                    }
                }
            }
        } catch (e: Exception) {
        }

        requireView().findViewById<LinearLayout>(R.id.toolbar).setOnClickListener(this)

        // Created once per view; its adapter is set in setupViewPager and swapped on each toolbar
        // style change.
        navigator = CommonNavigator(view.context).apply {
            isAdjustMode = false
        }

        requireView().findViewById<AutoLottieAnimationView>(R.id.bonusView)
            .setOnClickListener(this)

        // Observers are registered before the load is started; restored tabs skip the network and
        // build the pager directly.
        observeData()
        if (tabItems.isEmpty()) {
            bookstoreViewModel.loadServerTabList()
        } else {
            setupViewPager()
        }

        updateBonusView()
    }

    fun observeData() {
        with(bookstoreViewModel) {
            // Each emission clears and rebuilds tabItems and recreates both indicator adapters and
            // the pager adapter.
            serverTabListResultObservable.observe(this@BookstoreFragment) {
                buildTabItems(it)
                setupViewPager()
            }
        }

        UserManager.userObservable.observe(this) {
            // A null user is ignored, so the bonus view keeps its last state.
            if (null == it) {
                return@observe
            }

            updateBonusView()
        }
    }

    /**
     * Order is home, then each server tab, then ranking, then category. Each index is
     * tabItems.size before the add, so it equals the item's position. Example: with two server
     * tabs the indices are 0 home, 1 and 2 server, 3 ranking and 4 category. The third argument is
     * true for home and server tabs and false for ranking and category.
     */
    private fun buildTabItems(serverTabs: ArrayList<BookstoreServerTab>) {
        tabItems.clear()

        tabItems.add(
            LocalBookstoreTabItem(
                0,
                1,
                true,
                resources.getString(R.string.homepage)
            )
        )
        serverTabs.forEach { serverTab ->
            tabItems.add(
                LocalBookstoreTabItem(
                    tabItems.size, 4, true,
                    serverTab.name,
                    serverTab.id,
                    serverTab.cdTrackPosition
                )
            )
        }
        tabItems.add(
            LocalBookstoreTabItem(
                tabItems.size,
                2,
                false,
                resources.getString(R.string.ranking)
            )
        )
        tabItems.add(
            LocalBookstoreTabItem(
                tabItems.size,
                3,
                false,
                resources.getString(R.string.category)
            )
        )
    }

    /**
     * The navigator starts on the custom-style adapter until updateToolbarStyle picks one for the
     * current page.
     */
    private fun setupViewPager() {
        customIndicatorAdapter = BookstoreViewPagerIndicatorAdapter(false, tabItems).apply {
            onTabClickListener = tabClickListener
        }

        normalIndicatorAdapter = BookstoreViewPagerIndicatorAdapter(true, tabItems).apply {
            onTabClickListener = tabClickListener
        }

        navigator?.adapter = customIndicatorAdapter

        pagerAdapter = BookstorePagerAdapter(tabItems, tabStateListener, childFragmentManager)

        // The navigator must be attached before bind, so the indicator follows pager scrolls and
        // selections.
        requireView().findViewById<MagicIndicator>(R.id.viewPagerIndicator).navigator = navigator
        MagicIndicatorHelper.bind(
            requireView().findViewById(R.id.viewPagerIndicator),
            requireView().findViewById(R.id.viewPager)
        )

        requireView().findViewById<NoScrollableViewPager>(R.id.viewPager).apply {
            // Keeps two pages on each side of the current one alive, so nearby tabs are not
            // rebuilt when switching.
            offscreenPageLimit = 2
            adapter = pagerAdapter
            addOnPageChangeListener(this@BookstoreFragment)
        }

    }

    /**
     * Colors the status bar and top container with the color reported by the page, and uses light
     * search icon and hint colors over it.
     */
    private fun applyCustomToolBar() {
        setupCommonImmersionBarWithColorInt(toolbarColor)

        requireView().findViewById<LinearLayout>(R.id.topBarContainer).setBackgroundColor(toolbarColor)

        requireView().findViewById<LinearLayout>(R.id.toolbar)
            .setBackgroundResource(R.drawable.bookstore_toolbar_special_bg)
        requireView().findViewById<TextView>(R.id.searchHintView).setTextColor(
            resources.getColor(
                R.color.bookstore_toolbar_special_search_hint_text_color
            )
        )
        requireView().findViewById<ImageView>(R.id.searchIconView)
            .setImageResource(R.drawable.bookstore_toolbar_search_light_icon)

        navigator?.adapter = customIndicatorAdapter
    }

    /**
     * Restores the white status bar and container, the dark search icon and the normal indicator
     * adapter.
     */
    private fun applyNormalToolBar() {
        setupCommonImmersionBar(R.color.white, R.color.white)

        requireView().findViewById<LinearLayout>(R.id.topBarContainer).setBackgroundResource(R.color.white)

        requireView().findViewById<LinearLayout>(R.id.toolbar)
            .setBackgroundResource(R.drawable.bookstore_toolbar_normal_bg)
        requireView().findViewById<TextView>(R.id.searchHintView)
            .setTextColor(resources.getColor(R.color.bookstore_toolbar_normal_search_hint_text_color))
        requireView().findViewById<ImageView>(R.id.searchIconView)
            .setImageResource(R.drawable.bookstore_toolbar_search_dark_icon)

        navigator?.adapter = normalIndicatorAdapter
    }

    /**
     * A missing item, or one whose customToolBar is false, gets the normal bar. Example:
     * useCustomToolBar true on the ranking tab gives the normal bar, because that item was built
     * with false.
     */
    private fun updateToolbarStyle() {
        if (!resumed) {
            return
        }
        val index =
            requireView().findViewById<NoScrollableViewPager>(R.id.viewPager).currentItem
        val currentTabItem = tabItems.getOrNull(index)
        if (null == currentTabItem) {
            applyNormalToolBar()
        } else if (useCustomToolBar && currentTabItem.customToolBar) {
            applyCustomToolBar()
        } else {
            applyNormalToolBar()
        }
    }

    /**
     * The bonus needs both the user's show flag and a non-empty server action; otherwise the
     * container hides and the animation stops.
     */
    private fun updateBonusView() {
        val user = UserManager.user ?: return
        if (user.bookstoreWelfareShow && !ServerConfigManager.serverConfig.bookstoreActionBonus.isNullOrEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.bonusContainer).visibility = View.VISIBLE
            requireView().findViewById<AutoLottieAnimationView>(R.id.bonusView).playAnimation()

            if (user.bookstoreWelfareRedPoint) {
                requireView().findViewById<View>(R.id.bonusTipView).visibility = View.VISIBLE
            } else {
                requireView().findViewById<View>(R.id.bonusTipView).visibility = View.GONE
            }

            // Once the user has tapped the bonus while its hint showed, this preference hides the
            // hint for good.
            if (AppPreferencesHelper.settingsPrefs.getBoolean(
                    "bookstoreToolbarClicked",
                    false
                )
            ) {
                requireView().findViewById<TextView>(R.id.bonusHintView).visibility = View.GONE
            } else {
                // An empty title hides the hint instead of showing blank text.
                if (user.bookstoreWelfareTitle.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.bonusHintView).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.bonusHintView).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.bonusHintView).text =
                        user.bookstoreWelfareTitle
                }
            }
        } else {
            requireView().findViewById<FrameLayout>(R.id.bonusContainer).visibility = View.GONE
            requireView().findViewById<AutoLottieAnimationView>(R.id.bonusView).cancelAnimation()
            requireView().findViewById<TextView>(R.id.bonusHintView).visibility =
                View.GONE
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Selecting a page re-evaluates the toolbar for the new tab.
     */
    override fun onPageSelected(position: Int) {
        updateToolbarStyle()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    @SensorsDataInstrumented
    override fun onClick(view: View) {
        when (view.id) {
            R.id.toolbar -> {
                // Tapping the whole toolbar row opens search with the source tag.
                SensorsDataHelper.reportCDClickPosition(30050000L)
                SearchActivity.start(
                    context,
                    source = "BookStore"
                )
            }
            R.id.bonusView -> {
                SensorsDataHelper.reportCDClickPosition(30060000L)
                // The preference is written only when the hint was actually visible, so a tap made
                // while it was hidden leaves the preference unchanged.
                if (requireView().findViewById<TextView>(R.id.bonusHintView).visibility == View.VISIBLE) {
                    AppPreferencesHelper.settingsPrefs.putBoolean(
                        "bookstoreToolbarClicked",
                        true
                    )
                    requireView().findViewById<TextView>(R.id.bonusHintView).visibility =
                        View.GONE
                }
                // Runs the server-configured action string for the bonus.
                NdActionUtil.handleAction(
                    activity,
                    ServerConfigManager.serverConfig.bookstoreActionBonus
                )
            }
        }
        // Called after the branches, so every click is tracked, including ids not matched above.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun onPause() {
        super.onPause()

        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true

        updateToolbarStyle()

        // Exposure is reported about 2000 ms after each resume.
        scheduleBonusExposure()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Paired with the restore in doOnViewCreated under the same key.
        outState.putSerializable("tabList", tabItems)
    }

    private fun scheduleBonusExposure() {
        Handler(Looper.getMainLooper()).postDelayed({
            reportBonusExposure()
        }, 2000)
    }

    private fun reportBonusExposure() {
        val user = UserManager.user ?: return
        // The condition is checked again when the delayed task fires, using the same rule as
        // updateBonusView.
        if (user.bookstoreWelfareShow && !ServerConfigManager.serverConfig.bookstoreActionBonus.isNullOrEmpty()) {
            SensorsDataHelper.reportCDExposure(30060000L)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        /**
         * Plain factory; no arguments are put into the fragment.
         */
        fun create(): BookstoreFragment {
            return BookstoreFragment()
        }
    }

    /**
     * Pages report whether they want a colored toolbar and which color; the fragment stores both
     * and restyles.
     */
    interface OnTabStateListener {
        fun onTabStateChanged(useCustomToolBar: Boolean, toolBarColor: Int)
    }
}
