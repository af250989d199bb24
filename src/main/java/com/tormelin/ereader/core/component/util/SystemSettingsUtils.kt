/*
 * Reads the battery level and the screen-off timeout from Android system state, returning a
 * fallback value instead of throwing.
 */
package com.tormelin.ereader.core.component.util

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.provider.Settings

object SystemSettingsUtils {

    /**
     * 获取电池电量
     */
    fun getBatteryLevel(context: Context): Int {
        // Passing a null receiver returns the last sticky battery intent without subscribing to
        // later updates.
        val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        return batteryIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
    }

    fun getScreenOffTimeout(context: Context): Int {
        return try {
            Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT)
        } catch (e: Exception) {
            e.printStackTrace()
            // The timeout is in milliseconds; any failure, such as a missing setting, gives 0.
            0
        }
    }
}
