/*
 * Forwards drawing and measuring to a mode-specific Renderer, rebuilt each time a host is
 * supplied.
 */
package ui.layout

import android.graphics.Canvas
import ui.model.Host

class ReadBookControl(host: Host) : Renderer {
    lateinit var renderer: Renderer
    /**
     * Sets renderer before any draw or onMeasure call can reach it.
     */
    init {
        setHost(host)
    }

    /**
     * Call after the host's mode changes, since the old delegate is discarded.
     */
    fun update(host: Host) { setHost(host) }

    fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) { }

    // Replaces the delegate with one matching the host's current mode.
    fun setHost(host: Host) { renderer = CookieReportTask.create(host) }

    override fun draw(canvas: Canvas) = renderer.draw(canvas)

    override fun onMeasure(parentWidth: Int, parentHeight: Int): Measurer.MeasureResult =
        renderer.onMeasure(parentWidth, parentHeight)
}
