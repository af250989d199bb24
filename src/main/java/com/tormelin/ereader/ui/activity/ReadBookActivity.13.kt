package com.tormelin.ereader.ui.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.SystemUtil
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.page.PageView
import com.tormelin.ereader.readerengine.page.ReadPageController
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.readerengine.popupwindow.ReadLongPressPopView
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader.ui.dialog.BuyDialog
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import java.util.HashMap

class ReadBookActivity : BaseBusActivity(), View.OnTouchListener, View.OnClickListener, BulkBuyDialogFragment.PurchaseListener {

    companion object {
        private val footerAdHeight =
            CDApplication.CONTEXT.resources.getDimensionPixelSize(com.tormelin.ereader3.R.dimen.read_book_footer_ad_height)
    }

    private val readSettings = ReadPageSettings()

    private var lastReadTime = 0L

    private var adContainer: FrameLayout? = null

    private var isChapterLocked: Boolean = false


    private var pendingChapterIndex: Int = 0

    private var autoBuyEnabled = false

    private var isAdShown: Boolean = false
    private var lastAdTime: Long = System.currentTimeMillis()
    private val lastClickTimes = HashMap<String, Long>()

    private var bannerAdShown = false

    private var fullScreenEnabled = false

    private var interstitialAd: InterstitialAd? = null

    private var cachedViews2: Int = 0

    private var lastAdPageIndex: Int = 0
    private var isBookOnShelf: Boolean = false

    private var bookInfo: ReadPageBookInfo = ReadPageBookInfo()

    private var bookId2 = ""
    private var bookName = ""
    private var chapterIndex = 0
    private var chapterPageIndex = 0
    private var bookBasicInfo = ""
    private var chapterName = ""

    private var from: String? = null
    var fromExtParam:String? = null
    private var extraInfo: String? = null


    private var adView: AdView? = null

    private var pageView: ReadPageController? = null

    private var lineOffset = 0
    private var bulkBuyDialog: TimeBatteryReceiver? = null
    private var loadingDialog: BuyDialog? = null
    private val handler = Handler(Looper.getMainLooper())
    private var lastTouchY: Int = 0
    private var lastReadPosition = 0

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // With the pop views open, Back or Menu only closes them; nothing else happens.
                if (findViewById<FrameLayout>(R.id.popView).visibility == View.VISIBLE) {
                    hideAllPopViews()
                } else {
                    onBuyChapterClick()
                }
                return true
            }

            KeyEvent.KEYCODE_MENU -> {
                if (findViewById<FrameLayout>(R.id.popView).visibility == View.VISIBLE) {
                    hideAllPopViews()
                } else {
                    showPopViews()
                }
                return true
            }

            else -> {
                // Page-turn keys are ignored while the pop views are open, so they reach the
                // default handling.
                if (findViewById<FrameLayout>(R.id.popView).visibility != View.VISIBLE) {
                    // Volume keys turn pages only when enabled in settings; otherwise they keep
                    // their usual volume function.
                    if (readSettings.volumeKeyToTurnPage && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        pageView?.turnToNextPageIfPossible()
                        return true
                    } else if (readSettings.volumeKeyToTurnPage && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        pageView?.turnToPrevPageIfPossible()
                        return true
                    } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
                        pageView?.turnToNextPageIfPossible()
                        return true
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent ?: return
        val bookId = intent.getStringExtra("bookId")
        // A missing or blank bookId leaves the current book untouched; the sendId is not recorded
        // either in that case.
        if (bookId.isNullOrBlank()) return

        val isNewBook = bookId2 != bookId
        val bookName = intent.getStringExtra("bookName") ?: ""
        val chapterIndex = intent.getIntExtra("chapterIndex", 0)
        val sendId = intent.getStringExtra("sendId") ?: ""

        CDConstants.trySetSendId(sendId, hashCode().toString())

        // Reopening the same book at the same chapter is a no-op apart from recording the sendId,
        // so the page position in the intent is ignored then.
        if (!isNewBook && chapterIndex == this.chapterIndex) return

        // Read time for the outgoing book is reported before bookId2 is overwritten, so it is
        // counted against the book that was actually read.
        if (isNewBook) {
            reportReadDuration()
        }


        this.bookId2 = bookId

        this.chapterIndex = chapterIndex
        this.chapterPageIndex = intent.getIntExtra("chapterPageIndex", 0)
        this.bookBasicInfo = ""
        this.chapterName = ""

        this.from = intent.getStringExtra("from") ?: ""
        this.fromExtParam = intent.getStringExtra("fromExtParam") ?: ""

        // Only an intent whose "from" is exactly "push" sets the chapter as locked; any other
        // source, including none, clears it.
        this.isChapterLocked = from == "push"

        this.cachedViews2 = chapterIndex
        this.lastAdPageIndex = chapterPageIndex

        // Keep the current book name when the same book is reopened without one
        this.bookName = if (!isNewBook && bookName.isBlank()) this.bookName else bookName

        val extraParam = intent.getStringExtra("extraParam") ?: ""
        showChangeBookToast(extraParam)
        loadingDialog?.dismiss()

        // A new book needs a full load; for the same book only the chapter changes, so the chapter
        // list is not requested again.
        if (isNewBook) {
            loadBookData()
        } else {
            viewModel.loadChapter(bookId2, chapterIndex, needIndices = false)
        }
    }


    override fun onPause() {
        super.onPause()
        adView?.pause()
        bulkBuyDialog?.unregister()
        reportReadDuration()

        // A read record is saved only for a book that is on the shelf, as checked in onResume.
        if (bookId2.isNotEmpty() && isBookOnShelf) {
            // Name fallback: a non-blank current name wins, then a non-blank name from bookInfo,
            // otherwise the current (blank) name is saved as is.
            val bookNameToSave = bookName.takeIf { it.isNotBlank() } ?: bookInfo.name.takeIf { !it.isNullOrBlank() } ?: bookName
            BookDataManager.saveReadRecord(
                bookId2,
                bookNameToSave,
                chapterIndex,
                chapterPageIndex,
                bookBasicInfo,
                chapterName
            )
        }
    }



    override fun onResume() {
        super.onResume()

        adView?.resume()
        applyThemeColors()

        // bookId2 is non-null, so this always runs, even with an empty id before any book is set.
        bookId2.let {
            isBookOnShelf = BookDataManager.isOnShelf(it)
        }

        // The receiver is created once and re-registered on every resume, since onPause
        // unregisters it.
        if (bulkBuyDialog == null) {
            bulkBuyDialog = TimeBatteryReceiver()
        }

        bulkBuyDialog?.register()
        scheduleScreenOffHide()

        pageView?.apply {
            // A full refresh runs only when setBatteryLevel returns false.
            if (!setBatteryLevel(SystemUtil.getBatteryLevel(this@ReadBookActivity))) {
                refreshView()
            }
        }

        // Starts the read-duration window that reportReadDuration closes on pause or book change.
        lastReadTime = System.currentTimeMillis()

        // Load timing is reported once per activity instance, measured from when the field was
        // initialised at construction.
        if (!bannerAdShown) {
            bannerAdShown = true
            SensorsDataHelper.reportPageViewLoadTiming(50000000L, System.currentTimeMillis() - lastAdTime)
        }
    }


    /**
     * Dragging either selection cursor moves the cursor view and the matching end of the text
     * selection.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (v.id) {
            com.tormelin.ereader3.R.id.cursorLeftView, com.tormelin.ereader3.R.id.cursorRightView -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Raw screen coordinates are used so the deltas stay correct while the
                        // cursor view itself is being moved.
                        lastReadPosition = event.rawX.toInt()
                        lastTouchY = event.rawY.toInt()
                        findViewById<ReadLongPressPopView>(R.id.readLongPressPopView).visibility = View.INVISIBLE
                        return true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        val dx = event.rawX.toInt() - lastReadPosition
                        val dy = event.rawY.toInt() - lastTouchY

                        val newLeft = v.left + dx
                        val newBottom = v.bottom + dy
                        val newRight = v.right + dx
                        val newTop = v.top + dy

                        // Each move shifts the view by the delta since the last event, e.g. a
                        // finger going from x=100 to x=112 moves the cursor 12 px right.
                        v.layout(newLeft, newTop, newRight, newBottom)

                        // The reference point is advanced after every move, so deltas never add up
                        // twice.
                        lastReadPosition = event.rawX.toInt()
                        lastTouchY = event.rawY.toInt()

                        v.postInvalidate()

                        val textPageView = findViewById<PageView>(R.id.pageView)
                        textPageView.setSelectMode(PageView.SelectMode.SelectMoveForward)
                        val cursorHeight = findViewById<ImageView>(R.id.cursorLeftView).height
                        val cursorWidth = findViewById<ImageView>(R.id.cursorLeftView).width

                        // The hit point is moved one cursor width to the right for the left cursor
                        // and to the left for the right cursor, and one cursor height up. Both
                        // cursors take their size from the left cursor view.
                        val offset = if (v.id == com.tormelin.ereader3.R.id.cursorLeftView) {
                            lastReadPosition + cursorWidth
                        } else {
                            lastReadPosition - cursorWidth
                        }

                        val char = textPageView.getCharAt(
                            offset,
                            lastTouchY - cursorHeight
                        )

                        if (v.id == com.tormelin.ereader3.R.id.cursorLeftView) {
                            textPageView.setFirstSelectTxtChar(char)
                        } else {
                            textPageView.setLastSelectTxtChar(char)
                        }

                        textPageView.invalidate()
                    }

                    MotionEvent.ACTION_UP -> {
                        positionLongPressPopView()
                        return true
                    }
                }
            }
        }
        // Every touch is consumed, including ones on other views and unhandled actions.
        return true
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            initImmersionBar()
        }
    }




}
