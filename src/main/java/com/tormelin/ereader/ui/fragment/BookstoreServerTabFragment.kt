/*
 * Shows one server-driven bookstore tab as a vertical list of sections, loaded through
 * BookstoreServerTabViewModel and reloaded by pull-to-refresh, which is throttled to once every 30
 * seconds. Adapter callbacks send clicks to web pages, book lists or book detail screens and
 * report click and exposure events through SensorsDataHelper. A scroll listener keeps a running
 * vertical offset and blends the toolbar color when the first item is a banner, passing that state
 * to the parent listener only while resumed. An exposure helper on the list reports visible
 * positions, which are turned into track positions by walking each item's view tree, with the
 * banner reported separately.
 */
package com.tormelin.ereader.ui.fragment

import android.animation.ArgbEvaluator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader3.R
import com.tormelin.app.ereader.R as AppR
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.getVisibleAreaPercent
import com.tormelin.ereader.core.widget.NestedRecyclerView
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.model.BookstoreServerTabBookListPage
import com.tormelin.ereader.model.BookstoreServerTabSectionBook
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.adapter.BookstoreServerTabAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.RecyclerViewExposureHelper
import com.tormelin.ereader.viewmodel.BookstoreServerTabViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zhpan.bannerview.BannerViewPager

class BookstoreServerTabFragment : BaseBusFragment() {

    /**
     * Keeps the load-timing event to one report per fragment instance, even if the view is created
     * again.
     */
    private var hasReportedLoadTiming = false
    private var pageStartTime = 0L
    private var parentListener: BookstoreFragment.OnTabStateListener? = null
    /**
     * Set on each exposure pass when a banner item is on screen, and checked by
     * reportBannerExposure so page changes on an off-screen banner are not reported.
     */
    private var bannerExposed = false

    // Scroll-based toolbar color
    private var scrollOffset = 0
    /**
     * Scroll distance in pixels after which the toolbar always uses the end color.
     */
    private val scrollThreshold = 130.dp
    private val toolbarStartColor = ContextCompat.getColor(CDApplication.CONTEXT, R.color.bookstore_server_tab_custom_toolbar_start_color)
    private val toolbarEndColor = ContextCompat.getColor(CDApplication.CONTEXT, R.color.bookstore_server_tab_custom_toolbar_end_color)
    private val argbEvaluator = ArgbEvaluator()

    /**
     * Updated on every pull, including rejected ones, so repeated pulls keep extending the wait: a
     * refresh at 0 s, a pull at 20 s (rejected) and a pull at 45 s (25 s after the last pull, also
     * rejected).
     */
    private var lastRefreshTime = 0L
    /**
     * Mirrors onResume and onPause, and gates exposure reports, book clicks and toolbar callbacks
     * to the parent.
     */
    private var resumed = false
    fun setParentListener(listener: BookstoreFragment.OnTabStateListener?) {
        parentListener = listener
    }
    
    /**
     * Created lazily, so the view model is first obtained in doOnViewCreated.
     */
    private val viewModel by lazy { getViewModel(BookstoreServerTabViewModel::class.java) }
    
    private var adapter: BookstoreServerTabAdapter? = null
    private var tabIndex = 0
    private var bookListPage = BookstoreServerTabBookListPage()

    companion object {
        // Stores the tab index under the same key that doOnViewCreated reads back.
        fun newInstance(tabIndex: Int): BookstoreServerTabFragment {
            val fragment = BookstoreServerTabFragment()
            val args = Bundle()
            args.putInt("", tabIndex)
            fragment.arguments = args
            return fragment
        }
    }
    
    override fun getLayoutResId(): Int =
        R.layout.fragment_bookstore_server_tab

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        pageStartTime = System.currentTimeMillis()
        // Get tab index from arguments
        tabIndex = arguments?.getInt("", -1000) ?: -1000
        // Without a stored index, the method returns before the refresh listener, adapter, list or
        // data load are set up, so the tab stays empty.
        if (tabIndex == -1000) {
            return
        }
        
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(AppR.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener {
            val now = System.currentTimeMillis()
            // A pull within 30 seconds of the previous pull only hides the spinner and loads
            // nothing.
            if (now - lastRefreshTime > 30_000) {
                refreshData()
            } else {
                swipeRefreshLayout.isRefreshing = false
            }
            lastRefreshTime = now
        }

        swipeRefreshLayout.isRefreshing = true

        // Initialize adapter
        adapter = BookstoreServerTabAdapter(this).also {
            it.setListener(object : BookstoreServerTabAdapter.BookstoreItemListener {
                override fun onExposure(position: String, trackList: ArrayList<String>) {
                    if (!resumed) return
                    SensorsDataHelper.reportCDExposure(position, trackList)
                }

                override fun onMoreClick(actionCode: String, trackPosition: String) {
                    val action = NdActionUtil.createAction(activity, actionCode)
                    // When createAction returns an action, no navigation is done here, and the
                    // click is reported at most once before returning.
                    if (action != null) {
                        // The click is reported here only when the action carries no track position of its own
                        if (action.cdTrackPosition.isNullOrBlank()) {
                            SensorsDataHelper.reportCDClick(trackPosition)
                        }
                        return
                    }

                    // Starts empty so the reported position falls back to trackPosition unless a
                    // parsed action supplies a non-blank one.
                    var sensorsPosition: String? = ""

                    // The "http" prefix check alone already matches https links.
                    if (actionCode.startsWith("http") || actionCode.startsWith("https")) { // to webpage
                        CDWebViewActivity.start(context, actionCode)
                    } else {

                        try {
                            val ndActionDetail = NdActionUtil.parseAction(actionCode)
                            if (ndActionDetail != null) {
                                sensorsPosition = ndActionDetail.cdTrackPosition

                                val actionId =
                                    ndActionDetail.parsedActionParamsMap["actionid"] as String? ?: ""

                                // The action id is compared case-insensitively, and any missing
                                // parameter becomes an empty string. Other ids open nothing, but
                                // the click is still reported below. A parameter that is not a
                                // String throws, and the catch block handles it.
                                if (actionId.equals("9004", true)) {
                                    val title =
                                        ndActionDetail.parsedActionParamsMap["title"] as String?
                                            ?: ""
                                    val subTitle =
                                        ndActionDetail.parsedActionParamsMap["id"] as String?
                                            ?: ""
                                    val type =
                                        ndActionDetail.parsedActionParamsMap["type"] as String?
                                            ?: ""
                                    val channel =
                                        ndActionDetail.parsedActionParamsMap["channel"] as String?
                                            ?: ""

                                    BookListActivity.start(
                                        context,
                                        title,
                                        subTitle,
                                        type,
                                        channel
                                    )
                                } else if (actionId.equals("9002", true)) {
                                    val bookId =
                                        ndActionDetail.parsedActionParamsMap["bookid"] as String?
                                            ?: ""
                                    BookDetailActivity.startWithBook(
                                        context,
                                        bookId
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // For example, a parsed position "A" is reported as "A", while a null or blank
                    // one reports trackPosition instead.
                    val clickPosition = if (sensorsPosition.isNullOrBlank()) trackPosition else sensorsPosition

                    SensorsDataHelper.reportCDClick(clickPosition)
                }

                override fun onBannerPageSelected(
                    index: Int,
                    book: BookstoreServerTabSectionBook
                ) {
                    // reportBannerExposure itself checks resumed and bannerExposed, so page
                    // changes are reported only while the banner is visible.
                    reportBannerExposure(book)
                }

                override fun onBookClickInSection(index: Int, bookClicked: BookstoreServerTabSectionBook,
                                                  allBooks: ArrayList<BookstoreServerTabSectionBook>) {
                    // While paused, a click neither reports nor navigates.
                    if (!resumed) return
                    SensorsDataHelper.reportCDClick(bookClicked.cdTrackPosition)

                    // With no sibling list, only the clicked book and its cover are opened.
                    // Otherwise the whole section is passed with the clicked index, so the detail
                    // screen can start on that book.
                    if (allBooks.isEmpty()) {
                        BookDetailActivity.startWithBook(context, bookClicked.bookId, bookClicked.coverUrl)
                        return
                    }

                    val bookIds = ArrayList<BookDetailBannerItem>()
                    for (book in allBooks) { bookIds.add(BookDetailBannerItem(book.bookId, book.coverUrl)) }
                    BookDetailActivity.start(context, bookIds, index)
                }
            })
        }

        // Setup RecyclerView
        val recyclerView = requireView().findViewById<NestedRecyclerView>(AppR.id.bookstoreRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // The listener is held by this fragment and removed in onDestroyView.
        recyclerView.addOnScrollListener(scrollListener)

        RecyclerViewExposureHelper(
            recyclerView,
            1,
            object : RecyclerViewExposureHelper.ExposureCallback {
                override fun onExposed(positions: ArrayList<Int>) {
                    reportVisibleExposure(positions)
                }
            },
            viewLifecycleOwner
        )

        // Setup ViewModel observers
        observeBookList()

        // Load data
        viewModel.loaded = false
        refreshData()

        // Measures the time from the start of doOnViewCreated to just after the first load request
        // is made, not until data arrives.
        if (!hasReportedLoadTiming) {
            hasReportedLoadTiming = true
            SensorsDataHelper.reportPageViewLoadTiming(
                30000013L,
                System.currentTimeMillis() - pageStartTime
            )
        }
    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView so requireView still returns the view.
        val recyclerView = requireView().findViewById<NestedRecyclerView>(AppR.id.bookstoreRecyclerView)
        recyclerView.removeOnScrollListener(scrollListener)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        // Updates made while paused are not sent to the parent, so the current toolbar state is
        // sent again on resume.
        resumed = true
        updateToolbarColor()
    }

    // Execute refresh
    fun refreshData() {
        // Public and dependent on requireView, so calling it without a view throws.
        requireView().findViewById<SwipeRefreshLayout>(AppR.id.swipeRefreshLayout).isRefreshing = true
        viewModel.loadBookList(tabIndex)
    }
    private fun observeBookList() {
        viewModel.bookListObservable.observe(viewLifecycleOwner) { result ->
            applyBookListResult(result)
        }
    }
    /**
     * Every result hides the spinner. Only a Success with a non-null page replaces the list, so
     * Failure and Empty leave the previous sections shown.
     */
    private fun applyBookListResult(result: Result2<BookstoreServerTabBookListPage?>) {
        requireView().findViewById<SwipeRefreshLayout>(AppR.id.swipeRefreshLayout).isRefreshing = false
        when (result) {
            is Result2.Success -> result.value?.let {

                bookListPage = it

                // The cache size is at least 2. For example, 5 sections give 5 and 1 section gives
                // 2.
                val preCacheCount = if (it.sectionList.size > 2) it.sectionList.size else 2
                requireView().findViewById<NestedRecyclerView>(AppR.id.bookstoreRecyclerView)
                    .setItemViewCacheSize(preCacheCount)

                adapter?.setNewData(it.sectionList)
            }

            is Result2.Failure -> {

            }

            is Result2.Empty -> {

            }
            else -> {}
        }
    }

    // ── Scroll-based toolbar color ──

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // The offset is a running sum of dy since the listener was attached, growing as
            // content scrolls up.
            scrollOffset += dy
            updateToolbarColor()
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Any change of scroll state (drag, settle or idle) posts the hide event.
            LiveEventBus.get<Unit>("hideUserActivityAdFloatView").post(Unit)
        }
    }

    /**
     * The toolbar is transparent only while the first item is a banner and the offset is below the
     * threshold. At 3 px per dp the threshold is 390 px. Up to 97 px the start color is used. At
     * 200 px the fraction is 200 × 0.8 / 390 ≈ 0.41. Just below the threshold the blend is near
     * 0.8, and at 390 px it switches to the opaque end color.
     */
    private fun updateToolbarColor() {
        try {
            val bannerFirst = isBannerFirst()
            val isTransparent: Boolean
            val ctrlColor: Int
            if (bannerFirst && scrollOffset < scrollThreshold) {
                isTransparent = true
                if (scrollOffset > scrollThreshold / 4) {
                    val fraction = (scrollOffset * 0.8f) / scrollThreshold.toFloat()
                    ctrlColor = argbEvaluator.evaluate(fraction, toolbarStartColor, toolbarEndColor) as Int
                } else {
                    ctrlColor = toolbarStartColor
                }
            } else {
                isTransparent = false
                ctrlColor = toolbarEndColor
            }
            currentToolbarColor = ctrlColor
            // The color is always stored, but the parent is notified only while resumed.
            if (resumed)
                parentListener?.onTabStateChanged(isTransparent, currentToolbarColor)
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * The first adapter item counts as a banner when its type is 1. Any exception from the lookup
     * gives false, which means an opaque toolbar.
     */
    private fun isBannerFirst(): Boolean {
        return try {
            (adapter?.getData(0))?.type == 1
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Holds the last computed color and starts as the opaque end color. It is declared after
     * toolbarEndColor, which has already been set by the time this is initialized.
     */
    private var currentToolbarColor = toolbarEndColor

    // ── Exposure reporting ──

    /** Recursively collects track positions of tagged items whose visible area percent is at least 7 */
    private fun collectTrackPositions(view: View?): ArrayList<String> {
        // The search stops at the first tagged view that is at least 7 percent visible, so its
        // children are not searched. Untagged or less visible leaf views add nothing. For example,
        // a row holding three tagged covers yields their three positions only when each is at
        // least 7 percent visible.
        val list = ArrayList<String>()
        if (view == null) return list
        var viewTrackPosition: String? = null
        try {
            val pct = getVisibleAreaPercent(view)
            if (pct >= 7) {
                val book = view.getTag(R.id.view_tag_bookstore_server_tab_item) as? BookstoreServerTabSectionBook
                viewTrackPosition = book?.cdTrackPosition
            }
        } catch (e: Exception) {
            // ignore
        }
        if (viewTrackPosition.isNullOrBlank()) {
            if (view !is ViewGroup) return list
            val group = view
            val count = group.childCount
            for (i in 0 until count) {
                list.addAll(collectTrackPositions(group.getChildAt(i)))
            }
        } else {
            list.add(viewTrackPosition)
        }
        return list
    }

    /** Reports the current banner page while the page is resumed and a banner is on screen */
    private fun reportBannerExposure(book: BookstoreServerTabSectionBook) {
        try {
            if (!resumed || !bannerExposed) return
            if (!book.cdTrackPosition.isNullOrBlank()) {
                // The banner uses its own fixed exposure id, separate from the one used for list
                // items.
                SensorsDataHelper.reportCDExposure(30060100L, arrayListOf(book.cdTrackPosition))
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Called by the exposure helper with adapter positions. Positions with no laid-out view are
     * skipped. If several banners are visible, the last one seen is reported.
     */
    fun reportVisibleExposure(positions: ArrayList<Int>) {
        try {
            val allTrackPositions = ArrayList<String>()
            var activeBook: BookstoreServerTabSectionBook? = null
            var foundBanner = false
            for (position in positions) {
                val rv = requireView().findViewById<NestedRecyclerView>(AppR.id.bookstoreRecyclerView)
                val lm = rv.layoutManager
                if (lm != null) {
                    val child = lm.findViewByPosition(position) ?: continue

                    // Banner: only the currently shown page is reported
                    val bannerView = child.findViewById<BannerViewPager<Any>>(R.id.bannerView)
                    if (bannerView != null) {
                        val currentItem = bannerView.currentItem
                        // An out-of-range page index gives null, so that banner is skipped without
                        // setting foundBanner.
                        activeBook = bannerView.data.getOrNull(currentItem) as BookstoreServerTabSectionBook? ?: continue
                        foundBanner = true
                        continue
                    }

                    // Other items: recurse into the view tree to collect visible track positions
                    val positions = collectTrackPositions(child)
                    if (positions.isNotEmpty()) {
                        allTrackPositions.addAll(positions)
                    }
                }
            }

            // Set before the banner report so reportBannerExposure sees the result of this pass.
            bannerExposed = foundBanner
            activeBook?.let { reportBannerExposure(it) }

            if (allTrackPositions.isNotEmpty()) {
                // All non-banner track positions from this pass go out in one batch.
                SensorsDataHelper.reportCDExposure(30010000L, allTrackPositions)
            }
        } catch (e: Exception) {
            // ignore
        }
    }
}
