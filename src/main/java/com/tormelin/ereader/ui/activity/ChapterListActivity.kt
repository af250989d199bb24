/*
 * Shows a book's chapter list one page at a time, lets the reader move between pages, reverse the
 * order and open a chapter, and starts a whole-book purchase when the loaded page calls for it.
 * doOnCreated reads the launch extras, connects the views to a ChapterViewModel, and subscribes to
 * its LiveData streams before it asks for book info and chapters. Each later change arrives
 * through a stream handler that updates the adapter, the paging bar or the buy dialog. The shared
 * state is the current page position, the cached ChapterListPage, and one reused BuyDialog.
 * applyTheme reapplies day or night colours on create and on every resume.
 */
package com.tormelin.ereader.ui.activity

import picker.PagePicker
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader3.R
import com.tormelin.component.http.CDHttpException
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.ChapterListPage
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.Pagination
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.pay.PayBizManager
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.ui.adapter.ChapterListAdapter
import com.tormelin.ereader.ui.dialog.BuyDialog
import com.tormelin.ereader.viewmodel.ChapterViewModel
import com.tormelin.ereader.viewmodel.ChapterViewModelFactory
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class ChapterListActivity : BaseBusActivity(), View.OnClickListener {
    override fun getLayoutResId(): Int {
        return R.layout.activity_chapter_list
    }

    companion object {
        /**
         * Does nothing if the context is null or bookId is blank, so the screen is never opened
         * without a book. The extra keys written here must match the keys read in doOnCreated.
         */
        fun start(
            context: Context?,
            bookId: String,
            bookName: String,
            bookAuthor: String,
            coverUrl: String,
            startChapterIndex: Int = 0,
            enableNightTheme: Boolean = false
        ) {
            context?.let {
                if (bookId.isNotBlank()) {
                    val data = Intent(context, ChapterListActivity::class.java)
                    data.putExtra("bookId", bookId)
                    data.putExtra("startChapterIndex", startChapterIndex)
                    data.putExtra("bookName", bookName)
                    data.putExtra("bookAuthor", bookAuthor)
                    data.putExtra("coverUrl", coverUrl)
                    data.putExtra("enableNightTheme", enableNightTheme)
                    context.startActivity(data)
                }
            }
        }
    }

    /**
     * Set first in doOnCreated so onResume can report how long the first display took.
     */
    private var createTime: Long = 0
    /**
     * Makes sure the load-timing event is sent only once per activity instance, even though
     * onResume runs many times.
     */
    private var pageViewReported: Boolean = false

    /**
     * Created lazily, so it uses the enableNightTheme value read from the intent, as long as it is
     * first touched after those extras are read.
     */
    private val mChapterListAdapter: ChapterListAdapter by lazy {
        ChapterListAdapter(enableNightTheme)
    }

    private lateinit var nightDivider: DividerItemDecoration
    private lateinit var dayDivider: DividerItemDecoration

    private val mReadBookControl by lazy {
        ReadPageSettings.getInstance()
    }

    /**
     * Night styling applies only when the caller allowed it and the reader settings are in night
     * mode. If either is false, the day theme is used.
     */
    private fun isNightMode(): Boolean {
        return enableNightTheme && mReadBookControl.isNightMode
    }

    private var buyDialog: BuyDialog? = null

    /**
     * The current page, counted from 1, as the paging checks show: page 1 disables the previous
     * button, and the picker selects pageIndex - 1.
     */
    private var pageIndex: Int = 0
    private var pageNum: Int = 0

    /**
     * Page labels "1" to pageNum, filled once by updatePagination. The picker row at index i
     * stands for page i + 1.
     */
    private var pageNumbers: ArrayList<String> = ArrayList()

    /**
     * Used only to turn a page number into the index of that page's first chapter in
     * onChapterClick.
     */
    private var pageSize: Int = 50

    /**
     * The last page loaded successfully. onChapterClick reads it to choose between the buy dialog
     * and opening the chapter directly.
     */
    private var chapterListPage: ChapterListPage? = null

    private lateinit var viewModel: ChapterViewModel
    /**
     * True until the first chapter list is shown, so only that first list scrolls to the selected
     * chapter.
     */
    private var firstLoad: Boolean = true
    private var enableNightTheme: Boolean = false
    private lateinit var coverUrl: String
    private lateinit var bookAuthor: String
    private lateinit var bookName: String
    private var startChapterIndex: Int = 0
    private lateinit var bookId: String

    override fun doOnCreated(savedInstanceState: Bundle?) {
        createTime = System.currentTimeMillis()

        // Missing extras fall back to empty strings or defaults. An empty bookId closes the screen
        // before any view or view model work starts.
        if (intent == null) {
            finish()
            return
        }

        bookId = intent.getStringExtra("bookId") ?: ""
        startChapterIndex = intent.getIntExtra("startChapterIndex", 0)
        bookName = intent.getStringExtra("bookName") ?: ""
        bookAuthor = intent.getStringExtra("bookAuthor") ?: ""
        coverUrl = intent.getStringExtra("coverUrl") ?: ""
        enableNightTheme = intent.getBooleanExtra("enableNightTheme", false)

        if (bookId.isEmpty()) {
            finish()
            return
        }

        // Both dividers are built once so applyTheme can swap between them without creating new
        // decorations.
        dayDivider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            setDrawable(resources.getDrawable(R.drawable.chapter_list_item_divider))
        }
        nightDivider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            setDrawable(resources.getDrawable(R.drawable.chapter_list_item_divider_night))
        }

        // The chapter is selected before the adapter copies selectedPosition and chapterPosition,
        // so the first render highlights the starting chapter.
        val factory = ChapterViewModelFactory(bookId, bookName, bookAuthor, coverUrl)
        val viewModel = getViewModel(ChapterViewModel::class.java, factory)
        this.viewModel = viewModel
        viewModel.selectChapter(startChapterIndex)

        findViewById<FrameLayout>(R.id.backBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.orderBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.previousPageBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.nextPageBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.pageIndicatorView).setOnClickListener(this)

        mChapterListAdapter.selectedPosition = viewModel.selectedPosition
        mChapterListAdapter.currentChapterPosition = viewModel.chapterPosition

        mChapterListAdapter.setOnItemClickListener { adapter, view, position ->
            onChapterClick(position)
        }

        findViewById<RecyclerView>(R.id.recyclerView).run {
            if (isNightMode()) {
                addItemDecoration(nightDivider)
            } else {
                addItemDecoration(dayDivider)
            }
            adapter = mChapterListAdapter
        }

        // Every control stays disabled until data arrives. showChapters enables the order button,
        // and updatePagination enables the paging controls.
        findViewById<TextView>(R.id.orderBtn).isEnabled = false
        findViewById<TextView>(R.id.previousPageBtn).isEnabled = false
        findViewById<TextView>(R.id.nextPageBtn).isEnabled = false
        findViewById<TextView>(R.id.pageIndicatorView).isEnabled = false

        // The pull gesture is turned off, and the spinner is only a loading indicator that
        // onLoadingState switches on and off.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).run {
            isEnabled = false
            isRefreshing = true
        }

        applyTheme()

        // Observers are registered before the loads start, so the results of loadBookInfo and
        // loadChapters reach the handlers below.
        observeViewModel()
        viewModel.loadBookInfo()
        viewModel.loadChapters()
    }

    override fun initImmersionBar() {
        // The status and navigation bars follow the same night check as the rest of the screen.
        // Dark icons are used only on the white day bars.
        ImmersionBar.with(this, false).run {
            fitsSystemWindows(true)

            if (isNightMode()) {
                statusBarColor(R.color.night_theme_bg_color)
                statusBarDarkFont(false, 0.2f)

                navigationBarColor(R.color.night_theme_bg_color)
                navigationBarDarkIcon(false, 0.2f)
            } else {
                statusBarColor(R.color.white)
                statusBarDarkFont(true, 0.2f)

                navigationBarColor(R.color.white)
                navigationBarDarkIcon(true, 0.2f)
            }
        }.init()
    }

    @SensorsDataInstrumented
    override fun onClick(view: View) {
        when (view.id) {
            R.id.backBtn -> {
                finish()
            }

            // The analytics code is chosen from the order before it changes, and the label is
            // refreshed after toggleOrder so it shows the new state.
            R.id.orderBtn -> {
                if (mChapterListAdapter.isReversed) {
                    SensorsDataHelper.reportCDClickPosition(60020100L)
                } else {
                    SensorsDataHelper.reportCDClickPosition(60020200L)
                }

                mChapterListAdapter.toggleOrder()
                updateOrderButton()
            }

            R.id.pageIndicatorView -> {
                showPagePicker()
            }

            R.id.previousPageBtn -> {
                SensorsDataHelper.reportCDClickPosition(60020300L)

                viewModel.previousPage()
            }

            R.id.nextPageBtn -> {
                SensorsDataHelper.reportCDClickPosition(60020400L)

                viewModel.nextPage()
            }
        }

        // Runs after every branch, including the back button, so each click on these views is
        // tracked.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun onResume() {
        super.onResume()

        // Reapplied on each resume so that a night-mode change made elsewhere while this screen
        // was hidden is picked up.
        applyTheme()

        viewModel.refresh()

        if (!pageViewReported) {
            pageViewReported = true
            // The elapsed time is measured from createTime to the first resume.
            SensorsDataHelper.reportPageViewLoadTiming(
                60000013,
                System.currentTimeMillis() - createTime
            )
        }
    }

    private fun observeViewModel() {
        viewModel.loadingState.observe(this, ::onLoadingState)
        viewModel.pagination.observe(this, ::onPaginationChanged)
        viewModel.chapters.observe(this, ::onChaptersReceived)
        viewModel.purchasedChapters.observe(this, ::onPurchasedChaptersChanged)
        viewModel.readIntention.observe(this, ::onBookSelected)
        viewModel.purchaseResult.observe(this, ::onPurchaseResult)
        viewModel.chapterListChanged.observe(this, ::onPageDataChanged)

        // Forwards a recharge success to the buy dialog only if one has been created. Without a
        // dialog the event is ignored.
        LiveEventBus.get("rechargeSuccess", LocalRechargeResult::class.java)
            .observe(this) {
                buyDialog?.onRechargeSuccess()
            }
    }

    private fun updatePagination(pagination: Pagination?) {
        if (pagination == null) return

        this.pageIndex = pagination.pageIndex
        this.pageNum = pagination.pageNum

        // The labels are built only while the list is empty. A later pagination with a different
        // pageNum keeps the first set of labels. Example: pageNum 3 gives "1", "2", "3".
        if (this.pageNumbers.isEmpty()) {
            for (i in 1..this.pageNum) {
                pageNumbers.add(i.toString())
            }
        }

        mChapterListAdapter.updatePageIndex(pageIndex)

        // With pageIndex 1 of 5, previous is disabled and next is enabled. With a single page,
        // both are disabled. The indicator then reads "1/5".
        findViewById<TextView>(R.id.previousPageBtn).isEnabled = pagination.pageIndex != 1
        findViewById<TextView>(R.id.nextPageBtn).isEnabled =
            pagination.pageIndex != pagination.pageNum

        findViewById<TextView>(R.id.pageIndicatorView).apply {
            text = "${pagination.pageIndex}/${pagination.pageNum}"
            isEnabled = true
        }
    }

    private fun updateOrderButton() {
        findViewById<TextView>(R.id.orderBtn).run {
            // The label and icon depend on isReversed: the asc_order text is shown when the list
            // is reversed, and desc_order otherwise, each with a day or night icon.
            if (mChapterListAdapter.isReversed) {
                text = getString(R.string.asc_order)
                if (isNightMode()) {
                    setTextColor(resources.getColor(R.color.main_text_night_color))
                    setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.asc_order_night,
                        0
                    )
                } else {
                    setTextColor(resources.getColor(R.color.main_text_color))
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.asc_order, 0)
                }
            } else {
                text = getString(R.string.desc_order)
                if (isNightMode()) {
                    setTextColor(resources.getColor(R.color.main_text_night_color))
                    setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.desc_order_night,
                        0
                    )
                } else {
                    setTextColor(resources.getColor(R.color.main_text_color))
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.desc_order, 0)
                }
            }
        }
    }

    private fun applyTheme() {
        initImmersionBar()

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        // Both branches change the same set of views, so a view added to one branch must also be
        // added to the other.
        if (isNightMode()) {
            findViewById<LinearLayout>(R.id.chapterListRootView).setBackgroundResource(R.color.night_theme_bg_color)
            findViewById<ImageView>(R.id.backImageView).setImageResource(R.drawable.toolbar_light_back_btn)
            findViewById<TextView>(R.id.titleView)
                .setTextColor(resources.getColor(R.color.main_text_night_color))

            updateOrderButton()

            findViewById<View>(R.id.divider1View).setBackgroundColor(resources.getColor(R.color.divider_night_color))

            // Assumes the divider is the only decoration, at index 0. Removing it before adding
            // the other stops the day and night dividers from stacking.
            if (recyclerView.itemDecorationCount > 0) {
                recyclerView.removeItemDecorationAt(0)
            }
            recyclerView.addItemDecoration(nightDivider)
            recyclerView.invalidateItemDecorations()
            // Rebinds every row so the visible items are drawn again after the theme change.
            mChapterListAdapter.notifyDataSetChanged()

            findViewById<View>(R.id.divider2View).setBackgroundColor(resources.getColor(R.color.divider_night_color))

            findViewById<TextView>(R.id.previousPageBtn).run {
                setTextColor(resources.getColor(R.color.main_text_night_color))
                setBackgroundResource(R.drawable.paging_btn_night_bg)
            }
            findViewById<TextView>(R.id.pageIndicatorView).run {
                setTextColor(resources.getColor(R.color.main_text_night_color))
                setBackgroundResource(R.drawable.paging_btn_night_bg)
            }
            findViewById<TextView>(R.id.nextPageBtn).run {
                setTextColor(resources.getColor(R.color.main_text_night_color))
                setBackgroundResource(R.drawable.paging_btn_night_bg)
            }
        } else {
            findViewById<LinearLayout>(R.id.chapterListRootView).setBackgroundResource(R.color.white)
            findViewById<ImageView>(R.id.backImageView).setImageResource(R.drawable.toolbar_back_btn)
            findViewById<TextView>(R.id.titleView)
                .setTextColor(resources.getColor(R.color.main_text_color))

            updateOrderButton()

            findViewById<View>(R.id.divider1View).setBackgroundColor(resources.getColor(R.color.divider_color))

            if (recyclerView.itemDecorationCount > 0) {
                recyclerView.removeItemDecorationAt(0)
            }
            recyclerView.addItemDecoration(dayDivider)
            recyclerView.invalidateItemDecorations()
            mChapterListAdapter.notifyDataSetChanged()

            findViewById<View>(R.id.divider2View).setBackgroundColor(
                Color.parseColor("#dfdfdf")
            )

            findViewById<TextView>(R.id.previousPageBtn).run {
                setTextColor(resources.getColor(R.color.paging_btn_text_color))
                setBackgroundResource(R.drawable.paging_btn_bg)
            }
            findViewById<TextView>(R.id.pageIndicatorView).run {
                setTextColor(resources.getColor(R.color.main_primary_color))
                setBackgroundResource(R.drawable.paging_btn_bg)
            }
            findViewById<TextView>(R.id.nextPageBtn).run {
                setTextColor(resources.getColor(R.color.paging_btn_text_color))
                setBackgroundResource(R.drawable.paging_btn_bg)
            }
        }
    }

    private fun showChapters(chapters: ArrayList<Chapter>?) {
        // The order button is enabled only once a chapter list exists. A null list is shown as an
        // empty one.
        findViewById<TextView>(R.id.orderBtn).isEnabled = true
        mChapterListAdapter.setChapters(chapters ?: arrayListOf())

        val layoutManager = findViewById<RecyclerView>(R.id.recyclerView).layoutManager

        // Only the first list scrolls to the selected chapter. Later lists, such as after a page
        // change, start at the top.
        if (firstLoad) {
            firstLoad = false
            layoutManager?.scrollToPosition(viewModel.selectedPosition)
        } else {
            layoutManager?.scrollToPosition(0)
        }
    }

    private fun showPagePicker() {
        // The picker opens only after updatePagination has supplied labels and a valid page.
        // Before that, taps on the indicator do nothing.
        if (pageNumbers.isNotEmpty() && pageIndex > 0 && pageNum > 0) {
            val pagePicker = PagePicker(this) { pickIndex1, pickIndex2, pickIndex3, view ->
                // 选中
                viewModel.jumpToPage(pageNumbers[pickIndex1].toInt())
            }.apply {
                setTitle(getString(R.string.page_picker_title))
                setWheelTextSize(15)
                setSelectedTextSize(23)
                setSubTextSize(13)

                setConfirmText(getString(R.string.confirm))
                setConfirmColor(
                    if (isNightMode()) {
                        resources.getColor(R.color.main_primary_night_color)
                    } else {
                        resources.getColor(R.color.main_primary_color)
                    }
                )

                setCancelText(getString(R.string.cancel))
                setCancelColor(
                    if (isNightMode()) {
                        resources.getColor(R.color.main_text_night_color)
                    } else {
                        resources.getColor(R.color.second_text_color)
                    }
                )

                setBackgroundColor(
                    if (isNightMode()) {
                        resources.getColor(R.color.night_theme_bg_color)
                    } else {
                        resources.getColor(R.color.white)
                    }
                )
                setWheelBackgroundColor(
                    if (isNightMode()) {
                        resources.getColor(R.color.night_theme_bg_color)
                    } else {
                        resources.getColor(R.color.white)
                    }
                )
                setWheelTextColor(
                    if (isNightMode()) {
                        resources.getColor(R.color.main_text_night_color)
                    } else {
                        resources.getColor(R.color.main_text_color)
                    }
                )

                setDividerColor(
                    if (isNightMode()) {
                        Color.parseColor("#3d3d3d")
                    } else {
                        resources.getColor(R.color.divider_color)
                    }
                )
                setSelectedColor(
                    if (isNightMode()) {
                        resources.getColor(R.color.main_primary_night_color)
                    } else {
                        resources.getColor(R.color.main_text_color)
                    }
                )
                setSubTextColor(
                    if (isNightMode()) {
                        resources.getColor(R.color.main_text_night_color)
                    } else {
                        resources.getColor(R.color.second_text_color)
                    }
                )
                // The picker is attached to the activity's content view, so it covers the chapter
                // list.
                setDecorView(window.decorView.findViewById<ViewGroup>(android.R.id.content))
            }
            val pickerView = pagePicker.build()
            pickerView.setPicker(pageNumbers)
            // Converts the 1-based pageIndex into the picker's 0-based row, so page 4 preselects
            // row 3.
            pickerView.setSelectOptions(pageIndex - 1)
            pickerView.show()
        }
    }

    private fun onLoadingState(state: Result2<*>) {
        // Empty means a load is in progress, so the spinner stays on. Every other state stops it.
        when (state) {
            is Result2.Empty -> {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).run {
                    isRefreshing = true
                }
            }

            is Result2.Success -> {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).run {
                    isRefreshing = false
                }
                // Only a successful load replaces the cached page. Failures keep the previous
                // value.
                chapterListPage = state.value as ChapterListPage?
            }

            else -> {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).run {
                    isRefreshing = false
                }
            }
        }
    }

    private fun onChapterClick(position: Int) {
        val chapter = mChapterListAdapter.data[position] as Chapter
        // Turns a row into an absolute chapter index. With pageIndex 2 and pageSize 50, the offset
        // is 50. Reversed, row 3 maps to 53. Not reversed, with 50 items, row 3 maps to 50 + 46 =
        // 96.
        val firstPageChapterOffset = (pageIndex - 1) * pageSize
        val chapterIndex = if (mChapterListAdapter.isReversed) {
            firstPageChapterOffset + position
        } else {
            firstPageChapterOffset + (mChapterListAdapter.itemCount - position - 1)
        }

        // The adapter copies the view model's updated positions so the highlight moves to the
        // tapped chapter.
        viewModel.selectChapter(chapterIndex)
        mChapterListAdapter.selectedPosition = viewModel.selectedPosition
        mChapterListAdapter.currentChapterPosition = viewModel.chapterPosition

        val page = chapterListPage
        if (page != null) {
            // When the cached page is a full-book sale, the tap opens the buy dialog instead of
            // the chapter. The return skips the jump until the purchase succeeds.
            if (page.isFullBook()) {
                val fullBook = FullBook(
                    bookId,
                    bookName,
                    bookAuthor,
                    coverUrl,
                    page.fullPrice,
                    chapter,
                    chapterIndex
                )
                // A single dialog is reused. Its book and listener are replaced on every tap, so
                // the buy callback always carries the latest chapter.
                if (buyDialog == null) {
                    buyDialog = BuyDialog(this, true)
                }

                buyDialog?.run {
                    show()
                    setFullBook(fullBook)
                    setListener(object : BuyDialog.BuyDialogListener {
                        override fun onRecharge() {
                            PayBizManager.startRecharge(this@ChapterListActivity, pageSource = "chapterList")
                        }

                        override fun onBuy() {
                            viewModel.buyChapter(fullBook)
                        }
                    })
                }
                return
            }
        }

        // Reached when no page is cached yet or the page is not a full-book sale, so the chapter
        // opens directly.
        viewModel.jumpToChapter(chapterIndex)
    }

    private fun onChaptersReceived(chapters: ArrayList<Chapter>?) {
        showChapters(chapters)
    }

    private fun onPurchasedChaptersChanged(chapters: ArrayList<LocalPurchasedChapterInfo>?) {
        // Null or empty updates are ignored, so the purchased marks already in the adapter are
        // kept.
        if (!chapters.isNullOrEmpty()) {
            mChapterListAdapter.addPurchasedChapters(chapters)
        }
    }

    private fun onBookSelected(readIntention: ReadIntentionData?) {
        // A null intention is skipped. Any other value opens the reader at that intention.
        if (readIntention == null) {
            return
        }
        ReadBookActivity.start(this, readIntention)
    }

    private fun onPaginationChanged(pagination: Pagination?) {
        updatePagination(pagination)
    }

    /**
     * The value is not read. Any emission rebinds the whole list.
     */
    private fun onPageDataChanged(pageData: Boolean?) {
        mChapterListAdapter.notifyDataSetChanged()
    }

    private fun onPurchaseResult(result: Result2<Any>) {
        when (result) {
            is Result2.Success -> {
                buyDialog?.dismiss()
                // A success with a null value only closes the dialog. With a value, the server
                // message is shown if there is one, otherwise the default buy text.
                if (result.value != null) {
                    val message = result.message
                    if (message.isNullOrEmpty()) {
                        ToastUtil.showToast(this, R.string.buy_success)
                    } else {
                        ToastUtil.showToast(this, message)
                    }
                    // Marks the cached page as owned. The value is then treated as the FullBook
                    // passed to buyChapter, and its chapterIndex opens the purchased chapter.
                    chapterListPage?.setFullBookOwned()
                    viewModel.jumpToChapter((result.value as FullBook).chapterIndex)
                }
            }

            is Result2.Failure -> {
                // A non-blank exception message is shown first. Error code 10011 from the HTTP
                // layer then also opens the recharge flow from this screen.
                val message = result.exception?.message
                if (!message.isNullOrBlank()) {
                    ToastUtil.showToast(this, message)
                }

                if (result.exception is CDHttpException && result.exception.errorCode == 10011) {
                    PayBizManager.startRecharge(this@ChapterListActivity, pageSource = "chapterList")
                }
            }

            is Result2.Empty -> {
            }
        }
    }
}
