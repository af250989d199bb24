/*
 * Reads device state from system settings and from the sticky battery broadcast, and compares the
 * running SDK level with fixed releases.
 */
package com.tormelin.ereader.core.util

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings

object SystemUtil {

    /**
     * 获取手机系统屏幕黑屏时间
     * @param application Application
     */
    fun getScreenOffTime(application: Context): Int {
        var time: Int // 获得当前屏幕休眠时间设定
        try {
            // The setting is in milliseconds; a missing setting or any other failure gives 0.
            time = Settings.System.getInt(
                application.contentResolver,
                Settings.System.SCREEN_OFF_TIMEOUT
            )// 获得屏幕休眠时间
        } catch (e: Exception) {
            e.printStackTrace()
            time = 0
        }
        return time
    }

    /**
     * 当前设备电量
     * */
    fun getBatteryLevel(context: Context): Int {
        val batteryIntentFilter: IntentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver only returns the last sticky battery intent and registers
        // nothing, so there is no receiver to unregister.
        val batteryStatus: Intent? = context.registerReceiver(null, batteryIntentFilter)
        // The EXTRA_LEVEL value is returned raw, without dividing by EXTRA_SCALE; it is -1 when
        // the intent or the extra is absent.
        return batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
    }

    fun isAndroidPAndAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    }

    fun isAndroidQAndAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    fun isAndroidNAndAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    }

    fun isAndroidLAndAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }
}
