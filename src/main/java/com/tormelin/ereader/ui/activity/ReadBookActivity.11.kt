package com.tormelin.ereader.ui.activity

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.page.ReadPageController
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.readerengine.popupwindow.ReadAdjustMarginPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadBottomPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadLongPressPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadSettingsPopView
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader.ui.fragment.ReturnReadRecommendFragment
import com.tormelin.ereader.util.AdMobAdsUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd

class ReadBookActivity : BaseBusActivity(), View.OnTouchListener, View.OnClickListener,
    BulkBuyDialogFragment.PurchaseListener {

    private var interstitialAd: InterstitialAd? = null
    private lateinit var adContainer: android.widget.FrameLayout

    private var autoBuyEnabled = false
    private var popViewShowing = false
    private var pageView: ReadPageController? = null
    private var bulkBuyDialog: TimeBatteryReceiver? = null
    private var chapterPageIndex = 0

    private lateinit var progressDialog: SimpleProgressDialog
    private lateinit var loadingDialog2: SimpleProgressDialog

    private var bookId2 = ""
    private var bookBasicInfo = ""

    private val lazyDelegate = lazy<Any?> {
        null
    }

    private var pageOffset: Int = 0
    private var lineOffset: Int = 0

    lateinit var readSettings: ReadPageSettings
    lateinit var bookInfo: ReadPageBookInfo


    //插页广告上一页的索引
    private var lastAdPageIndex = 0


    /**
     * Only runs while the pop layer is visible, and then animates out each child panel that is
     * currently shown; visibility itself is left unchanged here.
     */
    fun hideAllPopViews() {
        if (findViewById<FrameLayout>(R.id.popView).visibility == View.VISIBLE) {
            if (findViewById<LinearLayout>(R.id.topPopView).visibility
                == View.VISIBLE
            ) {
                findViewById<LinearLayout>(R.id.topPopView).startAnimation(
                    fadeInAnimation
                )
            }
            if (findViewById<ReadBottomPopView>(R.id.bottomPopView).visibility
                == View.VISIBLE
            ) {
                findViewById<ReadBottomPopView>(R.id.bottomPopView).startAnimation(
                    fadeOutAnimation
                )
            }
            if (findViewById<ReadSettingsPopView>(R.id.readSettingsPopView).visibility
                == View.VISIBLE
            ) {
                findViewById<ReadSettingsPopView>(R.id.readSettingsPopView).startAnimation(
                    fadeOutAnimation
                )
            }
            if (findViewById<ReadAdjustMarginPopView>(R.id.readAdjustMarginPopView).visibility
                == View.VISIBLE
            ) {
                findViewById<ReadAdjustMarginPopView>(R.id.readAdjustMarginPopView).startAnimation(
                    fadeOutAnimation
                )
            }
        }
    }

    //定位长按选中文本框
    fun positionLongPressPopView() {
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
                readSettings.textSize
            ) - findViewById<ReadLongPressPopView>(R.id.readLongPressPopView).height - 10.toFloat() < 0
        ) {

            findViewById<ReadLongPressPopView>(R.id.readLongPressPopView).y =
                findViewById<ImageView>(R.id.cursorLeftView).y - DisplayUtil.sp2pxInt(
                    this,
                    readSettings.textSize
                )

        } else {

            findViewById<ReadLongPressPopView>(R.id.readLongPressPopView).y =
                findViewById<ImageView>(R.id.cursorLeftView).y - DisplayUtil.sp2pxInt(
                    this,
                    readSettings.textSize
                ) - findViewById<ReadLongPressPopView>(R.id.readLongPressPopView).height - 10
        }
    }

    //显示返回阅读推荐弹窗
    fun showReturnRecommendFragment() {
        // Passes the current book id and basic info so the recommendation dialog can refer to the
        // book being read.
        val returnRecommendFragment = ReturnReadRecommendFragment.newInstance(bookId2, bookBasicInfo)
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
        popViewShowing = true
        //显示弹层
        findViewById<FrameLayout>(R.id.popView).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.topPopView).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.topPopView).startAnimation(
            slideInAnimation
        )

        findViewById<ReadBottomPopView>(R.id.bottomPopView).visibility = View.VISIBLE
        findViewById<ReadBottomPopView>(R.id.bottomPopView).startAnimation(
            slideOutAnimation
        )

        // Records the reading position when the menus open; -1 means no page view was available.
        pageOffset = pageView?.getCurrentPageOffset() ?: -1
        lineOffset = pageView?.lineIndex ?: -1

    }

    //显示插页广告
    fun showPageInsertAd() {
        // Any exception in the checks or in showing the ad is swallowed, so an ad problem never
        // interrupts reading.
        try {
            // Returns early once the activity is finishing, destroyed or being recreated, so the
            // interstitial is never shown over a window that is going away.
            if (isFinishing || isDestroyed || isChangingConfigurations) return
            if (!bookInfo.pageInsertAdConfig.isValid) return
            val currPage = pageView?.currentChapter
            val adManager = pageView?.chapterEndAdManager

            // Skips the interstitial while the chapter-end ad manager already holds a loaded or
            // pending ad, so the two ad kinds never overlap; also returns when no chapter or
            // manager exists yet.
            if (currPage == null || adManager == null || adManager.loadedAd != null || adManager.pendingAd != null) {
                return
            }
            val bookChapter =
                bookInfo.getChapterByChapterIndex(currPage.chapterIndex) ?: return
            // chapterType 2 limits page-insert ads to free chapters and chapterType 3 to paid
            // chapters; any other value places no restriction.
            if (bookInfo.pageInsertAdConfig.chapterType == 2 && !bookChapter.isFree) return
            if (bookInfo.pageInsertAdConfig.chapterType == 3 && bookChapter.isFree) return
            // No ad on the page where the last one was shown; after that an ad fires every
            // everyNum pages, e.g. lastAdPageIndex 3 and everyNum 5 fire at page 8, 13 and so on.
            // everyNum of zero or less turns the ad off and avoids a division by zero.
            if (chapterPageIndex != lastAdPageIndex) {
                if (bookInfo.pageInsertAdConfig.everyNum > 0 && ((chapterPageIndex - lastAdPageIndex) % bookInfo.pageInsertAdConfig.everyNum == 0)) {
                    if (interstitialAd == null) {
                        Log.e("JC", "插页广告：Ad wasn't loaded.")
                        // No ad is ready yet, so this page is skipped and a load is requested for
                        // a later page.
                        checkPageInsertAd()
                    } else {
                        // The callback is set before show() so that every outcome, including
                        // failure to show, clears interstitialAd and the next qualifying page can
                        // request a fresh ad.
                        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.e("JC", "插页广告：Ad was dismissed.")
                                interstitialAd = null
                                // Clears the shown ad, since an interstitial is single use, then
                                // reopens the current chapter so the reader resumes where the ad
                                // interrupted.
                                openChapter(getTag(), -1)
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
        // The toast is shown only when the exact marker string is passed; any other value does
        // nothing.
        if (extraParam != "isChangeBookExtraParam") return
        val layoutInflater = LayoutInflater.from(this)
        val toastView: View = layoutInflater.inflate(com.tormelin.ereader3.R.layout.read_page_is_change_book_toast_view, null)
        val closeBtn = toastView.findViewById<ImageView>(com.tormelin.ereader3.R.id.closeBtn)
        val tipView = toastView.findViewById<TextView>(com.tormelin.ereader3.R.id.tipView)
        // Night mode uses the dark close icon, background and light grey text so the toast matches
        // the page theme.
        if (readSettings.isNightMode) {
            closeBtn.setImageResource(com.tormelin.ereader3.R.drawable.read_page_is_change_book_toast_close_night)
            tipView.setBackgroundResource(com.tormelin.ereader3.R.drawable.read_page_is_change_book_toast_night_bg)
            tipView.setTextColor(Color.parseColor("#cccccc"))
        } else {
            closeBtn.setImageResource(com.tormelin.ereader3.R.drawable.read_page_is_change_book_toast_close)
            tipView.setBackgroundResource(com.tormelin.ereader3.R.drawable.read_page_is_change_book_toast_bg)
            tipView.setTextColor(Color.parseColor("#555555"))
        }
        // The close button lets the reader dismiss the toast before the 5 second auto-removal.
        closeBtn.setOnClickListener {
            adContainer.removeView(toastView)
        }
        val layoutParams = android.widget.FrameLayout.LayoutParams(
            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = android.view.Gravity.CENTER_HORIZONTAL or android.view.Gravity.BOTTOM
        adContainer.addView(toastView, layoutParams)
        // Removes the toast after 5000 ms unless the activity is finishing or destroyed;
        // runCatching also covers the case where the close button already removed it.
        adContainer.postDelayed({
            if (!isFinishing && !isDestroyed) {
                runCatching {
                    adContainer.removeView(toastView)
                }
            }
        }, 5000)
    }

}
