/*
 * Clips its children to a rounded rectangle whose radius comes from the rcf_corner_radius
 * attribute. onSizeChanged rebuilds the clip path to the new bounds, and dispatchDraw applies the
 * clip only while the children draw, so the layout's own background is not clipped. A 200x100 view
 * with radius 16 cuts its children to a 200x100 rect with 16px corners.
 */
package com.tormelin.ereader.core.widget

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout

import com.tormelin.ereader.core.R

class RoundCornerFrameLayout : FrameLayout {
    private val stencilPath = Path()
    /**
     * Stays 0 when the attribute is absent, which gives square corners.
     */
    private var cornerRadius = 0f

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        init(attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    @TargetApi(21)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(
                attrs,
                R.styleable.RoundCornerFrameLayout,
                0, 0)
        try {
            cornerRadius = a.getDimension(R.styleable.RoundCornerFrameLayout_rcf_corner_radius, 0f)
        } finally {
            // Recycled in finally so the typed array is returned even if reading throws.
            a.recycle()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        val save = canvas.save()
        if (Build.VERSION.SDK_INT >= 26) {
            // The one-argument form intersects with the existing clip; on older versions REPLACE
            // discards any clip already on the canvas.
            canvas.clipPath(stencilPath)
        } else {
            @Suppress("DEPRECATION")
            canvas.clipPath(stencilPath, Region.Op.REPLACE)
        }
        super.dispatchDraw(canvas)
        // Restores the earlier clip so later drawing on the shared canvas is unaffected.
        canvas.restoreToCount(save)
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        // addRoundRect appends to the path, so without reset each resize would add another shape.
        stencilPath.reset()
        stencilPath.addRoundRect(
                0f,
                0f,
                w.toFloat(),
                h.toFloat(),
                cornerRadius,
                cornerRadius,
                Path.Direction.CW
        )
        stencilPath.close()
    }
}
