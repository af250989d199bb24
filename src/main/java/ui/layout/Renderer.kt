/*
 * Shared contract for delegates that draw onto a Canvas and report a measured size.
 */
package ui.layout

import android.graphics.Canvas

interface Renderer {
    fun draw(canvas: Canvas)
    fun onMeasure(parentWidth: Int, parentHeight: Int): Measurer.MeasureResult
}
