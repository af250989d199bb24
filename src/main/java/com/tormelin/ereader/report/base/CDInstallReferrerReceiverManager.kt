/*
 * Fans an install-referrer broadcast out: it goes first to
 * ReportBizManager.checkInstallReferrerBroadcast, then to each registered receiver in registration
 * order.
 */
package com.tormelin.ereader.report.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

object CDInstallReferrerReceiverManager {
    private val mBroadcastReceiverList = ArrayList<BroadcastReceiver>()

    fun handleBroadcastReceiver(context: Context?, intent: Intent) {
        ReportBizManager.checkInstallReferrerBroadcast(intent)
        for (receiver in mBroadcastReceiverList) {
            receiver.onReceive(context, intent)
        }
    }

    fun registerBroadcastReceiver(receiver: BroadcastReceiver) {
        // A receiver already held is skipped, so one registered twice still gets each broadcast
        // once.
        if (!mBroadcastReceiverList.contains(receiver)) {
            mBroadcastReceiverList.add(receiver)
        }
    }
}
