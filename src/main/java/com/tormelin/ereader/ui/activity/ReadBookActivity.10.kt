package com.tormelin.ereader.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.readerengine.animation.PageAnimation
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.popupwindow.ReadAdjustMarginPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadBottomPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadLongPressPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadSettingsPopView
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.web.CDWebViewActivity
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_read_book.*

/**
 * 阅读页
 *
 */
class ReadBookActivity : BaseBusActivity(), View.OnTouchListener, View.OnClickListener,
    BulkBuyDialogFragment.PurchaseListener {

    companion object {
        /**
         * Read once, from the application context, when the companion object is first used. A
         * later configuration change does not update it.
         */
        val FOOTER_AD_HEIGHT: Int = CDApplication.CONTEXT.resources
            .getDimensionPixelSize(com.tormelin.ereader3.R.dimen.read_book_footer_ad_height)
    }

    private var interstitialAd: InterstitialAd? = null
    private var adView: AdView? = null
    private var lastTime = 0L
    private var isAdShown: Boolean = false

    private lateinit var progressDialog: SimpleProgressDialog
    private lateinit var loadingDialog2: SimpleProgressDialog

    private var refreshing = false

    private var fromSource = ""
    private var readSource = ""
    private val timeMap = HashMap<String, Long>()

    /**
     * 隐藏工具列
     */
    private val hideRunnable = Runnable {
        // Runs only while the tool panel is visible, so a late post does not hide a panel that is
        // already gone.
        if (findViewById<View>(R.id.popView).visibility == View.VISIBLE) {
            hidePopView()
        }
    }

    private var bookInfo = ReadPageBookInfo()
    private var chapterIndex = 0
    private var pageIndex = 0

    fun setupViews() {
        //开启硬件加速
        if (!pageView.isHardwareAccelerated) {
            pageView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        loadingDialog2 = SimpleProgressDialog(this)
        // The purchase wait dialog cannot be cancelled, so the user cannot back out while a
        // purchase is still open.
        progressDialog = SimpleProgressDialog(this).apply {
            setStatusText(resources.getString(com.tormelin.ereader3.R.string.wait_for_purchase))
            setCancelable(false)
        }

        backBtn.setOnClickListener {
            onBackPressed()
        }
        bulkBuyBtn.setOnClickListener {
            showBulkBuyDialog()
        }
        refreshCacheBtn.setOnClickListener {
            refreshChapter()
        }
        writeCommentBtn.setOnClickListener {
            openBookComment()
        }
        bookDetailBtn.setOnClickListener {
            openBookDetail()
        }

        slideInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation) {
                initImmersionBar()

                //弹出popView时候计算弹框位置
                if (!isAdShown) {
                    // Puts the bulk-buy tip so its arrow sits under the centre of the bulk-buy
                    // icon, 3dp off. The right margin is the toolbar's right edge minus the
                    // button's right edge, minus half the icon width, minus 3dp. With toolbar
                    // right 1080, button right 1000, icon width 40 and 3dp as 9px, the margin is
                    // 1080 - 1000 - 20 - 9 = 51px. This runs at slide-in start, when the views are
                    // already laid out and have real widths.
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
                    setPayHintVisible(true)
                }
            }

            override fun onAnimationEnd(p0: Animation?) {
                // Tapping the dimmed background only brings back the ad banner once the slide-in
                // has finished. The fade-in and slide-out starts clear this listener, so a tap
                // while the menu moves does nothing.
                popBgView.setOnClickListener {
                    showAdBanner()
                }
            }

            override fun onAnimationRepeat(p0: Animation?) {

            }

        })

        fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation) {
                // Drops the background tap handler while this animation runs. fadeOutAnimation's
                // end sets it back.
                popBgView.setOnClickListener(null)
                initImmersionBar()

            }

            override fun onAnimationEnd(p0: Animation?) {
                // refreshMenu runs on the fade-in and slide-out ends, after the view has finished
                // moving.
                refreshMenu()
                initImmersionBar()
            }

            override fun onAnimationRepeat(p0: Animation?) {

            }

        })
        fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation) {
                initImmersionBar()
            }

            override fun onAnimationEnd(p0: Animation?) {
                popBgView.setOnClickListener {
                    showAdBanner()
                }
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }
        })
        slideOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
                popBgView.setOnClickListener(null)
                initImmersionBar()
            }

            override fun onAnimationEnd(p0: Animation?) {
                refreshMenu()
                initImmersionBar()
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }
        })

        bottomPopView.setListener(object : ReadBottomPopView.ReadBottomListener {
            override fun onMenuDismissed() {
                showAdBanner()
                // 等菜单隐藏动画结束后再弹出设置面板
                handler.postDelayed({
                    showSettings()
                }, hideAnimation.duration + 100)
            }

            private fun showSettings() {

                findViewById<FrameLayout>(R.id.popView).visibility = View.VISIBLE
                readSettingsPopView.visibility = View.VISIBLE
                readSettingsPopView.startAnimation(showAnimation)
            }

            override fun onRemoveAdClick() {
                // The remove-ad action only opens when the menu's remove-ad info is valid.
                // Otherwise the tap does nothing.
                if (getInstance().menuRemoveAdInfo.isValid) {
                    NdActionUtil.handleAction(
                        this@ReadBookActivity,
                        getInstance().menuRemoveAdInfo.removeAdUrl,
                        LocalNdActionExtraParams(
                            requestCode = 398767,
                            fromSource = fromSource
                        )
                    )
                }
            }

            override fun onPageStep() {
                readPage?.stepPage()
            }

            override fun onPageNext() {
                readPage?.turnToNextPageIfPossible()
            }

            override fun onScrollDelta(deltaY: Int) {
                readPage?.onScrollDelta(deltaY)
            }

            override fun onChapterListClick() {
                showAdBanner()
                ChapterListActivity.start(
                    this@ReadBookActivity,
                    fromSource,
                    bookInfo2?.bookName ?: "",
                    bookInfo2?.authorName ?: "",
                    bookInfo2?.imgUrl ?: "", chapterIndex, true
                )
            }

            override fun onReadPositionChanged() {
                // -1 marks a width or page count that is not known yet. The read position is only
                // passed on once both are set.
                if (pageWidth != -1 && pageCount != -1) {
                    readPage?.setReadPosition(pageWidth, pageCount)
                }
            }

            override fun onRebuildRequested() {
                // Book info is loaded again before the page mode is rebuilt, so the rebuild uses
                // fresh settings. onThemeChanged follows the same order.
                loadBookInfo()
                readPage?.rebuildPageMode()
            }

            override fun onChapterNameChanged() {
                bottomPopView.setChapterName(chapterPageIndex)
            }
        })
        bottomPopView.setReadPageBookInfo(bookInfo)
        readSettingsPopView.init(this@ReadBookActivity, object : ReadSettingsPopView.ReadSettingsListener {
            override fun onMenuRefreshed() {
                showAdBanner()
                showMoreSettings()
            }

            override fun onThemeChanged() {
                loadBookInfo()
                readPage?.rebuildPageMode()
            }

            override fun onPageModeChanged() {
                readPage?.setPageMode(PageAnimation.Mode.getPageMode(readSettings.pageMode()))
            }

            override fun onFontChanged() {
                readPage?.reloadPages()
                // A font change reflows the text, so the old scroll offset no longer points at the
                // same place. -1 clears it.
                lastScrollOffset = -1
            }

            override fun onBackgroundShopClick() {
                val shopUrl = ServerConfigManager.getServerConfig().readBackgroundShopUrl
                // Nothing opens when the server config gives no shop URL or a blank one.
                if (!shopUrl.isNullOrBlank()) {
                    CDWebViewActivity.start(
                        this@ReadBookActivity,
                        url = shopUrl,
                        requestCode = 398766
                    )
                }
            }

            override fun refresh() {
                readPage?.rebuildPageMode()
            }
        })
        readAdjustMarginPopView.setListener(object : ReadAdjustMarginPopView.AdjustListener {
            override fun onPageLayoutRefresh() {
                readPage?.reloadCurrentPage()
            }

            override fun onMarginChanged() {
                readPage?.reloadPages()
            }
        })

        //选中文字弹出框的左右光标按钮滑动事件
        cursorLeftView.setOnTouchListener(this)
        cursorRightView.setOnTouchListener(this)
        //复制文字
        readLongPressPopView.setListener(object : ReadLongPressPopView.OnCopyListener {
            override fun onCopy() {
                // If the clipboard call fails, the method returns before hiding the cursors. The
                // selection stays on screen and no toast is shown.
                try {
                    val cmb =
                        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The clip label is null, so only the selected text goes on the clipboard.
                    cmb.setPrimaryClip(ClipData.newPlainText(null, pageView.selectStr))
                    ToastUtil.showToast(
                        this@ReadBookActivity,
                        com.tormelin.ereader3.R.string.selected_text_has_copied_to_clipboard
                    )
                    cursorLeftView.visibility = View.INVISIBLE
                    cursorRightView.visibility = View.INVISIBLE
                    readLongPressPopView.visibility = View.INVISIBLE
                    pageView.clearSelection()
                } catch (e: Exception) {
                    return
                }
            }
        })

        //任务按钮
        readBottomTaskGroupView.visibility = View.INVISIBLE
        // The task group starts hidden, and updateReadingPushTask decides what it shows.
        readBottomTaskCloseBtn.setOnClickListener(this)
        readBottomTaskJoinBtn.setOnClickListener(this)
        updateReadingPushTask()

        //底部小广告
        footerAdGroupView.visibility = View.GONE
        // The footer ad, chapter-end ad and pay-hint buttons all send clicks to this activity's
        // onClick.
        footerAdRemoveView.setOnClickListener(this)
        chapterEndAdRemoveView.setOnClickListener(this)
        payHintWatchAdTaskBtn.setOnClickListener(this)

        applyThemeColors()
    }

}
