/*
 * Shows details for a list of books in a swipeable cover banner, one selected book at a time, and
 * handles reading, bookshelf, comment and purchase actions for that book. doOnCreated decodes the
 * book list from the intent, clamps the start index, builds the views, registers the observers and
 * then selects the start page. Each page selection calls refreshBookDetail. It draws from the
 * bookDetailMap cache or, on a miss, shows a placeholder and asks BookDetailViewModel to load the
 * detail. Each ViewModel result writes into the bookId-keyed maps (bookDetailMap, inBookshelfMap,
 * readRecordMap) and re-renders, so the selected book's UI is always rebuilt from those maps and
 * not from the result itself.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.component.http.CDHttpException
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.BookDetail
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.model.BookDetailContent
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.pay.PayBizManager
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.ui.adapter.BookDetailBannerAdapter
import com.tormelin.ereader.ui.adapter.BookDetailTagListAdapter
import com.tormelin.ereader.ui.adapter.CommentListAdapter
import com.tormelin.ereader.ui.dialog.BuyDialog
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.BookListCodec
import com.tormelin.ereader.viewmodel.BookDetailViewModel
import com.tormelin.ereader.widget.ScaleInAndAlphaTransformer
import com.tormelin.ereader3.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zhpan.bannerview.BannerViewPager

/**
 * Acts as its own click listener for every clickable view, and as the purchase listener for the
 * bulk-buy dialog it opens from the bulkBuyEvent observer.
 */
class BookDetailActivity : BaseBusActivity(), View.OnClickListener, BulkBuyDialogFragment.PurchaseListener {

    /**
     * Created on first use. By then initViews has set up the views, because observeViewModel and
     * the click handlers are the first to touch it.
     */
    private val viewModel by lazy { getViewModel(BookDetailViewModel::class.java) }
    /**
     * Guards onResume so the page-view load timing is reported once per activity instance, however
     * many times the page resumes.
     */
    private var pageViewReported: Boolean = false
    /**
     * Set at the start of doOnCreated and subtracted in the first onResume. For example, a first
     * resume 350 ms after creation reports 350.
     */
    private var createTime: Long = 0L

    /**
     * Called by BulkBuyDialogFragment after a purchase. data is passed straight to loadBookDetail,
     * as a bookId is elsewhere, and exit is ignored.
     */
    override fun onResult(data: String, exit: Boolean) {
        viewModel.loadBookDetail(data)
    }

    /**
     * Scroll distance in pixels at which the toolbar title becomes fully opaque, converted from
     * 217 dp with the application context.
     */
    private val titleShowOffset = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 217f)
    /**
     * The detail that the click handlers act on. While the selected book is still loading, it is a
     * stub holding only the bookId and cover, so actions then run with empty fields.
     */
    private var bookDetail: BookDetail = BookDetail()
    private lateinit var progressDialog: SimpleProgressDialog

    /**
     * Missing map entries count as false, so a book with no known status shows "start read" and a
     * visible add-to-bookshelf button. It returns early for a blank bookId, leaving the buttons as
     * they were.
     */
    private fun updateBookButtons() {
        val currentBook = bookList.getOrNull(selectedIndex) ?: return
        val bookId = currentBook.bookId
        if (bookId.isNullOrBlank()) {
            return
        }
        val hasRead = readRecordMap[currentBook.bookId] == true
        if (hasRead) {
            startReadBtn.setText(R.string.continue_read)
        } else {
            startReadBtn.setText(R.string.start_read)
        }
        val inBookshelf = inBookshelfMap[currentBook.bookId] == true
        if (inBookshelf) {
            addToBookshelfBtn.visibility = View.GONE
        } else {
            addToBookshelfBtn.visibility = View.VISIBLE
        }
    }

    /**
     * An out-of-range selectedIndex falls back to placeholderItem instead of throwing.
     * onPageResume is sent on every refresh, so each selection asks for that book's status again.
     */
    private fun refreshBookDetail() {
        val currentBook = bookList.getOrNull(selectedIndex) ?: placeholderItem
        viewModel.onPageResume(currentBook.bookId)
        val detail = bookDetailMap[currentBook.bookId]
        if (detail == null) {
            // Show the placeholder until the detail of this book has been loaded
            bookDetail = BookDetail(BookDetailContent(currentBook.bookId, coverUrl = currentBook.bookCoverUrl))
            bookDetailContentView.visibility = View.GONE
            bookDetailPlaceholderView.visibility = View.VISIBLE
            toolbarBuyTipView.visibility = View.GONE
            viewModel.loadBookDetail(currentBook.bookId)
        } else {
            bookDetail = detail
            bookDetailPlaceholderView.visibility = View.GONE
            bookDetailContentView.visibility = View.VISIBLE
            // The loaded detail's bookshelf flag overwrites any earlier value from bookStatus or
            // bookshelfList for this book.
            inBookshelfMap[bookDetail.content.bookId] = bookDetail.hasInBookshelf
            updateBookButtons()
            // Copies a loaded cover onto the banner item when the item had none, as with
            // startWithBook called without a cover, and redraws that page.
            if (currentBook.bookCoverUrl.isNullOrBlank() && !bookDetail.content.coverUrl.isNullOrBlank()) {
                currentBook.bookCoverUrl = bookDetail.content.coverUrl
                bannerView.adapter.notifyItemChanged(selectedIndex)
            }
            titleView.text = bookDetail.content.name
            if (bookDetail.content.prompt.isNullOrBlank()) {
                toolbarBuyTipView.visibility = View.GONE
            } else {
                toolbarBuyTipView.visibility = View.VISIBLE
                toolbarBuyTipView.text = bookDetail.content.prompt
            }
            bookNameView.text = bookDetail.content.name
            bookAuthorView.text = getString(R.string.book_author_with_placeholder, bookDetail.content.author)
            bookCategoryView.text = getString(R.string.book_category_with_placeholder, bookDetail.content.category)
            bookScoreView.text = bookDetail.content.score
            // score is text and is parsed for the star bar. For example, "4.5" gives 4.5 stars,
            // while a blank or non-numeric score throws and falls back to 0 stars.
            try {
                bookStarView.rating = bookDetail.content.score.toFloat()
            } catch (e: Exception) {
                bookStarView.rating = 0f
            }
            bookReadingCountView.text = bookDetail.content.readNum.toString() + " " + getString(R.string.book_reading_count_hint)
            bookWordCountValueView.text = bookDetail.content.wordCount
            // Coin-shop users never see the VIP banner. When vipBanner is null, vipInfoView keeps
            // whatever visibility it had for the previous book.
            val userInfo = UserManager.user
            if (userInfo != null && userInfo.isCoinShopUser()) {
                vipInfoView.visibility = View.GONE
            } else bookDetail.vipBanner?.let {
                // The banner is only offered to non-VIP users and needs both a title and an action
                if (it.isVip || it.title.isNullOrBlank() || it.ndActionStr.isNullOrBlank()) {
                    vipInfoView.visibility = View.GONE
                } else {
                    vipInfoView.setOnClickListener(this)
                    vipInfoView.visibility = View.VISIBLE
                    vipTitleView.text = it.title
                    vipSubTitleView.text = it.subTitle
                }
            }
            // Lifts any earlier 3-line limit before the text is set, so the pre-draw check below
            // counts the full number of lines.
            bookDescView.maxLines = Int.MAX_VALUE
            bookDescView.text = bookDetail.content.introduce
            if (!bookDetail.content.introduce.isNullOrBlank()) {
                // One-shot listener. It runs after layout, when lineCount is known, and then
                // removes itself. Returning false cancels that frame so the view is laid out again
                // with the new maxLines.
                bookDescView.viewTreeObserver.addOnPreDrawListener(object :
                    ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // With more than 3 lines the text collapses to 3 and can be toggled,
                        // unless this book was already expanded. descExpanded lives on the cached
                        // content object, so a 5-line description expanded earlier stays open on
                        // return. With 3 or fewer lines, the toggle is hidden and clicks are
                        // removed.
                        if (bookDescView.lineCount > 3) {
                            bookDescExpandView.visibility = View.VISIBLE
                            if (detail.content.descExpanded) {
                                bookDescView.maxLines = Int.MAX_VALUE
                                bookDescExpandView.setImageResource(R.drawable.book_detail_desc_shrink_icon)
                            } else {
                                bookDescView.maxLines = 3
                                bookDescExpandView.setImageResource(R.drawable.book_detail_desc_expand_icon)
                            }
                            bookDescView.setOnClickListener(this@BookDetailActivity)
                        } else {
                            bookDescView.maxLines = Int.MAX_VALUE
                            bookDescExpandView.visibility = View.GONE
                            bookDescView.setOnClickListener(null)
                        }
                        bookDescView.viewTreeObserver.removeOnPreDrawListener(this)
                        return false
                    }

                })
            }
            bookLatestChapterView.text = bookDetail.content.latestChapter
            bookLatestChapterUpdateView.text = bookDetail.content.update
            // An empty or null tag list hides the whole tag group, not just the list.
            tagAdapter.setNewData(bookDetail.content.tagInfoList)
            if (bookDetail.content.tagInfoList.isNullOrEmpty()) {
                tagGroupView.visibility = View.GONE
            } else {
                tagGroupView.visibility = View.VISIBLE
            }
            bookDetailPlaceholder.text = getString(R.string.comment_count_placeholder, bookDetail.commentCount.toString())
            // The empty view is hidden in initViews and only shown from here, so "no comments"
            // appears only after a detail has loaded.
            commentAdapter.emptyView.visibility = View.VISIBLE
            // At most five comments are previewed. "View all" depends on commentCount, not on the
            // list size: with 8 comments the first 5 are shown and the link appears.
            if (bookDetail.commentList.size > 5) {
                commentAdapter.setNewData(bookDetail.commentList.subList(0, 5))
            } else {
                commentAdapter.setNewData(bookDetail.commentList)
            }
            if (bookDetail.commentCount > 5) {
                viewAllCommentView.visibility = View.VISIBLE
            } else {
                viewAllCommentView.visibility = View.GONE
            }
            // Sent every time a cached detail is drawn, so it fires on each page selection and
            // each reload. index is 1-based, so the first banner page reports 1.
            SensorsDataHelper.reportCDExposure(
                60000000L, arrayListOf(
                    GsonUtil.toJsonStr(
                        hashMapOf(
                            "position" to 60000000L,
                            "index" to selectedIndex + 1,
                            "type" to 1,
                            "serial" to bookDetail.content.bookId
                        ))
                ))
        }
    }

    /**
     * Must run after initViews, because the observers touch lateinit views and can fire as soon as
     * they are registered if a value is already present.
     */
    private fun observeViewModel() {
        viewModel.detailResult.observe(this) { result ->
            when (result) {
                is Result2.Success -> {
                    // Results for any book are cached. refreshBookDetail then draws the selected
                    // book, so a late response for a book swiped away is stored without replacing
                    // the current page.
                    if (result.value != null) {
                        bookDetailMap[result.value.content.bookId] = result.value
                        refreshBookDetail()
                    }
                }
                is Result2.Empty -> {
                }
                is Result2.Failure -> {
                }
            }
        }
        // Per-book status for the book reported by the ViewModel. Only the buttons are redrawn.
        viewModel.bookStatus.observe(this) { status ->
            inBookshelfMap[status.bookId] = status.inBookshelf
            readRecordMap[status.bookId] = status.hasReadRecord
            updateBookButtons()
        }
        // Replaces the whole bookshelf map. Books missing from the list lose their entry and then
        // count as not in the bookshelf.
        viewModel.bookshelfList.observe(this) { list ->
            inBookshelfMap.clear()
            list.forEach {
                inBookshelfMap[it.bookId] = true
            }
            updateBookButtons()
        }
        // The toast shows even if the book's detail is not cached. In that case the maps and
        // buttons are not updated.
        viewModel.markResult.observe(this) {
            AppBizUtils.showAddToBookshelfSuccessToast()
            val data = bookDetailMap[it] ?: return@observe
            data.hasInBookshelf = true
            inBookshelfMap[it] = true
            updateBookButtons()
        }
        viewModel.bookDetailEvent.observe(this) {
            if (it == null) {
                return@observe
            }
            ReadBookActivity.start(this, it)
        }
        // Reloads the book whose id arrives on the "commentChanged" event, so the comment list and
        // count are refreshed.
        LiveEventBus.get<String>("commentChanged").observe(this) {
            viewModel.loadBookDetail(it)
        }
        // Both Success and Failure dismiss the progress dialog that onBuy shows.
        viewModel.buyResult.observe(this) {
            when (it) {
                is Result2.Failure -> {
                    progressDialog.dismiss()
                    if (it.exception != null) {
                        if (!it.exception.message.isNullOrBlank()) {
                            ToastUtil.showToast(this, it.exception.message!!)
                        }
                        // CDHttpException code 10011 additionally opens the recharge flow after
                        // the error toast.
                        if (it.exception is CDHttpException && it.exception.errorCode == 10011) {
                            PayBizManager.startRecharge(this, pageSource = "BookDetail")
                        }
                    }
                }
                is Result2.Success -> {
                    progressDialog.dismiss()
                    buyDialog?.dismiss()
                    // A Success with no value still closes both dialogs but skips the toast and
                    // the reload.
                    if (it.value == null) {
                        return@observe
                    }
                    if (it.message.isNullOrEmpty()) {
                        ToastUtil.showToast(this, R.string.buy_success)
                    }else{
                        ToastUtil.showToast(this, it.message)
                    }
                    // Reloads the bought book so the purchase state and buy tip are redrawn
                    // through detailResult.
                    viewModel.loadBookDetail(it.value.bookId)
                }
                is Result2.Empty -> {

                }
            }
        }
        viewModel.bulkBuyEvent.observe(this) {
            if (it.isNullOrEmpty()) {
                return@observe
            }
            // Opens the bulk-buy dialog for the book held in bookDetail at the moment the event
            // arrives. On completion it calls back onResult.
            BulkBuyDialogFragment.newInstance(bookDetail.content.bookId, it, false, "bookDetail").show(supportFragmentManager, "bulkBuyDialogFragmentTag")
        }
        viewModel.reportResult.observe(this) {
            if (!it.message.isNullOrBlank()) {
                ToastUtil.showToast(this, it.message)
            }
            // position is the one captured when deleteComment was called. It is bounds-checked
            // against the current item count before removal.
            if (it.success && it.position >=0 && it.position < commentAdapter.itemCount) {
                commentAdapter.remove(it.position)
            }
        }
    }

    /**
     * Shows up to five preview comments. Its empty view and click handlers are set up in
     * initViews.
     */
    private val commentAdapter = CommentListAdapter()
    private val tagAdapter = BookDetailTagListAdapter()
    private lateinit var addToBookshelfBtn: ImageView
    private lateinit var startReadBtn: TextView
    private lateinit var bookDetailPlaceholderView: View
    private lateinit var viewAllCommentView: TextView
    private lateinit var commentRecyclerView: RecyclerView
    private lateinit var writeBookCommentView: TextView
    private lateinit var bookDetailPlaceholder: TextView
    private lateinit var tagList: RecyclerView
    private lateinit var tagGroupView: View
    private lateinit var bookLatestChapterUpdateView: TextView
    private lateinit var bookLatestChapterView: TextView
    private lateinit var bookDescExpandView: ImageView
    private lateinit var bookDescView: TextView
    private lateinit var vipSubTitleView: TextView
    private lateinit var vipTitleView: TextView
    private lateinit var vipInfoView: View
    private lateinit var bookWordCountValueView: TextView
    private lateinit var bookReadingCountView: TextView
    private lateinit var bookStarView: AppCompatRatingBar
    private lateinit var bookScoreView: TextView
    private lateinit var additionalDetailGroupView: View
    private lateinit var bookCategoryView: TextView
    private lateinit var bookAuthorView: TextView
    private lateinit var bookNameView: TextView
    private lateinit var bookDetailContentView: View
    private lateinit var bannerView: BannerViewPager<BookDetailBannerItem>
    private lateinit var scrollView: NestedScrollView
    private lateinit var toolbarBuyTipView: TextView
    private lateinit var titleView: TextView
    /**
     * Created on the first full-book purchase and reused. Its listener is replaced on each show.
     */
    private var buyDialog: BuyDialog? = null

    /**
     * Only looks up views and wires listeners. No data is shown until refreshBookDetail runs.
     */
    private fun initViews() {
        progressDialog = SimpleProgressDialog(this)
        findViewById<View>(R.id.backBtn).setOnClickListener(this)
        titleView = findViewById(R.id.titleView)
        // The title starts invisible and is faded in by the scroll listener below.
        titleView.alpha = 0f
        findViewById<View>(R.id.toolbarBuyView).setOnClickListener(this)
        toolbarBuyTipView = findViewById(R.id.toolbarBuyTipView)
        toolbarBuyTipView.visibility = View.GONE
        scrollView = findViewById(R.id.scrollView)
        // The toolbar title fades in while the banner scrolls out of sight
        scrollView.setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (scrollY < titleShowOffset) {
                // Alpha grows linearly with scrolling. For example, at half of titleShowOffset it
                // is 0.5, and from titleShowOffset onward it stays at 1.
                titleView.alpha = 1f * scrollY / titleShowOffset
            } else {
                titleView.alpha = 1f
            }
        }
        bannerView = findViewById(R.id.bannerView)
        bannerView.setAdapter(BookDetailBannerAdapter())
        bannerView.setLifecycleRegistry(lifecycle)
        bannerView.setPageStyle(8, 0.7f)
        bannerView.setScrollDuration(800)
        bannerView.setRevealWidth(DisplayUtil.dp2pxInt(this, 90f))
        // Each page selection updates selectedIndex and redraws. This is the path for swipes, taps
        // on side pages and the initial setCurrentItem in doOnCreated.
        bannerView.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectedIndex = position
                refreshBookDetail()
            }
        })
        bannerView.setAutoPlay(false)
        bannerView.setCanLoop(true)
        bannerView.setIndicatorVisibility(View.GONE)
        // A tap on the centered page does nothing. A tap on a side page sets selectedIndex and
        // scrolls to that page with animation, and onPageSelected then redraws.
        bannerView.setOnPageClickListener { clickedView: View?, position: Int ->
            if (selectedIndex == position) {
                return@setOnPageClickListener
            }
            selectedIndex = position
            bannerView.setCurrentItem(position, true)
        }
        bannerView.setPageTransformer(ScaleInAndAlphaTransformer(0.7f, 0.5f))
        bookDetailContentView = findViewById(R.id.bookDetailContentView)
        bookNameView = findViewById(R.id.bookNameView)
        bookAuthorView = findViewById(R.id.bookAuthorView)
        bookCategoryView = findViewById(R.id.bookCategoryView)
        additionalDetailGroupView = findViewById(R.id.additionalDetailGroupView)
        bookScoreView = findViewById(R.id.bookScoreView)
        bookStarView = findViewById(R.id.bookStarView)
        bookReadingCountView = findViewById(R.id.bookReadingCountView)
        bookWordCountValueView = findViewById(R.id.bookWordCountValueView)
        vipInfoView = findViewById(R.id.vipInfoView)
        vipInfoView.setOnClickListener(this)
        vipTitleView = findViewById(R.id.vipTitleView)
        vipSubTitleView = findViewById(R.id.vipSubTitleView)
        bookDescView = findViewById(R.id.bookDescView)
        bookDescExpandView = findViewById(R.id.bookDescExpandView)
        findViewById<View>(R.id.bookLatestChapterContainer).setOnClickListener(this)
        bookLatestChapterView = findViewById(R.id.bookLatestChapterView)
        bookLatestChapterUpdateView = findViewById(R.id.bookLatestChapterUpdateView)
        tagGroupView = findViewById(R.id.tagGroupView)
        tagList = findViewById(R.id.tagRecyclerView)
        // Tags carry an action URL that is handed to NdActionUtil. Null items are ignored.
        tagAdapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            val item = tagAdapter.getItem(position) ?: return@setOnItemClickListener
            NdActionUtil.handleAction(this, item.actionUrl)
        }
        tagList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        tagList.adapter = tagAdapter
        bookDetailPlaceholder = findViewById(R.id.commentCountView)
        writeBookCommentView = findViewById(R.id.writeBookCommentView)
        writeBookCommentView.setOnClickListener(this)
        commentRecyclerView = findViewById(R.id.commentRecyclerView)
        // Inflated with the list's parent only for layout parameters and not attached, since the
        // adapter hosts it.
        val emptyView = layoutInflater.inflate(R.layout.comment_list_empty_view, commentRecyclerView.parent as ViewGroup, false)
        commentAdapter.setHeaderAndEmpty(true)
        commentAdapter.setEmptyView(emptyView)
        commentAdapter.emptyView.visibility = View.GONE
        // Opens the replies of the tapped comment, using the bookId from the banner item rather
        // than from bookDetail.
        commentAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, position ->
                val currentBook = bookList.getOrNull(selectedIndex) ?: return@OnItemClickListener
                CommentReplyListActivity.start(
                        this,
                        currentBook.bookId,
                        commentAdapter.data[position].commentId,
                    )
            }
        // Only the dislike child view reacts. The removal happens later in the reportResult
        // observer, using the same position.
        commentAdapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
                if (view.id == R.id.dislikeView){
                    val comment = commentAdapter.getItem(position) ?: return@OnItemChildClickListener
                    viewModel.deleteComment(comment.commentId, position)
                }
            }
        commentRecyclerView.adapter = commentAdapter
        viewAllCommentView = findViewById(R.id.viewAllCommentView)
        viewAllCommentView.setOnClickListener(this)
        bookDetailPlaceholderView = findViewById(R.id.bookDetailPlaceholderView)
        startReadBtn = findViewById(R.id.startReadBtn)
        startReadBtn.setOnClickListener(this)
        addToBookshelfBtn = findViewById(R.id.addToBookshelfBtn)
        addToBookshelfBtn.setOnClickListener(this)
    }

    /**
     * All three maps are keyed by bookId, and null keys are allowed. Their entries persist while
     * the user swipes between books.
     */
    private var bookDetailMap = hashMapOf<String?, BookDetail>()
    private var inBookshelfMap = hashMapOf<String?, Boolean>()
    private var readRecordMap = hashMapOf<String?, Boolean>()
    private var bookList = arrayListOf<BookDetailBannerItem>()
    /**
     * Fallback used by refreshBookDetail when selectedIndex does not point into bookList.
     */
    private val placeholderItem = BookDetailBannerItem()
    private var selectedIndex = 0

    override fun getLayoutResId(): Int {
        return R.layout.activity_book_detail
    }

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    /**
     * Both a missing "bookList" extra and a list that decodes empty finish the activity before any
     * view is set up.
     */
    override fun doOnCreated(savedInstanceState: Bundle?) {
        createTime = System.currentTimeMillis()
        val bookListStr = intent?.getStringExtra("bookList")
        if (bookListStr.isNullOrEmpty()) {
            finish()
            return
        }
        val list = BookListCodec.takeParam<List<BookDetailBannerItem>>(bookListStr)
        if (list.isNullOrEmpty()) {
            finish()
            return
        }
        // The list is copied, so it does not matter which List type the codec gave.
        bookList = ArrayList(list)
        selectedIndex = intent?.getIntExtra("bookListSelectedPosition", 0) ?: 0
        // Clamps the start index into the list. For example, 7 with 5 books becomes 4, and -2
        // becomes 0.
        if (selectedIndex >= bookList.size) {
            selectedIndex = bookList.size - 1
        } else if (selectedIndex < 0) {
            selectedIndex = 0
        }
        // initViews must come before observeViewModel and bannerView.create, since both use the
        // views it assigns.
        initViews()
        observeViewModel()
        bannerView.create(bookList)
        // With several books and index 0, the detail is drawn directly. In every other case no
        // direct refresh is made here, and drawing is left to onPageSelected after setCurrentItem.
        if (bookList.size > 1 && selectedIndex == 0) {
            refreshBookDetail()
        } else {
            bannerView.setCurrentItem(selectedIndex, false)
        }
    }

    /**
     * Dispatches on the view id. Most actions use bookDetail, but the comment actions use the
     * banner item of selectedIndex.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.writeBookCommentView -> {
                val currentBook = bookList.getOrNull(selectedIndex) ?: return
                SensorsDataHelper.reportCDClickPosition(60030000L)
                // Users who are not real-name verified are sent to phone binding instead of the
                // comment editor.
                if (UserRepository.getInstance().isRealNameVerified()) {
                    WriteBookCommentActivity.start(this, currentBook.bookId, "bookDetail")
                } else {
                    BindPhoneActivity.start(this)
                }
            }
            // Flips the expanded flag on the current content object, so the pre-draw listener
            // restores this state when the book is shown again.
            R.id.bookDescView -> {
                if (bookDetail.content.descExpanded) {
                    bookDescView.maxLines = 3
                    bookDescExpandView.setImageResource(R.drawable.book_detail_desc_expand_icon)
                } else {
                    bookDescView.maxLines = Int.MAX_VALUE
                    bookDescExpandView.setImageResource(R.drawable.book_detail_desc_shrink_icon)
                }
                bookDetail.content.descExpanded = !bookDetail.content.descExpanded
            }
            R.id.bookLatestChapterContainer -> {
                SensorsDataHelper.reportCDClickPosition(60020000L)
                ChapterListActivity.start(
                        this,
                        bookDetail.content.bookId,
                        bookDetail.content.name,
                        bookDetail.content.author,
                        bookDetail.content.coverUrl,
                        bookDetail.content.latestChapterIndex,
                    )
            }
            // The ViewModel answers through bookDetailEvent, whose observer opens the reader.
            R.id.startReadBtn -> {
                SensorsDataHelper.reportCDClickPosition(60050000L)
                viewModel.startRead(bookDetail.content.bookId, bookDetail.content.name)
            }
            R.id.vipInfoView -> {
                bookDetail.vipBanner?.let {
                    if (!it.ndActionStr.isNullOrBlank()) {
                        NdActionUtil.handleAction(this, it.ndActionStr)
                    }
                }
            }
            // isMulti selects the buy action. 1 buys the current chapter, 2 opens the full-book
            // dialog, 3 and 4 only show a toast, and any other value opens recharge.
            R.id.toolbarBuyView -> {
                when (bookDetail.content.isMulti) {
                    1 -> {
                        SensorsDataHelper.reportCDClickPosition(60060000L)
                        viewModel.buyChapter(bookDetail.content.bookId, bookDetail.content.chapterId.toString())
                    }
                    2 -> {
                        run {
                            if (buyDialog == null) {
                                buyDialog = BuyDialog(this)
                            }
                            // Built from the book shown at the moment of the click. The listener
                            // below captures this instance, so a later onBuy buys this book.
                            val fullBook = FullBook(
                                    bookDetail.content.bookId, bookDetail.content.name, bookDetail.content.author,
                                    bookDetail.content.coverUrl, bookDetail.content.fullPrice)
                            buyDialog?.apply {
                                show()
                                setBook(fullBook)
                                setListener(object : BuyDialog.BuyDialogListener {
                                    override fun onRecharge() {
                                        PayBizManager.startRecharge(
                                            this@BookDetailActivity, pageSource = "BookDetail")
                                    }
                                    // The progress dialog stays up until buyResult delivers
                                    // Success or Failure.
                                    override fun onBuy() {
                                        progressDialog.show()
                                        viewModel.buy(fullBook)
                                    }
                                })
                            }
                        }
                    }
                    3 -> {
                        ToastUtil.showToast(this, R.string.new_user_free_book_tip)
                    }
                    4 -> {
                        ToastUtil.showToast(this, R.string.full_book_has_buyed)
                    }
                    else -> {
                        PayBizManager.startRecharge(this, pageSource = "BookDetail")
                    }
                }
            }
            // Success comes back through markResult, which updates inBookshelfMap and hides this
            // button.
            R.id.addToBookshelfBtn -> {
                SensorsDataHelper.reportCDClickPosition(60040000L)
                viewModel.addToBookshelf(bookDetail.content.bookId, bookDetail.content.chapterId.toString())
            }
            R.id.viewAllCommentView -> {
                val currentBook = bookList.getOrNull(selectedIndex) ?: return
                CommentListActivity.start(this, currentBook.bookId)
            }
            R.id.backBtn -> {
                finish()
            }
            else -> {

            }
        }
    }

    /**
     * Each resume asks the ViewModel for the selected book's status again, for example after
     * returning from the reader or the bookshelf.
     */
    override fun onResume() {
        super.onResume()
        val currentBook = bookList.getOrNull(selectedIndex)
        if (currentBook != null) {
            viewModel.onPageResume(currentBook.bookId)
        }
        if (!pageViewReported){
            pageViewReported = true
            SensorsDataHelper.reportPageViewLoadTiming(
                60000000L,
                System.currentTimeMillis() - createTime
            )
        }
    }

    companion object navigator {
        /**
         * Silently ignores a null context or an empty list. The extras keys must match the ones
         * read in doOnCreated, and currentIndex is clamped there, not here.
         */
        fun start(from: Context?, bookList: List<BookDetailBannerItem>, currentIndex: Int, actId: String = "") {
            if (from == null || bookList.isEmpty()) {
                return
            }
            val bookListStr = BookListCodec.storeParam(bookList, "bookDetail")
            val intent = Intent(from, BookDetailActivity::class.java)
            intent.putExtra("bookList", bookListStr)
            intent.putExtra("bookListSelectedPosition", currentIndex)
            intent.putExtra("sendId", actId)
            from.startActivity(intent)
        }

        /**
         * Opens the page for a single book. A null coverUrl becomes an empty string, and
         * refreshBookDetail fills in the cover once the detail loads.
         */
        fun startWithBook(from: Context?, bookId: String, coverUrl: String? = "", actId: String = "") {
            if (from == null || bookId.isBlank()) {
                return
            }
            start(from, listOf(BookDetailBannerItem(bookId, coverUrl ?: "")), 0, actId)
        }
    }
}
