package com.tormelin.ereader.ui.activity

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.util.SystemUtil
import com.tormelin.ereader.model.ReadFooterAd
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.page.ReadPageController
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader.repository.ReadBizReportManager
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.util.ArrayList
import java.util.HashMap

class ReadBookActivity : BaseBusActivity(), View.OnTouchListener, View.OnClickListener, BulkBuyDialogFragment.PurchaseListener {

    var pageView: ReadPageController? = null
    var chapterIndex: Int = 0

    var adView: AdView? = null

    var bookId: String = ""
    var bookName: String = ""
    var bookBasicInfo: String = ""
    val handler = Handler(Looper.getMainLooper())
    val hideRunnable = Runnable { setScreenKeepOn(false) }
    lateinit var readSettings: ReadPageSettings
    var currentPosition = 0

    var readerReceiver: ReaderReceiver? = null

    lateinit var bookInfo: ReadPageBookInfo

    var isBookOnShelf = false

    var from: String? = null
    var fromExtParam: String? = null

    fun refreshChapterEndAd() {
        val manager = pageView?.chapterEndAdManager
        if (manager != null && manager.isEnabled) {
            // The overlay is shown only when the manager is enabled and at least one free or paid
            // chapter-end ad list is non-empty. Otherwise control falls through to hiding it.
            if (bookInfo.hasFreeChapterEndAd() && !bookInfo.freeChapterEndAdList.isNullOrEmpty() ||
                bookInfo.hasPaidChapterEndAd() && !bookInfo.paidChapterEndAdList.isNullOrEmpty()
            ) {
                val chapterEndAdView = manager.holder
                val offsetY = chapterEndAdView?.chapterEndView?.offsetY ?: 0f
                // The overlay group is moved down by the chapter-end view's offsetY so it sits
                // over the ad slot drawn in the page. When there is no holder the offset is 0.
                val layoutParams = findViewById<FrameLayout>(R.id.chapterEndAdGroupView).layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.topMargin = offsetY.toInt()
                }
                findViewById<FrameLayout>(R.id.chapterEndAdGroupView).layoutParams = layoutParams

                //广告有变化时才重新绑定
                if (findViewById<TemplateView>(R.id.chapterEndAdView).nativeAd != manager.holder!!.nativeAd)
                    findViewById<TemplateView>(R.id.chapterEndAdView).setNativeAd(manager.holder!!.nativeAd)
                if (bookInfo.chapterEndRemoveAdInfo.isValid()) {
                    findViewById<TextView>(R.id.chapterEndAdRemoveView).text =
                        bookInfo.chapterEndRemoveAdInfo.removeAdRemark
                    findViewById<TextView>(R.id.chapterEndAdRemoveView).visibility = View.VISIBLE
                    // This exposure is reported each time the remove-ad text is shown, so every
                    // refresh can report it again.
                    SensorsDataHelper.reportCDExposure(50290000L)
                } else {
                    findViewById<TextView>(R.id.chapterEndAdRemoveView).visibility = View.GONE
                }
                findViewById<FrameLayout>(R.id.chapterEndAdGroupView).visibility = View.VISIBLE

                // The post runs after the new top margin and visibility have gone through layout,
                // so onChapterEndAdGroupPosted sees the moved group.
                findViewById<FrameLayout>(R.id.chapterEndAdGroupView).post(Runnable { onChapterEndAdGroupPosted(manager, this) })
                SensorsDataHelper.reportCDExposure(
                    GsonUtil.toJsonStr(HashMap<String, Any>().apply {
                        this["position"] = 50350100L
                        this["modulename"] = "chapterEndNativeAd"
                        this["type"] = 6
                        this["serial"] = 2
                    })
                )
                // The early return keeps the hide-and-refresh steps below from undoing the overlay
                // just shown.
                return
            }
        }
        // The visibility is compared first so an overlay that is already invisible is not set
        // again.
        if (findViewById<FrameLayout>(R.id.chapterEndAdGroupView).visibility != View.INVISIBLE) {
            findViewById<FrameLayout>(R.id.chapterEndAdGroupView).visibility = View.INVISIBLE
        }
        try {
            // The ad listener is cleared before the page is redrawn without the overlay. Any
            // exception in these two calls is dropped, so hiding the overlay never ends this
            // method with an error.
            manager?.holder?.chapterEndView?.setAdListener(null)
            pageView?.refreshPage()
        } catch (e: Exception) {
        }
    }

    fun applyThemeColors() {
        // The immersion bar is set up before the themed views are coloured, on every theme switch.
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
            // In night mode the mask views are made visible over the chapter-end and pay-hint
            // areas. In day mode they are INVISIBLE rather than GONE, so they still take up layout
            // space.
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

    fun loadBookData() {
        // The shelf state is read again on each load, so it follows changes made while the reader
        // was closed.
        isBookOnShelf = (BookDataManager.isBookOnShelf(bookId))
        viewModel.setReadParams(bookId, this.from, this.fromExtParam)
        // The detail request is made for the current chapterIndex before the chapter list is
        // requested.
        viewModel.loadBookDetail(bookId, chapterIndex, true)
        viewModel.loadChapterList(bookId)

        ReportManager.openReadingPage()
        ReadBizReportManager.reportOpenBook(bookId)
    }

    override fun onResult(result: String, success: Boolean) {
        // The progress dialog is reset before the result is handed on, whether or not the call
        // succeeded.
        resetProgressDialog()
        viewModel.handleResult(result, bookBasicInfo)
    }

    fun scheduleScreenOffHide() {
        // A negative currentPosition means keep the screen on with no timed release.
        if (currentPosition < 0) {
            setScreenKeepOn(true)
        } else {
            // currentPosition is read as seconds and SystemUtil.getScreenOffTime as milliseconds.
            // With currentPosition = 300 and a 60000 ms system timeout, the screen stays on and
            // turns off after another 240000 ms.
            var delay: Long = currentPosition * 1000L - SystemUtil.getScreenOffTime(this)
            if (delay > 0) {
                // Removing any pending hideRunnable first means only the latest delay can switch
                // the screen off.
                handler.removeCallbacks(this.hideRunnable)
                setScreenKeepOn(true)
                handler.postDelayed(this.hideRunnable, delay)
            } else {
                setScreenKeepOn(false)
            }
        }
    }

    fun loadFooterAd(randomIndex: Int, footerAdList: ArrayList<ReadFooterAd>?) {
        if (footerAdList.isNullOrEmpty()) {
            findViewById<TextView>(R.id.footerAdRemoveView).visibility = View.GONE
        } else if (randomIndex < footerAdList.size) {
            try {
                // getOrNull still returns quietly here if the list shrinks between the size check
                // and this read.
                val footerAd = footerAdList.getOrNull(randomIndex) ?: return
                // Nothing is loaded or reported when adView is null.
                adView?.run {
                    adUnitId = footerAd.unitID
                    val adRequest = AdRequest.Builder().build()
                    loadAd(adRequest)
                    // Exposure is reported when the request is sent, not when the ad fills.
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
}
