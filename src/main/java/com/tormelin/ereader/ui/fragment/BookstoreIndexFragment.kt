/*
 * Shows the bookstore index: a swipe-to-refresh list of sections fed by BookstoreIndexViewModel
 * through BookstoreIndexAdapter. doOnViewCreated wires the refresh gesture, adapter click
 * callbacks, the scroll listener and exposure tracking, then observes the view model and starts a
 * load and a refresh. Whole-page results replace the adapter data, while per-section results patch
 * one section's book list in place. Scrolling builds up an offset that drives the toolbar colour
 * sent to the parent listener. The resumed flag, set in onResume and cleared in onPause, gates
 * book clicks, exposure reports and toolbar callbacks.
 */
package com.tormelin.ereader.ui.fragment

import android.animation.ArgbEvaluator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.tormelin.app.ereader.R
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.getVisibleAreaPercent
import com.tormelin.ereader.core.widget.NestedRecyclerView
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.model.BookstoreIndexPage
import com.tormelin.ereader.model.BookstoreIndexSectionBook
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.adapter.BookstoreIndexAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.RecyclerViewExposureHelper
import com.tormelin.ereader.viewmodel.BookstoreIndexViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.jeremyliao.liveeventbus.LiveEventBus

class BookstoreIndexFragment : BaseBusFragment() {

    companion object {
        fun newInstance() = BookstoreIndexFragment()
    }

    /**
     * Null until doOnViewCreated creates it, so every use before then is a safe call that does
     * nothing.
     */
    private var adapter: BookstoreIndexAdapter? = null

    /**
     * Instance field, so it outlives view recreation and the load-timing event is sent once per
     * fragment instance.
     */
    private var hasLoadTimingReported = false
    private var viewCreatedTime = 0L

    override fun getLayoutResId(): Int = com.tormelin.ereader3.R.layout.fragment_bookstore_index

    private val viewModel: BookstoreIndexViewModel by lazy {
        getViewModel(BookstoreIndexViewModel::class.java)
    }

    private var callback:BookstoreFragment.OnTabStateListener?=null

    /**
     * Starts as an empty page and is replaced by each non-null successful result; its
     * currentBookListStr is sent along when a section asks for another serial.
     */
    private var indexPage = BookstoreIndexPage()

    fun observeViewModel() {
        viewModel.pageResult.observe(viewLifecycleOwner) {
            // Ends the spinner for every result type, so Empty and Failure also stop it even
            // though they change nothing else.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                false
            when (it) {
                is Result2.Empty -> {
                }
                is Result2.Failure -> {
                }
                is Result2.Success -> {
                    if(it.value!=null) {//desc:null安全访问
                        indexPage = it.value
                        // Caches at least two item views, or one per section when there are more.
                        // For example, 5 sections give 5 and 1 section gives 2.
                        val cacheSize = if(indexPage.sectionList.size>2) indexPage.sectionList.size else 2
                        requireView().findViewById<NestedRecyclerView>(R.id.bookstoreRecyclerView).setItemViewCacheSize(cacheSize)
                        adapter?.setNewData(indexPage.sectionList)
                    }
                }
            }
        }
        viewModel.sectionRefresh.observe(viewLifecycleOwner) {
            // Drops updates with no target position, no section type or no books, so a section is
            // never cleared to an empty list.
            if (it.position < 0 || it.sectionType == -1 || it.bookList.isNullOrEmpty())
                return@observe
            val section = adapter?.getData(it.position) ?: return@observe
            // The section now at that position must still have the type the request was made for,
            // so an update that arrives after the data was replaced is not written into some other
            // kind of section.
            if (section.type != it.sectionType) return@observe
            // Changes the adapter's own section object in place and then redraws just that one
            // row.
            section.bookList.clear()
            section.bookList.addAll(it.bookList)
            adapter?.notifyItemChanged(it.position)
        }
    }

    private fun requestRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
            true
        viewModel.refresh()
    }

    /**
     * Scroll distance over which the toolbar fades from the start colour to the end colour when
     * the first section is a banner.
     */
    private val toolbarScrollRange = 150.dp

    /**
     * Read from the application context in property initializers, so the colours exist before the
     * fragment is attached.
     */
    private val toolbarStartColor = ContextCompat.getColor(CDApplication.CONTEXT, com.tormelin.ereader3.R.color.bookstore_index_custom_toolbar_start_color)
    private val toolbarEndColor = ContextCompat.getColor(CDApplication.CONTEXT, com.tormelin.ereader3.R.color.bookstore_index_custom_toolbar_end_color)

    private val argbEvaluator = ArgbEvaluator()

    /**
     * Begins at the end colour, which is also what every case without a banner reports.
     */
    private var toolbarColor = toolbarEndColor;

    /**
     * Running sum of vertical scroll deltas from onScrolled, used as the distance from the top of
     * the list.
     */
    private var scrollOffset = 0

    private var resumed = false

    /**
     * The first section being type 1 counts as a banner, and any exception from getData, such as
     * one from empty data, counts as no banner.
     */
    private fun hasBannerSection(): Boolean =
        try {
            adapter?.getData(0)?.type == 1
        } catch (e: Exception) {
            false
        }

    private fun updateToolbarColor(){
        try {
            val hasBanner = hasBannerSection()
            var transparent = false
            if (hasBanner) {
                // Within the range the toolbar is reported as transparent. For example, with a
                // range of 300, an offset of 60 (not above 300/4 = 75) keeps the start colour, an
                // offset of 150 blends 0.8 × 150 / 300 = 0.4 of the way to the end colour, and an
                // offset of 300 or more gives the solid end colour.
                if (scrollOffset < toolbarScrollRange) {
                    transparent = true
                    toolbarColor =  if (scrollOffset > toolbarScrollRange/4) argbEvaluator.evaluate(0.8f * scrollOffset / toolbarScrollRange, toolbarStartColor, toolbarEndColor) as Int
                    else toolbarStartColor
                } else toolbarColor = toolbarEndColor
            } else toolbarColor = toolbarEndColor

            // The colour is always recomputed, but the parent is told only while the fragment is
            // resumed. onResume calls this again so the parent catches up after a pause.
            if (resumed)
                callback?.onTabStateChanged(transparent, toolbarColor)
        } catch (e: Exception) {
        }
    }

    /**
     * Time of the last pull gesture. The first refresh from doOnViewCreated does not set it, so
     * the first pull always refreshes.
     */
    private var lastRefreshTime = 0L

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        viewCreatedTime = System.currentTimeMillis()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .apply {
                setOnRefreshListener {
                    val now = System.currentTimeMillis()
                    // Pulls within 30 s of the previous pull are ignored. Because every pull
                    // updates the time, pulls at 0 s, 20 s and 45 s refresh only at 0 s, and the
                    // next refresh needs a pull at least 30 s after the one at 45 s.
                    if (now - lastRefreshTime > 30 * 1000)
                        requestRefresh()
                    else
                        isRefreshing = false
                    lastRefreshTime = now
                }
                // Shows the spinner at once for the initial load started at the end of this
                // method.
                isRefreshing = true
            }
        adapter = BookstoreIndexAdapter(this)
        adapter!!.setClickListener(object : BookstoreIndexAdapter.BookstoreIndexClickListener {
            override fun onBookClick(
                clickItemPos: Int,
                book: BookstoreIndexSectionBook,
                bookList: java.util.ArrayList<BookstoreIndexSectionBook>
            ) {
                if(!resumed) return//desc:仓库在后台时,点击跳转无效
                SensorsDataHelper.reportCDClick(book.cdTrackPosition)
                // With no list, the single book opens. With a list, every book becomes a banner
                // item and the detail screen opens at the clicked index.
                if (bookList.isEmpty())
                    BookDetailActivity.startWithBook(context, book.bookId, book.coverUrl)
                else
                    BookDetailActivity.start(context, bookList.map {
                        BookDetailBannerItem(
                            bookId = it.bookId,
                            bookCoverUrl = it.coverUrl
                        )
                    }, clickItemPos)
            }


            override fun onRefreshClick(position: Int, serial: Int) {
                // Asks the view model for another serial of the section at this position. Its
                // answer comes back through sectionRefresh.
                viewModel.selectSerial(position, serial, indexPage.currentBookListStr)
                SensorsDataHelper.reportCDClick(hashMapOf<String, Any>().apply {
                    put("position", 30010101L)
                    // Reported as a 1-based index.
                    put("index", position + 1)
                    put("serial", serial)
                })
            }
            override fun onMoreClick(actionStr: String, trackPos: String?) {
                // Any non-null action from createAction ends the handling here. The passed track
                // position is reported only when the action carries none of its own.
                val action = NdActionUtil.createAction(activity, actionStr)
                if (action != null) {
                    if (action.cdTrackPosition.isNullOrBlank())
                        SensorsDataHelper.reportCDClick(trackPos)
                    return
                }
                var trackPosition = trackPos
                // Text starting with "http" opens in the web view. Anything else is parsed and
                // runs only for action ids 9004 and 9002, compared case-insensitively. Other ids,
                // a null parse or an exception open nothing.
                if (actionStr.startsWith("http") || actionStr.startsWith("https")) {
                    CDWebViewActivity.start(context, actionStr)
                } else {
                    try {
                        val nd = NdActionUtil.parseAction(actionStr)
                        if (nd != null) {
                            trackPosition = nd.cdTrackPosition
                            val actionId = (nd.parsedActionParamsMap["actionid"] as String?)
                                ?: ""
                            when {
                                actionId.equals(
                                    "9004",
                                    true
                                ) -> {
                                    val title =
                                        nd.parsedActionParamsMap["title"] as String?
                                            ?: ""
                                    val id = nd.parsedActionParamsMap["id"] as String?
                                        ?: ""
                                    val type =
                                        nd.parsedActionParamsMap["type"] as String?
                                            ?: ""
                                    val channel =
                                        nd.parsedActionParamsMap["channel"] as String?
                                            ?: "0"
                                    val sendId =
                                        nd.parsedActionParamsMap["sendid"] as String?
                                            ?: ""
                                    BookListActivity.start(
                                        context, title, id, type, channel,
                                        sendId = sendId
                                    )
                                }
                                actionId.equals("9002", true) -> {
                                    val bookId =
                                        nd.parsedActionParamsMap["bookid"] as String?
                                            ?: ""
                                    val sendId =
                                        nd.parsedActionParamsMap["sendid"] as String?
                                            ?: ""
                                    BookDetailActivity.startWithBook(
                                        context,
                                        bookId,
                                        actId = sendId
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Always sent for this path, preferring the parsed action's track position and
                // falling back to the one passed in.
                SensorsDataHelper.reportCDClick(
                    if (trackPosition.isNullOrBlank())
                        trackPos
                    else
                        trackPosition
                )
            }


            override fun onExposure(position: String, bookIdList: ArrayList<String>) {
                // Dropped while paused, so background layout passes record no exposure.
                if(resumed)
                    SensorsDataHelper.reportCDExposure(position, bookIdList)
            }

        })

        requireView().findViewById<NestedRecyclerView>(R.id.bookstoreRecyclerView).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
                this.context,
                androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false
            )
            adapter = this@BookstoreIndexFragment.adapter
            addOnScrollListener(scrollListener)
        }
        // Hands the positions the helper reports as exposed to reportExposure, bound to the view
        // lifecycle.
        RecyclerViewExposureHelper(
            requireView().findViewById<NestedRecyclerView>(R.id.bookstoreRecyclerView),
            androidx.recyclerview.widget.RecyclerView.VERTICAL,
            object : RecyclerViewExposureHelper.ExposureCallback {
                override fun onExposed(positions: ArrayList<Int>) {
                    reportExposure(positions)
                }
            },
            viewLifecycleOwner
        )
        // Observers are registered before load and refresh are started, so their results reach the
        // adapter.
        observeViewModel()
        viewModel.load(false)
        requestRefresh()

        if (hasLoadTimingReported.not()) {
            hasLoadTimingReported = true
            // The elapsed time covers only this method, measured from its first line.
            SensorsDataHelper.reportPageViewLoadTiming(
                30000010L,
                System.currentTimeMillis() - viewCreatedTime
            )
        }
    }

    

    private val scrollListener: androidx.recyclerview.widget.RecyclerView.OnScrollListener =
        object :
            androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            // Every scroll state change, including a scroll coming to rest, posts an event telling
            // the activity ad float view to hide.
            override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                LiveEventBus.get<Unit>(
                    "hideUserActivityAdFloatView"
                ).post(Unit)
            }

            override fun onScrolled(
                recyclerView: androidx.recyclerview.widget.RecyclerView,
                dx: Int,
                dy: Int
            ) {
                // dy is negative when scrolling up, so the sum falls back toward zero as the list
                // returns to the top.
                scrollOffset += dy
                updateToolbarColor()
            }
        }

    override fun onDestroyView() {
        // Detaches the listener while the view still exists, before super tears it down.
        requireView().findViewById<NestedRecyclerView>(R.id.bookstoreRecyclerView)
            .removeOnScrollListener(scrollListener)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        updateToolbarColor()
    }

    /**
     * Gathers track positions from every exposed row and sends them together as one report. Rows
     * without a laid-out view are skipped, nothing is sent when the list is empty, and exceptions
     * are swallowed.
     */
    private fun reportExposure(positions: ArrayList<Int>) {
        try {
            val trackPositions = arrayListOf<String>()
            positions.forEach {
                val layoutManager = requireView().findViewById<NestedRecyclerView>(
                    R.id.bookstoreRecyclerView
                ).layoutManager
                if (layoutManager != null) {
                    val view = layoutManager.findViewByPosition(it)
                    if (view != null) {
                        val t = collectTrackPositions(view)
                        if (t.isNotEmpty()) trackPositions.addAll(t)
                    }
                }
            }
            if (trackPositions.isNotEmpty())
                SensorsDataHelper.reportCDExposure(30010000L, trackPositions)
        } catch (e: Exception) {
        }
    }

    /**
     * Searches depth-first. A view that scores at least 7 from getVisibleAreaPercent and carries a
     * book tag with a non-blank track position adds that position, and its children are then not
     * searched. Any other view passes the search on to its children if it is a ViewGroup, even
     * when the view itself scored below 7. A null view gives an empty list.
     */
    private fun collectTrackPositions(view: View?): ArrayList<String> {
        val trackList = arrayListOf<String>()
        view?.let {
            var track: String? = null
            try {
                if (getVisibleAreaPercent(it) >= 7) {
                    track =
                        (it.getTag(com.tormelin.ereader3.R.id.view_tag_bookstore_index_item) as? BookstoreIndexSectionBook)?.cdTrackPosition
                }
            } catch (e: Exception) {
            }
            if (track.isNullOrBlank()) {
                if (it is ViewGroup) {
                    for (i: Int in 0 until it.childCount) {
                        trackList.addAll(
                            collectTrackPositions(
                                it.getChildAt(i)
                            )
                        )
                    }
                }
            } else
                trackList.add(track)
        }
        return trackList
    }

    /**
     * The listener receives the transparent flag and toolbar colour from updateToolbarColor.
     * Passing null stops those callbacks.
     */
    fun setCallback(callback: BookstoreFragment.OnTabStateListener?){
        this.callback = callback
    }
}
