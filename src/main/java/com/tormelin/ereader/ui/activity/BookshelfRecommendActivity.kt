/*
 * Shows a carousel of recommended books passed in as one encoded string extra, with the details of
 * the centred book, its first chapter and add-to-bookshelf and read actions below. Launcher.start
 * encodes the list into the intent, and doOnCreated decodes it, seeds inBookshelfMap, binds views,
 * subscribes to the view model and moves the pager to the adapter's loop offset. Each page
 * selection schedules refreshCurrentBook, which fills the detail views and asks the view model for
 * chapter text. View model results update inBookshelfMap and the add buttons. refreshScrollUi
 * switches the header between a transparent state with a floating add button and a black state
 * with title and action bar, depending on scroll position.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.math.MathUtils
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2
import coil.load
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.BookshelfTopRecommendBook
import com.tormelin.ereader.readerengine.core.ChapterUtil
import com.tormelin.ereader.ui.adapter.BookshelfRecommendBookListAdapter
import com.tormelin.ereader.util.BookListCodec
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.BookshelfRecommendViewModel
import com.tormelin.ereader3.R
import com.gyf.immersionbar.ImmersionBar
import kotlin.math.abs
import kotlin.math.min

class BookshelfRecommendActivity : BaseBusActivity(), View.OnClickListener {

    /**
     * Book shown in the detail area, assigned only in refreshCurrentBook; while it is null,
     * updateAddButton, onResume and the add and read clicks do nothing.
     */
    private var currBook: BookshelfTopRecommendBook? = null

    private lateinit var backBtn: ImageView
    private lateinit var titleView: TextView
    private lateinit var floatBtn: ImageView
    private lateinit var scrollView: NestedScrollView

    private lateinit var bookCoverView: ImageView
    private lateinit var bookNameView: TextView
    private lateinit var authorNameView: TextView
    private lateinit var tagView: TextView
    private lateinit var bookViewPager: ViewPager2
    private lateinit var scoreView: TextView
    private lateinit var ratingBarView: AppCompatRatingBar
    private lateinit var readingCountView: TextView
    private lateinit var bookDescView: TextView

    private lateinit var chapterNameView: TextView
    private lateinit var chapterContentView: TextView
    private lateinit var operateGroupView: View
    private lateinit var startReadBtn: TextView
    private lateinit var addToBookshelfBtn: ImageView

    private var bookList = ArrayList<BookshelfTopRecommendBook>()
    /**
     * bookId to in-bookshelf flag; lookups compare with == true, so a missing key counts as not in
     * the bookshelf and keeps the add buttons visible.
     */
    private var inBookshelfMap = HashMap<String, Boolean>()

    private lateinit var rootView: View
    private lateinit var toolbarView: View

    // 滚动阈值
    private val scrollThreshold = 300.dp

    /**
     * Created on first access, which is in observeViewModel during doOnCreated.
     */
    private val recommendViewModel by lazy {
        getViewModel(BookshelfRecommendViewModel::class.java)
    }

    // 轮播图适配器
    private val bookListAdapter = BookshelfRecommendBookListAdapter()

    companion object Launcher {
        // Does nothing for a null context or an empty list, so the activity is never opened
        // without books.
        fun start(context: Context?, list: ArrayList<BookshelfTopRecommendBook>) {
            context ?: return
            if (list.isEmpty()) {
                return
            }
            // Only the string returned by BookListCodec travels in the intent; doOnCreated reads
            // it back under the same extra key, so the two key strings must stay identical.
            val bookListCodeStr =
                BookListCodec.storeParam(list, "bookshelfTopRecommendBookList")

            val intent = Intent()
            intent.setClass(context, BookshelfRecommendActivity::class.java)
            intent.putExtra(
                "bookshelfTopRecommendBookListKey",
                bookListCodeStr
            )
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_bookshelf_recommend
    }

    /**
     * Finishes immediately when the extra is missing or empty, or when it decodes to no books, so
     * the rest of the screen can assume a non-empty list.
     */
    override fun doOnCreated(bundle: Bundle?) {
        val bookListCodeStr =
            intent?.getStringExtra("bookshelfTopRecommendBookListKey")
        if (bookListCodeStr.isNullOrEmpty()) {
            finish()
            return
        }
        val bookList: ArrayList<BookshelfTopRecommendBook>? =
            BookListCodec.takeParam(bookListCodeStr)
        if (bookList.isNullOrEmpty()) {
            finish()
            return
        }

        this.bookList = bookList

        // Seeds flags from the passed-in data; later bookshelf, local-status and add-success
        // results overwrite these entries.
        bookList.forEach {
            inBookshelfMap[it.bookId] = it.inBookshelf
        }

        // Views must be bound before observers and adapter calls touch them; initViews also
        // attaches the adapter that setBooks fills.
        initViews()
        observeViewModel()

        // 设置adapter数据
        bookListAdapter.setBooks(bookList)
        // 设置ViewPager的当前项为adapter提供的偏移值
        bookViewPager.setCurrentItem(bookListAdapter.getLoopOffset(), false)

        // Posted so the header state is computed after the first layout pass, when scrollY and
        // content height are real.
        scrollView.post {
            refreshScrollUi()
        }
    }

    private fun observeViewModel() {
        // 本地书籍存在情况变更结果
        recommendViewModel.localBookStatusObservable.observe(this) { state ->
            inBookshelfMap[state.bookId] = state.inBookshelf
            updateAddButton()
        }

        // 书架列表查询结果
        recommendViewModel.bookshelfBooks.observe(this) { books ->
            inBookshelfMap.clear()
            books.forEach { book ->
                inBookshelfMap[book.bookId] = true
            }
            updateAddButton()
        }

        // 添加成功事件
        recommendViewModel.addToBookshelfSuccessObservable.observe(this) { bookId ->
            inBookshelfMap[bookId] = true
            updateAddButton()
        }
        // 开读检测结果
        recommendViewModel.startReadObservable.observe(this) { data ->
            if (data == null) return@observe
            ReadBookActivity.start(this, data)
            finish()
        }

        // 解析章节内容结果
        recommendViewModel.parseChapterContentObservable.observe(this) { result ->
            currBook?.apply {
                // A result whose bookId no longer matches the current book is dropped, so a late
                // reply for a book the user swiped away cannot overwrite the shown chapter.
                if (bookId == result.bookId) {
                    chapterContentView.text = result.content
                }
            }

            // New chapter text changes content height, so the header state is re-evaluated after
            // layout.
            scrollView.post {
                refreshScrollUi()
            }
        }
    }

    /** 初始化视图 */
    private fun initViews() {
        rootView = findViewById(R.id.rootView)
        toolbarView = findViewById(R.id.toolbarView)

        backBtn = findViewById(R.id.backBtn)
        titleView = findViewById(R.id.titleView)
        floatBtn = findViewById(R.id.floatBtn)
        scrollView = findViewById(R.id.scrollView)

        bookCoverView = findViewById(R.id.bookCoverView)
        bookNameView = findViewById(R.id.bookNameView)
        authorNameView = findViewById(R.id.authorNameView)
        tagView = findViewById(R.id.tagView)
        bookViewPager = findViewById(R.id.bookViewPager)
        scoreView = findViewById(R.id.scoreView)
        ratingBarView = findViewById(R.id.ratingBarView)
        readingCountView = findViewById(R.id.readingCountView)
        bookDescView = findViewById(R.id.bookDescView)

        chapterNameView = findViewById(R.id.chapterNameView)
        chapterContentView = findViewById(R.id.chapterContentView)
        operateGroupView = findViewById(R.id.operateGroupView)
        startReadBtn = findViewById(R.id.startReadBtn)
        addToBookshelfBtn = findViewById(R.id.addToBookshelfBtn)

        // 轮播图视图组件初始化
        bookViewPager.apply {
            // 禁用滑动冲突
            isNestedScrollingEnabled = false
        }

        // The toolbar starts transparent to match the below-threshold header state.
        toolbarView.setBackgroundColor(resources.getColor(R.color.transparent))

        backBtn.setOnClickListener(this)

        // The title stays hidden until the page is scrolled past scrollThreshold.
        titleView.alpha = 0f

        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            refreshScrollUi()
        })

        // 轮播图初始化
        bookListAdapter.setClickListener(object : BookshelfRecommendBookListAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BookshelfRecommendBookListAdapter,
                view: View,
                position: Int
            ) {
                // Clicks on positions the adapter has no book for are ignored.
                val book = bookListAdapter.getBook(position) ?: return
                // Tapping a side page only scrolls it to the centre; tapping the centred page
                // opens its readOnlineHref and reports the click.
                if (abs(position - bookViewPager.currentItem) > 0) {
                    // 滑动到点击的书籍
                    bookViewPager.setCurrentItem(position, true)
                } else {
                    // 当前是当前显示的书籍，则可以开始阅读
                    NdActionUtil.handleAction(this@BookshelfRecommendActivity, book.readOnlineHref)
                    SensorsDataHelper.reportCDClick(book.cdTrackPosition)
                }
            }
        })

        bookViewPager.apply {
            adapter = bookListAdapter
            setPageTransformer(object : ViewPager2.PageTransformer {
                @Suppress("SpellCheckingInspection")
                override fun transformPage(page: View, position: Float) {
                    try {
                        // If the tag is missing or of another type the cast throws, the catch
                        // below swallows it and that page is left untransformed.
                        val holder = page
                            .getTag(R.id.view_tag_bookshelf_recommend_view_holder) as BookshelfRecommendBookListAdapter.BookshelfRecommendBookListViewHolder
                        // Falls back to screen width when the parent has not been laid out yet.
                        val viewPagerWidth =
                            if ((page.parent as View).width > 0) (page.parent as View).width else DisplayUtil.getScreenWidth(
                                page.context.applicationContext
                            )

                        // Pivot at the bottom edge, so shrinking pages keep their bottoms aligned.
                        holder.container.pivotY = holder.container.height.toFloat()
                        // 计算基于选中条目的缩放值
                        val scale = if (abs(position) > 1) {
                            0.79f
                        } else {
                            1f - abs(position) * (1f - 0.79f)
                        }
                        // 取缩放值中最小的值
                        val finalScale = min(1f, scale)
                        holder.container.scaleY = finalScale

                        // 计算基于位置的水平缩放中心
                        holder.container.pivotX = holder.container.width.toFloat() *
                                MathUtils.clamp(.5f - position, 0f, 1f)
                        holder.container.scaleX = finalScale

                        // 计算base宽度居中的基础上的偏移位置
                        val factorScale = position > 0
                        // After translation the page's left edge lands at (position + 0.5) ×
                        // containerWidth - pagerWidth / 2; e.g. pager 1000, container 400 gives
                        // translations -300 at position 0 and -900 at position 1, leaving
                        // neighbours one container width apart.
                        val horScaleFactor = viewPagerWidth * position + viewPagerWidth / 2 -
                                ((position - .5f) * (holder.container.width.toFloat()) + (holder.container.width.toFloat()))

                        // 计算叠加偏移量 左边正，右边负
                        val offsetScaleX =
                            if (abs(position) <= 1) 0f else
                                holder.container.width * (1f - 0.79f) * (abs(position) - 1) *
                                        (if (factorScale) 1 else -1)
                        // 计算平移
                        page.translationX = -(horScaleFactor + offsetScaleX)

                        //----------选取索引值处理--------
                        val selectedBackgroundColor: Int
                        // The page within half a step of the centre gets the selected background;
                        // all others get a flat mask colour.
                        if (abs(position) <= 0.5f) {
                            selectedBackgroundColor =
                                R.drawable.bookshelf_recommend_list_item_selected_bg
                            holder.maskView
                                .setBackgroundResource(selectedBackgroundColor)
                        } else {
                            selectedBackgroundColor = Color.parseColor("#33000000")
                            holder.maskView
                                .setBackgroundColor(selectedBackgroundColor)
                        }
                    } catch (_: Exception) {
                    }
                }
            })
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // Keeps up to six pages on each side attached so the transformer can draw the stacked
            // side pages.
            this.offscreenPageLimit = 6
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // 切换延迟刷新
                    bookViewPager.postDelayed({
                        refreshCurrentBook()
                    }, 300)
                    // 上报当前书籍的埋点
                    val book = bookListAdapter.getBook(bookViewPager.currentItem)
                    // An exposure is reported on every selection, including the initial one and
                    // those from switchBookBtn.
                    if (book != null) {
                        SensorsDataHelper.reportCDExposure(20040100L, arrayListOf(book.cdTrackPosition))
                    }
                }
            })
        }

        // Initial visibility only; refreshScrollUi and updateAddButton decide it from then on.
        floatBtn.visibility = View.VISIBLE
        floatBtn.setOnClickListener(this)

        // The bottom action bar appears only once the page is scrolled past scrollThreshold.
        operateGroupView.visibility = View.GONE

        startReadBtn.setOnClickListener(this)
        addToBookshelfBtn.setOnClickListener(this)
        findViewById<View>(R.id.switchBookBtn).setOnClickListener(this)
        findViewById<View>(R.id.gotoBookshelfBtn).setOnClickListener(this)
    }

    /**
     * If the current item has no book, currBook becomes null and the previous details stay on
     * screen.
     */
    private fun refreshCurrentBook() {
        currBook = bookListAdapter.getBook(bookViewPager.currentItem)

        currBook?.run {
            titleView.text = bookName

            bookNameView.text = bookName
            bookCoverView.load(coverImgUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }
            authorNameView.text = author
            // 分类
            if (categoryName.isNullOrBlank()) {
                tagView.visibility = View.GONE
            } else {
                tagView.visibility = View.VISIBLE
                tagView.text = categoryName
            }
            scoreView.text = score
            try {
                // A score that does not parse as a number throws NumberFormatException and leaves
                // the rating at 0.
                ratingBarView.rating = score.toFloat()
            } catch (_: Exception) {
                ratingBarView.rating = 0f
            }
            readingCountView.text = readNumStr
            bookDescView.text = introduction

            val chapterName = firstChapterName
            chapterNameView.text = ChapterUtil.cleanChapterName(chapterName)
            // The previous book's chapter text is cleared before the request;
            // parseChapterContentObservable fills it in when the result arrives.
            chapterContentView.text = ""

            updateAddButton()

            recommendViewModel.getChapterContent(bookId, firstChapterUrl)
        }
    }

    private fun setTransparentStatusBar() {
        ImmersionBar.with(this, false)
            .transparentStatusBar()
            .statusBarDarkFont(false)
            .navigationBarColor(R.color.black)
            .navigationBarDarkIcon(false)
            .titleBar(R.id.toolbarView)
            .init()

        // Swallows failures such as toolbarView not yet being assigned, which raises
        // UninitializedPropertyAccessException for a lateinit property.
        runCatching {
            toolbarView.setBackgroundColor(resources.getColor(R.color.transparent))
        }
    }

    private fun setBlackStatusBar() {
        ImmersionBar.with(this, false)
            .statusBarColor(R.color.black)
            .statusBarDarkFont(false)
            .navigationBarColor(R.color.black)
            .navigationBarDarkIcon(false)
            .titleBar(R.id.toolbarView)
            .init()

        runCatching {
            toolbarView.setBackgroundColor(resources.getColor(R.color.black))
        }
    }

    /**
     * Hides the in-page add button once the current book is in the bookshelf, then re-runs
     * refreshScrollUi so the floating button follows the same flag.
     */
    private fun updateAddButton() {
        currBook?.let { book ->
            if (inBookshelfMap[book.bookId] == true) {
                addToBookshelfBtn.visibility = View.GONE
            } else {
                addToBookshelfBtn.visibility = View.VISIBLE
            }

            refreshScrollUi()
        }
    }

    /**
     * Runs on every scroll change and reinitialises ImmersionBar each time. Below the threshold
     * the floating add button shows only when the book is not in the bookshelf; above it the
     * action bar replaces it.
     */
    private fun refreshScrollUi() {
        if (scrollView.scrollY < scrollThreshold) {
            titleView.alpha = 0f
            operateGroupView.visibility = View.GONE

            // With no current book the lookup key is null, finds nothing, and the floating button
            // stays visible.
            if (inBookshelfMap[currBook?.bookId] == true) {
                // 在书架
                floatBtn.visibility = View.GONE
            } else {
                floatBtn.visibility = View.VISIBLE
            }

            setTransparentStatusBar()
        } else {
            titleView.alpha = 1f
            operateGroupView.visibility = View.VISIBLE

            floatBtn.visibility = View.GONE

            setBlackStatusBar()
        }
    }

    /**
     * The screen opens in the transparent, unscrolled header state.
     */
    override fun initImmersionBar() {
        setTransparentStatusBar()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                finish()
            }

            // Both add buttons send the same request; inBookshelfMap changes only when
            // addToBookshelfSuccessObservable reports success.
            R.id.floatBtn, R.id.addToBookshelfBtn -> {
                currBook?.apply {
                    recommendViewModel.addToBookshelf(bookId, "1")

                    SensorsDataHelper.reportCDClick(HashMap<String, Any>().apply {
                        put("position", 20040200L)
                        put("type", 1)
                        put("serial", bookId)
                    })
                }
            }

            R.id.gotoBookshelfBtn -> {
                MainActivity.openBookshelf(this)
            }

            R.id.startReadBtn -> {
                currBook?.apply {
                    NdActionUtil.handleAction(this@BookshelfRecommendActivity, readOnlineHref)

                    SensorsDataHelper.reportCDClick(HashMap<String, Any>().apply {
                        put("position", 20040300L)
                        put("type", 1)
                        put("serial", bookId)
                    })
                }
            }

            // Moves to the next pager index without animation; onPageSelected then reports
            // exposure and refreshes the details.
            R.id.switchBookBtn -> {
                val position = bookViewPager.currentItem + 1
                bookViewPager.setCurrentItem(position, false)
            }
        }
    }

    /**
     * Re-checks bookshelf status on every resume so changes made on other screens show up; skipped
     * until a book has been shown.
     */
    override fun onResume() {
        super.onResume()
        // 主动检查一下本地存在状态
        currBook?.let { recommendViewModel.checkLocalBookStatus(it.bookId) }
    }
}
