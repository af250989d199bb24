/*
 * Forwards one broadcast intent to each receiver in a private list by calling its onReceive
 * directly, in list order.
 */
package com.tormelin.ereader.report.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

object ReceiverDispatcher {
    private val receivers = ArrayList<BroadcastReceiver>()

    fun dispatch(context: Context, intent: Intent) {
        receivers.forEach {
            it.onReceive(context, intent)
        }
    }
}
