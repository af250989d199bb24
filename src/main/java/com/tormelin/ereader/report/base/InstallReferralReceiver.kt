/*
 * Receives a broadcast and passes its context and intent unchanged to every receiver registered
 * with InstallReferralReceiverManager.
 */
package com.tormelin.ereader.report.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class InstallReferralReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        InstallReferralReceiverManager.handleBroadcastReceiver(context, intent)
    }
}
