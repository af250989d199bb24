/*
 * Shows a button whose foreground drawable is revealed from the left in proportion to a 0 to 1
 * progress value. setProgress sets the revealed width and the freezing flag and asks for a redraw,
 * and onDraw clips the drawable to that width before the superclass draws.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.FloatRange
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader3.R

class ReadPageWatchAdTaskDialogProgressView(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context,attrs) {

    private var viewCache:MutableMap<Int, View> = mutableMapOf()
    private var progress: Float = 0f
    private var freezing: Boolean = false
    private lateinit var progressDrawable: Drawable
    private var progressWidth:Int = 0

    init {
        initView()
    }

    fun initView() {

        setBackgroundResource(R.drawable.read_page_watch_ad_task_dialog_watch_btn_bg)

        // The drawable keeps its intrinsic size as its bounds; progress only narrows the clip, so
        // the image is cropped rather than stretched.
        progressDrawable = resources.getDrawable(R.drawable.read_page_watch_ad_task_dialog_watch_btn_progress)
        progressDrawable.setBounds(0,0,progressDrawable.intrinsicWidth,progressDrawable.intrinsicHeight)
        progressWidth = progressDrawable.intrinsicWidth
    }

    fun setProgress(@FloatRange(from = 0.0,to = 1.0) p:Float){
        freezing = p != 1f
        // For example, an intrinsic width of 200 and p of 0.25 give a clip width of 50.
        progressWidth = (progressDrawable.intrinsicWidth * p).toInt()
        invalidate()

        // 进度刚达到满时上报曝光
        if(progress != 1f && p == 1f){
            if (isEnabled && visibility == View.VISIBLE)
                SensorsDataHelper.reportCDExposure(50340100L)
        }
        // Stored after the check so that the comparison above sees the previous call's value;
        // repeated calls with 1 do not report again until progress first drops below 1.
        progress = p
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // When disabled, the clip has zero width, which hides the progress drawable whatever the
        // progress.
        if (isEnabled)
            canvas.clipRect(0,0, progressWidth,measuredHeight)
        else
            canvas.clipRect(0,0, 0,measuredHeight)
        progressDrawable.draw(canvas)
        canvas.restore()

        super.onDraw(canvas)

    }

    fun getIsFreezing(): Boolean {
        return freezing
    }
}
