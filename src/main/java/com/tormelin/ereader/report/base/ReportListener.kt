/*
 * Callback contract used by ReportEvents: two price callbacks plus one for named events.
 */
package com.tormelin.ereader.report.base

abstract class ReportListener {
    abstract fun onPriceShown(price: String)
    abstract fun onPriceClicked(price: String)
    abstract fun onEvent(event: String)

    companion object
}
