package com.tormelin.ereader.ui.activity

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.BookBasicInfo
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.model.ReadingPushTask
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.page.ReadPageController
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.ui.dialog.BuyDialog
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader.util.ProgressAnimator
import com.tormelin.ereader.viewmodel.ReadBookViewModel
import com.tormelin.ereader3.R
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.gyf.immersionbar.ImmersionBar

class ReadBookActivity : BaseBusActivity(), View.OnTouchListener, View.OnClickListener,
    BulkBuyDialogFragment.PurchaseListener {
    private val mViewModel: ReadBookViewModel by lazy { getViewModel(ReadBookViewModel::class.java) }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted on the main-looper handler, so the menu is hidden on the UI thread.
     */
    private val hideMenuRunnable = Runnable { setMenuVisible(false) }
    /**
     * -1 means no target chapter or page has been set.
     */
    private var targetChapterIndex = -1
    private var targetPageIndex = -1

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

    private val readSettings: ReadPageSettings = ReadPageSettings.getInstance()
    /**
     * -1 means no chapter has been reported yet, so the first chapter index will differ from it.
     */
    private var lastReportedChapterIndex = -1
    private var bookInfo = ReadPageBookInfo()
    private var chapterId = ""
    private var chapterName = ""
    private val footerController = ProgressAnimator()
    private val progressListener: ProgressAnimator.ProgressListener = object : ProgressAnimator.ProgressListener() {

        override fun onAdded(progress: Float) {
            // Brightness is set to full when progress tracking starts; onProgress and onFinished
            // then apply the progress value itself as the brightness.
            applyBrightness(1.0f)
        }

        override fun onFinished(progress: Float) {
            applyBrightness(progress)
        }

        override fun onProgress(progress: Float) {
            applyBrightness(progress)
        }

    }
    private var bookName = ""
    /**
     * Both start at -1, so the first page or chapter index compared against them differs.
     */
    private var lastAdPageIndex = -1
    private var lastAdChapterIndex = -1

    private var bookId = ""
    private var from = ""
    private var fromExtParam = ""
    private var bookId2 = ""

    private val lastClickTimes: HashMap<String, Long> = HashMap()

    private var bookInfo2: BookBasicInfo? = null
    private var chapterPageIndex = 0
    var chapterIndex: Int = 0 //章节位置

    private var immersionBar: ImmersionBar? = null
    private var progressDialog: SimpleProgressDialog? = null
    private var loadingDialog: SimpleProgressDialog? = null
    private var isChapterLoading = false

    var pageView: ReadPageController? = null
    private var screenReceiver: ScreenReceiver? = null
    private var isReceiverRegistered = false
    private var isNightMode = false

    private var isBookOnShelf = false
    private var chapterDiscountInfo: ChapterDiscountInfo? = null
    var readingPushTask: ReadingPushTask? = null
    private var buyDialog: BuyDialog? = null
    private var isMenuShowing = false
    private var isFirstPageLoaded = false
    private var isPaused = false
    private var readStartTime = 0L
    private var pageCount = 0
    private var readPageCount = 0
    private var adPageInterval = 0
    private var containerLayout: FrameLayout? = null

    //广告位
    private var adShown = false
    private var adLoaded = false
    private var adView: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    private var bannerAdShown = false
    private var lastAdTime = 0L

    companion object {
        @JvmField
        val footerAdHeight: Int = CDApplication.CONTEXT.resources.getDimensionPixelSize(R.dimen.read_book_footer_ad_height)

        fun showReadingPushTask(
            activity: ReadBookActivity,
            task: ReadingPushTask?
        ) {
            // A task is stored and displayed only when it is non-null and marked to show; any
            // other task leaves the previous readingPushTask in place.
            if (task != null && task.isShow) {
                activity.readingPushTask = task
                activity.updateReadingPushTask()
            }
        }

        fun onAutoBuyResult(activity: ReadBookActivity, result: Result2) {
            when (result) {
                is Result2.Empty -> { }
                is Result2.Failure -> {
                    // On failure the progress dialogs are closed before the toast; the toast is
                    // shown only when the exception message is neither null nor blank.
                    activity.dismissProgressDialogs()
                    val msg = result.exception?.message
                    if (!msg.isNullOrBlank()) {
                        ToastUtil.showToast(activity, msg)
                    }
                }
                is Result2.Success -> {
                    // On success the auto-buy flag of the previewPage is flipped between 0 and 1
                    // for the current chapter and its two neighbours, so the flag on pages already
                    // laid out matches the new setting; any other nonzero value is set back to 0.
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
                    // A neighbour index below 0 or past the last chapter is skipped through the
                    // null-safe call, so the first and last chapter need no bounds check here.
                    activity.bookInfo.getChapterByChapterIndex(activity.chapterIndex + 1)?.previewPage?.let {
                        if (it.autoBulkBuyStatus == 0) {
                            it.autoBulkBuyStatus = 1
                        } else {
                            it.autoBulkBuyStatus = 0
                        }
                    }

                    // The page slots are redrawn only after all three flags are flipped, so no
                    // visible page still shows the old auto-buy state.
                    activity.pageView?.refreshPageSlots()
                    activity.dismissProgressDialogs()
                }
            }
        }

        fun onBuyResult(activity: ReadBookActivity, result: Result2) {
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
                    // The success toast is shown only when result.data is non-null; result.value,
                    // if present, replaces the default buy_success text.
                    if (result.data != null) {
                        val msg = result.value
                        if (msg.isNullOrEmpty()) {
                            ToastUtil.showToast(activity, R.string.buy_success)
                        } else {
                            ToastUtil.showToast(activity, msg)
                        }
                    }

                    // The page view is rebuilt after every successful purchase, even one with null
                    // data, so the bought chapter is drawn again.
                    activity.initPageView()
                }
            }
        }
    }
}
