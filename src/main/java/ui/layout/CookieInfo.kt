/*
 * Draws a rectangle over bounds() using paint(), both inherited from ShapeRenderer.
 */
package ui.layout

import android.graphics.Canvas
import ui.model.Host

class CookieInfo(host: Host) : ShapeRenderer(host) {
    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(bounds(), paint())
    }
}
