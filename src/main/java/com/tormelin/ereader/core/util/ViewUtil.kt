/*
 * View helpers: hiding the soft keyboard for a view's window and rendering a view into a new
 * bitmap.
 */
package com.tormelin.ereader.core.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.inputmethod.InputMethodManager

object ViewUtil {

    fun hideInputMethod(view: View) {
        // The safe cast turns a missing service into a silent no-op.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Draws the view at its laid-out size over backgroundColor; a view not yet laid out gives a
     * 1x1 bitmap of that color.
     */
    fun viewToBitmap(view: View, config: Bitmap.Config, backgroundColor: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), config)
        val canvas = Canvas(bitmap)
        canvas.drawColor(backgroundColor)
        // view.draw uses the view's current layout; nothing is measured or laid out here.
        view.draw(canvas)
        return bitmap
    }
}
