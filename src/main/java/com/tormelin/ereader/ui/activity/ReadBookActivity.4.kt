package com.tormelin.ereader.ui.activity

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.core.util.SpannableStrUtil
import com.tormelin.ereader.model.BookBasicInfo
import com.tormelin.ereader.model.ChapterPreviewAd
import com.tormelin.ereader.model.PageInsertAd
import com.tormelin.ereader.model.ReadingPushTask
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.page.ReadPageControllerView
import com.tormelin.ereader.readerengine.page.ReadPagePayHintView
import com.tormelin.ereader.readerengine.page.ReadPagePayHintWatchAdProgressView
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader.util.ProgressAnimator
import com.google.android.flexbox.FlexboxLayout
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

// This file holds part of the ReadBookActivity class: its click handlers, the wiring of
// view-model observers, the reading-push and watch-ad pay-hint UI, and page-insert ad loading.
class ReadBookActivity : BaseBusActivity(), View.OnTouchListener, View.OnClickListener, BulkBuyDialogFragment.PurchaseListener {

    companion object {
        /**
         * Read once from the application resources when the companion is first used.
         */
        val footerAdHeight = CDApplication.CONTEXT.resources.getDimensionPixelSize(com.tormelin.ereader3.R.dimen.read_book_footer_ad_height);

        @SensorsDataInstrumented
        @JvmStatic
        fun onBookDetailClick(activity: ReadBookActivity, view: View) {
            SensorsDataHelper.reportCDClickPosition(50040000L)
            BookDetailActivity.start(activity, activity.bookId)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        @JvmStatic
        fun onWriteCommentClick(activity: ReadBookActivity, view: View) {
            SensorsDataHelper.reportCDClickPosition(50030000L)
            // Commenting needs a bound phone; otherwise send the user to bind one first
            if (UserRepository.getInstance().hasBoundPhone()) {
                WriteBookCommentActivity.start(activity, activity.bookId, "readBook")
            } else {
                BindPhoneActivity.start(activity)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        @JvmStatic
        fun onReloadChapterClick(activity: ReadBookActivity, view: View) {
            // Reloads the chapter currently held in bookId and chapterId.
            activity.getViewModel().loadChapter(activity.bookId, activity.chapterId)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        @JvmStatic
        fun onBulkBuyClick(activity: ReadBookActivity, view: View) {
            val chapterByChapterIndex: ReadPageChapterInfo? = activity.bookInfo.getChapterByChapterIndex(activity.chapterIndex)
            // "half" marks a chapter that has a preview page; otherwise an empty string is passed.
            val s = if (chapterByChapterIndex?.previewPage != null) "half" else ""
            BulkBuyDialogFragment.newInstance(activity.bookId, activity.chapterId, true, s)
                .show(activity.supportFragmentManager, "bulkBuyDialogFragmentTag")
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        @JvmStatic
        fun onCloseAdClick(activity: ReadBookActivity, adView: View, view: View) {
            // The ad view is removed only while the activity is alive; runCatching discards any
            // failure from the removal.
            if (!activity.isFinishing && !activity.isDestroyed) {
                runCatching {
                    activity.adContainer.removeView(adView)
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
    lateinit var bookInfo: ReadPageBookInfo
    lateinit var slideInLazy: Lazy<Animation>
    lateinit var fadeInLazy: Lazy<Animation>
    lateinit var readSettings: ReadPageSettings
    lateinit var footerController: ProgressAnimator
    var chapterIndex = 0
    var chapterId: String = ""
    var pageOffset = 0
    var lineOffset = 0
    /**
     * Keyed by a String, holding a Long value per key.
     */
    val chapterTimes = HashMap<String, Long>()
    var chapterName: String = ""
    var bookId: String = ""
    var bookInfo2: BookBasicInfo? = null
    var chapterPageIndex: Int = 0
    lateinit var adContainer: FrameLayout
    var readingPushTask: ReadingPushTask? = null
    var lastTouchY = 0
    var timeBatteryReceiver: TimeBatteryReceiver? = null
    var pageView: ReadPageControllerView? = null
    var isChapterLocked = false
    var pageInsertAdUnitId = ""
    var adShown = false
    var interstitialAd :InterstitialAd? = null

    var lastAdTime = 0L

    fun observeViewModel() {
        getViewModel().bookBasicInfoData().observe(this) { info -> onBookBasicInfoLoaded(this, info) }
        getViewModel().chapterContentData().observe(this) { value -> onChapterContentLoaded(this, value) }
        getViewModel().chapterListData().observe(this) { value -> onChapterListLoaded(this, value) }
        getViewModel().buyChapterResultData().observe(this) { value -> onBuyChapterResult(this, value) }
        getViewModel().autoBuyStateData().observe(this) { value -> onAutoBuyStateChanged(this, value) }
        getViewModel().addToShelfResultData().observe(this) { value -> onAddToShelfResult(this, value) }
        getViewModel().watchAdResultData().observe(this) { value -> onWatchAdResult(this, value) }
        getViewModel().loadErrorData().observe(this) { value -> onLoadError(this, value) }
        getViewModel().readingPushTaskData().observe(this) { task -> onReadingPushTaskLoaded(this, task) }
        getViewModel().refreshEventData().observe(this) { o -> onRefreshEvent(this, o) }
        getViewModel().chapterDiscountInfoData().observe(this) { info -> onChapterDiscountInfoLoaded(this, info) }
    }

    fun updateReadingPushTaskView() {
        val task = readingPushTask
        if (task != null) {
            try {
                // A task whose isShow is false hides the bar and drops its icon drawable instead
                // of leaving a stale image.
                if (task.isShow) {
                    val layoutParams = this.findViewById<ConstraintLayout>(R.id.readBottomTaskGroupView).layoutParams
                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        // With a current page view present, the bottom margin below is reset to 0
                        // even when the book has a footer ad.
                        val hasCurrentPageView = pageView?.pageController()?.currentPageView() != null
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
                    // Exposure is reported each time the bar is shown, so repeated refreshes
                    // report repeatedly.
                    SensorsDataHelper.reportCDExposure(task.cdTrackPosition)
                } else {
                    this.findViewById<ConstraintLayout>(R.id.readBottomTaskGroupView).visibility = View.GONE
                    this.findViewById<ImageView>(R.id.readBottomTaskIconView).setImageDrawable(null)
                }
            } catch (e: Exception) {
            }
        }
    }

    fun updatePayHintWatchAd(payHintView: ReadPagePayHintView,watchAd:ChapterPreviewAd, previewAdAnimatorState:Int) {
        // 调整任务按钮Top位置
        this.findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn).let {
            val layoutParams = it.layoutParams
            if(layoutParams is ViewGroup.MarginLayoutParams){
                // The task button is moved to the vertical offset reported by the pay-hint view,
                // so it lines up with that view's layout.
                layoutParams.topMargin = payHintView.watchAdTaskOffsetY.toInt()
            }
            it.layoutParams = layoutParams
        }
        // 标题
        this.findViewById<TextView>(R.id.payHintWatchAdTaskHintView).text = SpannableStrUtil.integerColorSpannable(watchAd.titleFirstLine, Color.parseColor("#f450a1"))
        // icon + sub
        when(watchAd.isWatchAdTaskTypeMulti){
            true -> {
                this.findViewById<ImageView>(R.id.payHintWatchAdTaskIconView)
                    .setImageResource(com.tormelin.ereader3.R.drawable.read_page_pay_hint_watch_ad_task_icon)
                this.findViewById<LinearLayout>(R.id.payHintWatchAdTaskSubGroupView)
                    .isVisible = true

                // Cells are cleared first so repeated calls do not stack cells from earlier calls.
                this.findViewById<FlexboxLayout>(R.id.payHintWatchAdTaskProgressView)
                    .removeAllViews()
                // One progress cell is inflated per allowed watch; with maxWatchNum 3 and
                // currentWatchNum 1, the first cell is pink and the other two are grey. A
                // maxWatchNum of zero or less adds no cells.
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

                // The counter reads like "( 1/3 )"; position 0 in the list is the one given the
                // color and bold style.
                this.findViewById<TextView>(R.id.payHintWatchAdTaskNumView).text = SpannableStrUtil.integerColorAndBoldSpannableForPosition(
                    "( ${watchAd.currentWatchNum}/${watchAd.maxWatchNum} )", Color.parseColor("#f450a1"),listOf(0))
            }
            false -> {
                // The single-watch type fills the button progress to 1 and hides the counter row
                // and cells.
                this.findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn)
                    .setProgress(1f)
                this.findViewById<ImageView>(R.id.payHintWatchAdTaskIconView)
                    .setImageResource(com.tormelin.ereader3.R.drawable.read_page_pay_hint_watch_ad_task_star)
                this.findViewById<LinearLayout>(R.id.payHintWatchAdTaskSubGroupView)
                    .isVisible = false

                this.findViewById<FlexboxLayout>(R.id.payHintWatchAdTaskProgressView).removeAllViews()
            }
        }
        // Posted so the follow-up runs after the button has been laid out with its new top margin.
        this.findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn).post {
            afterWatchAdTaskBtnLayout(this, payHintView, previewAdAnimatorState)
        }

    }

    fun loadPageInsertAd(pageIndex: Int) {
        try {
            val list = bookInfo.pageInsertAdConfig.pageInsertAdList
            // An empty or null ad list clears adShown so a later checkPageInsertAd call may try
            // loading again.
            if (list.isNullOrEmpty()) {adShown = false; return }

            // Indexes past the end of the list end the attempt and clear adShown; getOrNull below
            // also returns null for a negative index.
            if(pageIndex >= bookInfo.pageInsertAdConfig.pageInsertAdList.size) {
                adShown = false
                return
            }
            // The index picks which configured ad to load; checkPageInsertAd always starts from 0.
            val ad: PageInsertAd? = bookInfo.pageInsertAdConfig.pageInsertAdList.getOrNull(pageIndex)
            if(ad == null){adShown = false;return}
            // The page index is passed on with the unit ID so the loader knows which list entry it
            // is working on.
            loadInterstitialAd(ad.unitID, pageIndex)
        } catch (e: Exception) {
        }
    }

    fun checkPageInsertAd() {
        // No ad is loaded while the activity is finishing, destroyed or being recreated for a
        // configuration change.
        if (isFinishing ||
            isDestroyed ||
            isChangingConfigurations) {
            return
        }
        // An invalid config drops any loaded interstitial and resets the shown flag and unit ID,
        // so a later valid config starts fresh.
        if (!bookInfo.pageInsertAdConfig.isValid) {
            interstitialAd = null
            adShown = false
            pageInsertAdUnitId = ""
            return
        }
        // An interstitial that is already loaded is kept rather than requested again.
        if(this.interstitialAd != null){
            return
        }
        // Once an ad has been shown, no new load starts until adShown is cleared.
        if(adShown){
            return
        }
        loadPageInsertAd(0)
    }
    fun handleFooterAdVisibility(isEnable: Boolean) {
        try {
                if (isEnable) {
                    // The footer animation only starts when enabled; the pay hint is hidden in
                    // both cases, and any exception is swallowed.
                    footerController.play()
                }
            updatePayHintVisibility(false)
        } catch (e: Exception) {
        }
    }

}
