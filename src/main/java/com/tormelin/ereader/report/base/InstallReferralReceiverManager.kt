/*
 * Keeps one shared receiver list and forwards each broadcast to every entry in registration order,
 * so receivers registered after a broadcast never see it.
 */
package com.tormelin.ereader.report.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

object InstallReferralReceiverManager {
    private val mBroadcastReceiverList = ArrayList<BroadcastReceiver>()

    fun registerBroadcastReceiver(receiver : BroadcastReceiver) {
        // A receiver equal to one already listed is skipped, so it never runs twice for one
        // broadcast.
        if(!mBroadcastReceiverList.contains(receiver)){
            mBroadcastReceiverList.add(receiver)
        }
    }

    fun handleBroadcastReceiver(context: Context, intent: Intent){
        for (broadcastReceiver in mBroadcastReceiverList) {
            broadcastReceiver.onReceive(context, intent)
        }
    }
}
