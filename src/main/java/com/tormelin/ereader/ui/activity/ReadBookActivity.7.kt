package com.tormelin.ereader.ui.activity

import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.dialog.CommonDialog
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.page.ReadPageController
import com.tormelin.ereader.readerengine.page.ReadPagePayHintWatchAdProgressView
import com.tormelin.ereader.readerengine.popupwindow.ReadAdjustMarginPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadBottomPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadSettingsPopView
import com.tormelin.ereader.repository.ReadBizReportManager
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader.util.AdMobAdsUtils
import com.tormelin.ereader.util.NdActionUtil
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

// Excerpt of ReadBookActivity: the page-insert ad, footer ad and popup helpers,
// reading-time reporting, and the buy-chapter action. Members used here that
// live in other parts:
//   fun showReturnRecommendFragment()
//   fun getBookInfo(activity: ReadBookActivity): ReadPageBookInfo
//   fun setBookId(activity: ReadBookActivity, bookId: String)
//   fun setAdShown(activity: ReadBookActivity, shown: Boolean)
//   fun setInterstitialAd(activity: ReadBookActivity, ad: InterstitialAd?)
//   fun onPageChanged(activity: ReadBookActivity, index: Int)
//   class ReaderReceiver
//   class BuyChapterListener
class ReadBookActivity : BaseBusActivity(), View.OnTouchListener, View.OnClickListener, BulkBuyDialogFragment.PurchaseListener {
    // 翻页控件
    var pageView: ReadPageController? = null

    var isBookOnShelf: Boolean = false

    var adShown: Boolean = false

    var adLoaded: Boolean = false

    var popViewShowing: Boolean = false

    var readerReceiver: ReaderReceiver? = null

    //阅读追踪信息
    var lastReadTime: Long = 0L
    var bookId2: String = ""
    var bookBasicInfo: String = ""
    val lastClickTimes = hashMapOf<String, Long>()

    var isChapterLocked = false

    fun getFooterAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        val footerWidth = findViewById<FrameLayout>(R.id.footerAdGroupView).width.toFloat()
        // The footer view reports width 0 before its first layout pass, so the full screen width
        // is used instead. Example: 1080 px at density 2.75 gives an ad width of 392 dp.
        val finalWidth = if (footerWidth == 0f) outMetrics.widthPixels.toFloat() else footerWidth
        // The adaptive banner API takes its width in dp, so pixels are divided by density and
        // truncated.
        val adWidth = (finalWidth / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    lateinit var bookInfo: ReadPageBookInfo
    var chapterIndex = 0


    /**
     * Returns the index of the last free chapter in list order, or 0 when no chapter is free or
     * the list is empty.
     */
    fun getLastFreeChapterIndex(): Int {
        var index = 0
        for (item in bookInfo.readPageChapterInfoList) {
            if (item.chapter.isFree) {
                index = item.chapterIndex
            }
        }

        return index
    }

    fun hidePopViews() {
        popViewShowing = false

        findViewById<FrameLayout>(R.id.popView).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.topPopView).visibility = View.INVISIBLE
        findViewById<ReadBottomPopView>(R.id.bottomPopView).visibility = View.INVISIBLE
        findViewById<ReadSettingsPopView>(R.id.readSettingsPopView).visibility = View.INVISIBLE
        findViewById<ReadAdjustMarginPopView>(R.id.readAdjustMarginPopView).visibility = View.INVISIBLE
    }

    fun onWatchAdTaskClick() {
        try {
            // While the watch-ad button is freezing, a toast is shown and no ad action starts.
            if (findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn).getIsFreezing()) {
                ToastUtil.showToast(this, com.tormelin.ereader3.R.string.watch_ad_freezing_toast)
            } else {
                pageView?.chapterEndAdManager?.payHintPage?.let {
                    // Any missing chapter or preview ad ends the action silently through
                    // return@let.
                    val chapterInfo = bookInfo.getChapterByChapterIndex(chapterIndex) ?: return@let
                    val watchAd = chapterInfo.previewPage?.previewAd ?: return@let
                    val actionParams = LocalNdActionExtraParams(
                        sceneId = "readPage",
                        bookId = bookId2,
                        adType = when {
                            watchAd.isNormalWatchAdType() -> "OnceRewardAd"
                            watchAd.isWatchAdTaskTypeMulti() -> "NTimesRewardAd"
                            else -> ""
                        },
                        isAd = watchAd.isWatchAdTaskTypeMulti(),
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

    fun reportReadDuration() {
        with(ReadBizReportManager) {
            // Without a book id nothing is reported and lastReadTime is left unchanged, so the
            // next reported span still starts at the old mark.
            if (bookId2.isBlank()) return
            reportReadBegin(bookId2, lastReadTime)
            // The timestamp is reset right after the begin report so the next call measures only
            // the time since this one.
            lastReadTime = System.currentTimeMillis()
            reportBookInfo(bookId2, bookBasicInfo)
            if (lastClickTimes.isNotEmpty()) {
                // A copy is sent because the map is cleared on the next line.
                reportChapterClickTimes(bookId2, lastClickTimes.toMap())
                lastClickTimes.clear()
            }
        }
    }

    fun loadPageInsertAd(adUnitId: String, pageIndex: Int) {
        // Set before the load starts so the same page does not trigger a second request while this
        // one is pending; onAdLoaded resets it to false once an ad is ready to show.
        adShown = true

        var adRequest = AdRequest.Builder()
            .build()

        val adLoadCallback = object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                setInterstitialAd(this@ReadBookActivity, interstitialAd)
                setAdShown(this@ReadBookActivity, false)
                // The stored id is the ad unit that succeeded, not a book id; the last-unit
                // failure branch resets it to an empty string.
                setBookId(this@ReadBookActivity, adUnitId)

                interstitialAd.onPaidEventListener = OnPaidEventListener {
                    AdMobAdsUtils.reportPaidEvent(it, interstitialAd.adUnitId, interstitialAd.responseInfo
                        .mediationAdapterClassName)
                }
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.e("JC", "加载插页广告失败：$adError")
                AdMobAdsUtils.reportAdError(adUnitId, "pageInsert", adError)
                // A pageIndex of -1 marks a load made outside the configured list, so a failure
                // here only clears the ad state and tries no fallback unit.
                if (pageIndex == -1) {
                    setInterstitialAd(this@ReadBookActivity, null)
                    setAdShown(this@ReadBookActivity, false)
                } else if (pageIndex == getBookInfo(this@ReadBookActivity).pageInsertAdConfig.pageInsertAdList.size - 1) {
                    setInterstitialAd(this@ReadBookActivity, null)
                    setAdShown(this@ReadBookActivity, false)
                    setBookId(this@ReadBookActivity, "")
                } else {
                    // Fall back to the next configured page-insert ad unit
                    onPageChanged(this@ReadBookActivity, pageIndex + 1)
                }
            }
        }
        InterstitialAd.load(this, adUnitId, adRequest, adLoadCallback)

        // The exposure is reported as soon as the request is sent, whether or not the ad later
        // loads.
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


            // The footer ad is shown only when the book has one and no pay-hint page is showing;
            // otherwise it is hidden.
            if (bookInfo.hasFooterAd() && pageEndPayHintChapterAd == null) {
                if (findViewById<FrameLayout>(R.id.footerAdGroupView).visibility != View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.footerAdGroupView).visibility = View.VISIBLE

                    // Exposure of the remove-ad row is reported only when the footer changes from
                    // hidden to visible, not on every refresh.
                    if (findViewById<TextView>(R.id.footerAdRemoveView).visibility == View.VISIBLE) {
                        //下方新增一行广告，广告位：admob，event_id = 50300000
                        SensorsDataHelper.reportCDExposure(50300000L)
                    }
                }

                findViewById<ConstraintLayout>(R.id.readBottomTaskGroupView).also {
                    if (it.visibility == View.VISIBLE) {
                        val layoutParams = it.layoutParams
                        if (layoutParams is ViewGroup.MarginLayoutParams) {
                            // Lifts the bottom task bar above the footer ad; the else branch puts
                            // it back to 0 so the two never overlap.
                            layoutParams.bottomMargin = footerAdHeight
                            it.layoutParams = layoutParams
                        }
                    }
                }
                // adLoaded makes the footer exposure report go out once for the life of this
                // activity.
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

    fun onBuyChapterClick() {
        SensorsDataHelper.reportCDClickPosition(50010000L)
        // A book already on the shelf, or a locked chapter, goes straight to the recommend screen
        // and skips the add-to-shelf dialog.
        if (isBookOnShelf || isChapterLocked) {
            showReturnRecommendFragment()
        } else {
            val chapterInfo = bookInfo.getChapterByChapterIndex(chapterIndex)
            if (bookId2.isNotEmpty() && chapterInfo != null) {
                // 未加入书架
                CommonDialog(this).apply {
                    setPositiveListener(BuyChapterListener(this, this@ReadBookActivity, chapterInfo))
                    show()
                    // The content text is set after show(), so the dialog is already displayed
                    // when its text is set.
                    setContentText(com.tormelin.ereader3.R.string.check_add_bookshelf)
                }
            } else{
                // With no book id or no current chapter there is nothing to offer, so the reader
                // closes.
                finish()
            }
        }
    }

    companion object {
        /**
         * Read once from the application resources when the class loads, so it does not depend on
         * this activity's context.
         */
        @JvmField
        val footerAdHeight = CDApplication.CONTEXT.resources
            .getDimensionPixelSize(com.tormelin.ereader3.R.dimen.read_book_footer_ad_height)
    }
}
