/*
 * A rounded popup holding a copy button. At construction it inflates its layout into itself and
 * wires the button to an optional copy listener. It clips all child drawing to a rounded
 * rectangle. Child lookups go through findCachedView, which stores found views in the views map so
 * that repeated lookups skip findViewById.
 */
package com.tormelin.ereader.readerengine.popupwindow

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader3.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ReadLongPressPopView constructor(
    context: Context,
    attrs: AttributeSet
) :
    FrameLayout(context, attrs) {

    // Child views already looked up, keyed by view id
    val views: MutableMap<Int, View> = mutableMapOf()
    var listener: OnCopyListener? = null

    init {
        // This runs during construction, while listener is still null. The click lambda reads
        // listener at tap time, so a listener assigned later still receives onCopy.
        initView(context)
    }

    fun initView(context: Context) {
        inflate(context, R.layout.pop_read_long_press, this)
        (findCachedView(com.tormelin.app.ereader.R.id.copyBtn) as FrameLayout).setOnClickListener {
            listener?.onCopy()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    interface OnCopyListener {
        fun onCopy()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Clip the children to a rounded rectangle
        val path = Path()
        // The path is rebuilt on each draw from the measured size, with a 4dp corner radius on
        // both axes.
        val rect = RectF(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        path.addRoundRect(
            rect,
            DisplayUtil.dp2px(context, 4f),
            DisplayUtil.dp2px(context, 4f),
            Path.Direction.CW
        )
        // From API 28 the single-argument clipPath intersects with the existing clip. The
        // deprecated Region.Op form is used only on older versions.
        if (Build.VERSION.SDK_INT >= 28) {
            canvas.clipPath(path)
        } else {
            @Suppress("DEPRECATION")
            canvas.clipPath(path, Region.Op.REPLACE)
        }
        super.dispatchDraw(canvas)
    }

    fun findCachedView(viewId: Int): View? {
        var view = views[viewId]
        if (view == null) {
            view = findViewById(viewId)
            // A null result is not cached, so a missing id is searched again on every call.
            if (view != null) {
                views[viewId] = view
            }
        }
        return view
    }
}
