/*
 * Shows a watch-ad task icon and hint text as an overlay on the read page, with styling that
 * follows the day or night setting. setData loads the matching icon through Coil in the
 * background. When the load succeeds, it stores the drawable and posts an "invalidateReadPageView"
 * event; updateIcon then puts that drawable on the icon view. Touch events come in through
 * handleTouch with coordinates from outside. handleTouch hit-tests this view on DOWN, cancels on
 * horizontal movement past the touch slop, and clicks on UP.
 */
package com.tormelin.ereader.readerengine.page

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import coil.size.ViewSizeResolver
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader3.R
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlin.math.abs

class ReadPageWatchAdTaskInfoView(context: Context) : FrameLayout(context) {
    private lateinit var iconView: ImageView
    private lateinit var hintView: TextView

    /**
     * Last icon loaded without error, or null before any load succeeds and after
     * clearIconDrawable; updateIcon reads it.
     */
    private var iconDrawable: Drawable? = null

    private var iconDayUrl = ""
    private var iconNightUrl = ""

    /**
     * Night mode is read at each call, so the style and URL chosen depend on the setting at that
     * moment.
     */
    private val mReadBookControl: ReadPageSettings by lazy { ReadPageSettings.getInstance() }

    init {
        initView(context)
    }

    /**
     * Nothing here watches for night-mode changes, so this has to be called again after the mode
     * switches.
     */
    fun updateHintStyle() {
        if (mReadBookControl.isNightMode) {
            hintView.setTextColor(Color.parseColor("#484848"))
            hintView.setBackgroundResource(R.drawable.read_page_watch_ad_task_info_hint_night_bg)
        } else {
            hintView.setTextColor(Color.parseColor("#666666"))
            hintView.setBackgroundResource(R.drawable.read_page_watch_ad_task_info_hint_bg)
        }
    }

    /**
     * The hint is visible only while an icon drawable exists, so calling this before a load
     * finishes hides the hint.
     */
    fun updateIcon() {
        iconView.setImageDrawable(iconDrawable)
        if (iconDrawable == null) {
            hintView.visibility = View.GONE
        } else {
            hintView.visibility = View.VISIBLE
        }
    }

    /**
     * Inflation attaches to this layout, so the lateinit views are set before any other member
     * uses them.
     */
    fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.read_page_watch_ad_task_info_view, this)
        hintView = view.findViewById(R.id.hintView)
        iconView = view.findViewById(R.id.iconView)
        updateHintStyle()
    }

    private var downPoint = PointF()
    private var lastPoint = PointF()

    /**
     * Added to the view's global visible position in findInnerView before the down point is tested
     * against it.
     */
    var offsetX = 0f
    var offsetY = 0f

    fun setOffset(x: Float, y: Float) {
        this.offsetX = x
        this.offsetY = y

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        updateHintStyle()
    }

    /**
     * Each call queues a new icon request and sets the throttled click listener again; a failed
     * load leaves the earlier iconDrawable in place.
     */
    fun setData(
        info: ReadPageBookInfo
    ) {
        iconDayUrl = info.watchAdTaskActivityInfo.iconDayUrl
        iconNightUrl = info.watchAdTaskActivityInfo.iconNightUrl
        val iconUrl = if (mReadBookControl.isNightMode) {
            iconNightUrl
        } else {
            iconDayUrl
        }
        val request = ImageRequest.Builder(iconView.context)
            .data(iconUrl)
            // 根据ImageView实际大小给资源下载精确的尺寸
            .size(ViewSizeResolver(iconView))
            .target(
                onStart = {},
                onError = {},
                onSuccess = { drawable ->
                    iconDrawable = drawable
                    LiveEventBus.get<Unit>("invalidateReadPageView").post(Unit)

                }
            )
            .crossfade(false)
            .build()
        val imageLoader = Coil.imageLoader(iconView.context)
        imageLoader.enqueue(request)
        throttleClick({
            LiveEventBus.get<Unit>("readPageWatchAdTaskInfoClick").post(Unit)
        })
        hintView.text = info.watchAdTaskActivityInfo.info
        updateHintStyle()
    }

    private var rootView: View? = null
    /**
     * Example: visible top-left (100,200), offset (0,50), size 80x40 gives rect
     * (100,250)-(180,290), so a down at (120,260) is a hit; width and height come from the full
     * view, not the clipped visible rect.
     */
    private fun findInnerView() {
        for (view in getClickableView()) {
            val location = IntArray(2)
            val visibleRect = Rect()
            view.getGlobalVisibleRect(visibleRect)
            location[0] = visibleRect.left
            location[1] = visibleRect.top
            val rect = Rect()
            rect.left = location[0] + offsetX.toInt()
            rect.top = location[1] + offsetY.toInt()
            rect.right = rect.left + view.width
            rect.bottom = rect.top + view.height
            if (rect.contains(downPoint.x.toInt(), downPoint.y.toInt())) {
                clickPending = true
                rootView = view
                break
            }
        }
    }

    /**
     * Set only by a hit in findInnerView; cleared by the next DOWN or by a move past the slop.
     */
    private var clickPending = false

    /**
     * Only horizontal travel counts against the slop, so vertical drags keep the click. UP leaves
     * clickPending set, so it returns true when a click fires. Other actions, such as CANCEL,
     * return the current state unchanged.
     */
    fun handleTouch(x: Float, y: Float, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                clickPending = false
                rootView = null
                downPoint = PointF(x, y)
                lastPoint = PointF(x, y)
                findInnerView()
            }

            MotionEvent.ACTION_UP -> {
                if (clickPending) {
                    rootView?.performClick()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                lastPoint = PointF(x, y)
                if (abs(x - downPoint.x) > ViewConfiguration.get(context).scaledTouchSlop) {
                    clickPending = false
                    rootView = null
                }
            }
        }
        return clickPending
    }

    /**
     * The overlay itself is the only hit target.
     */
    private fun getClickableView(): ArrayList<View> {
        return arrayListOf(this)
    }

    fun releaseResources() {
    }

    /**
     * The icon view keeps showing the old drawable until updateIcon runs.
     */
    fun clearIconDrawable() {
        iconDrawable = null
    }
}
