package com.tormelin.ereader.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.model.BookBasicInfo
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.page.ReadPageController
import com.tormelin.ereader.readerengine.page.ReadPagePayHintWatchAdProgressView
import com.tormelin.ereader.ui.dialog.BuyDialog
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader.util.ProgressAnimator
import com.tormelin.ereader.viewmodel.ReadBookViewModel
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 阅读页面。
 */
class ReadBookActivity : BaseBusActivity(),
    View.OnTouchListener, View.OnClickListener,
    BulkBuyDialogFragment.PurchaseListener {
    private var bookId = ""
    private var pendingChapterIndex: Int = 0
    private var autoBuyEnabled: Boolean = false    //是否启用自动购买章节
    private var loadingDialog: BuyDialog? = null
    private var chapterIndex: Int = 0
    private var chapterPageIndex: Int = 0
    private var needBookShelfAdd: Boolean = false
    private var from: String? = ""
    private var fromExtParam: String? = ""
    private var sendId: String? = null
    /**
     * Measured from the bottom of the current chapter to the bottom of the reading view.
     */
    private var currChapterBottomAtViewBottom: Int =
        0    //当前显示的章节底部距离阅读页控件底部距离。
    private var chapterDiscountInfo: ChapterDiscountInfo? = null
    private var autoBuying: Boolean = false
    private var isAdShown = false
    private var interstitialAd: InterstitialAd? = null
    private var adView: AdView? = null
    private var bannerAdShown = false
    private var lastAdTime: Long = 0
    private var isAdLoaded = false
    private var adContainer: FrameLayout? = null

    private var pageController: ReadPageController? = null
    private var bookBasicInfo: BookBasicInfo? = null

    private var pageOffset = 0
    private var bookName = ""

    private val vm: ReadBookViewModel by lazy { getViewModel(ReadBookViewModel::class.java) }

    private val slideIn: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.ud_slide_in_bottom)
    }

    private val fadeIn: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.ud_view_fade_in)
    }
    private var offset = 0
    private val slideOut: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.ud_slide_out_bottom)
    }
    private val fadeOut: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.ud_view_fade_out)
    }

    var progressAnimator: ProgressAnimator? = null
        private set

    /**
     * 设置支付提示进度
     * @param progress 进度值
     */
    fun setPayHintProgress(progress: Float) {
        // Any failure finding or updating the progress view is ignored, so calling this while the
        // button is absent has no effect.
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
        // Throws if called before adContainer has been assigned.
        adContainer!!.setKeepScreenOn(keepOn)
    }

    private var receiver: TimeBatteryReceiver? = null

    /**
     * Inner class so it can reach the activity's registerReceiver, unregisterReceiver and
     * readSettings; it registers and unregisters the instance held in receiver, not necessarily
     * itself, so receiver must be assigned before register() is called.
     */
    inner class TimeBatteryReceiver : BroadcastReceiver() {
        fun unregister() {
            // Clearing receiver after unregistering leaves a null field; calling unregister()
            // again would pass null to unregisterReceiver.
            unregisterReceiver(receiver)
            receiver = null
        }

        fun register() {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_TIME_TICK)
            filter.addAction(Intent.ACTION_BATTERY_CHANGED)
            registerReceiver(receiver, filter)
        }

        override fun onReceive(context: Context?, intent: Intent) {
            // Time and battery broadcasts are forwarded only while the status info is shown;
            // otherwise they are dropped.
            if (readSettings.isStatusInfoShown()) {
                if (Intent.ACTION_TIME_TICK == intent.action) {
                    // Posts Unit because listeners only need the tick, not a value.
                    LiveEventBus.get("timeChanged").post(Unit)
                } else if (Intent.ACTION_BATTERY_CHANGED == intent.action) {
                    // Falls back to 0 when the broadcast has no level extra.
                    val level = intent.getIntExtra("level", 0)
                    LiveEventBus.get("batteryChanged").post(level)
                }
            }
        }
    }

    companion object {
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
            // A null context also yields a null intent, so this check only guards the compiler's
            // null check on context.
            if (intent != null && context != null) {
                context.startActivity(intent)
            }
        }

        fun createIntent(
            context: Context?,
            data: ReadIntentionData?,
            from: String? = "",
            fromExtParam: String? = "",
            extraParam: String? = "",
            appLangIdChanged: Boolean = false,
            sendId: String? = ""
        ): Intent? {
            // Returns null, not an intent, when context or data is missing or bookId is null or
            // empty; start() then launches nothing, so callers can pass these through unchecked.
            if (context == null || data == null) return null
            try {
                if (data.bookId.isNullOrEmpty()) return null
                val intent =
                    Intent(context, ReadBookActivity::class.java)
                // REORDER_TO_FRONT brings an existing instance of this activity to the front
                // instead of stacking a second reader, so the new extras reach that instance
                // through onNewIntent rather than onCreate.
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

    override fun getLayoutResId(): Int {
        return com.tormelin.ereader3.R.layout.activity_read_book
    }
}
