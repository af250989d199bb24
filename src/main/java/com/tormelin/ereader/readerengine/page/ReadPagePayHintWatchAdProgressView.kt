/*
 * Draws a progress image over its background, clipped from the left to a fraction of its width.
 * setProgress stores the fraction and derives the clip width from the current measured width.
 * onSizeChanged fits the drawable to the view and recomputes the width from the stored fraction,
 * which corrects values set before layout.
 */
package com.tormelin.ereader.readerengine.page

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.FloatRange
import com.tormelin.ereader3.R

/**
 * 背景上绘制按比例裁剪宽度的进度图
 */
internal class ReadPagePayHintWatchAdProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {

    /**
     * Starts at 1, so the view shows full progress until setProgress is called.
     */
    private var progressFraction = 1f

    private lateinit var progressDrawable: Drawable

    private var progressWidth = 0

    init {
        initViews()
    }

    fun setProgress(@FloatRange(from = 0.0, to = 1.0) fraction: Float) {
        progressFraction = fraction
        isFreezing = fraction != 1f
        // Example: width 300 and fraction 0.4 give 120 px. Before layout measuredWidth is 0, so
        // this stays 0 until onSizeChanged.
        progressWidth = (measuredWidth * fraction).toInt()
        invalidate()
    }

    fun initViews() {
        setBackgroundResource(R.drawable.read_page_pay_hint_watch_ad_task_bg)
        progressDrawable =
            resources.getDrawable(R.drawable.read_page_pay_hint_watch_ad_task_progress_bg)
        progressWidth = measuredWidth
    }

    @get:JvmName("getIsFreezing")
    var isFreezing = false
        private set

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // A disabled view clips to zero width, so only the background shows.
        if (isEnabled) {
            canvas.clipRect(0, 0, progressWidth, measuredHeight)
        } else {
            canvas.clipRect(0, 0, 0, measuredHeight)
        }
        progressDrawable.draw(canvas)
        canvas.restore()
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The bounds cover the whole view, so the fraction comes from clipping, not from scaling
        // the drawable.
        progressDrawable.setBounds(0, 0, measuredWidth, measuredHeight)
        progressWidth = (measuredWidth * progressFraction).toInt()
        invalidate()
    }
}
