package com.tormelin.ereader.ui.activity

import android.view.View
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.page.ReadPageController
import com.tormelin.ereader.readerengine.page.ReadPagePayHintWatchAdProgressView
import com.tormelin.ereader.readerengine.page.TxtChapter
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment

class ReadBookActivity : BaseBusActivity(), View.OnTouchListener, View.OnClickListener,
    BulkBuyDialogFragment.PurchaseListener {

    lateinit var bookInfo: ReadPageBookInfo
    @JvmField
    var chapterIndex = 0

    @JvmField
    var pageView: ReadPageController? = null

    /**
     * 更新支付引导页的广告任务及随手看按钮
     * @param isInit 是否是初始化页面
     */
    fun updatePayHintVisibility(isInit: Boolean) {
        // Hide the floating watch-ad button first; it is only made visible again at the end when
        // the current chapter is FINISH and its chapter-end watch-ad task is ready.
        findViewById<ReadPagePayHintWatchAdProgressView>(R.id.payHintWatchAdTaskBtn).setVisibility(View.INVISIBLE)

        val prePageInfo = pageView?.getPrevPageInfo()
        // The neighbouring chapters are looked up as chapterIndex - 1 and chapterIndex + 1, so a
        // missing chapter gives null and its block is skipped.
        val preChapterInfo = bookInfo.getChapterByChapterIndex(chapterIndex - 1)
        // 更新上一页支付引导页的广告
        if (prePageInfo?.getPayHintPage()?.getPayHintView() != null) {
            if (preChapterInfo?.previewPage?.previewAd?.isAdValid == true) {
                // 伪类型为广告任务
                if (preChapterInfo?.previewPage?.previewAd?.isWatchAdTaskType == true) {
                    val payHintView = prePageInfo?.getPayHintPage()?.getPayHintView()!!
                    // Skip the update until the task area has been drawn, since a zero offset has
                    // nowhere to place the progress.
                    if (payHintView.watchAdTaskOffsetY > 0) {
                        // The last argument says which page is updated: -1 for the previous page,
                        // 1 for the next and 0 for the current chapter end.
                        updatePayHintWatchAd(prePageInfo!!.getPayHintPage()!!.getPayHintView()!!, preChapterInfo!!.previewPage!!.previewAd!!, -1)
                    }
                }
            }
        }

        val nextPageInfo = pageView?.getNextPageInfo()
        val nextChapterInfo = bookInfo.getChapterByChapterIndex(chapterIndex + 1)
        // 更新下一页支付引导页的广告
        if (nextPageInfo?.getPayHintPage()?.getPayHintView() != null) {
            if (nextChapterInfo?.previewPage?.previewAd?.isAdValid == true) {
                // 伪类型为广告任务
                if (nextChapterInfo?.previewPage?.previewAd?.isWatchAdTaskType == true) {
                    val payHintView = nextPageInfo?.getPayHintPage()?.getPayHintView()!!
                    if (payHintView.watchAdTaskOffsetY > 0) {
                        updatePayHintWatchAd(nextPageInfo!!.getPayHintPage()!!.getPayHintView()!!, nextChapterInfo!!.previewPage!!.previewAd!!, 1)
                    }
                }
            }
        }

        val curChapter = pageView?.getCurrentChapter()
        val curChapterInfo = bookInfo.getChapterByChapterIndex(chapterIndex)
        val curPageInfo = pageView?.getChapterEndAdManager()
        // The && chain short-circuits, so the trailing !! only runs once getPayHintView() is known
        // to be non-null. A watchAdTaskOffsetY of 0 or less means the task area has not been drawn
        // yet.
        var isChapterEndWatchAd =
            curPageInfo?.getPayHintPage()?.getPayHintView() != null
                    && curChapterInfo?.previewPage?.previewAd?.isAdValid == true
                    // 伪类型为广告任务
                    && curChapterInfo?.previewPage?.previewAd?.isWatchAdTaskType == true
                    // 表示广告任务区域已经绘制
                    && curPageInfo?.getPayHintPage()?.getPayHintView()!!.watchAdTaskOffsetY > 0

        if (isChapterEndWatchAd) {
            updatePayHintWatchAd(curPageInfo!!.getPayHintPage()!!.getPayHintView()!!, curChapterInfo!!.previewPage!!.previewAd!!, 0)
        }

        // When isInit is true, only the three pay-hint views are refreshed; the floating watch-ad
        // button stays INVISIBLE from the reset at the top.
        if (isInit) return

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

    fun refreshPayHint() {
        // Refresh the chapter-end ad before recomputing visibility, because the visibility check
        // reads that page's pay-hint view.
        refreshChapterEndAd()
        updatePayHintVisibility(false)
    }

}
