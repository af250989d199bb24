package com.tormelin.ereader.ui.activity

import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.Observer
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.model.ReadPagePayHintPayRequestItem
import com.tormelin.ereader.readerengine.page.ChapterEndAdManager
import com.tormelin.ereader.readerengine.page.ReadPageController
import com.tormelin.ereader.readerengine.page.ReadPagePayHintView
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.google.android.gms.ads.AdView
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.activity_read_book.*
import java.util.HashMap

/**
 * Reading screen. It hosts the reader page, the footer banner ad and the pay-hint overlays, and it
 * reacts to reader, ad and recharge events sent over LiveEventBus.
 */
class ReadBookActivity : BaseBusActivity(), View.OnTouchListener, View.OnClickListener,
    BulkBuyDialogFragment.PurchaseListener {
    private var adView: AdView? = null
    private var adLoaded = false
    private var pageView: ReadPageController? = null

    private var broadcastReceiver: ReaderBroadcastReceiver? = null

    private var chapterIndex = 0
    private lateinit var bookInfo: ReadPageBookInfo

    private lateinit var progressDialog: SimpleProgressDialog
    private lateinit var loadingDialog2: SimpleProgressDialog

    /**
     * 上报看广告相关曝光
     */
    private fun reportWatchAdExposure() {
        // This exposure is reported on its own, whether or not the preview-ad exposure below is
        // sent.
        if (bookInfo.watchAdTaskActivityInfo.isValid()) {
            SensorsDataHelper.reportCDExposure(50340000L)
        }
        val chapterEndAdManager: ChapterEndAdManager? = pageView?.chapterEndAdManager()
        val chapterInfo = bookInfo.getChapterByChapterIndex(chapterIndex)
        // The rewardAd exposure is reported only when the chapter has a preview ad and a pay-hint
        // view is currently on screen.
        if (chapterInfo?.previewPage?.previewAd != null) {
            val payHintView: ReadPagePayHintView? = chapterEndAdManager?.payHintPage()?.payHintView()
            if (payHintView != null) {
                // These assertions hold because the same chain was checked for null just above and
                // chapterInfo is a local val.
                val previewAd = chapterInfo!!.previewPage!!.previewAd!!
                // Order matters: if more than one type check is true, the first match wins. Normal
                // is 2, multi task is 1, point task is 3, and anything else is 0.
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
     * Every observer is tied to this activity's lifecycle, so callbacks arrive only while it is
     * active and are dropped once it is destroyed.
     */
    private fun bindLiveEvents() {
        LiveEventBus.get<Unit>("timeChanged")
            .observe(this, Observer { refreshLayout(this, it) })
        LiveEventBus.get("batteryChanged", Int::class.java)
            .observe(this, Observer { updatePageFor(this, it) })
        LiveEventBus.get("unlockCurrentChapter", ReadPageChapterInfo::class.java)
            .observe(this, Observer { onUnlockCurrentChapter(this, it) })
        LiveEventBus.get("newbieUnlockCurrentChapter", ReadPageChapterInfo::class.java)
            .observe(this, Observer { onNewbieUnlockCurrentChapter(this, it) })
        LiveEventBus.get("unlockCurrentChapterByCoupon", ReadPageChapterInfo::class.java)
            .observe(this, Observer { onUnlockCurrentChapterByCoupon(this, it) })
        LiveEventBus.get<Unit>("refreshPreviewChapter")
            .observe(this, Observer { onRefreshPreviewChapter(this, it) })
        LiveEventBus.get<Boolean>("watchRewardAdReportSuccess")
            .observe(this, Observer { onWatchRewardAdReportSuccess(this, it) })
        LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter")
            .observe(this, Observer { onOpenRechargeCenter(this, it) })
        LiveEventBus.get<Unit>("invalidateCurrentReadPageView")
            .observe(this, Observer { onReaderReset(this, it) })
        LiveEventBus.get<Unit>("invalidateReadPageView")
            .observe(this, Observer { redrawPage(this, it) })
        LiveEventBus.get<Unit>("refreshReadPageUI")
            .observe(this, Observer { onRefreshReadPageUi(this, it) })
        LiveEventBus.get<Unit>("reloadData")
            .observe(this, Observer { refreshPageView(this, it) })
        LiveEventBus.get<ReadPagePayHintPayRequestItem>("readPagePayHintDoPayItem")
            .observe(this, Observer { onPayHintDoPayItem(this, it) })
        LiveEventBus.get("readPagePayHintHandleNdAction", String::class.java)
            .observe(this, Observer { onPayHintHandleNdAction(this, it) })
        LiveEventBus.get("rechargeSuccess", LocalRechargeResult::class.java)
            .observe(this, Observer { onRechargeSuccess(this, it) })
        LiveEventBus.get<LocalRechargeResult>("rechargeFailed")
            .observe(this, Observer { resetChapterDiscount(this, it) })
        LiveEventBus.get<LocalRechargeResult>("rechargeCancel")
            .observe(this, Observer { clearChapterDiscount(this, it) })
        LiveEventBus.get("readPagePayViewBulkBuy", ChapterDiscountInfo::class.java)
            .observe(this, Observer { onPayViewBulkBuy(this, it) })
        LiveEventBus.get("readPageUpdateAutoBulkBuyStatus", Int::class.java)
            .observe(this, Observer { onUpdateAutoBulkBuyStatus(this, it) })
        LiveEventBus.get("showSneakPreviewDetailDescView", String::class.java)
            .observe(this, Observer { onShowSneakPreviewDetailDesc(this, it) })
        LiveEventBus.get<Unit>("readPagePayHintShowCoinShopView")
            .observe(this, Observer { onShowCoinShopView(this, it) })
        LiveEventBus.get<Unit>("chapterEndAdLoad")
            .observe(this, Observer { onChapterEndAdLoad(this, it) })
        LiveEventBus.get<Unit>("readBookNormalWatchAdClick")
            .observe(this, Observer { onRefresh(this, it) })
        LiveEventBus.get<Unit>("readPageWatchAdTaskInfoClick")
            .observe(this, Observer { onWatchAdTaskInfoClick(this, it) })
    }

    /**
     * 刷新底部广告
     */
    private fun refreshFooterAd() {
        try {
            // 重置广告加载标记
            adLoaded = false

            // 销毀旧的广告
            adView?.let {
                it.destroy()
                footerAdContainer.removeView(it)
            }
            // Start over from the first footer ad entry, because the old AdView and its progress
            // were just discarded.
            bookInfo.currentFooterAdIndex = 0
            val footerAdList = bookInfo.footerAdList
            // A null or empty list means there is nothing to show, so the whole footer group is
            // hidden and no AdView is created.
            if (footerAdList == null || footerAdList.isEmpty()) {
                footerAdGroupView.visibility = View.GONE
                return
            }
            // 创建新的广告
            adView = AdView(this).apply {
                adSize = getFooterAdSize()
                adListener = FooterAdListener(this, this@ReadBookActivity)
            }
            footerAdContainer.addView(adView)
            // This listener is attached before the pay-hint check below, so ads still load into
            // the container even when the group ends up hidden.
            footerAdContainer.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Unregister first so the ads are shown only once, on the first layout after
                    // the new AdView is added, and not on every later layout pass.
                    footerAdContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    showFooterAds(this@ReadBookActivity, bookInfo.currentFooterAdIndex, bookInfo.footerAdList)
                }
            })

            // 付费页时，不展示底部广告
            if (pageView?.chapterEndAdManager()?.payHintPage() != null) {
                footerAdGroupView.visibility = View.GONE
                return
            }

            footerAdGroupView.visibility = View.VISIBLE
        } catch (e: Exception) {
        }
    }

    /**
     * Both dialogs are lateinit, so calling this before they are assigned throws.
     */
    private fun dismissProgressDialogs() {
        loadingDialog2.dismiss()
        progressDialog.dismiss()
    }

    private fun hideAdViews() {
        // 隐藏章末广告浮层
        if (chapterEndAdGroupView.visibility == View.VISIBLE) {
            chapterEndAdGroupView.visibility = View.INVISIBLE
        }
        // 隐藏看广告浮层
        if (payHintWatchAdTaskBtn.visibility == View.VISIBLE) {
            // The pay hint is updated before the watch-ad button is hidden.
            updatePayHintVisibility(true)
            payHintWatchAdTaskBtn.visibility = View.INVISIBLE
        }
    }
}
