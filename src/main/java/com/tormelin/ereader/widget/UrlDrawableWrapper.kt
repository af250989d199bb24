/*
 * Holds an image's place in text, drawing nothing until setWrappedDrawable supplies the loaded
 * drawable, then forwarding to it.
 */
package com.tormelin.ereader.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * The placeholder an inline image of url takes in a text until the image is loaded; it then draws
 * the drawable set with setWrappedDrawable.
 */
class UrlDrawableWrapper(val url: String?) : Drawable() {
    private var wrapped: Drawable? = null

    fun setWrappedDrawable(drawable: Drawable?) {
        wrapped = drawable
        // Bounds are not copied onto the new drawable, so the caller sets them; invalidateSelf
        // asks the host to redraw.
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        wrapped?.draw(canvas)
    }

    override fun setAlpha(alpha: Int) {
        // Alpha or a filter set before a drawable is wrapped is not kept for it.
        wrapped?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        wrapped?.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
