/*
 * Shows a horizontal carousel of recommended books with a detail area below it for the centred
 * book: its intro, cleaned-up first chapter name and chapter text, plus read and add-to-bookshelf
 * actions. start() encodes an EndBookRecommendPage into an intent extra, and doOnCreated decodes
 * it, closing the screen on any missing or invalid input. Each page selection saves the current
 * scroll offset and, 300 ms later, refreshCurrentBook fills the detail area and asks the view
 * model for chapter content. View model results come back through the companion functions, which
 * update the bookshelf maps, chapter text and navigation. Toolbar state follows the scroll
 * position, and a one-shot pre-draw listener restores the saved offset whenever the detail content
 * is replaced.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.core.math.MathUtils
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.EndBookRecommendBookInfo
import com.tormelin.ereader.model.EndBookRecommendPage
import com.tormelin.ereader.model.LocalBookStatus
import com.tormelin.ereader.model.LocalEndBookRecommendChapterParseResult
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.ui.adapter.EndBookRecommendBookListAdapter
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.BookListCodec
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.BookshelfRecommendViewModel
import com.tormelin.ereader3.R
import com.gyf.immersionbar.ImmersionBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlin.math.abs
import kotlin.math.min

class EndBookRecommendActivity : BaseBusActivity(), View.OnClickListener {

    companion object {
        fun start(
            context: Context?,
            bookId: String,
            endBookRecommendPage: EndBookRecommendPage,
        ) {
            // Each guard returns silently without starting anything: a null context, an empty
            // bookId, or a null or empty recommend list. The page itself goes through
            // BookListCodec.storeParam, and the same codec decodes it in doOnCreated.
            val ctx = context ?: return
            if (bookId.isEmpty()) {
                return
            }
            val endBookRecommendBookInfoList =
                endBookRecommendPage.recommendBookList ?: return
            if (endBookRecommendBookInfoList.isEmpty()) {
                return
            }

            val endBookRecommendPageJson = BookListCodec.storeParam(endBookRecommendPage, "endBookRecommend")

            val intent = Intent(ctx, EndBookRecommendActivity::class.java)
            intent.putExtra("bookId", bookId)
            intent.putExtra("endBookRecommendPage", endBookRecommendPageJson)
            ctx.startActivity(intent)
        }

        /**
         * Handles a start-read result from the view model. A null payload is ignored; otherwise it
         * opens the reader and finishes this screen, so going back from the reader does not return
         * here.
         */
        private fun openReadBook(
            activity: EndBookRecommendActivity,
            data: ReadIntentionData?
        ) {
            if (data == null) return
            ReadBookActivity.start(
                activity,
                data
            )
            activity.finish()
        }

        /**
         * The book is marked as on the shelf before updateAddToShelfButton runs, so the button
         * hides when that book is the current one.
         */
        private fun onBookAddedToShelf(
            activity: EndBookRecommendActivity,
            bookId: String

        ) {
            AppBizUtils.showAddToBookshelfSuccessToast()
            activity.inBookshelfMap[bookId] = true
            activity.updateAddToShelfButton()
        }

        private fun onBookshelfListChanged(
            activity: EndBookRecommendActivity,
            data: ArrayList<BookshelfBook>

        ) {
            // The map is rebuilt from scratch, so a book missing from the new list loses its entry
            // and counts as not on the shelf, because updateAddToShelfButton defaults an absent
            // key to false. hasReadRecordMap is left unchanged.
            activity.inBookshelfMap.clear()
            for (item in data) {
                activity.inBookshelfMap[item.bookId] = true
            }
            activity.updateAddToShelfButton()
        }

        private fun onBookStatusChanged(
            activity: EndBookRecommendActivity,
            status: LocalBookStatus

        ) {
            // Only the reported book's entries are overwritten; entries for other books stay as
            // they are.
            activity.inBookshelfMap[status.bookId] = status.inBookshelf
            activity.hasReadRecordMap[status.bookId] = status.hasReadRecord
            activity.updateAddToShelfButton()
        }

        private fun onChapterParsed(
            activity: EndBookRecommendActivity,
            result: LocalEndBookRecommendChapterParseResult

        ) {
            // Results can arrive after the user has moved to another book, so the content is
            // applied only when result.bookId matches the current book. A stale result still
            // dismisses the dialog and refreshes the toolbar.
            activity.progressDialog?.dismiss()
            val info = activity.currentBookInfo
            if (info != null && info.bookId == result.bookId) {
                // The pre-draw listener is registered before the text changes, so the scroll
                // position jumps back to scrollOffset when the layout grows or shrinks.
                activity.restoreScrollOnPreDraw()
                activity.currentChapterContentView?.text = result.content
            }
            // Posted so it measures the scroll content after the new text has been laid out; a
            // longer or shorter chapter can change whether the view is at the bottom.
            activity.scrollView?.post({ refreshToolbar(activity) })
        }

        private fun refreshToolbar(activity: EndBookRecommendActivity) {
            activity.updateToolbarVisibility()
        }
    }


    /**
     * Created lazily, so the view model is only fetched on first access through viewModel, which
     * happens in observeViewModel after the views are bound.
     */
    private val viewModelLazy = lazy { getViewModel(BookshelfRecommendViewModel::class.java) }
    /**
     * The scroll distance in scrollY at which the toolbar switches from the bookshelf button to
     * the title, switch button and operate group.
     */
    private val scrollThreshold = 430.dp
    /**
     * The scroll position that restoreScrollOnPreDraw re-applies. It is written on page selection
     * (current scrollY) and by the switch button (top of youMightLikeView).
     */
    private var scrollOffset = 0
    private val adapter = EndBookRecommendBookListAdapter()

    private var bookId: String = ""
    private var page: EndBookRecommendPage = EndBookRecommendPage()
    /**
     * An absent key means the book is treated as not on the shelf.
     */
    private val inBookshelfMap = HashMap<String, Boolean>() // bookId -> boolean
    private val hasReadRecordMap = HashMap<String, Boolean>() // bookId -> boolean

    private var rootView: View? = null
    private var backBtn: ImageView? = null
    private var titleView: TextView? = null
    private var gotoBookshelfBtn: ImageView? = null
    private var switchBookBtn: TextView? = null
    private var scrollView: NestedScrollView? = null
    private var bookRemarkView: TextView? = null
    private var dividerView: ImageView? = null
    private var youMightLikeView: TextView? = null
    private var bookViewPager: ViewPager2? = null

    // ================= 当前书籍的信息相关========start==========
    private var currentBookRecommendView: TextView? = null
    private var currentBookNameView: TextView? = null
    private var currentChapterNameView: TextView? = null
    private var currentChapterContentView: TextView? = null
    private var operateGroupView: View? = null // 操作组
    /**
     * The adapter item at the pager's current position, set by refreshCurrentBook. It is null
     * until the first page settles and is used to discard chapter results for other books.
     */
    private var currentBookInfo: EndBookRecommendBookInfo? = null
    private val viewModel: BookshelfRecommendViewModel
        get() = viewModelLazy.value
    private var progressDialog: SimpleProgressDialog? = null

    // 开始阅读按钮
    private var startReadBtn: TextView? = null

    // 加入书架按钮
    private var addToBookshelfBtn: ImageView? = null
    // ================= 当前书籍的信息相关========end==========


    override fun doOnCreated(savedInstanceState: Bundle?) {
        // createTime is read on the first onResume to report how long the page took to load.
        createTime = System.currentTimeMillis()
        val pageJson = intent?.getStringExtra("endBookRecommendPage")
        if (pageJson.isNullOrEmpty()) {
            finish()
            return
        }

        val data = BookListCodec.takeParam<EndBookRecommendPage>(pageJson)
        // The screen also closes when isChangeBook is not 0, even though start() does not check
        // that field.
        if (data == null || data.recommendBookList.isNullOrEmpty() || data.isChangeBook != 0) {
            finish()
            return
        }

        page = data
        val bookIdFromIntent = intent?.getStringExtra("bookId")
        if (bookIdFromIntent.isNullOrBlank()) {
            finish()
            return
        }
        bookId = bookIdFromIntent

        // Views are bound before the observers are registered because every observer callback
        // writes into those views.
        initViews()
        observeViewModel()
        bookRemarkView?.text = page.bookRemark
        // Posted so the adapter is filled and the pager positioned after the current creation
        // pass, once the views are attached.
        scrollView?.post({ showRecommendPage(this@EndBookRecommendActivity) })

        SensorsDataHelper.reportCDExposure(50100000L)

    }


    private fun observeViewModel() {
        // Each observer only forwards to a companion function with this activity, and all of them
        // use this activity as the lifecycle owner.
        viewModel.localBookStatusObservable.observe(this, { status ->
            onBookStatusChanged(this@EndBookRecommendActivity, status)
        })
        viewModel.bookshelfBooks.observe(this, { data ->
            onBookshelfListChanged(this@EndBookRecommendActivity, data)
        })
        viewModel.addToBookshelfSuccessObservable.observe(this, { bookId ->
            onBookAddedToShelf(this@EndBookRecommendActivity, bookId)
        })
        viewModel.startReadObservable.observe(this, { data ->
            openReadBook(this@EndBookRecommendActivity, data)
        })
        viewModel.parseChapterContentObservable.observe(this, { data ->
            onChapterParsed(this@EndBookRecommendActivity, data)
        })
    }

    private fun initViews() {
        progressDialog = SimpleProgressDialog(this)
        rootView = findViewById<View?>(R.id.rootView)
        backBtn = findViewById<ImageView?>(R.id.backBtn)
        titleView = findViewById<TextView?>(R.id.titleView)
        gotoBookshelfBtn = findViewById<ImageView?>(R.id.gotoBookshelfBtn)
        switchBookBtn = findViewById<TextView?>(R.id.switchBookBtn)
        scrollView = findViewById<NestedScrollView?>(R.id.scrollView)
        bookRemarkView = findViewById<TextView?>(R.id.bookRemarkView)
        dividerView = findViewById<ImageView?>(R.id.dividerView)
        youMightLikeView = findViewById<TextView?>(R.id.youMightLikeView)
        bookViewPager = findViewById<ViewPager2?>(R.id.bookViewPager)
        currentBookRecommendView =
            findViewById<TextView?>(R.id.currentBookRecommendView)
        currentBookNameView = findViewById<TextView?>(R.id.currentBookNameView)
        currentChapterNameView =
            findViewById<TextView?>(R.id.currentChapterNameView)
        currentChapterContentView =
            findViewById<TextView?>(R.id.currentChapterContentView)
        operateGroupView = findViewById<View?>(R.id.operateGroupView)
        startReadBtn = findViewById<TextView?>(R.id.startReadBtn)
        addToBookshelfBtn = findViewById<ImageView?>(R.id.addToBookshelfBtn)

        // Turns off nested scrolling for the horizontal pager inside the vertical
        // NestedScrollView.
        bookViewPager?.isNestedScrollingEnabled = false

        // The theme is read once while the views are bound, so a night-mode change made while this
        // screen is open is not applied to these views.
        if (ReadPageSettings.getInstance().isNightMode) {
            rootView?.setBackgroundColor("#18181a".toColorInt())
            backBtn?.setImageResource(R.drawable.toolbar_back_btn_night)
            titleView?.setTextColor("#8c8c8c".toColorInt())
            gotoBookshelfBtn
                ?.setImageResource(R.drawable.end_book_recommend_toolbar_bookshelf_night)
            switchBookBtn?.setTextColor(
                resources.getColor(R.color.main_primary_night_color)
            )
            switchBookBtn
                ?.setBackgroundResource(R.drawable.end_book_recommend_toolbar_switch_book_btn_night_bg)
            bookRemarkView?.setTextColor("#8c8c8c".toColorInt())
            dividerView?.setImageResource(R.drawable.end_book_recommend_divider_night)
            youMightLikeView?.setTextColor("#8c8c8c".toColorInt())
            currentBookRecommendView?.setTextColor("#745e3d".toColorInt())
            currentBookRecommendView
                ?.setBackgroundResource(R.drawable.end_book_recommend_current_book_recommend_night_bg)
            currentBookNameView?.setTextColor("#8c8c8c".toColorInt())
            currentChapterNameView?.setTextColor("#8c8c8c".toColorInt())
            currentChapterContentView?.setTextColor("#8c8c8c".toColorInt())
            operateGroupView?.setBackgroundColor("#18181a".toColorInt())
            startReadBtn?.setTextColor("#c3aead".toColorInt())
            startReadBtn?.setBackgroundResource(R.drawable.book_detail_read_book_btn_night_bg)
            addToBookshelfBtn
                ?.setImageResource(R.drawable.book_detail_add_to_bookshelf_night_icon)
        } else {
            rootView?.setBackgroundColor("#FFFFFF".toColorInt())
            backBtn?.setImageResource(R.drawable.toolbar_back_btn)
            titleView?.setTextColor("#333333".toColorInt())
            gotoBookshelfBtn
                ?.setImageResource(R.drawable.end_book_recommend_toolbar_bookshelf)
            switchBookBtn?.setTextColor(
                resources.getColor(R.color.main_primary_color)
            )
            switchBookBtn
                ?.setBackgroundResource(R.drawable.end_book_recommend_toolbar_switch_book_btn_bg)
            bookRemarkView?.setTextColor("#333333".toColorInt())
            dividerView?.setImageResource(R.drawable.end_book_recommend_divider)
            youMightLikeView?.setTextColor("#333333".toColorInt())
            currentBookRecommendView?.setTextColor("#c29d65".toColorInt())
            currentBookRecommendView
                ?.setBackgroundResource(R.drawable.end_book_recommend_current_book_recommend_bg)
            currentBookNameView?.setTextColor("#333333".toColorInt())
            currentChapterNameView?.setTextColor("#333333".toColorInt())
            currentChapterContentView?.setTextColor("#333333".toColorInt())
            operateGroupView?.setBackgroundColor("#FFFFFF".toColorInt())
            startReadBtn?.setTextColor("#ffffff".toColorInt())
            startReadBtn?.setBackgroundResource(R.drawable.book_detail_read_book_btn_bg)
            addToBookshelfBtn
                ?.setImageResource(R.drawable.book_detail_add_to_bookshelf_icon)
        }

        backBtn?.setOnClickListener(this@EndBookRecommendActivity)
        // The initial state matches updateToolbarVisibility below the threshold: hidden title,
        // visible bookshelf button, hidden switch button.
        titleView?.setAlpha(0.0f)

        gotoBookshelfBtn?.setOnClickListener(this@EndBookRecommendActivity)
        gotoBookshelfBtn?.setVisibility(View.VISIBLE)
        switchBookBtn?.setOnClickListener(this@EndBookRecommendActivity)
        switchBookBtn?.setVisibility(View.GONE)
        scrollView?.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { v, _, _, _, _ ->
                onNestedScrollChanged(this@EndBookRecommendActivity, v)
            })


        adapter.setItemClickListener(object : EndBookRecommendBookListAdapter.ItemClickListener {
            override fun onItemClick(
                adp: EndBookRecommendBookListAdapter,
                view: View,
                position: Int
            ) {
                // A failure while reporting is swallowed so that it never stops the pager from
                // moving to the tapped item.
                try {
                    val item = adapter.getItem(position) ?: return
                    if (!item.cdTrackPosition.isNullOrBlank())
                        SensorsDataHelper.reportCDClick(item.cdTrackPosition!!)
                } catch (_: Throwable) {

                }
                bookViewPager?.setCurrentItem(position, true)
            }
        })

        val transformer = object : ViewPager2.PageTransformer {
            override fun transformPage(
                view: View,
                position: Float
            ) {
                try {
                    // The view holder is read from a view tag. Any cast or lookup failure is
                    // caught below and leaves that page untransformed for this frame.
                    val holder = view.getTag(R.id.view_tag_end_book_recommend_view_holder)
                            as EndBookRecommendBookListAdapter.EndBookRecommendBookListViewHolder?
                    val parent = view.parent as View
                    // Before layout the parent's width is 0, so the screen width stands in for the
                    // pager width.
                    val pagerWidth = if (parent.width > 0) {
                        (view.parent as View).width
                    } else {
                        DisplayUtil.getScreenWidth(view.context.applicationContext)
                    }
                    holder?.let {
                        it.itemContainer.pivotY = 0f
                        // Scale falls linearly from 1 at the centre to 0.75 at one page away and
                        // stays at 0.75 further out. For example, position 0.5 gives 1 - 0.25 *
                        // 0.5 = 0.875.
                        val minScale = min(
                            1f,
                            if (abs(position) > 1f) 0.75f else 1f - (1f - 0.75f) * abs(position)
                        )
                        it.itemContainer.scaleY = minScale
                        val measuredWidth = it.itemContainer.width
                        // The pivot moves from the right edge for left-hand neighbours to the left
                        // edge for right-hand ones: position -1 gives 1, position 0 gives 0.5 and
                        // position 1 gives 0, so side items shrink toward the centre item.
                        val pivotX = MathUtils.clamp(0.5f - position, 0f, 1f)
                        it.itemContainer.pivotX = pivotX * measuredWidth.toFloat()

                        it.itemContainer.scaleX = minScale
                        // 控制两边间距
                        val neighborOffset =
                            (1f - 0.75f) * (abs(position) - 1f) * measuredWidth * (if (position == 0f) 1f else abs(
                                position
                            ) / position)
                        // With pager width P and item width w, position 0 gives 0.5w - P/2, which
                        // centres the item, and position 1 gives 1.5w - 1.5P, which pulls the
                        // neighbour in beside it.
                        val translationX =
                            -(position * pagerWidth
                                    + pagerWidth
                                    / 2
                                    - ((position - 0.5f) * measuredWidth + measuredWidth)
                                    + (if (abs(position) <= 1f) 0f else neighborOffset))
                        view.translationX = translationX

                        // Alpha is 1 at the centre and clamped to 0.75 from half a page out. The
                        // name's alpha is the reverse, 0 at the centre and 1 from one page out, so
                        // the centred book hides its name.
                        it.itemContainer.alpha = MathUtils.clamp(1f - abs(position), 0.75f, 1f)
                        it.nameView.alpha = 1f - MathUtils.clamp(1f - abs(position), 0f, 1f)
                    }
                } catch (_: Exception) {

                }
            }
        }
        bookViewPager?.adapter = adapter
        bookViewPager?.setPageTransformer(transformer)
        bookViewPager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Keeps up to five pages on each side attached, so the scaled neighbours stay visible
        // around the centre item.
        bookViewPager?.offscreenPageLimit = 5
        bookViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The current scroll is saved first so the delayed refresh can restore it after
                // the detail area is rebuilt.
                onScrollOffsetChanged(this@EndBookRecommendActivity, scrollView?.scrollY?:0)
                // The 300 ms delay lets the page change settle before the detail area and the
                // chapter request are refreshed.
                bookViewPager?.postDelayed({ onPageSettled(this@EndBookRecommendActivity)}, 300L)
            }
        })

        // Hidden until updateToolbarVisibility finds the scroll past the threshold or at the
        // bottom.
        operateGroupView?.visibility = View.GONE
        startReadBtn?.setOnClickListener(this@EndBookRecommendActivity)
        addToBookshelfBtn?.setOnClickListener(this@EndBookRecommendActivity)
    }

    private fun onNestedScrollChanged(
        activity: EndBookRecommendActivity,
        scrollView: NestedScrollView?
    ) {
        activity.updateToolbarVisibility()

    }

    private fun onPageSettled(activity: EndBookRecommendActivity) {
        activity.refreshCurrentBook()
    }
    private fun onScrollOffsetChanged(activity: EndBookRecommendActivity, offset: Int) {
        activity.scrollOffset = offset
    }

    private fun scrollToRecommendList(activity: EndBookRecommendActivity) {
        // Falls back to scrolling to the top when youMightLikeView is missing.
        activity.scrollView?.scrollTo(0, activity.youMightLikeView?.top ?: 0)
    }


    private fun showRecommendPage(activity: EndBookRecommendActivity) {
        activity.updateToolbarVisibility()
        // The pager starts at the adapter's startPosition without animation. The resulting page
        // selection triggers the first refreshCurrentBook.
        activity.adapter.setItems(activity.page.recommendBookList)
        activity.bookViewPager?.setCurrentItem(activity.adapter.startPosition, false)
    }

    private fun updateToolbarVisibility() {
        val scrollView = this.scrollView ?: return
        // 查看scrollView是否已经滑动到底部了
        val view: View? = scrollView.getChildAt(scrollView.childCount - 1)
        if (view != null) {
            val diff: Int = (view.bottom - (scrollView.height + scrollView.scrollY))
            if (diff == 0) {
                // 说明是滑动到底部了
                this.titleView?.setAlpha(1f)
                this.gotoBookshelfBtn?.setVisibility(View.GONE)
                this.switchBookBtn?.setVisibility(View.VISIBLE)
                this.operateGroupView?.setVisibility(View.VISIBLE)
                return
            }
        }
        val scrollY = this.scrollView?.getScrollY() ?: 0
        // Otherwise the threshold alone decides. For example, scrollY 100 below 430.dp shows the
        // bookshelf button, while anything at or above it shows the title, the switch button and
        // the operate group.
        if (scrollY < this.scrollThreshold) {
            this.titleView?.setAlpha(0.0f)
            this.gotoBookshelfBtn?.setVisibility(View.VISIBLE)
            this.switchBookBtn?.setVisibility(View.GONE)
            this.operateGroupView?.setVisibility(View.GONE)
        } else {
            this.titleView?.setAlpha(1.0f)
            this.gotoBookshelfBtn?.setVisibility(View.GONE)
            this.switchBookBtn?.setVisibility(View.VISIBLE)
            this.operateGroupView?.setVisibility(View.VISIBLE)
        }
    }

    private fun refreshCurrentBook() {
        // With no pager, position 0 is used. A null item leaves every field unchanged.
        currentBookInfo = adapter.getItem(bookViewPager?.currentItem ?: 0)
        if (currentBookInfo != null) {
            // 需要有预渲染
            restoreScrollOnPreDraw()

            // When a chapter name is longer than 5 characters and its fifth character is a space,
            // the first five characters are dropped. For example, "abcd Intro" becomes "Intro".
            // The result is then trimmed, and a null book gives "".
            val realChapterName = (currentBookInfo
                ?.let { info ->
                    val name = info.chapterName

                    // ================= 截取掉多余的 重复的章节数 ============开始================
                    if (name.length > 5 && name.substring(0, 5).get(4) ==' ') {
                        name.substring(5)
                    } else {
                        name
                    }
                })?.trim()?:""

            // ================= 截取掉多余的 重复的章节数 ============结束================

            titleView?.text = currentBookInfo?.bookName
            currentBookRecommendView?.text = currentBookInfo?.introduce
            currentBookNameView?.text = currentBookInfo?.bookName
            currentChapterNameView?.text = realChapterName
            // The old chapter text is cleared before the new request, so it never shows under a
            // different book's heading while the content loads.
            currentChapterContentView?.text = ""
            updateAddToShelfButton()
            viewModel.getChapterContent(currentBookInfo?.bookId ?:"", currentBookInfo?.firstChapterUrl?:"")

            // The exposure report sends the book's tracking position, or an empty string when it
            // has none.
            SensorsDataHelper.reportCDExposure(50100100L, arrayListOf(currentBookInfo?.cdTrackPosition.orEmpty()))
        }
    }
    private fun updateAddToShelfButton() {
        // Nothing changes when there is no current book. The button is hidden only when the map
        // says true, and an unknown book shows it.
        currentBookInfo?.bookId?.let {
            val bl = inBookshelfMap[it] ?: false
            if (bl) {
                addToBookshelfBtn?.visibility = View.GONE
            } else {
                addToBookshelfBtn?.visibility = View.VISIBLE
            }
        }
    }

    private fun restoreScrollOnPreDraw() {
        // This is a one-shot listener. It removes itself, scrolls back to scrollOffset, and
        // returns false to cancel that frame, so the next draw already shows the restored
        // position.
        scrollView?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                scrollView?.viewTreeObserver?.removeOnPreDrawListener(this)
                scrollView?.scrollTo(
                    scrollView?.scrollX?:0,
                    scrollOffset
                )
                return false
            }
        })
    }

    override fun onClick(view: View?) {
        if (view == null) return
        when (view.getId()) {
            R.id.backBtn -> this.finish()
            R.id.gotoBookshelfBtn -> {
                MainActivity.openBookshelf(this)
                SensorsDataHelper.reportCDClickPosition(50100300L)
            }
            R.id.switchBookBtn -> {
                // 切换下一本书籍
                bookViewPager?.setCurrentItem((bookViewPager?.currentItem ?: 0) + 1, false)
                scrollOffset = youMightLikeView?.top ?: 0
                // Posted so the scroll happens after the page change has been laid out.
                scrollView?.post({ scrollToRecommendList(this@EndBookRecommendActivity) })
            }
            R.id.startReadBtn -> {
                // Nothing happens before the first page settles, because currentBookInfo is still
                // null.
                currentBookInfo?.let { currentBookInfo ->
                    NdActionUtil.handleAction(this, currentBookInfo.readOnlineHref)
                    SensorsDataHelper.reportCDClickPosition(50100200L)
                }
            }
            R.id.addToBookshelfBtn -> {
                val mp = HashMap<String, Any>()
                val info = this.currentBookInfo
                if (info != null) {
                    // The button itself is hidden only when the add-success callback or a status
                    // update marks the book as on the shelf.
                    viewModel.addToBookshelf(info.bookId, "1")
                    mp.put("position", 50100400L)
                    mp.put("serial", info.bookId)
                    SensorsDataHelper.reportCDClick(mp)
                }
            }
        }
        // Every non-null clicked view is passed to the click tracker, including after finish() on
        // the back button.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Set in doOnCreated. It stays 0 if the screen finishes before that point.
     */
    private var createTime: Long = 0L
    private var firstResumeReported = false

    override fun initImmersionBar() {
        // In night mode both system bars use the page's dark background with light icons and fit
        // system windows. Otherwise the shared setup applies.
        if (ReadPageSettings.getInstance().isNightMode) {
            val parseColor = Color.parseColor("#18181a")
            ImmersionBar.with(this, false)
                .statusBarColorInt(parseColor)
                .statusBarDarkFont(false)
                .navigationBarColorInt(parseColor)
                .navigationBarDarkIcon(false)
                .fitsSystemWindows(true)
                .init()
            return
        }
        setupCommonImmersionBar()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so shelf state changed on other screens is picked up when the user
        // returns here.
        viewModel.checkLocalBookStatus("")

        // The load-timing report is sent once per instance, on the first resume only, measured
        // from createTime.
        if (!firstResumeReported) {
            firstResumeReported = true
            SensorsDataHelper.reportPageViewLoadTiming(
                50000010L,
                (System.currentTimeMillis() - createTime)
            )
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_end_book_recommend
    }
}
