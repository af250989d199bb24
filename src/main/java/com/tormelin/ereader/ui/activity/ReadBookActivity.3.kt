package com.tormelin.ereader.ui.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.util.ViewUtil
import com.tormelin.ereader.model.BookBasicInfo
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.pay.CoinShopActivity
import com.tormelin.ereader.pay.PayBizManager
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.model.ReadPagePayHintPayRequestItem
import com.tormelin.ereader.readerengine.page.ChapterEndAdHolder
import com.tormelin.ereader.readerengine.page.ChapterEndAdManager
import com.tormelin.ereader.readerengine.page.ReadPageChapterEndAdView
import com.tormelin.ereader.readerengine.page.ReadPageController
import com.tormelin.ereader.readerengine.page.ReadPagePayHintView
import com.tormelin.ereader.readerengine.page.ReadPagePayHintWatchAdProgressView
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.readerengine.popupwindow.ReadBottomPopView
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.ReadBookViewModel
import com.tormelin.ereader3.R as R3
import app.dialog.ContentCloseDialog
import com.gyf.immersionbar.ImmersionBar
import java.util.HashMap

class ReadBookActivity : BaseBusActivity(), View.OnTouchListener, View.OnClickListener, BulkBuyDialogFragment.PurchaseListener {
    private var pageView: ReadPageController? = null
    private var immersionBar: ImmersionBar? = null
    private var bookName: String = ""
    private var bookId2: String = ""
    private var chapterId: String = ""
    private var loadingDialog2: SimpleProgressDialog? = null
    private var bookInfo2: BookBasicInfo? = null
    private var chapterDiscountInfo: ChapterDiscountInfo? = null
    private var autoBuyEnabled = false
    private var pendingChapterIndex = 0
    private var isBookOnShelf = false
    private var appLangChanged = false
    private lateinit var bookInfo: ReadPageBookInfo
    private var currentPosition = 0
    private var adLoaded = false
    private var from: String? = null
    private val readSettings = ReadPageSettings()

    private val lastClickTimes = HashMap<String, Long>()

    private fun onBookInfoResult(result: Result2<ReadPageBookInfo>) {
        when (result) {
            is Result2.Loading -> {
            }

            is Result2.Success -> {
                val value = result.value
                if (value != null) {
                    // A result that belongs to another book is released and dropped
                    if (value.id != this.bookId2) {
                        value.release()
                        return
                    }

                    // The previous info is released before reassignment; dropping this call would
                    // leave the old object unreleased once the field points elsewhere.
                    bookInfo.release()
                    bookInfo = value
                    // A blank name from the result falls back to the name already held by the
                    // activity.
                    if (bookInfo.name.isNullOrBlank()) {
                        bookInfo.name = this.bookName
                    }
                    // The page view is rebuilt before the footer ad, insert ad and bottom menu are
                    // updated, so those steps see the new book info.
                    initPageView()

                    refreshFooterAd()
                    checkPageInsertAd()
                    val bottomMenuView: ReadBottomPopView =
                        findViewById<ReadBottomPopView>(R.id.bottomPopView)
                    bottomMenuView.setReadPageBookInfo(bookInfo)
                }
            }

            is Result2.Error -> {
            }
        }
    }

    private fun onBookBasicInfo(info: BookBasicInfo?) {
        this.bookInfo2 = info
        // A null info always hides the discount view; a non-null info for a different book leaves
        // the view and name untouched.
        if (info == null) {
            findViewById<TextView>(R.id.bulkBuyDiscountView).visibility = View.GONE
        } else if (info.bookId == this.bookId2) {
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

    private fun onNdActionRequested(action: String?) {
        if (!action.isNullOrEmpty()) {
            NdActionUtil.handleAction(
                this,
                action,
                LocalNdActionExtraParams(
                    from = this.from,
                    bookId = this.bookId2,
                    showType = "half"
                )
            )
        }
    }

    private fun onPayRequested(item: ReadPagePayHintPayRequestItem) {
        PayBizManager.startPay(
            this,
            398765,
            item.payCodeServer,
            item.payRequestItem,
            item.paymentTypeInfo,
            "half",
            this.bookId2
        )
    }

    private fun onPageRefreshEvent(unit: Unit) {
        dismissProgressDialogs()
        pageView?.refreshContent()
    }

    private fun onRechargeRequested(unit: Unit) {
        PayBizManager.showRechargeDialog(this, showType = "half", bookId = this.bookId2)
    }

    private fun onPurchaseFinished(success: Boolean) {
        handlePurchaseResult(success)
        resetProgressDialog()
        viewModel.loadBookInfo(this.bookId2)
    }

    private fun onReloadBookInfo(unit: Unit) {
        resetProgressDialog()
        viewModel.loadBookInfo(this.bookId2)
    }

    private fun onChapterLoadedForPage(item: ReadPageChapterInfo) {
        resetProgressDialog()
        viewModel.loadChapter(item.bookId, item.chapter.id)
    }

    private fun onChapterPreloadRequested(item: ReadPageChapterInfo) {
        resetProgressDialog()
        viewModel.loadChapterContent(item.bookId, item.chapter.id)
    }

    private fun onWatchAdProgress(view: ReadPagePayHintView, pageOffset: Int) {
        // Any exception while capturing or invalidating is swallowed, so a failed snapshot leaves
        // the button bitmap unchanged instead of crashing the reader.
        try {
            view.setWatchAdButtonBitmap(
                ViewUtil.viewToBitmap(
                    findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn),
                    Bitmap.Config.RGB_565,
                    -1
                )
            )
            // Only -1, 0 and 1 map to previous, current and next page; any other offset updates
            // the button bitmap without invalidating a page.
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
            viewModel.payChapter(this.bookId2, this.chapterId, info.value)
        } else {
            viewModel.loadBookInfo(this.bookId2)
            refreshPage()
        }
        // The stored discount is cleared on both paths so a later recharge result cannot reuse it.
        this.chapterDiscountInfo = null
    }

    private fun onChapterLoadedForFooter(item: ReadPageChapterInfo) {
        resetProgressDialog()
        viewModel.loadBuyingChapterInfo(item.bookId, item.chapter.id)
    }

    private fun updateChapterEndAd(manager: ChapterEndAdManager?) {
        if (manager != null) {
            val holder: ChapterEndAdHolder? = manager.chapterEndAdHolder()
            if (holder != null) {
                val view: ReadPageChapterEndAdView? = holder.adView()
                if (view != null) {
                    // Night mode renders the ad snapshot on a grey background; otherwise -1, which
                    // as an ARGB int is opaque white.
                    val backgroundColor = if (readSettings.isNightMode) Color.parseColor("#636363") else -1
                    view.setAdBitmap(
                        ViewUtil.viewToBitmap(
                            findViewById<FrameLayout>(R.id.chapterEndAdGroupView),
                            Bitmap.Config.RGB_565,
                            backgroundColor
                        )
                    )
                }
            }
        }
        // The current page is invalidated even when no manager, holder or ad view exists.
        pageView?.invalidateCurrentPage()
    }

    private fun onWatchAdTaskClick(unit: Unit) {
        NdActionUtil.handleAction(this, bookInfo.watchAdTaskActivityInfo.ndActionStr)
    }

    private fun onReaderEvent(unit: Unit) {
        // Refresh is skipped while the activity is finishing, destroyed or being recreated for a
        // configuration change.
        if (!isFinishing && !isDestroyed && !isChangingConfigurations) {
            refreshReader()
        }
    }

    private fun onOpenCoinShop(unit: Unit) {
        CoinShopActivity.start(this, "half", this.bookId2)
    }

    private fun showSneakPreview(content: String?) {
        if (content.isNullOrBlank()) {
            return
        }
        // The dialog is shown before its title and content are set.
        val dialog = ContentCloseDialog(this, readSettings.isNightMode)
        dialog.show()
        dialog.setTitle(R3.string.sneak_preview)
        dialog.setContent(content)
    }

    private fun onRemoveAdResult(result: Int?) {
        this.resetProgressDialog()
        // Only 0 and 1 change the auto-buy setting; null or any other value returns after the
        // progress dialog is reset.
        val autoBuy: Boolean = if (result == 0) {
            true
        } else if (result == 1) {
            false
        } else {
            return
        }
        viewModel.setAutoBuy(this.bookId2, autoBuy)
    }

    private fun onBulkBuyRequested(info: ChapterDiscountInfo) {
        // Bulk buying needs a chapter id; with a blank id nothing is paid or charged.
        if (this.chapterId.isNullOrBlank()) {
            return
        }
        val batchBuyStatus = info.batchBuyStatus
        // Status 2 pays directly; status 3 sends the user to recharge first and keeps the discount
        // for when the recharge result arrives. Other statuses do nothing.
        if (batchBuyStatus == 2) {
            resetProgressDialog()
            viewModel.payChapter(this.bookId2, this.chapterId, info.value)
        } else if (batchBuyStatus == 3) {
            val chargeUrl = info.chargeUrl
            if (!chargeUrl.isNullOrBlank()) {
                // Stored before the action starts so onRechargeResult can match it by the extra
                // param.
                this.chapterDiscountInfo = info
                NdActionUtil.handleAction(
                    this,
                    info.chargeUrl,
                    LocalNdActionExtraParams(
                        extraParam = "bulkBuyRechargeExtraParam",
                        bookId = this.bookId2,
                        showType = "half"
                    )
                )
            }
        }
    }

    private fun onRechargeResult(result: LocalRechargeResult) {
        // Only a recharge tagged with the bulk-buy extra param and with a stored discount
        // continues the bulk purchase; any other recharge just reloads book info.
        if (result.extraParam == "bulkBuyRechargeExtraParam" && this.chapterDiscountInfo != null) {
            resetLoadingDialog2()
            val model: ReadBookViewModel = viewModel
            model.bulkBuyChapters(this.bookId2, this.chapterId, this.chapterDiscountInfo!!)
        } else {
            viewModel.loadBookInfo(this.bookId2)
        }
        // Cleared in every case so one recharge result triggers at most one bulk purchase.
        this.chapterDiscountInfo = null
    }
}
