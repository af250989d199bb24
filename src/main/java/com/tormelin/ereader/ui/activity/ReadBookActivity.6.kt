package com.tormelin.ereader.ui.activity

import android.os.Handler
import android.view.View
import android.widget.ImageView
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.util.SystemUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.page.PageView
import com.tormelin.ereader.readerengine.page.ReadPageController
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.readerengine.page.TxtChapter
import com.tormelin.ereader.readerengine.popupwindow.ReadBottomPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadLongPressPopView
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader.ui.dialog.TypefaceSelectDialog
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader.util.NdActionUtil
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.gyf.immersionbar.ImmersionBar
import java.util.ArrayList
import java.util.HashMap

class ReadBookActivity(
) : BaseBusActivity(), View.OnTouchListener, View.OnClickListener, BulkBuyDialogFragment.PurchaseListener {

    private lateinit var bookInfo: ReadPageBookInfo
    private var chapterIndex = 0
    private var chapterPageIndex = 0
    private var bookName = ""
    private var bookId2 = ""
    private var immersionBar: ImmersionBar? = null
    private var pageView: ReadPageController? = null
    private var loadingDialog: SimpleProgressDialog? = null
    private var loadingDialog2: SimpleProgressDialog? = null

    private var cachedViews2 = 0
    private var appLangChanged = false
    private var lastReadPosition = 0
    private var lastReadTime = 0L
    private var adShown = false
    private var adLoaded = false
    private var pageReady = false
    private var interstitialAd: InterstitialAd? = null
    private lateinit var handler: Handler
    private lateinit var hideRunnable: Runnable
    private lateinit var pageSettings: ReadPageSettings

    fun initPageView() {
        // The activity's chapter and page indexes are copied into the book info before it is
        // handed to an existing controller or used to build a new one.
        bookInfo.currentChapterIndex = chapterIndex
        bookInfo.currentChapterPageIndex = chapterPageIndex
        hideAdViews()
        // An existing controller is reused and only repositioned. The touch listener and page
        // callback are installed only the first time, when no controller exists yet.
        pageView?.let {
            it.setBookInfo(bookInfo)
            it.setReadPosition(chapterIndex, chapterPageIndex)
        } ?: run {
            findViewById<PageView>(R.id.pageView).setTouchListener(object : PageView.TouchListener {
                override fun onRefreshPages() {
                    this@ReadBookActivity.refreshPages()
                }

                override fun onEmptyEvent() {
                }

                override fun onSaveProgress() {
                    this@ReadBookActivity.saveReadProgress()
                }

                override fun onHideOverlays() {
                    findViewById<ImageView>(R.id.cursorLeftView).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.cursorRightView).visibility = View.INVISIBLE
                    findViewById<ReadLongPressPopView>(R.id.readLongPressPopView).visibility = View.INVISIBLE
                }
            })
            // The controller is created after the touch listener is set, so touch events reach the
            // activity from the first draw.
            pageView = findViewById<PageView>(R.id.pageView).createController(this, bookInfo, object : ReadPageController.PageCallback {
                override fun onChapterChanged(chapterIndex: Int) {
                    // On leaving a chapter, its start timestamp is replaced by the seconds spent reading it
                    if (chapterIndex != this@ReadBookActivity.lastChapterIndex) {
                        if (timestampMap.containsKey(this@ReadBookActivity.lastChapterIndex.toString())) {
                            // Converts the stored start time into whole seconds, rounded to the
                            // nearest second by adding 500 ms. For example, a chapter opened
                            // 12,700 ms ago is stored as 13 seconds. After this the map value for
                            // that key holds a duration rather than a timestamp.
                            timestampMap.put(
                                this@ReadBookActivity.lastChapterIndex.toString(),
                                (System.currentTimeMillis() - timestampMap.get(this@ReadBookActivity.lastChapterIndex.toString())!! + 500) / 1000
                            )
                        } else {
                            // A chapter with no recorded start time gets a duration of 0 seconds,
                            // so every chapter that was left has an entry.
                            timestampMap.put(this@ReadBookActivity.lastChapterIndex.toString(), 0L)
                        }
                    }
                    // Runs on every call, including a repeat call for the same chapter. A repeat
                    // call resets that chapter's start time, so the seconds measured later count
                    // only from the last call.
                    timestampMap.put(chapterIndex.toString(), System.currentTimeMillis())
                    // Buy info is reloaded when the chapter changes, or on any call while the
                    // footer ad is not loaded.
                    if (!this@ReadBookActivity.isFooterAdLoaded || chapterIndex != this@ReadBookActivity.lastChapterIndex) {
                        this@ReadBookActivity.setAutoBuyEnabled(true)
                        viewModel.loadBuyInfo(this@ReadBookActivity.fromSource, chapterIndex)
                    }

                    setChapterIndex(chapterIndex)
                    // Guards getChapterInfo against an index past the chapter list. It also skips
                    // the title and preview work entirely while the list is empty.
                    if (getBookInfo().readPageChapterInfoList.isNotEmpty() && chapterIndex < getBookInfo().getChapterCount()) {
                        val chapterInfo = getChapterInfo(chapterIndex)
                        setPageTitle(chapterInfo?.chapter?.id ?: "")
                        setChapterName2(chapterInfo?.chapter?.chapterName ?: "")
                        chapterInfo?.let { ci ->
                            if (ci.previewPage == null) {
                                BookDataManager.loadChapter(ci.chapter.id)
                            }
                            if (ci.previewPage != null) {
                                viewModel.loadChapterPreview(ci.bookId, ci.chapter.id)
                            }
                            // Reports an exposure event only when a preview exists and the balance
                            // is not enough. The same numeric position id is used both in the
                            // payload and as the event id.
                            if (ci.previewPage != null && !ci.previewPage!!.isMoneyEnough) {
                                val params = HashMap<String, Any>()
                                params["position"] = 50270000L
                                params["bookname"] = fromExtParam
                                params["bookid"] = ci.bookId
                                params["chapterid"] = ci.chapter.id
                                SensorsDataHelper.reportCDExposure(50270000L, arrayListOf(GsonUtil.toJsonStr(params)))
                            }
                        }
                    }
                }

                override fun onPageChanged(chapterIndex: Int, pageIndex: Int) {
                    setChapterIndex(chapterIndex)
                    setChapterPageIndex(pageIndex)
                    getBookInfo().currentChapterIndex = chapterIndex
                    getBookInfo().currentChapterPageIndex = pageIndex
                    this@ReadBookActivity.exitReader()
                    this@ReadBookActivity.showBuyDialog()

                    // A saved chapter index of -1 means no saved position, so both scroll offsets
                    // follow the current page. When the chapter differs from the saved one, the
                    // page offset restarts at 0. When the chapter matches, the page offset is
                    // updated only if no saved page index exists.
                    if (savedChapterIndex == -1) {
                        this@ReadBookActivity.setScrollOffset(chapterIndex)
                        this@ReadBookActivity.setLastScrollOffset(pageIndex)
                    } else {
                        if (savedChapterIndex != chapterIndex) {
                            this@ReadBookActivity.setScrollOffset(chapterIndex)
                            this@ReadBookActivity.setLastScrollOffset(0)
                        } else if (savedChapterPageIndex == -1) {
                            this@ReadBookActivity.setLastScrollOffset(pageIndex)
                        }
                    }
                    loadInterstitialAd()
                    // The progress update is posted to the view so that it runs after any pending
                    // max change from onProgressRangeChanged. Otherwise a progress above the old
                    // max would be clamped.
                    findViewById<ReadBottomPopView>(R.id.bottomPopView).readProgressView.let { view ->
                        view.post {
                            findViewById<ReadBottomPopView>(R.id.bottomPopView).readProgressView.progress = pageIndex
                        }
                    }
                    if (isAdShown && chapterIndex > touchDownStatus) {
                        updateBatteryLevel(chapterIndex)
                    }
                    this@ReadBookActivity.showBookEnd()
                }

                override fun onProgressRangeChanged(pageCount: Int) {
                    findViewById<ReadBottomPopView>(R.id.bottomPopView).readProgressView.let { view ->
                        view.max = Math.max(0, pageCount - 1)
                        view.progress = 0
                        // 设置进度条启用状态
                        val chapterStatus = pageView?.getCurrentChapterStatus()
                        // The slider stays disabled while the chapter is loading or has failed. A
                        // null status from a missing controller leaves it enabled.
                        view.isEnabled = chapterStatus != TxtChapter.Status.LOADING && chapterStatus != TxtChapter.Status.ERROR
                    }
                }

                override fun onChapterLoaded(chapterIndex: Int, chapter: Chapter) {
                    // 章节加载完成后的回调
                    setBulkBuyShown(true)
                    setPendingChapterIndex(pageIndex)
                }

                override fun getChapterCount(): Int {
                    return this@ReadBookActivity.getBookInfo().getChapterCount()
                }

                override fun getChapterInfo(index: Int): ReadPageChapterInfo {
                    return this@ReadBookActivity.getBookInfo().getChapterByChapterIndex(index)
                }

                override fun onChaptersAdded(newChapters: ArrayList<ReadPageChapterInfo>) {
                    getBookInfo().addChapters(newChapters)
                }

                override fun onNoPreviousChapter() {
                    ToastUtil.showToast(this@ReadBookActivity, com.tormelin.ereader3.R.string.no_previous_chapter, 1)
                }

                override fun onNoNextChapter() {
                    val page = viewModel.getEndBookPage()
                    // With no recommendations, a toast is shown instead. When isChangeBook is 1,
                    // the first recommended book opens directly. Any other value opens the
                    // recommendation screen.
                    if (page?.recommendBookList != null && page.recommendBookList.isNotEmpty()) {
                        if (page.isChangeBook == 1) {
                            val recommendBook = page.recommendBookList[0]
                            NdActionUtil.handleAction(
                                this@ReadBookActivity,
                                recommendBook.readOnlineHref,
                                LocalNdActionExtraParams(null, null, "isChangeBookExtraParam", 0, null, fromSource)
                            )
                        } else {
                            EndBookRecommendActivity
                                .start(this@ReadBookActivity, fromSource, page)
                        }
                    } else {
                        ToastUtil.showToast(this@ReadBookActivity, com.tormelin.ereader3.R.string.no_next_chapter, 1)
                    }
                }

                override fun onFooterRefresh() {
                    this@ReadBookActivity.refreshFooter()
                }

                override fun onExit() {
                    this@ReadBookActivity.exitReader()
                }
            })
            // The battery level is set before the first draw so the page footer shows it
            // immediately.
            pageView?.setBatteryLevel(SystemUtil.getBatteryLevel(this))
            pageView?.drawPageContent()
        }
    }

    public fun showTypefaceDialog() {
        val dialog = TypefaceSelectDialog(this)
        // The listener is attached after show(). Any typeface change reported before this point
        // would not rebuild the pages.
        dialog.show()

        dialog.setOnTypefaceChangedListener(object : TypefaceSelectDialog.OnTypefaceChangedListener {
            override fun onTypefaceChanged() {
                // 重新加载页面以应用新字体
                pageView?.rebuildPageMode()
            }

        })
    }
}
