/*
 * Sends reporting events out to every listener in a private list. Each report method loops over
 * the list and calls either onEvent with a fixed event name or one of the price callbacks. Each
 * listener call is wrapped on its own, so a listener that throws is logged and the remaining
 * listeners still run.
 */
package com.tormelin.ereader.report.base

object ReportEvents {
    private val listeners = ArrayList<ReportListener>()

    fun reportSignIn() {
        listeners.forEach {
            // Catching Throwable for each listener stops one failing listener from halting
            // delivery to the rest; the error only goes to printStackTrace.
            try {
                it.onEvent("SignIn")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun reportOpenReadingPage() {
        listeners.forEach {
            try {
                it.onEvent("OpenReadingPage")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun reportBuyOneChapter() {
        listeners.forEach {
            try {
                it.onEvent("BuyOneChapter")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun reportOpenRechargePage() {
        listeners.forEach {
            try {
                it.onEvent("OpenRechargePage")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Unlike the named events, the price goes to onPriceShown, so listeners get it as an argument
     * rather than as an event name.
     */
    fun reportPriceShown(price: String) {
        listeners.forEach {
            try {
                it.onPriceShown(price)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun reportClickRechargeBtn() {
        listeners.forEach {
            try {
                it.onEvent("ClickRechargeBtn")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun reportRechargePriceClicked(price: String) {
        listeners.forEach {
            try {
                it.onPriceClicked(price)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun reportComment() {
        listeners.forEach {
            try {
                it.onEvent("Comment")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
