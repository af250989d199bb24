/*
 * Runs the reading screen for one book at a time. doOnCreated reads the intent extras, builds the
 * views and dialogs in setupViews, subscribes to bus events and view-model streams, and calls
 * loadBookData. When the chapter list arrives, onBookInfoResult swaps in the new bookInfo and
 * calls initPageView. That creates a ReadPageController whose callbacks keep chapterIndex,
 * chapterPageIndex and chapterId in step with the page shown, and drive the footer, chapter-end
 * and interstitial ads and the pay-hint overlays. Buy, recharge and unlock requests go through the
 * view model, and their results come back to the companion handlers, which dismiss the progress
 * dialogs and rebuild the page. setupViews must run before any dialog helper, because both
 * progress dialogs are lateinit.
 */
package com.tormelin.ereader.ui.activity

import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import app.dialog.CommonDialog
import app.dialog.ContentCloseDialog
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.tormelin.component.http.CDHttpException
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.core.util.SpannableStrUtil
import com.tormelin.ereader.core.util.SystemUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.util.ViewUtil
import com.tormelin.ereader.model.BookBasicInfo
import com.tormelin.ereader.model.BulkBuyConfirmPage
import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.model.ChapterPreviewAd
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.PageInsertAd
import com.tormelin.ereader.model.ReadFooterAd
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.model.ReadingPushTask
import com.tormelin.ereader.pay.CoinShopActivity
import com.tormelin.ereader.pay.PayBizManager
import com.tormelin.ereader.readerengine.animation.PageAnimation
import com.tormelin.ereader.readerengine.core.ChapterUtil
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.model.ReadPagePayHintPayRequestItem
import com.tormelin.ereader.readerengine.page.ChapterEndAdHolder
import com.tormelin.ereader.readerengine.page.ChapterEndAdManager
import com.tormelin.ereader.readerengine.page.PageView
import com.tormelin.ereader.readerengine.page.ReadPageChapterEndAdView
import com.tormelin.ereader.readerengine.page.ReadPageController
import com.tormelin.ereader.readerengine.page.ReadPagePayHintView
import com.tormelin.ereader.readerengine.page.ReadPagePayHintWatchAdProgressView
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.readerengine.page.TxtChapter
import com.tormelin.ereader.readerengine.popupwindow.ReadAdjustMarginPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadBottomPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadLongPressPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadSettingsPopView
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader.repository.ReadBizReportManager
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.ui.dialog.BuyDialog
import com.tormelin.ereader.ui.dialog.TypefaceSelectDialog
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader.ui.fragment.ReturnReadRecommendFragment
import com.tormelin.ereader.util.AdMobAdsUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.ProgressAnimator
import com.tormelin.ereader.viewmodel.ReadBookViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import java.util.ArrayList
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_read_book.*
import com.tormelin.app.ereader.R
import com.tormelin.ereader3.R as R3

/**
 * Listens to touches on the two selection cursors (onTouch) and to clicks on the views registered
 * in setupViews (onClick). As the bulk-buy dialog's PurchaseListener it gets purchase results
 * through onResult.
 */
class ReadBookActivity : BaseBusActivity(), View.OnTouchListener, View.OnClickListener,
    BulkBuyDialogFragment.PurchaseListener {
    /**
     * Created on first access. The companion handlers reach it through the activity they are
     * given, and the observers set up in observeViewModel and bindLiveEvents call into it.
     */
    private val viewModel: ReadBookViewModel by lazy { getViewModel(ReadBookViewModel::class.java) }

    /**
     * Main-thread handler. It runs the delayed keep-screen-on reset and the delayed opening of the
     * settings panel after the menu has hidden.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * 隐藏工具列
     */
    private val hideMenuRunnable = Runnable {
        // Does nothing when the menu layer is already hidden, so a late run after the menu has
        // closed has no effect.
        if (findViewById<View>(R.id.popView).visibility == View.VISIBLE) {
            hideAllPopViews()
        }
    }
    /**
     * Posted by scheduleScreenOffHide after the computed delay. It drops the keep-screen-on flag
     * so the system's own screen timeout applies again.
     */
    val hideRunnable = Runnable { setScreenKeepOn(false) }
    /**
     * Read position that onBackToPreviousPage jumps to. It holds -1 until the first onPageChanged
     * fills it, and onNewIntent overwrites it with the requested position.
     */
    private var targetChapterIndex = -1
    private var targetPageIndex = -1

    /**
     * The four menu animations load on first use. setupViews attaches their listeners, which
     * position the bulk-buy tip, toggle the background tap handler and hide the menu layer when an
     * out-animation ends.
     */
    private val mPopTopViewAnimationIn: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.anim_readbook_pop_top_in)
    }
    private val mPopTopViewAnimationOut: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.anim_readbook_pop_top_out)
    }
    private val mPopBottomViewAnimationIn: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.anim_readbook_pop_bottom_in)
    }
    private val mPopBottomViewAnimationOut: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.anim_readbook_pop_bottom_out)
    }

    /**
     * Shared reader settings. They supply night mode, text size, the screen-timeout index,
     * volume-key paging and status-bar options.
     */
    private val readSettings: ReadPageSettings = ReadPageSettings.getInstance()
    /**
     * Chapter last passed to onChapterChanged. -1 means none yet, which skips the time bookkeeping
     * for the very first chapter.
     */
    private var lastReportedChapterIndex = -1
    /**
     * Replaced as a whole in onBookInfoResult, which first releases the old instance. The page
     * controller and most ad logic read the current chapter and ad configuration from it.
     */
    var bookInfo = ReadPageBookInfo()
    private var chapterId = ""
    private var chapterName = ""
    /**
     * Animates a progress value whose listener sets the window brightness. doOnCreated attaches
     * the listener, handleFooterAdVisibility plays it, and onDestroy disposes it.
     */
    private val footerController = ProgressAnimator()
    /**
     * onAdded jumps to full brightness (1.0). Progress and finish events then set the brightness
     * to the reported value.
     */
    private val progressListener: ProgressAnimator.ProgressListener = object : ProgressAnimator.ProgressListener {

        override fun onAdded(progress: Float) {
            applyBrightness(1.0f)
        }

        override fun onFinished(progress: Float) {
            applyBrightness(progress)
        }

        override fun onProgress(progress: Float) {
            applyBrightness(progress)
        }

    }
    var bookName = ""
    /**
     * Starts at -1. showPageInsertAd measures the page distance for interstitials from this value.
     */
    private var lastAdPageIndex = -1
    /**
     * Raised in onPageChanged to the highest chapter reached while isAdShown is true.
     */
    private var lastAdChapterIndex = -1

    var bookId = ""
    var from = ""
    var fromExtParam = ""
    var extParam = ""
    var sendId = ""

    /**
     * Keyed by the chapter index as a string; holds the time the chapter was opened, then the
     * seconds spent in it.
     */
    private val lastClickTimes: HashMap<String, Long> = HashMap()

    /**
     * Basic book info from the view model. It supplies the name, author and cover for the catalog
     * screen and the buy dialog; null falls back to empty strings.
     */
    private var bookInfo2: BookBasicInfo? = null
    var chapterPageIndex = 0
    /**
     * Clamped to 0 or more in doOnCreated. onChapterChanged and onPageChanged keep it in step with
     * the controller.
     */
    var chapterIndex: Int = 0 //章节位置

    /**
     * Assigned in afterSuperOnCreate and used by initImmersionBar, so it must exist before the
     * first theme or animation callback runs.
     */
    private lateinit var immersionBar: ImmersionBar
    /**
     * progressDialog is the non-cancellable purchase wait dialog and loadingDialog2 the general
     * one. Both are lateinit and built in setupViews, so dismissProgressDialogs,
     * resetLoadingDialog and resetProgressDialog throw if called before then.
     */
    private lateinit var progressDialog: SimpleProgressDialog
    private lateinit var loadingDialog2: SimpleProgressDialog
    private var loadingDialog: SimpleProgressDialog? = null
    private var isChapterLoading = false

    // 翻页控件
    var pageView: ReadPageController? = null
    private var isReceiverRegistered = false
    private var isNightMode = false

    /**
     * Refreshed in loadBookData and onResume. It decides whether onPause saves a read record, and
     * it sends the back flow in onBuyChapterClick to the recommend fragment.
     */
    private var isBookOnShelf = false
    /**
     * Bulk-buy offer kept while the user recharges. onRechargeResult consumes it, and the
     * rechargeFailed and rechargeCancel events clear it, so a purchase is retried at most once per
     * recharge.
     */
    private var chapterDiscountInfo: ChapterDiscountInfo? = null
    var readingPushTask: ReadingPushTask? = null
    /**
     * Created once and reused; showChapterBuyDialog returns early while it is showing.
     */
    private var buyDialog: BuyDialog? = null
    private var isMenuShowing = false
    private var isFirstPageLoaded = false
    private var isPaused = false
    private var readStartTime = 0L
    private var pageCount = 0
    private var readPageCount = 0
    private var adPageInterval = 0
    private var containerLayout: FrameLayout? = null
    /**
     * The window's content frame, set in doOnCreated. The change-book toast is added to it, and it
     * carries the keep-screen-on flag.
     */
    lateinit var adContainer: FrameLayout

    //广告位
    private var adShown = false
    /**
     * Cleared on every refreshFooterAd. The first footer exposure report after that sets it, so
     * the report is sent once per refresh.
     */
    private var adLoaded = false
    private var adView: AdView? = null
    /**
     * The loaded interstitial, or null when none is ready. The load callback sets it; dismissal, a
     * failure to show, a final load failure and onDestroy clear it.
     */
    private var interstitialAd: InterstitialAd? = null
    private var bannerAdShown = false
    private var lastAdTime = 0L
    /**
     * Unit id of the interstitial that last loaded. It is cleared when every configured unit
     * failed or the configuration is invalid.
     */
    private var pageInsertAdUnitId = ""

    var fullScreenEnabled = false
    private var isAdShown = false
    private var autoBuyEnabled = false
    private var pendingChapterIndex = 0
    private var appLangChanged = false
    /**
     * Screen-timeout setting in seconds, looked up from a resource array by the index in
     * readSettings. A negative value keeps the screen on indefinitely.
     */
    private var currentPosition = 0
    private var isChapterLocked = false
    /**
     * Set by showPopViews and cleared by hidePopViews. initImmersionBar reads it to show the
     * status bar only while the menu is open.
     */
    private var popViewShowing: Boolean = false
    //阅读追踪信息
    private var lastReadTime: Long = 0L
    /**
     * Raw x and y of the last touch event on a selection cursor. onTouch uses them to compute drag
     * deltas.
     */
    private var lastReadPosition = 0
    private var lastTouchY = 0
    /**
     * Page offset and line index captured when the menu opens; -1 when there is no controller.
     */
    private var pageOffset = 0
    private var lineOffset = 0
    private var bulkBuyShown = false
    /**
     * Reset to -1 when the text size changes.
     */
    private var lastScrollOffset = -1

    companion object {
        /**
         * Resolved once, when the companion is first loaded, from the application resources. It is
         * the bottom margin that lifts the task bar above the footer ad.
         */
        @JvmField
        val footerAdHeight: Int = CDApplication.CONTEXT.resources.getDimensionPixelSize(R.dimen.read_book_footer_ad_height)

        /**
         * A null task, or one whose isShow is false, is ignored, so an already displayed task
         * stays as it is.
         */
        fun showReadingPushTask(
            activity: ReadBookActivity,
            task: ReadingPushTask?
        ) {
            if (task != null && task.isShow) {
                activity.readingPushTask = task
                activity.updateReadingPushTaskView()
            }
        }

        /**
         * Observed on the auto-buy state stream. On success it flips autoBulkBuyStatus in the
         * preview page of the current, previous and next chapters. 0 becomes 1, and any other
         * value becomes 0, so a status of 2 ends as 0. Chapters without a preview page are
         * skipped. refreshPageSlots then redraws the pages so their pay hints show the new state.
         * An Empty result leaves any open dialogs as they are.
         */
        fun onAutoBuyResult(activity: ReadBookActivity, result: Result2<*>) {
            when (result) {
                is Result2.Empty -> { }
                is Result2.Failure -> {
                    // A failure only closes the dialogs; the toast appears only for a non-blank
                    // exception message.
                    activity.dismissProgressDialogs()
                    val msg = result.exception?.message
                    if (!msg.isNullOrBlank()) {
                        ToastUtil.showToast(activity, msg)
                    }
                }
                is Result2.Success -> {
                    activity.bookInfo.getChapterByChapterIndex(activity.chapterIndex)?.previewPage?.let {
                        if (it.autoBulkBuyStatus == 0) {
                            it.autoBulkBuyStatus = 1
                        } else {
                            it.autoBulkBuyStatus = 0
                        }
                    }
                    //更改前一章
                    activity.bookInfo.getChapterByChapterIndex(activity.chapterIndex - 1)?.previewPage?.let {
                        if (it.autoBulkBuyStatus == 0) {
                            it.autoBulkBuyStatus = 1
                        } else {
                            it.autoBulkBuyStatus = 0
                        }
                    }
                    activity.bookInfo.getChapterByChapterIndex(activity.chapterIndex + 1)?.previewPage?.let {
                        if (it.autoBulkBuyStatus == 0) {
                            it.autoBulkBuyStatus = 1
                        } else {
                            it.autoBulkBuyStatus = 0
                        }
                    }

                    activity.pageView?.refreshPageSlots()
                    activity.dismissProgressDialogs()
                }
            }
        }

        /**
         * Observed on the load-error stream. Unlike handleBuyResult, Success rebuilds the page
         * even when result.value is null; only the toast depends on the value.
         */
        fun onBuyResult(activity: ReadBookActivity, result: Result2<*>) {
            when (result) {
                is Result2.Empty -> { }
                is Result2.Failure -> {
                    activity.dismissProgressDialogs()
                    val msg = result.exception?.message

                    if (!msg.isNullOrBlank()) {
                        ToastUtil.showToast(activity, msg)
                    }
                }
                is Result2.Success -> {
                    activity.dismissProgressDialogs()
                    // The success toast is shown only when result.value is non-null; result.message,
                    // if present, replaces the default buy_success text.
                    if (result.value != null) {
                        val msg = result.message
                        if (msg.isNullOrEmpty()) {
                            ToastUtil.showToast(activity, R.string.buy_success)
                        } else {
                            ToastUtil.showToast(activity, msg)
                        }
                    }

                    activity.initPageView()
                }
            }
        }

        @JvmStatic
        fun handleBuyResult(activity: ReadBookActivity, result: Result2<*>) {
            activity.apply {
                when (result) {
                    is Result2.Empty -> {
                        // 空状态的处理
                    }

                    is Result2.Failure -> {
                        // 获取失败状态的处理
                        dismissProgressDialogs()
                        if (result.exception != null) {
                            var message = result.exception.message
                            if (!message.isNullOrBlank()) {
                                ToastUtil.showToast(this, message)
                            }
                            if (result.exception is CDHttpException && (result.exception as CDHttpException).errorCode == 10011) {
                                PayBizManager.startRecharge(this, bookId = bookId)
                            }
                        }
                    }

                    is Result2.Success -> {
                        // 获取成功状态的处理
                        dismissProgressDialogs()
                        fullScreenEnabled = false
                        buyDialog?.dismiss()
                        if (result.value != null) {
                            if (result.message.isNullOrEmpty()) {
                                ToastUtil.showToast(this, R.string.buy_success)
                            } else {
                                ToastUtil.showToast(this, result.message)
                            }
                            initPageView()
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun handleBuyStatus(
            activity: ReadBookActivity, result: Result2<Any?>
        ) {
            activity.apply {
                dismissProgressDialogs()
                when (result) {
                    is Result2.Empty -> {
                        // 空状态的处理
                    }

                    is Result2.Failure -> { // 获取失败状态的处理

                    }

                    is Result2.Success -> {
                        //购买成功
                        initPageView();
                    }
                }
            }
        }

        @JvmStatic
        fun showBuyToast(activity: ReadBookActivity, result: Result2<*>) {
            activity.apply {
                dismissProgressDialogs()
                when (result) {
                    is Result2.Empty -> {
                        // 空状态的处理
                    }

                    is Result2.Failure -> {
                        // 获取失败状态的处理
                        if (result.exception != null) {
                            var message = result.exception.message
                            if (!message.isNullOrEmpty()) {
                                ToastUtil.showToast(this, message)
                            }
                        }
                    }

                    is Result2.Success -> {
                        // 获取成功状态的处理
                        if (result.message.isNullOrEmpty()) {
                            ToastUtil.showToast(this, R.string.buy_success)
                        } else {
                            ToastUtil.showToast(this, result.message)
                        }
                        initPageView()
                    }
                }
            }
        }

        @JvmStatic
        fun showBulkBuyResult(
            activity: ReadBookActivity,
            result: Result2<BulkBuyConfirmPage?>
        ) {
            activity.apply {
                when (result) {
                    is Result2.Empty -> {

                    }

                    is Result2.Failure -> {
                        // 获取失败状态的处理
                        dismissProgressDialogs()
                        if (result.exception != null) {
                            var message = result.exception.message
                            if (!message.isNullOrBlank()) {
                                ToastUtil.showToast(this, message)
                            }
                        }
                    }

                    is Result2.Success -> {
                        // 获取成功状态的处理
                        dismissProgressDialogs()
                        if (result.value != null && !result.value!!.content.message.isNullOrBlank()) {
                            val dialog = CommonDialog(activity)
                            dialog.setListener(object : CommonDialog.ButtonListener {
                                override fun onNegative() {
                                    dialog.dismiss()
                                }

                                override fun onPositive() {
                                    //展示插页广告
                                    showPageInsertAd()
                                    viewModel.purchaseBulk(
                                        bookId,
                                        extParam,
                                        result.value!!.content.value
                                    )
                                    dialog.dismiss()
                                }
                            })
                            dialog.show()
                            // The text is set after show(), with the integer parts of the message
                            // coloured in the primary colour.
                            val text: CharSequence = SpannableStrUtil.integerColorSpannable(
                                result.value!!.content.message,
                                activity.getResources().getColor(R.color.main_primary_color)
                            )
                            dialog.setContentText(text)
                        }
                    }
                }
            }
        }

        @SensorsDataInstrumented
        @JvmStatic
        fun onBookDetailClick(activity: ReadBookActivity, view: View) {
            SensorsDataHelper.reportCDClickPosition(50040000L)
            BookDetailActivity.startWithBook(activity, activity.bookId)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        @JvmStatic
        fun onWriteCommentClick(activity: ReadBookActivity, view: View) {
            SensorsDataHelper.reportCDClickPosition(50030000L)
            // Commenting needs a bound phone; otherwise send the user to bind one first
            if (UserRepository.getInstance().isRealNameVerified()) {
                WriteBookCommentActivity.start(activity, activity.bookId, "readBook")
            } else {
                BindPhoneActivity.start(activity)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        @JvmStatic
        fun onReloadChapterClick(activity: ReadBookActivity, view: View) {
            activity.viewModel.loadChapter(activity.bookId, activity.chapterId)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        @JvmStatic
        fun onBulkBuyClick(activity: ReadBookActivity, view: View) {
            val chapterByChapterIndex: ReadPageChapterInfo? = activity.bookInfo.getChapterByChapterIndex(activity.chapterIndex)
            val s = if (chapterByChapterIndex?.previewPage != null) "half" else ""
            BulkBuyDialogFragment.newInstance(activity.bookId, activity.chapterId, true, s)
                .show(activity.supportFragmentManager, "bulkBuyDialogFragmentTag")
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        @JvmStatic
        fun onCloseAdClick(activity: ReadBookActivity, adView: View, view: View) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                runCatching {
                    activity.adContainer.removeView(adView)
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * Does nothing when createIntent returns null or when context is null.
         */
        fun start(
            context: Context?,
            data: ReadIntentionData?,
            from: String? = "",
            fromExtParam: String? = "",
            extraParam: String? = "",
            appLangIdChanged: Boolean = false,
            sendId: String? = ""
        ) {
            val intent = createIntent(
                context,
                data,
                from,
                fromExtParam,
                extraParam,
                appLangIdChanged,
                sendId
            )
            if (intent != null && context != null) {
                context.startActivity(intent)
            }
        }

        /**
         * Returns null for a null context, null data, or a null or empty bookId.
         * FLAG_ACTIVITY_REORDER_TO_FRONT brings a running instance forward instead of creating
         * another, so that instance receives these extras in onNewIntent rather than doOnCreated.
         */
        fun createIntent(
            context: Context?,
            data: ReadIntentionData?,
            from: String? = "",
            fromExtParam: String? = "",
            extraParam: String? = "",
            appLangIdChanged: Boolean = false,
            sendId: String? = ""
        ): Intent? {
            if (context == null || data == null) return null
            try {
                if (data.bookId.isNullOrEmpty()) return null
                val intent =
                    Intent(context, ReadBookActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                intent.putExtra("bookId", data.bookId)
                intent.putExtra("bookName", data.bookName)
                intent.putExtra("chapterIndex", data.chapterIndex)
                intent.putExtra("chapterPageIndex", data.chapterPageIndex)
                intent.putExtra("from", from)
                intent.putExtra("fromExtParam", fromExtParam)
                intent.putExtra("extraParam", extraParam)
                intent.putExtra("appLangIdChanged", appLangIdChanged)
                intent.putExtra("sendId", sendId)

                return intent
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return null
        }
    }

    /**
     * Observed on the chapter-list stream, the result that first makes the page drawable. bookInfo
     * must be swapped before initPageView, because initPageView writes the read position into it
     * and hands it to the controller. Empty and Failure results are ignored, so the page stays as
     * it was.
     */
    private fun onBookInfoResult(result: Result2<ReadPageBookInfo>) {
        when (result) {
            is Result2.Empty -> {
            }

            is Result2.Success -> {
                val value = result.value
                if (value != null) {
                    // A result that belongs to another book is released and dropped
                    if (value.id != this.bookId) {
                        value.release()
                        return
                    }

                    bookInfo.release()
                    bookInfo = value
                    if (bookInfo.name.isNullOrBlank()) {
                        bookInfo.name = this.bookName
                    }
                    initPageView()

                    // The footer ad and the interstitial depend on the ad configuration of the new
                    // bookInfo, so they reload only after the swap.
                    refreshFooterAd()
                    checkPageInsertAd()
                    val bottomMenuView: ReadBottomPopView =
                        findViewById<ReadBottomPopView>(R.id.bottomPopView)
                    bottomMenuView.setReadPageBookInfo(bookInfo)
                }
            }

            is Result2.Failure -> {
            }
        }
    }

    /**
     * The info is stored even when its bookId is another book's, but the name and the discount
     * badge change only for a matching id. A null info, or a blank prompt, hides the badge.
     */
    private fun onBookBasicInfo(info: BookBasicInfo?) {
        this.bookInfo2 = info
        if (info == null) {
            findViewById<TextView>(R.id.bulkBuyDiscountView).visibility = View.GONE
        } else if (info.bookId == this.bookId) {
            this.bookName = info.bookName
            bookInfo.name = this.bookName
            val prompt = info.prompt
            if (prompt.isNullOrBlank()) {
                findViewById<TextView>(R.id.bulkBuyDiscountView).visibility = View.GONE
            } else {
                val discountView = findViewById<TextView>(R.id.bulkBuyDiscountView)
                discountView.visibility = View.VISIBLE
                discountView.text = info.prompt
            }
        }
    }

    /**
     * Null or empty actions are ignored. Others run with this book's id and the "half" page
     * source.
     */
    private fun onNdActionRequested(action: String?) {
        if (!action.isNullOrEmpty()) {
            NdActionUtil.handleAction(
                this,
                action,
                LocalNdActionExtraParams(
                    from = this.from,
                    bookId = this.bookId,
                    pageSource = "half"
                )
            )
        }
    }

    /**
     * Request code 398765 matches the branch in onActivityResult that refreshes the book after
     * payment.
     */
    private fun onPayRequested(item: ReadPagePayHintPayRequestItem) {
        PayBizManager.payByPaymentType(
            this,
            398765,
            item.payCodeServer,
            item.payRequestItem,
            item.paymentTypeInfo,
            "half",
            this.bookId
        )
    }

    /**
     * Serves both the chapter-content stream and the refreshReadPageUI event. It closes any dialog
     * and redraws the current content.
     */
    private fun onPageRefreshEvent(unit: Unit) {
        dismissProgressDialogs()
        pageView?.refreshContent()
    }

    private fun onRechargeRequested(unit: Unit) {
        PayBizManager.startRecharge(this, pageSource = "half", bookId = this.bookId)
    }

    /**
     * Handles the reward-ad report event. Only a success redraws the content, but in both cases
     * the loading dialog shows and book info reloads.
     */
    private fun onPurchaseFinished(success: Boolean) {
        if (success) pageView?.refreshContent()
        resetProgressDialog()
        viewModel.loadBookInfo(this.bookId)
    }

    private fun onReloadBookInfo(unit: Unit) {
        resetProgressDialog()
        viewModel.loadBookInfo(this.bookId)
    }

    /**
     * The three unlock events differ only in the request: loadChapter for a plain unlock,
     * loadChapterContent for the newbie unlock, and loadBuyingChapterInfo for a coupon unlock.
     * Each first swaps to the loading dialog.
     */
    private fun onChapterLoadedForPage(item: ReadPageChapterInfo) {
        resetProgressDialog()
        viewModel.loadChapter(item.bookId, item.chapter.id)
    }

    private fun onChapterPreloadRequested(item: ReadPageChapterInfo) {
        resetProgressDialog()
        viewModel.loadChapterContent(item.bookId, item.chapter.id)
    }

    /**
     * Draws the watch-ad button overlay into a bitmap and gives it to the pay-hint view, so the
     * button becomes part of that page's image. pageOffset -1, 0 or 1 chooses the previous,
     * current or next page to invalidate; any other value stores the snapshot without a redraw.
     * Exceptions are swallowed.
     */
    private fun onWatchAdProgress(view: ReadPagePayHintView, pageOffset: Int) {
        try {
            view.setWatchAdSnapshot(
                ViewUtil.viewToBitmap(
                    findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn),
                    Bitmap.Config.RGB_565,
                    -1
                )
            )
            if (pageOffset == -1) {
                pageView?.invalidatePreviousPage()
            } else if (pageOffset == 0) {
                pageView?.invalidateCurrentPage()
            } else if (pageOffset == 1) {
                pageView?.invalidateNextPage()
            }
        } catch (e: Exception) {
        }
    }

    private fun onBulkBuyDiscountSelected(info: ChapterDiscountInfo?) {
        if (info != null) {
            viewModel.payChapter(this.bookId, this.chapterId, info.value)
        } else {
            viewModel.loadBookInfo(this.bookId)
            pageView?.refreshPage()
        }
        this.chapterDiscountInfo = null
    }

    private fun onChapterLoadedForFooter(item: ReadPageChapterInfo) {
        resetProgressDialog()
        viewModel.loadBuyingChapterInfo(item.bookId, item.chapter.id)
    }

    /**
     * Takes a snapshot of the chapter-end ad overlay, with a grey background in night mode, and
     * hands it to the ad view inside the page. The current page is invalidated even when there is
     * no manager, holder or view.
     */
    private fun updateChapterEndAd(manager: ChapterEndAdManager?) {
        if (manager != null) {
            val holder: ChapterEndAdHolder? = manager.holder
            if (holder != null) {
                val view: ReadPageChapterEndAdView? = holder.adView
                if (view != null) {
                    val backgroundColor = if (readSettings.isNightMode) Color.parseColor("#636363") else -1
                    view.setSnapshot(
                        ViewUtil.viewToBitmap(
                            findViewById<FrameLayout>(R.id.chapterEndAdGroupView),
                            Bitmap.Config.RGB_565,
                            backgroundColor
                        )
                    )
                }
            }
        }
        pageView?.invalidateCurrentPage()
    }

    /**
     * The watch-ad task action taken from bookInfo's activity info. The no-argument
     * onWatchAdTaskClick instead handles the pay-hint reward ad.
     */
    private fun onWatchAdTaskClick(unit: Unit) {
        NdActionUtil.handleAction(this, bookInfo.watchAdTaskActivityInfo.ndActionStr)
    }

    /**
     * Skips the refresh while the activity is finishing, destroyed or being recreated, when the
     * controller may already be released.
     */
    private fun onReaderEvent(unit: Unit) {
        if (!isFinishing && !isDestroyed && !isChangingConfigurations) {
            pageView?.refreshView()
        }
    }

    private fun onOpenCoinShop(unit: Unit) {
        CoinShopActivity.start(this, "half", this.bookId)
    }

    /**
     * Blank content opens nothing. The dialog follows the current night mode.
     */
    private fun showSneakPreview(content: String?) {
        if (content.isNullOrBlank()) {
            return
        }
        val dialog = ContentCloseDialog(this, readSettings.isNightMode)
        dialog.show()
        dialog.setTitle(R3.string.sneak_preview)
        dialog.setContent(content)
    }

    /**
     * Handles readPageUpdateAutoBulkBuyStatus. 0 calls setAutoBuy(true) and 1 calls
     * setAutoBuy(false); any other value, including null, sends no request. The answer comes back
     * through onAutoBuyResult.
     */
    private fun onRemoveAdResult(result: Int?) {
        this.resetProgressDialog()
        val autoBuy: Boolean = if (result == 0) {
            true
        } else if (result == 1) {
            false
        } else {
            return
        }
        viewModel.setAutoBuy(this.bookId, autoBuy)
    }

    /**
     * Needs a resolved chapterId. Status 2 pays for the offer right away. Status 3 with a charge
     * URL stores the offer and opens the charge action tagged "bulkBuyRechargeExtraParam";
     * onRechargeResult looks for that tag to finish the purchase. Other statuses are ignored.
     */
    private fun onBulkBuyRequested(info: ChapterDiscountInfo) {
        if (this.chapterId.isNullOrBlank()) {
            return
        }
        val batchBuyStatus = info.batchBuyStatus
        if (batchBuyStatus == 2) {
            resetProgressDialog()
            viewModel.payChapter(this.bookId, this.chapterId, info.value)
        } else if (batchBuyStatus == 3) {
            val chargeUrl = info.chargeUrl
            if (!chargeUrl.isNullOrBlank()) {
                this.chapterDiscountInfo = info
                NdActionUtil.handleAction(
                    this,
                    info.chargeUrl,
                    LocalNdActionExtraParams(
                        extraParam = "bulkBuyRechargeExtraParam",
                        bookId = this.bookId,
                        pageSource = "half"
                    )
                )
            }
        }
    }

    /**
     * When a tagged recharge succeeds while an offer is pending, the purchase dialog shows and the
     * pending chapters are bought. Any other successful recharge only reloads book info. The
     * pending offer is cleared either way, so a later recharge event cannot repeat the purchase.
     */
    private fun onRechargeResult(result: LocalRechargeResult) {
        if (result.extraParam == "bulkBuyRechargeExtraParam" && this.chapterDiscountInfo != null) {
            resetLoadingDialog()
            val model: ReadBookViewModel = viewModel
            model.bulkBuyChapters(this.bookId, this.chapterId, this.chapterDiscountInfo!!)
        } else {
            viewModel.loadBookInfo(this.bookId)
        }
        this.chapterDiscountInfo = null
    }

    /**
     * Each stream is bound to this activity's lifecycle. Note the pairings: the chapter list feeds
     * onBookInfoResult, the load-error stream feeds onBuyResult, and the chapter-discount stream
     * feeds the bulk-buy confirm dialog.
     */
    fun observeViewModel() {
        viewModel.bookBasicInfoData().observe(this) { info -> onBookBasicInfo(info) }
        viewModel.chapterContentData().observe(this) { value -> onPageRefreshEvent(value) }
        viewModel.chapterListData().observe(this) { value -> onBookInfoResult(value) }
        viewModel.buyChapterResultData().observe(this) { value -> handleBuyResult(this, value) }
        viewModel.autoBuyStateData().observe(this) { value -> onAutoBuyResult(this, value) }
        viewModel.addToShelfResultData().observe(this) { value -> handleBuyStatus(this, value) }
        viewModel.watchAdResultData().observe(this) { value -> showBuyToast(this, value) }
        viewModel.loadErrorData().observe(this) { value -> onBuyResult(this, value) }
        viewModel.readingPushTaskData().observe(this) { task -> showReadingPushTask(this, task) }
        viewModel.refreshEventData().observe(this) { o -> onReaderEvent(o) }
        viewModel.chapterDiscountInfoData().observe(this) { info -> showBulkBuyResult(this, info) }
    }

    /**
     * Does nothing while there is no task. A visible task is filled in from the task fields and
     * reported as an exposure each time this runs; a hidden task clears the icon. Exceptions are
     * swallowed, so a failed update leaves the bar as it was.
     */
    fun updateReadingPushTaskView() {
        val task = readingPushTask
        if (task != null) {
            try {
                if (task.isShow) {
                    val layoutParams = this.findViewById<ConstraintLayout>(R.id.readBottomTaskGroupView).layoutParams
                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        val hasCurrentPageView = pageView?.currentPageView() != null
                        // Leave room for the footer ad only when it is shown below the task bar
                        if (bookInfo.hasFooterAd() && !hasCurrentPageView) {
                            layoutParams.bottomMargin = footerAdHeight
                        } else {
                            layoutParams.bottomMargin = 0
                        }
                        this.findViewById<ConstraintLayout>(R.id.readBottomTaskGroupView).layoutParams = layoutParams
                    }
                    this.findViewById<ConstraintLayout>(R.id.readBottomTaskGroupView).visibility = View.VISIBLE
                    ImageLoader.loadToImageView(this.findViewById<ImageView>(R.id.readBottomTaskIconView), task.imgUrl,
                        com.tormelin.ereader3.R.drawable.read_bottom_task_icon)
                    this.findViewById<TextView>(R.id.readBottomTaskNameView).text = task.title
                    this.findViewById<TextView>(R.id.readBottomTaskDescView).text = task.subTitle
                    this.findViewById<TextView>(R.id.readBottomTaskJoinBtn).text = task.btnName
                    SensorsDataHelper.reportCDExposure(task.cdTrackPosition)
                } else {
                    this.findViewById<ConstraintLayout>(R.id.readBottomTaskGroupView).visibility = View.GONE
                    this.findViewById<ImageView>(R.id.readBottomTaskIconView).setImageDrawable(null)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Moves the watch-ad button to watchAdTaskOffsetY of the given pay-hint view, so the overlay
     * sits on the task area drawn inside the page. For the multi type it builds one progress cell
     * per maxWatchNum and colours the first currentWatchNum pink. For example, current 2 and max 5
     * give two pink cells, three grey ones and the text "( 2/5 )". Other types show a full
     * progress bar and a star icon, with no cells.
     */
    fun updatePayHintWatchAd(payHintView: ReadPagePayHintView,watchAd:ChapterPreviewAd, previewAdAnimatorState:Int) {
        // 调整任务按钮Top位置
        this.findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn).let {
            val layoutParams = it.layoutParams
            if(layoutParams is ViewGroup.MarginLayoutParams){
                layoutParams.topMargin = payHintView.watchAdTaskOffsetY.toInt()
            }
            it.layoutParams = layoutParams
        }
        // 标题
        this.findViewById<TextView>(R.id.payHintWatchAdTaskHintView).text = SpannableStrUtil.integerColorSpannable(watchAd.titleFirstLine, Color.parseColor("#f450a1"))
        // icon + sub
        when(watchAd.isWatchAdTaskTypeMulti()){
            true -> {
                this.findViewById<ImageView>(R.id.payHintWatchAdTaskIconView)
                    .setImageResource(com.tormelin.ereader3.R.drawable.read_page_pay_hint_watch_ad_task_icon)
                this.findViewById<LinearLayout>(R.id.payHintWatchAdTaskSubGroupView)
                    .isVisible = true

                this.findViewById<FlexboxLayout>(R.id.payHintWatchAdTaskProgressView)
                    .removeAllViews()
                for (index in 0 until watchAd.maxWatchNum){
                    val itemView = LayoutInflater.from(this)
                        .inflate(com.tormelin.ereader3.R.layout.read_page_pay_hint_watch_ad_task_progress_item,
                            this.findViewById<FlexboxLayout>(R.id.payHintWatchAdTaskProgressView),
                            false)
                    itemView.setBackgroundColor(when(index < watchAd.currentWatchNum){
                        true -> Color.parseColor("#f450a1")
                        else -> Color.parseColor("#d0b9c6")
                    })
                    this.findViewById<FlexboxLayout>(R.id.payHintWatchAdTaskProgressView)
                        .addView(itemView)
                }

                this.findViewById<TextView>(R.id.payHintWatchAdTaskNumView).text = SpannableStrUtil.integerColorAndBoldSpannableForPosition(
                    "( ${watchAd.currentWatchNum}/${watchAd.maxWatchNum} )", Color.parseColor("#f450a1"),arrayListOf(0))
            }
            false -> {
                this.findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn)
                    .setProgress(1f)
                this.findViewById<ImageView>(R.id.payHintWatchAdTaskIconView)
                    .setImageResource(com.tormelin.ereader3.R.drawable.read_page_pay_hint_watch_ad_task_star)
                this.findViewById<LinearLayout>(R.id.payHintWatchAdTaskSubGroupView)
                    .isVisible = false

                this.findViewById<FlexboxLayout>(R.id.payHintWatchAdTaskProgressView).removeAllViews()
            }
        }
        // Posted to the button's queue so the snapshot is taken after this method's layout and
        // child changes, not in the middle of them.
        this.findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn).post {
            onWatchAdProgress(payHintView, previewAdAnimatorState)
        }

    }

    /**
     * Loads the interstitial unit at pageIndex of the configured list. An empty list, an index
     * past the end or a null entry clears adShown and loads nothing. Failures are reported through
     * the overload below and move on to the next index.
     */
    fun loadPageInsertAd(pageIndex: Int) {
        try {
            val list = bookInfo.pageInsertAdConfig.pageInsertAdList
            if (list.isNullOrEmpty()) {adShown = false; return }

            if(pageIndex >= bookInfo.pageInsertAdConfig.pageInsertAdList.size) {
                adShown = false
                return
            }
            val ad: PageInsertAd? = bookInfo.pageInsertAdConfig.pageInsertAdList.getOrNull(pageIndex)
            if(ad == null){adShown = false;return}
            loadPageInsertAd(ad.unitID, pageIndex)
        } catch (e: Exception) {
        }
    }

    /**
     * Does nothing while the activity is ending. An invalid configuration clears all interstitial
     * state. A loaded ad, or a load in flight (adShown is true), also returns, so at most one load
     * runs at a time. Otherwise the load starts from the first configured unit.
     */
    fun checkPageInsertAd() {
        if (isFinishing ||
            isDestroyed ||
            isChangingConfigurations) {
            return
        }
        if (!bookInfo.pageInsertAdConfig.isValid) {
            interstitialAd = null
            adShown = false
            pageInsertAdUnitId = ""
            return
        }
        if(this.interstitialAd != null){
            return
        }
        if(adShown){
            return
        }
        loadPageInsertAd(0)
    }
    /**
     * Starts the brightness animator when isEnable is true, then recomputes the pay-hint overlays.
     * Exceptions are swallowed.
     */
    fun handleFooterAdVisibility(isEnable: Boolean) {
        try {
                if (isEnable) {
                    footerController.play()
                }
            updatePayHintVisibility(false)
        } catch (e: Exception) {
        }
    }

    /**
     * 上报看广告相关曝光
     */
    private fun reportWatchAdExposure() {
        if (bookInfo.watchAdTaskActivityInfo.isValid) {
            SensorsDataHelper.reportCDExposure(50340000L)
        }
        val chapterEndAdManager: ChapterEndAdManager? = pageView?.chapterEndAdManager
        val chapterInfo = bookInfo.getChapterByChapterIndex(chapterIndex)
        if (chapterInfo?.previewPage?.previewAd != null) {
            val payHintView: ReadPagePayHintView? = chapterEndAdManager?.payHintPage?.payHintView
            if (payHintView != null) {
                val previewAd = chapterInfo!!.previewPage!!.previewAd!!
                // Serial for the exposure: 2 for a normal watch-ad, 1 for the multi task, 3 for
                // the point task, 0 otherwise. It is sent only when the current chapter has a
                // preview ad and the current page holds a pay-hint view.
                val serial = when {
                    previewAd.isNormalWatchAdType() -> 2
                    previewAd.isWatchAdTaskTypeMulti() -> 1
                    previewAd.isWatchAdTaskTypePoint() -> 3
                    else -> 0
                }
                val map = HashMap<String, Any>()
                map["position"] = 50330000L
                map["modulename"] = "rewardAd"
                map["type"] = 6
                map["serial"] = serial
                SensorsDataHelper.reportCDExposure(GsonUtil.toJsonStr(map))
            }
        }
    }

    /**
     * Every subscription is tied to this activity's lifecycle. timeChanged and batteryChanged come
     * from TimeBatteryReceiver. The rechargeFailed and rechargeCancel events drop the pending
     * bulk-buy offer. The two watch-ad click events lead to different onWatchAdTaskClick
     * overloads.
     */
    private fun bindLiveEvents() {
        LiveEventBus.get<Unit>("timeChanged")
            .observe(this, Observer { onReaderEvent(it) })
        LiveEventBus.get("batteryChanged", Int::class.java)
            .observe(this, Observer { pageView?.setBatteryLevel(it) })
        LiveEventBus.get("unlockCurrentChapter", ReadPageChapterInfo::class.java)
            .observe(this, Observer { onChapterLoadedForPage(it) })
        LiveEventBus.get("newbieUnlockCurrentChapter", ReadPageChapterInfo::class.java)
            .observe(this, Observer { onChapterPreloadRequested(it) })
        LiveEventBus.get("unlockCurrentChapterByCoupon", ReadPageChapterInfo::class.java)
            .observe(this, Observer { onChapterLoadedForFooter(it) })
        LiveEventBus.get<Unit>("refreshPreviewChapter")
            .observe(this, Observer { onReloadBookInfo(it) })
        LiveEventBus.get<Boolean>("watchRewardAdReportSuccess")
            .observe(this, Observer { onPurchaseFinished(it) })
        LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter")
            .observe(this, Observer { onRechargeRequested(it) })
        LiveEventBus.get<Unit>("invalidateCurrentReadPageView")
            .observe(this, Observer { pageView?.invalidateCurrentPage() })
        LiveEventBus.get<Unit>("invalidateReadPageView")
            .observe(this, Observer { onReaderEvent(it) })
        LiveEventBus.get<Unit>("refreshReadPageUI")
            .observe(this, Observer { onPageRefreshEvent(it) })
        LiveEventBus.get<Unit>("reloadData")
            .observe(this, Observer { onReloadBookInfo(it) })
        LiveEventBus.get<ReadPagePayHintPayRequestItem>("readPagePayHintDoPayItem")
            .observe(this, Observer { onPayRequested(it) })
        LiveEventBus.get("readPagePayHintHandleNdAction", String::class.java)
            .observe(this, Observer { onNdActionRequested(it) })
        LiveEventBus.get("rechargeSuccess", LocalRechargeResult::class.java)
            .observe(this, Observer { onRechargeResult(it) })
        LiveEventBus.get<LocalRechargeResult>("rechargeFailed")
            .observe(this, Observer { chapterDiscountInfo = null })
        LiveEventBus.get<LocalRechargeResult>("rechargeCancel")
            .observe(this, Observer { chapterDiscountInfo = null })
        LiveEventBus.get("readPagePayViewBulkBuy", ChapterDiscountInfo::class.java)
            .observe(this, Observer { onBulkBuyRequested(it) })
        LiveEventBus.get("readPageUpdateAutoBulkBuyStatus", Int::class.java)
            .observe(this, Observer { onRemoveAdResult(it) })
        LiveEventBus.get("showSneakPreviewDetailDescView", String::class.java)
            .observe(this, Observer { showSneakPreview(it) })
        LiveEventBus.get<Unit>("readPagePayHintShowCoinShopView")
            .observe(this, Observer { onOpenCoinShop(it) })
        LiveEventBus.get<Unit>("chapterEndAdLoad")
            .observe(this, Observer { refreshPayHint() })
        LiveEventBus.get<Unit>("readBookNormalWatchAdClick")
            .observe(this, Observer { onWatchAdTaskClick() })
        LiveEventBus.get<Unit>("readPageWatchAdTaskInfoClick")
            .observe(this, Observer { onWatchAdTaskClick(it) })
    }

    /**
     * 刷新底部广告
     */
    private fun refreshFooterAd() {
        // Each refresh starts over: the old AdView is destroyed, and the footer index goes back to
        // the first configured ad. With no footer ads the group hides and nothing loads.
        // Exceptions are swallowed.
        try {
            // 重置广告加载标记
            adLoaded = false

            // 销毀旧的广告
            adView?.let {
                it.destroy()
                footerAdContainer.removeView(it)
            }
            bookInfo.currentFooterAdIndex = 0
            val footerAdList = bookInfo.footerAdList
            if (footerAdList == null || footerAdList.isEmpty()) {
                footerAdGroupView.visibility = View.GONE
                return
            }
            // 创建新的广告
            adView = AdView(this).apply {
                adSize = getFooterAdSize()
                adListener = ReadBookFooterAdListener(this, this@ReadBookActivity)
            }
            footerAdContainer.addView(adView)
            // The load waits for the container's next global layout. The listener removes itself
            // first, so the ad loads once per refresh.
            footerAdContainer.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    footerAdContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    loadFooterAd(bookInfo.currentFooterAdIndex, bookInfo.footerAdList)
                }
            })

            // 付费页时，不展示底部广告
            if (pageView?.chapterEndAdManager?.payHintPage != null) {
                footerAdGroupView.visibility = View.GONE
                return
            }

            footerAdGroupView.visibility = View.VISIBLE
        } catch (e: Exception) {
        }
    }

    /**
     * Closes both dialogs, so it is safe to call whichever one a flow opened.
     */
    private fun dismissProgressDialogs() {
        loadingDialog2.dismiss()
        progressDialog.dismiss()
    }

    /**
     * Hides both overlays before the page is rebuilt, so they do not float over content that has
     * moved. updatePayHintVisibility(true) refreshes the page snapshots but returns before it
     * could show the button again.
     */
    private fun hideAdViews() {
        // 隐藏章末广告浮层
        if (chapterEndAdGroupView.visibility == View.VISIBLE) {
            chapterEndAdGroupView.visibility = View.INVISIBLE
        }
        // 隐藏看广告浮层
        if (payHintWatchAdTaskBtn.visibility == View.VISIBLE) {
            updatePayHintVisibility(true)
            payHintWatchAdTaskBtn.visibility = View.INVISIBLE
        }
    }

    /**
     * The first call creates the controller with its touch listener and callbacks. Later calls,
     * after a purchase or a new chapter list, reuse it: they hand it the current bookInfo and move
     * it to the stored position.
     */
    fun initPageView() {
        bookInfo.currentChapterIndex = chapterIndex
        bookInfo.currentChapterPageIndex = chapterPageIndex
        hideAdViews()
        pageView?.let {
            it.setBookInfo(bookInfo)
            it.setReadPosition(chapterIndex, chapterPageIndex)
        } ?: run {
            findViewById<PageView>(R.id.pageView).setTouchListener(object : PageView.TouchListener {
                override fun onCenterClick() {
                    this@ReadBookActivity.showPopViews()
                }

                override fun onPageTouchMove() {
                }

                // Touch down places the long-press popup next to the selection cursor; touch up
                // hides the cursors and the popup.
                override fun onPageTouchDown() {
                    this@ReadBookActivity.positionLongPressPopView()
                }

                override fun onPageTouchUp() {
                    findViewById<ImageView>(R.id.cursorLeftView).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.cursorRightView).visibility = View.INVISIBLE
                    findViewById<ReadLongPressPopView>(R.id.readLongPressPopView).visibility = View.INVISIBLE
                }
            })
            pageView = findViewById<PageView>(R.id.pageView).createController(this, bookInfo, object : ReadPageController.PageCallback {
                override fun onChapterChanged(chapterIndex: Int) {
                    // On leaving a chapter, its start timestamp is replaced by the seconds spent reading it
                    if (chapterIndex != this@ReadBookActivity.lastReportedChapterIndex && this@ReadBookActivity.lastReportedChapterIndex != -1) {
                        if (lastClickTimes.containsKey(this@ReadBookActivity.lastReportedChapterIndex.toString())) {
                            // Worked example: chapter 3 opened at t=10000 ms and left at t=71400
                            // ms stores (61400+500)/1000 = 61 seconds, rounded to the nearest
                            // second. reportReadDuration sends these values and clears the map.
                            lastClickTimes.put(
                                this@ReadBookActivity.lastReportedChapterIndex.toString(),
                                (System.currentTimeMillis() - lastClickTimes.get(this@ReadBookActivity.lastReportedChapterIndex.toString())!! + 500) / 1000
                            )
                        } else {
                            lastClickTimes.put(this@ReadBookActivity.lastReportedChapterIndex.toString(), 0L)
                        }
                    }
                    lastClickTimes.put(chapterIndex.toString(), System.currentTimeMillis())
                    // Buy info loads on every real chapter change, and also on the same chapter
                    // while the footer exposure has not been reported since the last
                    // refreshFooterAd.
                    if (!this@ReadBookActivity.adLoaded || chapterIndex != this@ReadBookActivity.lastReportedChapterIndex) {
                        this@ReadBookActivity.autoBuyEnabled = true
                        viewModel.loadBuyInfo(this@ReadBookActivity.bookId, chapterIndex)
                    }
                    this@ReadBookActivity.lastReportedChapterIndex = chapterIndex

                    this@ReadBookActivity.chapterIndex = chapterIndex
                    // Chapter details resolve only when the list is loaded and the index is within
                    // chapterCount. Otherwise chapterId and chapterName keep their previous
                    // values.
                    if (bookInfo.readPageChapterInfoList.isNotEmpty() && chapterIndex < bookInfo.chapterCount) {
                        val chapterInfo = getChapterInfo(chapterIndex)
                        chapterId = chapterInfo?.chapter?.id ?: ""
                        chapterName = chapterInfo?.chapter?.getChapterName() ?: ""
                        chapterInfo?.let { ci ->
                            if (ci.previewPage == null) {
                                viewModel.loadChapterPreview(ci.bookId, ci.chapter.id)
                            }
                            if (ci.previewPage != null) {
                                viewModel.loadChapterPreview(ci.bookId, ci.chapter.id)
                            }
                            // A chapter whose preview page reports too few coins for purchase
                            // sends an exposure with the book and chapter ids.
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

                // Fires on every page turn. It copies the position into both the activity and
                // bookInfo before the pay-hint and footer refresh, which read it back from there.
                override fun onPageChanged(chapterIndex: Int, pageIndex: Int) {
                    this@ReadBookActivity.chapterIndex = chapterIndex
                    this@ReadBookActivity.chapterPageIndex = pageIndex
                    bookInfo.currentChapterIndex = chapterIndex
                    bookInfo.currentChapterPageIndex = pageIndex
                    this@ReadBookActivity.refreshPayHint()
                    this@ReadBookActivity.updateFooterAdVisibility()

                    // Worked example: the first call with (5, 3) sets the target to chapter 5 page
                    // 3. A later call with (6, 2) sets chapter 6 page 0. A call in the same
                    // chapter fills the page only when it is still -1.
                    if (targetChapterIndex == -1) {
                        this@ReadBookActivity.targetChapterIndex = (chapterIndex)
                        this@ReadBookActivity.targetPageIndex = (pageIndex)
                    } else {
                        if (targetChapterIndex != chapterIndex) {
                            this@ReadBookActivity.targetChapterIndex = (chapterIndex)
                            this@ReadBookActivity.targetPageIndex = (0)
                        } else if (targetPageIndex == -1) {
                            this@ReadBookActivity.targetPageIndex = (pageIndex)
                        }
                    }
                    // Each page turn may show an interstitial, depending on the page interval in
                    // showPageInsertAd.
                    showPageInsertAd()
                    findViewById<ReadBottomPopView>(R.id.bottomPopView).getReadProgressView().let { view ->
                        view.post {
                            findViewById<ReadBottomPopView>(R.id.bottomPopView).getReadProgressView().progress = pageIndex
                        }
                    }
                    if (isAdShown && chapterIndex > lastAdChapterIndex) {
                        lastAdChapterIndex = chapterIndex
                    }
                    this@ReadBookActivity.reportWatchAdExposure()
                }

                // For 12 pages the slider runs from 0 to 11; for 0 pages max stays 0. The slider
                // is disabled while the chapter is loading or failed.
                override fun onProgressRangeChanged(pageCount: Int) {
                    findViewById<ReadBottomPopView>(R.id.bottomPopView).getReadProgressView().let { view ->
                        view.max = Math.max(0, pageCount - 1)
                        view.progress = 0
                        // 设置进度条启用状态
                        val chapterStatus = pageView?.getCurrentChapterStatus()
                        view.isEnabled = chapterStatus != TxtChapter.Status.LOADING && chapterStatus != TxtChapter.Status.ERROR
                    }
                }

                override fun onChapterLoaded(chapterIndex: Int, chapter: Chapter) {
                    // 章节加载完成后的回调
                    bulkBuyShown = true
                    pendingChapterIndex = chapterIndex
                }

                override fun getChapterCount(): Int {
                    return this@ReadBookActivity.bookInfo.chapterCount
                }

                override fun getChapterInfo(index: Int): ReadPageChapterInfo? {
                    return this@ReadBookActivity.bookInfo.getChapterByChapterIndex(index)
                }

                override fun onChaptersAdded(newChapters: ArrayList<ReadPageChapterInfo>) {
                    bookInfo.addChapters(newChapters)
                }

                override fun onNoPreviousChapter() {
                    ToastUtil.showToast(this@ReadBookActivity, com.tormelin.ereader3.R.string.no_previous_chapter, 1)
                }

                // With recommendations and isChangeBook == 1, the first recommended book opens
                // directly, tagged "isChangeBookExtraParam", the tag showChangeBookToast checks.
                // Otherwise the recommendation screen opens, and with no recommendations only a
                // toast appears.
                override fun onNoNextChapter() {
                    val page = viewModel.getEndBookPage()
                    if (page?.recommendBookList != null && page.recommendBookList.isNotEmpty()) {
                        if (page.isChangeBook == 1) {
                            val recommendBook = page.recommendBookList[0]
                            NdActionUtil.handleAction(
                                this@ReadBookActivity,
                                recommendBook.readOnlineHref,
                                LocalNdActionExtraParams("", "", "isChangeBookExtraParam", 0, "", bookId)
                            )
                        } else {
                            EndBookRecommendActivity
                                .start(this@ReadBookActivity, bookId, page)
                        }
                    } else {
                        ToastUtil.showToast(this@ReadBookActivity, com.tormelin.ereader3.R.string.no_next_chapter, 1)
                    }
                }

                override fun onFooterRefresh() {
                    this@ReadBookActivity.updateFooterAdVisibility()
                }

                // Leaving from the page goes through the same exit flow as the back key.
                override fun onExit() {
                    this@ReadBookActivity.onBuyChapterClick()
                }
            })
            // The new controller gets the battery level before its first draw, so the status line
            // is filled on the first frame.
            pageView?.setBatteryLevel(SystemUtil.getBatteryLevel(this))
            pageView?.drawPageContent()
        }
    }

    /**
     * The listener is attached after show(). A font choice rebuilds the page mode so the layout is
     * paginated again with the new typeface.
     */
    public fun showTypefaceDialog() {
        val dialog = TypefaceSelectDialog(this)
        dialog.show()

        dialog.setSelectListener(object : TypefaceSelectDialog.OnFontSelectedListener {
            override fun onFontSelected() {
                // 重新加载页面以应用新字体
                pageView?.rebuildPageMode()
            }

        })
    }

    fun getFooterAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        val footerWidth = findViewById<FrameLayout>(R.id.footerAdGroupView).width.toFloat()
        // Worked example: a 1080 px wide group at density 2.75 gives (1080 / 2.75).toInt() = 392
        // dp for the adaptive banner.
        val finalWidth = if (footerWidth == 0f) outMetrics.widthPixels.toFloat() else footerWidth
        val adWidth = (finalWidth / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }


    /**
     * Returns the chapterIndex of the last free chapter in list order. With no free chapter it
     * returns 0, the same result as when only chapter 0 is free.
     */
    fun getLastFreeChapterIndex(): Int {
        var index = 0
        for (item in bookInfo.readPageChapterInfoList) {
            if (item.chapter.isFree()) {
                index = item.chapterIndex
            }
        }

        return index
    }

    fun hidePopViews() {
        // Cleared before the views hide, so the next initImmersionBar call hides the status bar
        // again.
        popViewShowing = false

        findViewById<FrameLayout>(R.id.popView).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.topPopView).visibility = View.INVISIBLE
        findViewById<ReadBottomPopView>(R.id.bottomPopView).visibility = View.INVISIBLE
        findViewById<ReadSettingsPopView>(R.id.readSettingsPopView).visibility = View.INVISIBLE
        findViewById<ReadAdjustMarginPopView>(R.id.readAdjustMarginPopView).visibility = View.INVISIBLE
    }

    /**
     * A freezing button only shows a toast. Otherwise the action runs only while the current page
     * is a pay hint and the chapter has a preview ad. The target is "OnceRewardAd" for the normal
     * type, "NTimesRewardAd" for the multi type and empty for other types; only the multi type
     * requests the freeze.
     */
    fun onWatchAdTaskClick() {
        try {
            if (findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn).isFreezing) {
                ToastUtil.showToast(this, com.tormelin.ereader3.R.string.watch_ad_freezing_toast)
            } else {
                pageView?.chapterEndAdManager?.payHintPage?.let {
                    val chapterInfo = bookInfo.getChapterByChapterIndex(chapterIndex) ?: return@let
                    val watchAd = chapterInfo.previewPage?.previewAd ?: return@let
                    val actionParams = LocalNdActionExtraParams(
                        watchRewardAdFrom = "readPage",
                        bookId = bookId,
                        watchRewardAdTarget = when {
                            watchAd.isNormalWatchAdType() -> "OnceRewardAd"
                            watchAd.isWatchAdTaskTypeMulti() -> "NTimesRewardAd"
                            else -> ""
                        },
                        watchRewardAdNeedFreeze = watchAd.isWatchAdTaskTypeMulti(),
                    )

                    NdActionUtil.handleAction(
                        this,
                        watchAd.ndActionLink,
                        actionParams
                    )
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Does nothing without a book id. The session start stamped in onResume is reported, then
     * restarted, so that time is not reported twice. The per-chapter map is sent and cleared.
     * onPause calls this, and so does onNewIntent before it switches books.
     */
    fun reportReadDuration() {
        with(ReadBizReportManager) {
            if (bookId.isBlank()) return
            reportReadBegin(bookId, lastReadTime)
            lastReadTime = System.currentTimeMillis()
            reportBookInfo(bookId, chapterId)
            if (lastClickTimes.isNotEmpty()) {
                reportChapterClickTimes(bookId, lastClickTimes.toMap())
                lastClickTimes.clear()
            }
        }
    }

    /**
     * adShown marks a load in flight until the callback clears it. On failure the next configured
     * unit is tried. For example, with three units where 0 and 1 fail, the loads run 0, 1, 2; if 2
     * also fails, every interstitial field is cleared. pageIndex -1 stops the chain after one
     * attempt.
     */
    fun loadPageInsertAd(adUnitId: String, pageIndex: Int) {
        adShown = true

        var adRequest = AdRequest.Builder()
            .build()

        val adLoadCallback = object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                this@ReadBookActivity.interstitialAd = interstitialAd
                adShown = false
                pageInsertAdUnitId = adUnitId

                // Revenue from the loaded interstitial is reported with its unit id and mediation
                // adapter.
                interstitialAd.onPaidEventListener = OnPaidEventListener {
                    AdMobAdsUtils.reportPaidEvent(it, interstitialAd.adUnitId, interstitialAd.responseInfo
                        .mediationAdapterClassName)
                }
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.e("JC", "加载插页广告失败：$adError")
                AdMobAdsUtils.reportAdError(adUnitId, "pageInsert", adError)
                if (pageIndex == -1) {
                    this@ReadBookActivity.interstitialAd = null
                    adShown = false
                } else if (pageIndex == bookInfo.pageInsertAdConfig.pageInsertAdList.size - 1) {
                    this@ReadBookActivity.interstitialAd = null
                    adShown = false
                    pageInsertAdUnitId = ""
                } else {
                    // Fall back to the next configured page-insert ad unit
                    loadPageInsertAd(pageIndex + 1)
                }
            }
        }
        InterstitialAd.load(this, adUnitId, adRequest, adLoadCallback)

        // This exposure is sent for the request itself, before the result is known, with serial 1;
        // a shown ad later reports serial 2.
        val map = hashMapOf<String, Any>()
        map["position"] = 50350300L
        map["modulename"] = "pageInsert"
        map["type"] = 6
        map["serial"] = 1
        SensorsDataHelper.reportCDExposure(GsonUtil.toJsonStr(map))
    }

    fun updateFooterAdVisibility() {
        try {
            val pageEndPayHintChapterAd =
                pageView?.chapterEndAdManager?.payHintPage


            // The footer shows only when the book has footer ads and the current page is not a pay
            // hint. The remove-ad exposure is reported only on the change to visible, and the task
            // bar is lifted by footerAdHeight to stay above the ad.
            if (bookInfo.hasFooterAd() && pageEndPayHintChapterAd == null) {
                if (findViewById<FrameLayout>(R.id.footerAdGroupView).visibility != View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.footerAdGroupView).visibility = View.VISIBLE

                    if (findViewById<TextView>(R.id.footerAdRemoveView).visibility == View.VISIBLE) {
                        //下方新增一行广告，广告位：admob，event_id = 50300000
                        SensorsDataHelper.reportCDExposure(50300000L)
                    }
                }

                findViewById<ConstraintLayout>(R.id.readBottomTaskGroupView).also {
                    if (it.visibility == View.VISIBLE) {
                        val layoutParams = it.layoutParams
                        if (layoutParams is ViewGroup.MarginLayoutParams) {
                            layoutParams.bottomMargin = footerAdHeight
                            it.layoutParams = layoutParams
                        }
                    }
                }
                // Reported once per refreshFooterAd, because only that method clears adLoaded.
                if(!adLoaded){
                    adLoaded = true
                    val map = hashMapOf<String, Any>()
                    map["position"] = 50350000L
                    map["modulename"] = "readFooter"
                    map["type"] = 6
                    map["serial"] = 2
                    SensorsDataHelper.reportCDExposure(GsonUtil.toJsonStr(map))
                }
            } else {
                // With no footer ad the task bar returns to the bottom edge.
                if (findViewById<FrameLayout>(R.id.footerAdGroupView).visibility != View.GONE) {
                    findViewById<FrameLayout>(R.id.footerAdGroupView).visibility = View.GONE
                }

                findViewById<ConstraintLayout>(R.id.readBottomTaskGroupView).also {
                    if (it.visibility == View.VISIBLE) {
                        val layoutParams = it.layoutParams
                        if (layoutParams is ViewGroup.MarginLayoutParams) {
                            layoutParams.bottomMargin = 0
                            it.layoutParams = layoutParams
                        }
                    }
                }

            }
        } catch (e: Exception) {
        }
    }

    /**
     * The back or exit flow. A book already on the shelf, or one opened from a push, shows the
     * return-recommend fragment. Otherwise, with a book id and chapter info, the user is asked to
     * add the book to the shelf. Without them the screen just finishes.
     */
    fun onBuyChapterClick() {
        SensorsDataHelper.reportCDClickPosition(50010000L)
        if (isBookOnShelf || isChapterLocked) {
            showReturnRecommendFragment()
        } else {
            val chapterInfo = bookInfo.getChapterByChapterIndex(chapterIndex)
            if (bookId.isNotEmpty() && chapterInfo != null) {
                // 未加入书架
                CommonDialog(this).apply {
                    setListener(ReadBookChapterDialogListener(this, this@ReadBookActivity, chapterInfo))
                    show()
                    setContentText(com.tormelin.ereader3.R.string.check_add_bookshelf)
                }
            } else{
                finish()
            }
        }
    }

    /**
     * 更新支付引导页的广告任务及随手看按钮
     * @param isInit 是否是初始化页面
     */
    fun updatePayHintVisibility(isInit: Boolean) {
        // Hidden first, so the button reappears below only when the current page still qualifies.
        findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn).setVisibility(View.INVISIBLE)

        val prePageInfo = pageView?.getPrevPageInfo()
        val preChapterInfo = bookInfo.getChapterByChapterIndex(chapterIndex - 1)
        // 更新上一页支付引导页的广告
        if (prePageInfo?.payHintPage?.payHintView != null) {
            if (preChapterInfo?.previewPage?.previewAd?.isAdValid() == true) {
                // 伪类型为广告任务
                if (preChapterInfo?.previewPage?.previewAd?.isWatchAdTaskType() == true) {
                    val payHintView = prePageInfo?.payHintPage?.payHintView!!
                    if (payHintView.watchAdTaskOffsetY > 0) {
                        updatePayHintWatchAd(prePageInfo!!.payHintPage!!.payHintView!!, preChapterInfo!!.previewPage!!.previewAd!!, -1)
                    }
                }
            }
        }

        val nextPageInfo = pageView?.getNextPageInfo()
        val nextChapterInfo = bookInfo.getChapterByChapterIndex(chapterIndex + 1)
        // 更新下一页支付引导页的广告
        if (nextPageInfo?.payHintPage?.payHintView != null) {
            if (nextChapterInfo?.previewPage?.previewAd?.isAdValid() == true) {
                // 伪类型为广告任务
                if (nextChapterInfo?.previewPage?.previewAd?.isWatchAdTaskType() == true) {
                    val payHintView = nextPageInfo?.payHintPage?.payHintView!!
                    if (payHintView.watchAdTaskOffsetY > 0) {
                        updatePayHintWatchAd(nextPageInfo!!.payHintPage!!.payHintView!!, nextChapterInfo!!.previewPage!!.previewAd!!, 1)
                    }
                }
            }
        }

        val curChapter = pageView?.currentChapter
        val curChapterInfo = bookInfo.getChapterByChapterIndex(chapterIndex)
        val curPageInfo = pageView?.chapterEndAdManager
        // The && chain short-circuits, so the trailing !! only runs once payHintView is known
        // to be non-null. A watchAdTaskOffsetY of 0 or less means the task area has not been drawn
        // yet.
        var isChapterEndWatchAd =
            curPageInfo?.payHintPage?.payHintView != null
                    && curChapterInfo?.previewPage?.previewAd?.isAdValid() == true
                    // 伪类型为广告任务
                    && curChapterInfo?.previewPage?.previewAd?.isWatchAdTaskType() == true
                    // 表示广告任务区域已经绘制
                    && curPageInfo?.payHintPage?.payHintView!!.watchAdTaskOffsetY > 0

        if (isChapterEndWatchAd) {
            updatePayHintWatchAd(curPageInfo!!.payHintPage!!.payHintView!!, curChapterInfo!!.previewPage!!.previewAd!!, 0)
        }

        // In init mode only the snapshots are refreshed; the live button stays hidden.
        if (isInit) return

        // The live button shows only when the current chapter has finished loading and its end
        // page qualifies; in every other case it stays hidden.
        if (curChapter?.status == TxtChapter.Status.FINISH) {
            // 展示随手看广告
            if (isChapterEndWatchAd) {
                if (findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn).getVisibility() != View.VISIBLE)
                    findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn).setVisibility(View.VISIBLE)
            } else {
                if (findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn).getVisibility() == View.VISIBLE)
                    findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn).setVisibility(View.INVISIBLE)
            }
        } else if (findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn).getVisibility() == View.VISIBLE) {
            // 隐藏随手看按钮
            findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn).setVisibility(View.INVISIBLE)
        }
    }

    /**
     * The chapter-end ad is placed first so its overlay position is current before the pay-hint
     * overlays are recomputed.
     */
    fun refreshPayHint() {
        refreshChapterEndAd()
        updatePayHintVisibility(false)
    }

    fun refreshChapterEndAd() {
        val manager = pageView?.chapterEndAdManager
        if (manager != null && manager.isEnabled) {
            // && binds tighter than ||, so this is true when free chapter-end ads are flagged and
            // listed, or when paid ones are.
            if (bookInfo.hasFreeChapterEndAd() && !bookInfo.freeChapterEndAdList.isNullOrEmpty() ||
                bookInfo.hasPaidChapterEndAd() && !bookInfo.paidChapterEndAdList.isNullOrEmpty()
            ) {
                val chapterEndAdView = manager.holder
                // The overlay's top margin follows the ad slot's offset inside the page, so the
                // real native ad lines up with the place the page leaves for it.
                val offsetY = chapterEndAdView?.adView?.offsetY ?: 0f
                val layoutParams = findViewById<FrameLayout>(R.id.chapterEndAdGroupView).layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.topMargin = offsetY.toInt()
                }
                findViewById<FrameLayout>(R.id.chapterEndAdGroupView).layoutParams = layoutParams

                //广告有变化时才重新绑定
                if (chapterEndAdView != null && findViewById<TemplateView>(R.id.chapterEndAdView).nativeAd != chapterEndAdView.nativeAd)
                    findViewById<TemplateView>(R.id.chapterEndAdView).setNativeAd(chapterEndAdView.nativeAd)
                if (bookInfo.chapterEndRemoveAdInfo.isValid) {
                    findViewById<TextView>(R.id.chapterEndAdRemoveView).text =
                        bookInfo.chapterEndRemoveAdInfo.removeAdRemark
                    findViewById<TextView>(R.id.chapterEndAdRemoveView).visibility = View.VISIBLE
                    SensorsDataHelper.reportCDExposure(50290000L)
                } else {
                    findViewById<TextView>(R.id.chapterEndAdRemoveView).visibility = View.GONE
                }
                findViewById<FrameLayout>(R.id.chapterEndAdGroupView).visibility = View.VISIBLE

                // Posted so the snapshot is taken after the new margin and visibility have been
                // laid out.
                findViewById<FrameLayout>(R.id.chapterEndAdGroupView).post(Runnable { updateChapterEndAd(manager) })
                SensorsDataHelper.reportCDExposure(
                    GsonUtil.toJsonStr(HashMap<String, Any>().apply {
                        this["position"] = 50350100L
                        this["modulename"] = "chapterEndNativeAd"
                        this["type"] = 6
                        this["serial"] = 2
                    })
                )
                return
            }
        }
        // With no chapter-end ad the overlay hides, the ad inside the page is hidden, and the page
        // redraws. Exceptions are swallowed.
        if (findViewById<FrameLayout>(R.id.chapterEndAdGroupView).visibility != View.INVISIBLE) {
            findViewById<FrameLayout>(R.id.chapterEndAdGroupView).visibility = View.INVISIBLE
        }
        try {
            manager?.holder?.adView?.hideAd()
            pageView?.refreshPage()
        } catch (e: Exception) {
        }
    }

    /**
     * Reapplies the system bar colours first, then switches the toolbar, tip, badge, footer
     * placeholder and chapter-end ad between night and day resources. In night mode masks cover
     * the chapter-end ad and the watch-ad button.
     */
    fun applyThemeColors() {
        initImmersionBar()
        if (readSettings.isNightMode) {
            findViewById<View>(R.id.fixStatusBarView).setBackgroundResource(com.tormelin.ereader3.R.color.night_theme_bg_color)
            findViewById<ConstraintLayout>(R.id.topToolBar).setBackgroundResource(com.tormelin.ereader3.R.color.night_theme_bg_color)
            findViewById<TextView>(R.id.toolbarBulkBuyPopupTipView).setBackgroundResource(com.tormelin.ereader3.R.drawable.read_book_toolbar_bulk_buy_popup_tip_night_bg) //批量购买仿弹窗
            findViewById<TextView>(R.id.toolbarBulkBuyPopupTipView).setTextColor(Color.parseColor("#cccccc")) //批量购买仿弹窗

            findViewById<ImageView>(R.id.backBtn).setImageResource(com.tormelin.ereader3.R.drawable.toolbar_light_back_btn)

            findViewById<TextView>(R.id.bulkBuyDiscountView).setBackgroundResource(com.tormelin.ereader3.R.drawable.read_page_toolbar_bulk_buy_tip_night_bg) //批量购买折扣标识
            findViewById<TextView>(R.id.bulkBuyDiscountView).setTextColor(Color.parseColor("#c3aead")) //批量购买折扣标识

            findViewById<View>(R.id.footerAdDefaultView).setBackgroundResource(com.tormelin.ereader3.R.drawable.read_book_footer_ad_default_night_icon)
            findViewById<TemplateView>(R.id.chapterEndAdView).setIsNightTheme(true)
            findViewById<View>(R.id.chapterEndAdMaskView).visibility = View.VISIBLE
            findViewById<View>(R.id.payHintWatchAdTaskMaskView).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.fixStatusBarView).setBackgroundResource(com.tormelin.ereader3.R.color.colorPrimary)
            findViewById<ConstraintLayout>(R.id.topToolBar).setBackgroundResource(com.tormelin.ereader3.R.color.colorPrimary)
            findViewById<TextView>(R.id.toolbarBulkBuyPopupTipView).setBackgroundResource(com.tormelin.ereader3.R.drawable.read_book_toolbar_bulk_buy_popup_tip_bg) //批量购买仿弹窗
            findViewById<TextView>(R.id.toolbarBulkBuyPopupTipView).setTextColor(Color.parseColor("#fff9f9")) //批量购买仿弹窗

            findViewById<ImageView>(R.id.backBtn).setImageResource(com.tormelin.ereader3.R.drawable.toolbar_back_btn)

            findViewById<TextView>(R.id.bulkBuyDiscountView).setBackgroundResource(com.tormelin.ereader3.R.drawable.read_page_toolbar_bulk_buy_tip_bg) //批量购买折扣标识
            findViewById<TextView>(R.id.bulkBuyDiscountView).setTextColor(resources.getColor(com.tormelin.ereader3.R.color.white)) //批量购买折扣标识

            findViewById<View>(R.id.footerAdDefaultView).setBackgroundResource(com.tormelin.ereader3.R.drawable.read_book_footer_ad_default_icon)
            findViewById<TemplateView>(R.id.chapterEndAdView).setIsNightTheme(false)
            findViewById<View>(R.id.chapterEndAdMaskView).visibility = View.INVISIBLE
            findViewById<View>(R.id.payHintWatchAdTaskMaskView).visibility = View.INVISIBLE
        }
    }

    /**
     * The chapter-list result ends in onBookInfoResult, which builds the page. The book-detail
     * result sets the badge and bookInfo2.
     */
    fun loadBookData() {
        isBookOnShelf = (BookDataManager.isBookOnShelf(bookId))
        viewModel.setReadParams(bookId, this.from, this.fromExtParam)
        viewModel.loadBookDetail(bookId, chapterIndex, true)
        viewModel.loadChapterList(bookId)

        ReportManager.openReadingPage()
        ReadBizReportManager.reportOpenBook(bookId)
    }

    /**
     * Purchase results from the bulk-buy dialog are handled the same way whatever success is: the
     * loading dialog shows and the view model gets the result with the current chapterId.
     */
    override fun onResult(result: String, success: Boolean) {
        resetProgressDialog()
        viewModel.handleResult(result, chapterId)
    }

    /**
     * Worked example: a 300 s setting with a 60000 ms system timeout gives a delay of 240000 ms.
     * The screen is held on for 240 s, and then the system timeout applies. A delay of 0 or less
     * means the system timeout is already long enough, so the flag is not set. Pending runs are
     * removed first, so repeated resumes do not stack them.
     */
    fun scheduleScreenOffHide() {
        if (currentPosition < 0) {
            setScreenKeepOn(true)
        } else {
            var delay: Long = currentPosition * 1000L - SystemUtil.getScreenOffTime(this)
            if (delay > 0) {
                handler.removeCallbacks(this.hideRunnable)
                setScreenKeepOn(true)
                handler.postDelayed(this.hideRunnable, delay)
            } else {
                setScreenKeepOn(false)
            }
        }
    }

    /**
     * Loads the unit at randomIndex into the existing AdView. An empty list, or an index past the
     * end, hides the remove-ad label instead. A null AdView loads nothing, and errors are
     * swallowed.
     */
    fun loadFooterAd(randomIndex: Int, footerAdList: ArrayList<ReadFooterAd>?) {
        if (footerAdList.isNullOrEmpty()) {
            findViewById<TextView>(R.id.footerAdRemoveView).visibility = View.GONE
        } else if (randomIndex < footerAdList.size) {
            try {
                val footerAd = footerAdList.getOrNull(randomIndex) ?: return
                adView?.run {
                    adUnitId = footerAd.unitID
                    val adRequest = AdRequest.Builder().build()
                    loadAd(adRequest)
                    SensorsDataHelper.reportCDExposure(GsonUtil.toJsonStr(HashMap<String, Any>().also {
                        it["position"] = 50350000L
                        it["modulename"] = "readFooter"
                        it["type"] = 6
                        it["serial"] = 1
                    }))
                }
            } catch (e: Exception) {
            }
        } else {
            findViewById<TextView>(R.id.footerAdRemoveView).visibility = View.GONE
        }
    }

    fun setupViews() {
        //开启硬件加速
        if (!findViewById<PageView>(R.id.pageView).isHardwareAccelerated) {
            findViewById<PageView>(R.id.pageView).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        // Both dialogs are created here; every dialog helper depends on them.
        loadingDialog2 = SimpleProgressDialog(this)
        progressDialog = SimpleProgressDialog(this).apply {
            setStatusText(resources.getString(com.tormelin.ereader3.R.string.wait_for_purchase))
            setCancelable(false)
        }

        backBtn.setOnClickListener {
            onBackPressed()
        }
        bulkBuyBtn.setOnClickListener {
            onBulkBuyClick(this, it)
        }
        refreshCacheBtn.setOnClickListener {
            onReloadChapterClick(this, it)
        }
        writeCommentBtn.setOnClickListener {
            onWriteCommentClick(this, it)
        }
        bookDetailBtn.setOnClickListener {
            onBookDetailClick(this, it)
        }

        mPopTopViewAnimationIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation) {
                initImmersionBar()

                //弹出popView时候计算弹框位置
                if (!isAdShown) {
                    var payTipLayoutParams: ViewGroup.MarginLayoutParams =
                        findViewById<TextView>(R.id.toolbarBulkBuyPopupTipView).layoutParams as ViewGroup.MarginLayoutParams
                    payTipLayoutParams.rightMargin =
                        findViewById<ConstraintLayout>(R.id.topToolBar).right -
                                findViewById<LinearLayout>(R.id.bulkBuyBtn).right -
                                findViewById<ImageView>(R.id.bulkBuyIconView).width / 2 - DisplayUtil.dp2pxInt(
                            this@ReadBookActivity,
                            3f
                        )
                    findViewById<TextView>(R.id.toolbarBulkBuyPopupTipView).layoutParams =
                        payTipLayoutParams
                    updatePayHintVisibility(true)
                }
            }

            override fun onAnimationEnd(p0: Animation?) {
                // A background tap closes the menu only after the in-animation has finished.
                popBgView.setOnClickListener {
                    hideAllPopViews()
                }
            }

            override fun onAnimationRepeat(p0: Animation?) {

            }

        })

        mPopTopViewAnimationOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation) {
                // Drops the background tap handler while this animation runs. mPopBottomViewAnimationIn's
                // end sets it back.
                popBgView.setOnClickListener(null)
                initImmersionBar()

            }

            override fun onAnimationEnd(p0: Animation?) {
                // The views become invisible only when the out-animation ends, so they stay
                // visible while it runs.
                hidePopViews()
                initImmersionBar()
            }

            override fun onAnimationRepeat(p0: Animation?) {

            }

        })
        mPopBottomViewAnimationIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation) {
                initImmersionBar()
            }

            override fun onAnimationEnd(p0: Animation?) {
                popBgView.setOnClickListener {
                    hideAllPopViews()
                }
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }
        })
        mPopBottomViewAnimationOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
                popBgView.setOnClickListener(null)
                initImmersionBar()
            }

            override fun onAnimationEnd(p0: Animation?) {
                hidePopViews()
                initImmersionBar()
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }
        })

        bottomPopView.listener = (object : ReadBottomPopView.ReadBottomListener {
            override fun onReadSettingsClick() {
                hideAllPopViews()
                // 等菜单隐藏动画结束后再弹出设置面板
                handler.postDelayed({
                    showSettings()
                }, mPopBottomViewAnimationOut.duration + 100)
            }

            private fun showSettings() {

                findViewById<FrameLayout>(R.id.popView).visibility = View.VISIBLE
                readSettingsPopView.visibility = View.VISIBLE
                readSettingsPopView.startAnimation(mPopBottomViewAnimationIn)
            }

            override fun onRemoveAdClick() {
                if (bookInfo.menuRemoveAdInfo.isValid) {
                    NdActionUtil.handleAction(
                        this@ReadBookActivity,
                        bookInfo.menuRemoveAdInfo.removeAdUrl,
                        LocalNdActionExtraParams(
                            activityRequestCode = 398767,
                            bookId = bookId
                        )
                    )
                }
            }

            override fun onPreviousChapterClick() {
                // The chapter is clamped so the first chapter stays at 0; the page always restarts
                // at 0.
                pageView?.setReadPosition((chapterIndex - 1).coerceAtLeast(0), 0)
            }

            override fun onNextChapterClick() {
                pageView?.setReadPosition((chapterIndex + 1).coerceAtMost(bookInfo.chapterCount - 1), 0)
            }

            override fun onProgressSelected(index: Int) {
                pageView?.setReadPosition(chapterIndex, index)
            }

            override fun onCatalogClick() {
                hideAllPopViews()
                ChapterListActivity.start(
                    this@ReadBookActivity,
                    bookId,
                    bookInfo2?.bookName ?: "",
                    bookInfo2?.authorName ?: "",
                    bookInfo2?.imgUrl ?: "", chapterIndex, true
                )
            }

            // Does nothing until onPageChanged has stored both parts of the target.
            override fun onBackToPreviousPage() {
                if (targetChapterIndex != -1 && targetPageIndex != -1) {
                    pageView?.setReadPosition(targetChapterIndex, targetPageIndex)
                }
            }

            override fun onDayNightThemeClick() {
                applyThemeColors()
                pageView?.rebuildPageMode()
            }

            override fun onProgressChanged() {
                bottomPopView.setChapterName(chapterName)
            }
        })
        bottomPopView.setReadPageBookInfo(bookInfo)
        readSettingsPopView.init(this@ReadBookActivity, object : ReadSettingsPopView.ReadSettingsListener {
            override fun onTypefaceClick() {
                hideAllPopViews()
                showTypefaceDialog()
            }

            override fun onBackgroundChanged() {
                applyThemeColors()
                pageView?.rebuildPageMode()
            }

            override fun onPageModeChanged() {
                pageView?.rebuildPageMode()
            }

            // New text size reflows the page, and the stored scroll offset no longer applies.
            override fun onTextSizeChanged() {
                pageView?.refreshView()
                lastScrollOffset = -1
            }

            override fun onBackgroundMoreClick() {
                val shopUrl = ServerConfigManager.serverConfig.readBackgroundShopUrl
                if (!shopUrl.isNullOrBlank()) {
                    // Request code 398766 makes onActivityResult reload the background list when
                    // the shop closes.
                    CDWebViewActivity.startForResult(
                        this@ReadBookActivity,
                        shopUrl,
                        398766
                    )
                }
            }

            override fun refresh() {
                pageView?.rebuildPageMode()
            }
        })
        readAdjustMarginPopView.setListener(object : ReadAdjustMarginPopView.AdjustListener {
            override fun onSpacingChanged() {
                pageView?.refreshView()
            }

            override fun onMarginChanged() {
                pageView?.refreshView()
            }
        })

        //选中文字弹出框的左右光标按钮滑动事件
        cursorLeftView.setOnTouchListener(this)
        cursorRightView.setOnTouchListener(this)
        //复制文字
        readLongPressPopView.listener = (object : ReadLongPressPopView.OnCopyListener {
            // Copies the current selection, then hides the cursors and popup and clears the
            // selection. Any exception ends the copy silently.
            override fun onCopy() {
                try {
                    val cmb =
                        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cmb.setPrimaryClip(ClipData.newPlainText(null, findViewById<PageView>(R.id.pageView).selectStr))
                    ToastUtil.showToast(
                        this@ReadBookActivity,
                        com.tormelin.ereader3.R.string.selected_text_has_copied_to_clipboard
                    )
                    cursorLeftView.visibility = View.INVISIBLE
                    cursorRightView.visibility = View.INVISIBLE
                    readLongPressPopView.visibility = View.INVISIBLE
                    findViewById<PageView>(R.id.pageView).clearSelect()
                } catch (e: Exception) {
                    return
                }
            }
        })

        //任务按钮
        readBottomTaskGroupView.visibility = View.INVISIBLE
        readBottomTaskCloseBtn.setOnClickListener(this)
        readBottomTaskJoinBtn.setOnClickListener(this)
        updateReadingPushTaskView()

        //底部小广告
        footerAdGroupView.visibility = View.GONE
        footerAdRemoveView.setOnClickListener(this)
        chapterEndAdRemoveView.setOnClickListener(this)
        payHintWatchAdTaskBtn.setOnClickListener(this)

        // Theme colours are applied last, after every view above is configured.
        applyThemeColors()
    }

    /**
     * Only starts the out-animations. Their end callbacks run hidePopViews, so the layer
     * disappears once the animation is over. All bottom panels share one out-animation instance.
     */
    fun hideAllPopViews() {
        if (findViewById<FrameLayout>(R.id.popView).visibility == View.VISIBLE) {
            if (findViewById<LinearLayout>(R.id.topPopView).visibility
                == View.VISIBLE
            ) {
                findViewById<LinearLayout>(R.id.topPopView).startAnimation(
                    mPopTopViewAnimationOut
                )
            }
            if (findViewById<ReadBottomPopView>(R.id.bottomPopView).visibility
                == View.VISIBLE
            ) {
                findViewById<ReadBottomPopView>(R.id.bottomPopView).startAnimation(
                    mPopBottomViewAnimationOut
                )
            }
            if (findViewById<ReadSettingsPopView>(R.id.readSettingsPopView).visibility
                == View.VISIBLE
            ) {
                findViewById<ReadSettingsPopView>(R.id.readSettingsPopView).startAnimation(
                    mPopBottomViewAnimationOut
                )
            }
            if (findViewById<ReadAdjustMarginPopView>(R.id.readAdjustMarginPopView).visibility
                == View.VISIBLE
            ) {
                findViewById<ReadAdjustMarginPopView>(R.id.readAdjustMarginPopView).startAnimation(
                    mPopBottomViewAnimationOut
                )
            }
        }
    }

    //定位长按选中文本框
    fun positionLongPressPopView() {
        // Horizontally, the popup sits right of the left cursor unless it would cross the window's
        // right edge; then it sits left of the cursor. Vertically, it sits one text line plus its
        // height plus 10 px above the cursor. Example: cursor y 100, text 50 px, popup 80 px gives
        // -40, which is above the screen, so y becomes 100 - 50 = 50.
        findViewById<ReadLongPressPopView>(R.id.readLongPressPopView).visibility =
            View.VISIBLE
        //防止文本选择框超出屏幕边界
        if (findViewById<ImageView>(R.id.cursorLeftView).x + findViewById<ReadLongPressPopView>(
                R.id.readLongPressPopView
            ).width > window.decorView.width
        ) {
            findViewById<ReadLongPressPopView>(R.id.readLongPressPopView).x =
                findViewById<ImageView>(R.id.cursorLeftView).x - findViewById<ReadLongPressPopView>(
                    R.id.readLongPressPopView
                ).width
        } else {
            findViewById<ReadLongPressPopView>(R.id.readLongPressPopView).x =
                findViewById<ImageView>(R.id.cursorLeftView).x + findViewById<ImageView>(
                    R.id.cursorLeftView
                ).width
        }
        //防止文本选择框超出屏幕边界
        if (findViewById<ImageView>(R.id.cursorLeftView).y - DisplayUtil.sp2pxInt(
                this,
                readSettings.textSize.toFloat()
            ) - findViewById<ReadLongPressPopView>(R.id.readLongPressPopView).height - 10.toFloat() < 0
        ) {

            findViewById<ReadLongPressPopView>(R.id.readLongPressPopView).y =
                findViewById<ImageView>(R.id.cursorLeftView).y - DisplayUtil.sp2pxInt(
                    this,
                    readSettings.textSize.toFloat()
                )

        } else {

            findViewById<ReadLongPressPopView>(R.id.readLongPressPopView).y =
                findViewById<ImageView>(R.id.cursorLeftView).y - DisplayUtil.sp2pxInt(
                    this,
                    readSettings.textSize.toFloat()
                ) - findViewById<ReadLongPressPopView>(R.id.readLongPressPopView).height - 10
        }
    }

    //显示返回阅读推荐弹窗
    fun showReturnRecommendFragment() {
        val returnRecommendFragment = ReturnReadRecommendFragment.newInstance(bookId, chapterId)
        val fm = supportFragmentManager
        returnRecommendFragment.show(fm, "returnReadRecommendFragment")
    }

    /**
     * 开始加载loading
     *
     */
    fun resetLoadingDialog() {
        loadingDialog2.dismiss()
        progressDialog.show()
    }

    /**
     * 显示顶部和底部pop view
     *
     */
    fun showPopViews() {
        // Set before the animations start, because the top in-animation's start calls
        // initImmersionBar, which then shows the status bar.
        popViewShowing = true
        //显示弹层
        findViewById<FrameLayout>(R.id.popView).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.topPopView).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.topPopView).startAnimation(
            mPopTopViewAnimationIn
        )

        findViewById<ReadBottomPopView>(R.id.bottomPopView).visibility = View.VISIBLE
        findViewById<ReadBottomPopView>(R.id.bottomPopView).startAnimation(
            mPopBottomViewAnimationIn
        )

        // Records where reading stood when the menu opened.
        pageOffset = pageView?.getCurrentPageOffset() ?: -1
        lineOffset = pageView?.lineIndex ?: -1

    }

    //显示插页广告
    fun showPageInsertAd() {
        try {
            if (isFinishing || isDestroyed || isChangingConfigurations) return
            if (!bookInfo.pageInsertAdConfig.isValid) return
            val currPage = pageView?.currentChapter
            val adManager = pageView?.chapterEndAdManager

            if (currPage == null || adManager == null || adManager.loadedAd != null || adManager.pendingAd != null) {
                return
            }
            val bookChapter =
                bookInfo.getChapterByChapterIndex(currPage.chapterIndex) ?: return
            if (bookInfo.pageInsertAdConfig.chapterType == 2 && !bookChapter.isFree()) return
            if (bookInfo.pageInsertAdConfig.chapterType == 3 && bookChapter.isFree()) return
            if (chapterPageIndex != lastAdPageIndex) {
                // With lastAdPageIndex at -1 and everyNum 5, (page + 1) % 5 == 0 holds on pages 4,
                // 9, 14 and so on. everyNum 0 or less turns the interstitial off.
                if (bookInfo.pageInsertAdConfig.everyNum > 0 && ((chapterPageIndex - lastAdPageIndex) % bookInfo.pageInsertAdConfig.everyNum == 0)) {
                    if (interstitialAd == null) {
                        Log.e("JC", "插页广告：Ad wasn't loaded.")
                        // A due page without a loaded ad starts a load, and it shows on a later
                        // due page.
                        checkPageInsertAd()
                    } else {
                        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.e("JC", "插页广告：Ad was dismissed.")
                                // A dismissed or failed ad is dropped, so the next due page loads
                                // a fresh one through checkPageInsertAd.
                                interstitialAd = null
                                pageView?.refreshView()
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                // Called when fullscreen content failed to show.
                                Log.e("JC", "插页广告：Ad failed to show.")
                                //上报广告错误
                                AdMobAdsUtils.reportAdError(
                                    interstitialAd?.adUnitId,
                                    "pageInsert",
                                    adError
                                )
                                interstitialAd = null
                            }

                            override fun onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.e("JC", "插页广告：Ad showed fullscreen content.")
                                val logMap = HashMap<String, Any>()
                                logMap["position"] = 50350300L
                                logMap["modulename"] = "pageInsert"
                                logMap["type"] = 6
                                logMap["serial"] = 2
                                SensorsDataHelper.reportCDExposure(GsonUtil.toJsonStr(logMap))
                            }
                        }
                        interstitialAd?.show(this@ReadBookActivity)
                    }
                }
            }

        } catch (e: Exception) {
        }
    }


    /**
     * 开始加载loading
     *
     */
    fun resetProgressDialog() {
        progressDialog.dismiss()
        loadingDialog2.show()
    }


    //显示书源被改toast
    //isChangeBookExtraParam 是否修改书源的标志
    fun showChangeBookToast(extraParam: String) {
        if (extraParam != "isChangeBookExtraParam") return
        val layoutInflater = LayoutInflater.from(this)
        val toastView: View = layoutInflater.inflate(com.tormelin.ereader3.R.layout.read_page_is_change_book_toast_view, null)
        val closeBtn = toastView.findViewById<ImageView>(com.tormelin.ereader3.R.id.closeBtn)
        val tipView = toastView.findViewById<TextView>(com.tormelin.ereader3.R.id.tipView)
        if (readSettings.isNightMode) {
            closeBtn.setImageResource(com.tormelin.ereader3.R.drawable.read_page_is_change_book_toast_close_night)
            tipView.setBackgroundResource(com.tormelin.ereader3.R.drawable.read_page_is_change_book_toast_night_bg)
            tipView.setTextColor(Color.parseColor("#cccccc"))
        } else {
            closeBtn.setImageResource(com.tormelin.ereader3.R.drawable.read_page_is_change_book_toast_close)
            tipView.setBackgroundResource(com.tormelin.ereader3.R.drawable.read_page_is_change_book_toast_bg)
            tipView.setTextColor(Color.parseColor("#555555"))
        }
        closeBtn.setOnClickListener {
            adContainer.removeView(toastView)
        }
        val layoutParams = android.widget.FrameLayout.LayoutParams(
            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = android.view.Gravity.CENTER_HORIZONTAL or android.view.Gravity.BOTTOM
        adContainer.addView(toastView, layoutParams)
        adContainer.postDelayed({
            if (!isFinishing && !isDestroyed) {
                runCatching {
                    adContainer.removeView(toastView)
                }
            }
        }, 5000)
    }

    /**
     * immersionBar is assigned here; initImmersionBar uses it.
     */
    override fun afterSuperOnCreate(savedInstanceState: Bundle?) {
        super.afterSuperOnCreate(savedInstanceState)

        // Keep the reading page out of screenshots and screen recordings
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        // Created once and reused by every initImmersionBar call.
        immersionBar = ImmersionBar.with(this)
    }

    /**
     * The order matters. adContainer must be set before showChangeBookToast. setupViews creates
     * the dialogs and views that the bus and view-model handlers use, so it runs before
     * bindLiveEvents and observeViewModel. The data load starts last.
     */
    override fun doOnCreated(savedInstanceState: Bundle?) {

        // Start time for the load-timing report sent from the first onResume.
        lastAdTime = System.currentTimeMillis()

        if (intent == null) {
            finish()
            return
        }

        adContainer = findViewById<FrameLayout>(android.R.id.content)

        bookId = intent.getStringExtra("bookId") ?: ""
        if (bookId.isBlank()) {
            finish()
            return
        }
        bookName = intent.getStringExtra("bookName") ?: ""
        chapterIndex = intent.getIntExtra("chapterIndex", 0)
        chapterPageIndex = intent.getIntExtra("chapterPageIndex", 0)
        if (chapterIndex < 0) {
            chapterIndex = 0
        }
        if (chapterPageIndex < 0) {
            chapterPageIndex = 0
        }

        from = intent.getStringExtra("from") ?: ""
        fromExtParam = intent.getStringExtra("fromExtParam") ?: ""

        // A book opened from a push is treated as locked, so the exit flow shows the recommend
        // fragment instead of the shelf prompt.
        isChapterLocked = from == "push"
        if (from?.isNotBlank() == true) {
            SensorsDataHelper.reportEvent(
                "reading",
                hashMapOf(
                    "from" to from,
                    "bookId" to bookId
                )
            )
        }
        showChangeBookToast(intent.getStringExtra("extraParam") ?: "")
        appLangChanged = intent.getBooleanExtra("appLangIdChanged", false)

        ChapterUtil.checkReadFileExpire()
        val rootContainer =
            findViewById<LinearLayout>(R.id.rootContainer)
        rootContainer.background = readSettings.bgDrawable

        val screenTimeOuts =
            resources.getIntArray(com.tormelin.ereader3.R.array.screen_time_out_value)
        // readSettings.screenTimeOut is an index into the timeout values resource; the value is in
        // seconds, and a negative value means always on.
        currentPosition = screenTimeOuts[readSettings.screenTimeOut]

        footerController.addListener(progressListener)

        setupViews()

        bindLiveEvents()

        observeViewModel()

        viewModel.start()

        loadBookData()

        if (appLangChanged) {
            LiveEventBus.get<Unit>("appLangIdChangedFromReadBook")
                .post(Unit)
        }
    }

    /**
     * Sets the status bar view, font and navigation bar colours for the current theme, then
     * applies them with init(). When the title setting is on, the status bar shows while the menu
     * is open and hides otherwise. The window insets controller is used when one is available,
     * with ImmersionBar as the fallback.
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
     * One BuyDialog is created and reused; a call while it shows does nothing. A missing chapter
     * also returns early. Cancelling tells the controller the purchase was abandoned. A buy shows
     * the purchase dialog, and handleBuyResult closes it when the result arrives.
     */
    fun showChapterBuyDialog(chapterIndex: Int) {
        if (buyDialog == null) {
            buyDialog = BuyDialog(this, true)
        }
        if (buyDialog!!.isShowing) {
            return
        }

        val chapter = bookInfo.getChapterByChapterIndex(chapterIndex) ?: return
        val fullBook = FullBook(
            bookId = bookId,
            bookName = bookInfo2?.bookName ?: "",
            author = bookInfo2?.authorName ?: "",
            coverUrl = bookInfo2?.imgUrl ?: "",
            needCoin = bookInfo.fullPrice,
            chapter = chapter.chapter,
            chapterIndex = chapterIndex,
        )
        buyDialog?.apply {
            show()

            setOnCancelListener {
                pageView?.onBuyCanceled()
            }

            setFullBook(fullBook)

            setListener(object : BuyDialog.BuyDialogListener {
                override fun onBuy() {
                    resetLoadingDialog()
                    viewModel.buyChapter(fullBook)
                }

                override fun onRecharge() {
                    PayBizManager.startRecharge(this@ReadBookActivity, bookId = bookId)
                }

            })
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // These request codes must match the ones used when the screens were launched; 398767 is
        // also the request code passed with the remove-ad actions in onClick, and its result
        // reloads the current chapter.
        when (requestCode) {
            // 398765 is the code onPayRequested passes to payByPaymentType.
            398765 -> {
                viewModel.refreshBook(bookId)
            }
            // 398766 is the code the background shop is opened with in setupViews.
            398766 -> {
                findViewById<ReadSettingsPopView>(R.id.readSettingsPopView).updateBackgroundList()
            }

            398767 -> {
                viewModel.reloadChapter(bookId, chapterIndex)
            }
        }
    }

    /**
     * Handles the views registered in setupViews. Remove-ad actions use request code 398767. Join
     * acts only for a task with taskId 0 and a non-blank action, and removes the bar with GONE;
     * close forgets the task and makes the bar invisible.
     */
    override fun onClick(view: View) {
        when (view.id) {
            com.tormelin.ereader3.R.id.chapterEndAdRemoveView -> {
                if (bookInfo.chapterEndRemoveAdInfo.isValid) {
                    NdActionUtil.handleAction(
                        this,
                        bookInfo.chapterEndRemoveAdInfo.removeAdUrl,
                        LocalNdActionExtraParams(
                            activityRequestCode = 398767,
                            bookId = bookId
                        )
                    )
                }
            }

            com.tormelin.ereader3.R.id.footerAdRemoveView -> {
                if (bookInfo.footerRemoveAdInfo.isValid) {
                    NdActionUtil.handleAction(
                        this,
                        bookInfo.footerRemoveAdInfo.removeAdUrl,
                        LocalNdActionExtraParams(
                            activityRequestCode = 398767,
                            bookId = bookId
                        )
                    )
                }
            }

            com.tormelin.ereader3.R.id.payHintWatchAdTaskBtn -> {
                onWatchAdTaskClick()
            }

            com.tormelin.ereader3.R.id.readBottomTaskJoinBtn -> {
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

            com.tormelin.ereader3.R.id.readBottomTaskCloseBtn -> {
                readingPushTask = null
                findViewById<ConstraintLayout>(R.id.readBottomTaskGroupView).visibility =
                    View.INVISIBLE
            }

        }
    }

    /**
     * Frees the banner and native ads and drops the interstitial. receiver is normally already
     * null here, because onPause unregistered it. The controller is released before the animator
     * is disposed and this book's preview cache is cleared.
     */
    override fun onDestroy() {
        adView?.destroy()
        adView = null

        findViewById<TemplateView>(R.id.chapterEndAdView).destroyNativeAd()

        interstitialAd = null
        receiver?.unregister()
        pageView?.release()
        pageView = null
        // The read record was saved in onPause; the book's cached previews are dropped below.
        footerController.dispose()
        ChapterUtil.clearPreviewPageCacheAsync(bookId)
        super.onDestroy()
    }

    /**
     * Back closes the menu, or else runs the exit flow. Menu toggles the menu. With the menu
     * closed, volume keys turn pages only when that setting is on, and space always turns forward.
     * Unhandled keys go to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (findViewById<FrameLayout>(R.id.popView).visibility == View.VISIBLE) {
                    hideAllPopViews()
                } else {
                    onBuyChapterClick()
                }
                return true
            }

            KeyEvent.KEYCODE_MENU -> {
                if (findViewById<FrameLayout>(R.id.popView).visibility == View.VISIBLE) {
                    hideAllPopViews()
                } else {
                    showPopViews()
                }
                return true
            }

            else -> {
                if (findViewById<FrameLayout>(R.id.popView).visibility != View.VISIBLE) {
                    if (readSettings.isVolumeKeyToTurnPage && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        pageView?.turnToNextPageIfPossible()
                        return true
                    } else if (readSettings.isVolumeKeyToTurnPage && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        pageView?.turnToPrevPageIfPossible()
                        return true
                    } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
                        pageView?.turnToNextPageIfPossible()
                        return true
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Reached when createIntent's REORDER_TO_FRONT brings this instance forward. Intents with a
     * blank bookId are ignored. The send id is recorded before the early return, so even a repeat
     * of the same position counts.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent ?: return
        val bookId = intent.getStringExtra("bookId")
        if (bookId.isNullOrBlank()) return

        val isNewBook = bookId != this.bookId
        val bookName = intent.getStringExtra("bookName") ?: ""
        val chapterIndex = intent.getIntExtra("chapterIndex", 0)
        val sendId = intent.getStringExtra("sendId") ?: ""

        CDConstants.trySetSendId(sendId, hashCode().toString())

        // Same book and same chapter means nothing changes, and the current page is kept.
        if (!isNewBook && chapterIndex == this.chapterIndex) return

        // Read time for the outgoing book is reported before bookId is overwritten, so it is
        // counted against the book that was actually read.
        if (isNewBook) {
            reportReadDuration()
        }


        this.bookId = bookId

        this.chapterIndex = chapterIndex
        this.chapterPageIndex = intent.getIntExtra("chapterPageIndex", 0)
        this.chapterId = ""
        this.chapterName = ""

        this.from = intent.getStringExtra("from") ?: ""
        this.fromExtParam = intent.getStringExtra("fromExtParam") ?: ""

        this.isChapterLocked = from == "push"

        this.targetChapterIndex = chapterIndex
        // chapterPageIndex here is the property just assigned from the intent, so the back target
        // is the requested position.
        this.targetPageIndex = chapterPageIndex

        // Keep the current book name when the same book is reopened without one
        this.bookName = if (!isNewBook && bookName.isBlank()) this.bookName else bookName

        val extraParam = intent.getStringExtra("extraParam") ?: ""
        showChangeBookToast(extraParam)
        buyDialog?.dismiss()

        // A new book reloads everything through loadBookData and onBookInfoResult. The same book
        // only reloads the chapter, with needIndices false.
        if (isNewBook) {
            loadBookData()
        } else {
            viewModel.loadChapter(bookId, chapterIndex, needIndices = false)
        }
    }


    /**
     * The banner pauses and the receiver is unregistered; unregister also nulls the field, so
     * onResume creates a new one. Reading time is reported before the record is saved.
     */
    override fun onPause() {
        super.onPause()
        adView?.pause()
        receiver?.unregister()
        reportReadDuration()

        if (bookId.isNotEmpty() && isBookOnShelf) {
            // Worked example: a blank bookName with bookInfo.name "X" saves "X". If both are
            // blank, the blank bookName is saved.
            val bookNameToSave = bookName.takeIf { it.isNotBlank() } ?: bookInfo.name.takeIf { !it.isNullOrBlank() } ?: bookName
            BookDataManager.saveReadRecord(
                bookId,
                bookNameToSave,
                chapterIndex,
                chapterPageIndex,
                chapterId,
                chapterName
            )
        }
    }



    override fun onResume() {
        super.onResume()

        adView?.resume()
        applyThemeColors()

        // bookId is non-null, so this always runs, even with an empty id before any book is set.
        bookId.let {
            isBookOnShelf = BookDataManager.isBookOnShelf(it)
        }

        // A new receiver is needed after every onPause, since unregister nulls the field.
        if (receiver == null) {
            receiver = TimeBatteryReceiver()
        }

        receiver?.register()
        scheduleScreenOffHide()

        pageView?.apply {
            // A false result from setBatteryLevel triggers a full redraw instead.
            if (!setBatteryLevel(SystemUtil.getBatteryLevel(this@ReadBookActivity))) {
                refreshView()
            }
        }

        // Starts the reading session that the next reportReadDuration reports.
        lastReadTime = System.currentTimeMillis()

        // The load timing is reported once per instance, measured from doOnCreated.
        if (!bannerAdShown) {
            bannerAdShown = true
            SensorsDataHelper.reportPageViewLoadTiming(50000000L, System.currentTimeMillis() - lastAdTime)
        }
    }


    /**
     * Handles the two selection cursors. Down records the raw touch point and hides the popup.
     * Move shifts the cursor by the delta, for example raw x 300 then 320 moves it 20 px right. It
     * then picks the character one cursor width inward and one cursor height above the finger as
     * the new end of the selection. Up places the popup again. Every touch is consumed.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (v.id) {
            com.tormelin.ereader3.R.id.cursorLeftView, com.tormelin.ereader3.R.id.cursorRightView -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastReadPosition = event.rawX.toInt()
                        lastTouchY = event.rawY.toInt()
                        findViewById<ReadLongPressPopView>(R.id.readLongPressPopView).visibility = View.INVISIBLE
                        return true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        val dx = event.rawX.toInt() - lastReadPosition
                        val dy = event.rawY.toInt() - lastTouchY

                        val newLeft = v.left + dx
                        val newBottom = v.bottom + dy
                        val newRight = v.right + dx
                        val newTop = v.top + dy

                        v.layout(newLeft, newTop, newRight, newBottom)

                        lastReadPosition = event.rawX.toInt()
                        lastTouchY = event.rawY.toInt()

                        v.postInvalidate()

                        val textPageView = findViewById<PageView>(R.id.pageView)
                        textPageView.setSelectMode(PageView.SelectMode.SelectMoveForward)
                        val cursorHeight = findViewById<ImageView>(R.id.cursorLeftView).height
                        val cursorWidth = findViewById<ImageView>(R.id.cursorLeftView).width

                        // The left cursor probes to the right of the touch point and the right
                        // cursor to the left, so each lands on the text next to its handle rather
                        // than under it.
                        val offset = if (v.id == com.tormelin.ereader3.R.id.cursorLeftView) {
                            lastReadPosition + cursorWidth
                        } else {
                            lastReadPosition - cursorWidth
                        }

                        val char = textPageView.getTxtCharAt(
                            offset.toFloat(),
                            (lastTouchY - cursorHeight).toFloat()
                        )

                        if (v.id == com.tormelin.ereader3.R.id.cursorLeftView) {
                            textPageView.setFirstSelectTxtChar(char)
                        } else {
                            textPageView.setLastSelectTxtChar(char)
                        }

                        textPageView.invalidate()
                    }

                    MotionEvent.ACTION_UP -> {
                        positionLongPressPopView()
                        return true
                    }
                }
            }
        }
        return true
    }


    /**
     * System bar settings are applied again each time the window regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            initImmersionBar()
        }
    }




    /**
     * 设置支付提示进度
     * @param progress 进度值
     */
    fun setPayHintProgress(progress: Float) {
        // Exceptions are swallowed, so a missing view leaves the progress unchanged.
        try {
            val progressView =
                findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn)
            progressView.setProgress(progress)
        } catch (e: Exception) {
        }
    }

    /**
     * 设置保持屏幕常亮
     * @param keepOn 是否保持屏幕常亮
     */
    fun setScreenKeepOn(keepOn: Boolean) {
        adContainer!!.setKeepScreenOn(keepOn)
    }

    /**
     * Null whenever no receiver is registered: onResume creates and registers one, and onPause
     * unregisters it and clears the field.
     */
    private var receiver: TimeBatteryReceiver? = null

    /**
     * Inner, so that register and unregister use the activity's receiver field and context.
     * register passes that field rather than this, so the field must be assigned first, as
     * onResume does. Both broadcasts are re-posted on the bus, where bindLiveEvents redraws the
     * time and battery on the page.
     */
    inner class TimeBatteryReceiver : BroadcastReceiver() {
        fun unregister() {
            unregisterReceiver(receiver)
            receiver = null
        }

        fun register() {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_TIME_TICK)
            // The battery broadcast is sticky, so registering delivers the current level at once;
            // the time tick arrives each minute.
            filter.addAction(Intent.ACTION_BATTERY_CHANGED)
            registerReceiver(receiver, filter)
        }

        override fun onReceive(context: Context?, intent: Intent) {
            // With time and battery hidden in the settings, nothing is posted and the page is not
            // redrawn for them.
            if (readSettings.isShowTimeBattery) {
                if (Intent.ACTION_TIME_TICK == intent.action) {
                    LiveEventBus.get<Unit>("timeChanged").post(Unit)
                } else if (Intent.ACTION_BATTERY_CHANGED == intent.action) {
                    val level = intent.getIntExtra("level", 0)
                    LiveEventBus.get<Int>("batteryChanged").post(level)
                }
            }
        }
    }


    /**
     * Sets the window brightness; values from 0 to 1, as the progress animator reports them.
     */
    private fun applyBrightness(brightness: Float) {
        // The attributes are assigned back to the window, because the window applies brightness
        // only when its attributes are set.
        window.attributes = window.attributes.apply { screenBrightness = brightness }
    }

    override fun getLayoutResId(): Int {
        return com.tormelin.ereader3.R.layout.activity_read_book
    }
}
