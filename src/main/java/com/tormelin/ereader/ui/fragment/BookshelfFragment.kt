/*
 * Fills the shelf grid from repository LiveData. onResume asks for the shelf page, and the
 * bookshelfBooksLiveData observer passes the list to showBooks. The grid is rebuilt only by
 * showBooks, which is called from that observer and again when the native ad arrives.
 * adConfigLiveData goes to showAdConfig, which loads one ad for the grid. The watch-ad task, the
 * sign-in entry and both recommendation lists are fetched on every resume. The task also reloads
 * on two bus events. All requests run in the fragment's coroutine scope through launch.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookshelfAdConfig
import com.tormelin.ereader.model.BookshelfAdapterItem
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.BookshelfTopRecommendBook
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.repository.SignInDataSource
import com.tormelin.ereader.ui.activity.BookshelfRecommendActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.adapter.BookshelfAdapter
import com.tormelin.ereader.ui.adapter.BookshelfBottomRecommendListAdapter
import com.tormelin.ereader.ui.dialog.SignInDialog
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.widget.BookshelfWatchAdTaskView
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * The bookshelf tab: the user's shelf (the server's list, books read lately first) with an add
 * tile, the top recommendation banner and the "you may like" list. Edit mode deletes books.
 * The server's watch-ad task shows above the shelf when it offers one, and the weekly sign-in entry
 * (activities/getBookshelfRecommendInfo) opens the sign-in dialog. The server's ad config places a
 * native ad among the books.
 */
class BookshelfFragment : BaseBusFragment() {
    private val repository = BookshelfRepository.getInstance()
    private val bookshelfAdapter = BookshelfAdapter()
    private val bottomRecommendAdapter = BookshelfBottomRecommendListAdapter()
    /**
     * Replaced by each successful top page. The banner click passes the whole list, not only the
     * first book it shows.
     */
    private var topRecommendBooks = ArrayList<BookshelfTopRecommendBook>()
    private val signInDataSource = SignInDataSource()
    /**
     * The last config from adConfigLiveData. showBooks reads it for the ad's position, and the
     * close-ad button reads it for removeAdUrl.
     */
    private var adConfig: BookshelfAdConfig? = null
    /**
     * Set once, by the ad loader. While it holds an ad, no new ad is requested.
     */
    private var shelfAd: NativeAd? = null

    private lateinit var editBtn: TextView
    private lateinit var topRecommendView: View
    private lateinit var youMayLikeView: View
    private lateinit var watchAdTaskView: BookshelfWatchAdTaskView
    private lateinit var signInEntryView: View

    override fun getLayoutResId(): Int = R.layout.fragment_bookshelf

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        editBtn = view.findViewById(R.id.editBtn)
        editBtn.setOnClickListener { setEditMode(!bookshelfAdapter.editMode) }
        topRecommendView = view.findViewById(R.id.topRecommendView)
        youMayLikeView = view.findViewById(R.id.youMayLikeView)
        topRecommendView.setOnClickListener { BookshelfRecommendActivity.start(activity, topRecommendBooks) }
        signInEntryView = view.findViewById(R.id.signInEntryView)
        signInEntryView.setOnClickListener { openSignIn() }

        view.findViewById<RecyclerView>(R.id.bookshelfRecyclerView).apply {
            // Three columns. The ad and the add tile each fill one cell like a book.
            layoutManager = GridLayoutManager(context, 3)
            isNestedScrollingEnabled = false
            adapter = bookshelfAdapter
        }
        bookshelfAdapter.setOnItemClickListener { _, _, position ->
            val item = bookshelfAdapter.getItem(position)
            when (item.itemType) {
                BookshelfAdapterItem.TYPE_ADD -> MainActivity.openBookstore(activity)
                BookshelfAdapterItem.TYPE_BOOK -> (item.data as? BookshelfBook)?.let { openBook(it) }
            }
        }
        bookshelfAdapter.setOnItemChildClickListener { _, childView, position ->
            val book = bookshelfAdapter.getItem(position).data as? BookshelfBook
            // Only a book item can be deleted. The grid is not changed here; it changes when
            // showBooks runs again.
            if (childView.id == R.id.deleteBtn && book != null) {
                launch { repository.deleteBook(book.bookId) }
            }
            // With no config yet, the handler gets a null url.
            if (childView.id == R.id.closeAdBtn) NdActionUtil.handleAction(activity, adConfig?.removeAdUrl)
        }

        view.findViewById<RecyclerView>(R.id.bottomRecommendRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            adapter = bottomRecommendAdapter
        }
        bottomRecommendAdapter.setOnItemClickListener { _, _, position ->
            NdActionUtil.handleAction(activity, bottomRecommendAdapter.getItem(position)?.link)
        }

        // Observing with viewLifecycleOwner drops these observers when the view is destroyed, so a
        // rebuilt view does not get duplicate callbacks.
        repository.bookshelfBooksLiveData.observe(viewLifecycleOwner) { showBooks(it) }
        repository.adConfigLiveData.observe(viewLifecycleOwner) { showAdConfig(it) }

        watchAdTaskView = view.findViewById(R.id.watchAdTaskView)
        watchAdTaskView.setOnWatchAdTaskListener(object : BookshelfWatchAdTaskView.OnWatchAdTaskListener {
            override fun onWatchLinkClick(link: String) {
                // Marks the reward ad as coming from the bookshelf and aimed at it.
                NdActionUtil.handleAction(activity, link, LocalNdActionExtraParams(watchRewardAdFrom = "BookshelfRewardAd", watchRewardAdTarget = "bookshelf"))
            }

            override fun onBonusClaim(taskId: Int) {
                // The claim's result is not checked. The task is reloaded either way and shows the
                // server's state.
                launch { ActivitiesManager.getActivitiesRepository().receiveReadPageWatchAdTaskBonus(taskId); loadWatchAdTask() }
            }
        })
        LiveEventBus.get<Unit>("notifyBookshelfWatchAdTaskUpdate").observe(viewLifecycleOwner) { loadWatchAdTask() }
        // The shelf's own ad: the task advanced, and the next ad waits for the freeze countdown.
        LiveEventBus.get<Unit>("watchRewardAdReportSuccessTargetBookshelf").observe(viewLifecycleOwner) {
            // The timer starts before the reload, so the countdown runs while the new task data is
            // fetched.
            watchAdTaskView.startTimer()
            loadWatchAdTask()
        }
    }

    override fun onResume() {
        super.onResume()
        loadWatchAdTask()
        loadSignInfo()
        launch {
            // Its result is not used here. The books arrive through the bookshelfBooksLiveData
            // observer.
            repository.getBookshelfPage()
            // The three requests run one after another. A failed top page leaves the banner as it
            // was and does not stop the bottom request.
            val topPage = repository.getBookshelfTopRecommendPage()
            if (topPage is RequestResult.Success) showTopRecommend(topPage.value.bookList)
            val bottomPage = repository.getBookshelfBottomRecommendPage()
            if (bottomPage is RequestResult.Success) {
                bottomRecommendAdapter.setNewData(bottomPage.value.bookList)
                // The "you may like" section is hidden when the list is empty. On a failed
                // request, both the list and the section stay as they were.
                youMayLikeView.visibility = if (bottomPage.value.bookList.isEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    /** A shelf book opens where its read record left off, else at its first chapter. */
    private fun openBook(book: BookshelfBook) = launch {
        // With no record, the book opens at chapter 0, page 0.
        val record = BookDataManager.getReadRecord(book.bookId)
        ReadBookActivity.start(activity, ReadIntentionData(book.bookId, book.bookName, record?.chapterIndex ?: 0, record?.chapterPageIndex ?: 0), "bookshelf")
    }

    private fun showBooks(books: List<BookshelfBook>?) = launch {
        // Books with a local read record come first, the latest read first; the rest keep the server's order.
        val readTimes = BookDataManager.getAllBookRecords().associate { it.bookId to it.lastReadingTime }
        // For example, A read at 200, B with no record and C read at 500 become C, A, B. The sort
        // is stable, so books without a record (0L) keep the server's order.
        val items = (books ?: emptyList()).sortedByDescending { readTimes[it.bookId] ?: 0L }
            .mapTo(ArrayList()) { BookshelfAdapterItem(BookshelfAdapterItem.TYPE_BOOK, it) }
        val ad = shelfAd
        // A config with no ad units places no ad, even if an ad was already loaded.
        val config = adConfig?.takeIf { it.admobAdList.isNotEmpty() }
        // coerceIn keeps the index inside the list. With 4 books, positionIndex 10 puts the ad
        // after the last book, and −3 puts it first.
        if (ad != null && config != null) items.add(config.positionIndex.coerceIn(0, items.size), BookshelfAdapterItem(BookshelfAdapterItem.TYPE_ADMOB_AD, ad))
        // The add tile is always last, after any ad.
        items.add(BookshelfAdapterItem(BookshelfAdapterItem.TYPE_ADD, null))
        bookshelfAdapter.setNewData(items)
    }

    /** The shelf's native ad: the config's first ad unit, loaded once, then placed among the books. */
    private fun showAdConfig(config: BookshelfAdConfig?) {
        adConfig = config
        // The close-ad button is hidden unless showRemoveAdValid is true, and also when there is
        // no config.
        bookshelfAdapter.closeAdHidden = config?.showRemoveAdValid() != true
        val unitId = config?.admobAdList?.firstOrNull()?.unitID
        // Returns if there is no unit or an ad is already held. A later config with another unit
        // keeps showing the first ad.
        if (unitId.isNullOrBlank() || shelfAd != null) return
        AdLoader.Builder(requireContext(), unitId).forNativeAd { ad ->
            shelfAd = ad
            // Rebuilds the grid from the current value. If no books have arrived yet, the grid
            // shows only the ad at index 0 and the add tile.
            showBooks(repository.bookshelfBooksLiveData.value)
        }.build().loadAd(AdRequest.Builder().build())
    }

    /** The sign-in entry: the days signed this week, and whether today is signed. */
    private fun loadSignInfo() = launch {
        // On failure, the entry keeps its previous state. It stays hidden until the first success.
        val page = signInDataSource.getBookshelfRecommendInfo() as? RequestResult.Success ?: return@launch
        val info = page.value.signInfo
        signInEntryView.visibility = View.VISIBLE
        signInEntryView.findViewById<TextView>(R.id.signInNumView).text = getString(R.string.bookshelf_sign_in_num, info.num)
        signInEntryView.findViewById<TextView>(R.id.signInStateView).setText(if (info.isSigned) R.string.has_sign_in else R.string.sign_in)
    }

    /** This week's sign-in page in the sign-in dialog; the entry is refreshed when it closes. */
    private fun openSignIn() = launch {
        val page = signInDataSource.getWeeklySignIn() as? RequestResult.Success ?: return@launch
        // Closing the dialog reloads the entry, so a sign-in made in the dialog shows at once.
        SignInDialog(requireContext(), page.value).apply { setOnDismissListener { loadSignInfo() } }.show()
    }

    private fun loadWatchAdTask() = launch {
        val page = repository.getBookshelfWatchAdTaskPage()
        // The task is shown only on success with needShow. An error hides the task view.
        val task = if (page is RequestResult.Success && page.value.needShow) page.value.watchAdTaskInfo else null
        watchAdTaskView.visibility = if (task == null) View.GONE else View.VISIBLE
        task?.let { watchAdTaskView.setupData(it) }
    }

    private fun showTopRecommend(books: ArrayList<BookshelfTopRecommendBook>) {
        topRecommendBooks = books
        val book = books.firstOrNull()
        // An empty list hides the banner and skips the cover and text updates.
        topRecommendView.visibility = if (book == null) View.GONE else View.VISIBLE
        book ?: return
        // The default cover is shown while loading, on a load error and for a null url.
        topRecommendView.findViewById<ImageView>(R.id.topRecommendCoverView).load(book.coverImgUrl) {
            placeholder(R.drawable.default_book_cover_icon)
            error(R.drawable.default_book_cover_icon)
            fallback(R.drawable.default_book_cover_icon)
        }
        topRecommendView.findViewById<TextView>(R.id.topRecommendNameView).text = book.bookName
        topRecommendView.findViewById<TextView>(R.id.topRecommendDescView).text = book.introduction
    }

    private fun setEditMode(editMode: Boolean) {
        // The adapter keeps the edit mode itself, so the edit button's toggle reads it back from
        // the adapter.
        bookshelfAdapter.editMode = editMode
        editBtn.setText(if (editMode) R.string.bookshelf_edit_done else R.string.bookshelf_edit)
    }

    companion object {
        fun create(): BookshelfFragment = BookshelfFragment()
    }
}
