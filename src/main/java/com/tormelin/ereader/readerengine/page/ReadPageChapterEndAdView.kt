/*
 * Hosts an inflated layout holding a rounded snapshot image and does its own click detection from
 * touch coordinates handed in by the caller instead of normal touch dispatch. offsetX and offsetY,
 * set through setOffset, shift each candidate view's on-screen rect into the caller's coordinate
 * space. handleTouch follows one gesture across down, move and up, keeping the pending target in
 * fields shared between calls. setSnapshot swaps the shown bitmap, and setData refreshes only when
 * the chapter carries a book id.
 */
package com.tormelin.ereader.readerengine.page

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader3.R
import kotlin.math.abs

class ReadPageChapterEndAdView(context: Context) : FrameLayout(context) {

    private lateinit var rootContainer: FrameLayout

    private lateinit var snapshotView: RoundCornerImageView

    /**
     * Added to every clickable view's global visible rect in handleTouch; the fractional part is
     * dropped by toInt.
     */
    var offsetX = 0f
    var offsetY = 0f

    init {
        initView(context)
    }

    /**
     * 快照
     */
    fun setSnapshot(bitmap: Bitmap?) {
        // A null bitmap clears the image rather than leaving the previous snapshot on screen.
        if (null == bitmap) {
            snapshotView.setImageDrawable(null)
        } else {
            snapshotView.setImageBitmap(bitmap)
        }
    }

    /**
     * 点击区域计算使用的偏移
     */
    fun setOffset(x: Float, y: Float) {
        offsetX = x
        offsetY = y
    }

    /**
     * 绑定数据
     */
    fun setData(bookInfo: ReadPageBookInfo, chapterInfo: ReadPageChapterInfo) {
        // setup data
        val enable = !chapterInfo.bookId.isNullOrBlank()
        // A null, empty or whitespace-only bookId skips the refresh; bookInfo is not read here.
        if (enable) {
            refreshViews()
        }
    }

    fun showAd() {

    }

    fun hideAd() {

    }

    /**
     * Called from init, so the lateinit views exist before any other method uses them; passing
     * this as root attaches the layout to this FrameLayout.
     */
    fun initView(context: Context) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.read_page_chapter_end_ad_view, this)

        rootContainer = view.findViewById(R.id.rootContainer)
        snapshotView = view.findViewById(R.id.adSnapshotView)

        refreshViews()
    }

    fun refreshViews() {

    }

    /**
     * Gesture state kept between handleTouch calls; each ACTION_DOWN resets it.
     */
    private var clickedView: View? = null
    private var clickPending = false
    private var downPoint: PointF = PointF()
    private var movePoint: PointF = PointF()

    /**
     * Hit tests use the caller's x and y, not the event's own coordinates. The result is whether a
     * click is still pending, so true tells the caller this view is taking the gesture.
     */
    fun handleTouch(x: Float, y: Float, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                clickPending = false
                clickedView = null
                downPoint = PointF(x, y)
                movePoint = PointF(x, y)

                // The first view whose shifted rect contains the point wins, and the loop stops
                // there.
                for (clickView in getClickableView()) {
                    val parentLocation = IntArray(2)

                    val itemRect = Rect()
                    clickView.getGlobalVisibleRect(itemRect)
                    parentLocation[0] = itemRect.left
                    parentLocation[1] = itemRect.top

                    val rectBean = Rect()
                    // Example: a view visible at (100, 200) with size 80x40 and offset (0, -50)
                    // gives the rect 100,150 to 180,190, so a touch at (120, 170) hits it.
                    rectBean.left = parentLocation[0] + offsetX.toInt()
                    rectBean.top = parentLocation[1] + offsetY.toInt()
                    rectBean.right = rectBean.left + clickView.width
                    rectBean.bottom = rectBean.top + clickView.height

                    if (rectBean.contains(x.toInt(), y.toInt())) {
                        clickPending = true
                        clickedView = clickView
                        break
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                movePoint = PointF(x, y)
                val downX = downPoint.x
                // Only horizontal travel is checked, so vertical drift keeps the click. Once
                // cancelled, moving back within the slop does not restore it.
                if (abs(x - downX) > ViewConfiguration.get(context).scaledTouchSlop) {
                    clickPending = false
                    clickedView = null
                }
            }

            MotionEvent.ACTION_UP -> {
                // clickPending is not cleared on up, so this call returns true after a click.
                // Other actions, such as cancel, leave the state as it is.
                if (clickPending) {
                    clickedView?.performClick()
                }
            }
        }
        return clickPending
    }

    private fun getClickableView(): ArrayList<View> {
        return arrayListOf()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        refreshViews()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
