package com.tormelin.ereader.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.BookBasicInfo
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.ReadingPushTask
import com.tormelin.ereader.pay.PayBizManager
import com.tormelin.ereader.readerengine.core.ChapterUtil
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.page.ReadPageController
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader.ui.dialog.BuyDialog
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.ProgressAnimator
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus

class ReadBookActivity: BaseBusActivity(), View.OnTouchListener, View.OnClickListener,
    BulkBuyDialogFragment.PurchaseListener {

    private var interstitialAd: InterstitialAd? = null
    private var adView: AdView? = null

    private var lastAdTime: Long = 0L

    private var adContainer: FrameLayout? = null

    private var buyDialog: BuyDialog? = null

    private var broadcastReceiver: ReaderBroadcastReceiver? = null

    private var pageView: ReadPageController? = null
    private var bookInfo: ReadPageBookInfo
    private var bookBasicInfo: BookBasicInfo? = null

    private var bookId: String = ""
    private var bookName: String = ""
    private var chapterIndex: Int = 0
    private var chapterPageIndex: Int = 0
    private var currentPosition: Int = 0

    private lateinit var immersionBar: ImmersionBar
    private val readSettings: ReadPageSettings
    private var footerController: ProgressAnimator
    private val screenReceiver: ScreenTimeoutListener

    private var isChapterLocked = false
    private var appLangChanged = false

    /** 从push等外部传入，本地定义的来源 **/
    private var from: String = ""
    private var fromExtParam: String = ""
    private var readingPushTask: ReadingPushTask? = null
    private var popViewShowing: Boolean = false

    override fun afterSuperOnCreate(savedInstanceState: Bundle?) {
        super.afterSuperOnCreate(savedInstanceState)

        // Keep the reading page out of screenshots and screen recordings
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        immersionBar = ImmersionBar.with(this)
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {

        lastAdTime = System.currentTimeMillis()

        if (intent == null) {
            finish()
            return
        }

        adContainer = findViewById<FrameLayout>(android.R.id.content)

        bookId = intent.getStringExtra("bookId") ?: ""
        // Without a non-blank book id there is nothing to open, so the screen closes before any
        // view, observer or load is set up.
        if (bookId.isBlank()) {
            finish()
            return
        }
        bookName = intent.getStringExtra("bookName") ?: ""
        chapterIndex = intent.getIntExtra("chapterIndex", 0)
        chapterPageIndex = intent.getIntExtra("chapterPageIndex", 0)
        // Negative chapter or page positions from the caller are clamped to 0; values past the end
        // are not checked here.
        if (chapterIndex < 0) {
            chapterIndex = 0
        }
        if (chapterPageIndex < 0) {
            chapterPageIndex = 0
        }

        from = intent.getStringExtra("from") ?: ""
        fromExtParam = intent.getStringExtra("fromExtParam") ?: ""

        // A "push" source opens with the chapter treated as locked; any other source, including
        // none, does not.
        isChapterLocked = from == "push"
        // The reading event is reported only when a source was passed in, so opens from inside the
        // app add no "from" entry.
        if (from?.isNotBlank() == true) {
            SensorsDataHelper.reportEvent(
                "reading",
                hashMapOf(
                    "from" to from,
                    "bookId" to bookId
                )
            )
        }
        parseExtraParam(intent.getStringExtra("extraParam") ?: "")
        appLangChanged = intent.getBooleanExtra("appLangIdChanged", false)

        BookDataManager.onReadStart()
        val rootContainer =
            findViewById<LinearLayout>(R.id.rootContainer)
        rootContainer.background = readSettings.bgDrawable

        // readSettings.screenTimeOut is used as an index into this resource array, so it must stay
        // below the array length or this throws.
        val screenTimeOuts =
            resources.getIntArray(com.tormelin.ereader3.R.array.screen_time_out_value)
        currentPosition = screenTimeOuts[readSettings.screenTimeOut]

        // The listener must be attached before initViews and loadData so the footer can report
        // from the first page shown.
        footerController.setListener(screenReceiver)

        initViews()

        initListeners()

        initObservers()

        // The view model is started before loadData so its observers, registered just above,
        // receive the first results.
        getViewModel().start()

        loadData()

        // The language change is posted only after the reader is set up, and only when the caller
        // flagged it.
        if (appLangChanged) {
            LiveEventBus.get("appLangIdChangedFromReadBook")
                .post(Unit)
        }
    }

    /**
     * The bar colors and icon shades follow night mode, and init() must run before the status bar
     * is shown or hidden below.
     */
    override fun initImmersionBar() {
        immersionBar.statusBarView(findViewById(R.id.fixStatusBarView))
        if (readSettings.isNightMode) {
            immersionBar.statusBarDarkFont(false, 0.2f)
            immersionBar.navigationBarColor(com.tormelin.ereader3.R.color.read_night_theme_background)
            immersionBar.navigationBarDarkIcon(false, 0.2f)
        } else {
            immersionBar.statusBarDarkFont(true, 0.2f)
            immersionBar.navigationBarColor(com.tormelin.ereader3.R.color.white)
            immersionBar.navigationBarDarkIcon(true, 0.2f)
        }
        immersionBar.init()

        // With a title shown, the status bar is visible only while a pop view is up; the compat
        // insets controller is used when present, and ImmersionBar otherwise.
        if (readSettings.isShowTitle) {
            val windowInsets = ViewCompat.getWindowInsetsController(window.decorView)
            if (popViewShowing) {
                if (windowInsets == null) {
                    ImmersionBar.showStatusBar(window)
                } else {
                    windowInsets.show(WindowInsetsCompat.Type.statusBars())
                }
            } else {
                if (windowInsets == null) {
                    ImmersionBar.hideStatusBar(window)
                } else {
                    windowInsets.hide(WindowInsetsCompat.Type.statusBars())
                }
            }
        }

        if (readSettings.isHideNavigationBar) {
            immersionBar.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
        }
    }

    /**
     * One BuyDialog is built lazily and reused; a call while it is already showing is ignored, so
     * one tap cannot stack dialogs.
     */
    fun showChapterBuyDialog(chapterIndex: Int) {
        if (buyDialog == null) {
            buyDialog = BuyDialog(this, true)
        }
        if (buyDialog!!.isShowing) {
            return
        }

        // An index with no matching chapter ends the call with the dialog still closed.
        val chapter = bookInfo.getChapterByChapterIndex(chapterIndex) ?: return
        val fullBook = FullBook(
            bookId = bookId,
            bookName = bookBasicInfo?.bookName ?: "",
            authorName = bookBasicInfo?.authorName ?: "",
            imgUrl = bookBasicInfo?.imgUrl ?: "",
            fullPrice = bookInfo?.fullPrice,
            currentChapter = chapter.chapter,
            currentChapterIndex = chapterIndex,
        )
        // The cancel, book and listener settings are applied on each call, so the reused dialog
        // always carries the chapter just requested.
        buyDialog?.apply {
            show()

            setOnCancelListener {
                pageView?.onBuyCanceled()
            }

            setFullBook(fullBook)

            setListener(object : BuyDialog.BuyDialogListener {
                override fun onBuyClick() {
                    showLoading()
                    getViewModel().buyChapter(fullBook)
                }

                override fun onRechargeClick() {
                    PayBizManager.handleRechargeDetainment(this@ReadBookActivity)
                }

            })
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // These request codes must match the ones used when the screens were launched; 398767 is
        // also the "from" value passed with the remove-ad actions in onClick, and its result
        // reloads the current chapter.
        when (requestCode) {
            398765 -> {
                getViewModel().refreshBook(bookId)
            }
            398766 -> {
                BookDataManager.refresh()
            }

            398767 -> {
                getViewModel().reloadChapter(bookId, chapterIndex)
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            com.tormelin.ereader3.R.id.chapterEndAdRemoveView -> {
                // Remove-ad actions run only when the matching info is valid; a tap otherwise does
                // nothing.
                if (bookInfo.getChapterEndRemoveAdInfo().isValid()) {
                    NdActionUtil.handleAction(
                        this,
                        bookInfo.getChapterEndRemoveAdInfo().removeAdUrl,
                        LocalNdActionExtraParams(
                            from = 398767,
                            bookId = bookId
                        )
                    )
                }
            }

            com.tormelin.ereader3.R.id.footerAdRemoveView -> {
                if (bookInfo.getFooterRemoveAdInfo().isValid()) {
                    NdActionUtil.handleAction(
                        this,
                        bookInfo.getFooterRemoveAdInfo().removeAdUrl,
                        LocalNdActionExtraParams(
                            from = 398767,
                            bookId = bookId
                        )
                    )
                }
            }

            com.tormelin.ereader3.R.id.payHintWatchAdTaskBtn -> {
                watchAdForTask()
            }

            com.tormelin.ereader3.R.id.readBottomTaskJoinBtn -> {
                // The join action runs only for a task whose taskId is 0 and which has a non-blank
                // action; the bar is then set to GONE.
                if (readingPushTask != null && readingPushTask?.taskId == 0 &&
                    readingPushTask?.ndAction?.isNotBlank() == true
                ) {
                    NdActionUtil.handleAction(
                        this,
                        readingPushTask?.ndAction,
                        LocalNdActionExtraParams(bookId = bookId)
                    )

                    findViewById<ConstraintLayout>(R.id.readBottomTaskGroupView).visibility =
                        View.GONE
                }
            }

            // Closing drops the task, so a later join tap fails the null check, and the bar is set
            // to INVISIBLE, so it keeps its layout space.
            com.tormelin.ereader3.R.id.readBottomTaskCloseBtn -> {
                readingPushTask = null
                findViewById<ConstraintLayout>(R.id.readBottomTaskGroupView).visibility =
                    View.INVISIBLE
            }

        }
    }

    /**
     * Ads and the native template are destroyed first, then the receiver, page controller and
     * per-book data, all before super.onDestroy.
     */
    override fun onDestroy() {
        adView?.destroy()
        adView = null

        findViewById<TemplateView>(R.id.chapterEndAdView).destroyNativeAd()

        interstitialAd = null
        broadcastReceiver?.unregister()
        pageView?.release()
        pageView = null
        // onReadEnd pairs with the onReadStart call in doOnCreated and uses the same bookId.
        BookDataManager.onReadEnd(bookId)
        footerController.release()
        ChapterUtil.release(bookId)
        super.onDestroy()
    }
}
