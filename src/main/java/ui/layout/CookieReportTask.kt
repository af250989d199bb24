/*
 * Chooses which Renderer draws a host, keyed on its mode.
 */
package ui.layout

import ui.model.Host

object CookieReportTask {
    fun create(host: Host): Renderer {
        // Every mode except 2 and 4 falls back to CookieFlushTask.
        return when (host.mode()) {
            2 -> CookieInfo(host)
            4 -> CookieManager(host)
            else -> CookieFlushTask(host)
        }
    }
}
