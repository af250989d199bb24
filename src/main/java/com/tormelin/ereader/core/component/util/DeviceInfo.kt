package com.tormelin.ereader.core.component.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.tormelin.component.core.util.PermissionUtil
import java.util.Locale

object DeviceInfo {
    /**
     * Returns the API level of the current device
     */
    val sdkVersion: String
        get() = Build.VERSION.SDK

    /**
     * Returns the release version of the current device
     */
    val releaseVersion: String
        get() = Build.VERSION.RELEASE

    /**
     * Returns the model of the current device
     */
    val model: String
        get() = Build.MODEL

    /**
     * Returns the country of the current device
     */
    val country: String
        get() {
            // Reads the JVM default locale, which can differ from the SIM or network country; may
            // be an empty string.
            val myLocale = Locale.getDefault()
            return myLocale.country
        }

    /**
     * @return The device ID of the current device, or an empty string without permission or on failure.
     */
    @SuppressLint("MissingPermission")
    fun getDeviceId(context: Context): String {
        // The lint suppression relies on this runtime check; without READ_PHONE_STATE the read
        // throws SecurityException.
        if (PermissionUtil.isReadPhoneStatePermissionGranted(context)) {
            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                return tm.deviceId ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ""
    }

    /**
     * @return The phone number of the current device, or an empty string without permission or on failure.
     */
    fun getPhoneNumber(context: Context): String {
        var phoneNumber = ""
        // Any one of the three permissions is accepted as enough to try reading the number.
        if (
            PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE) ||
            PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_SMS) ||
            PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_NUMBERS)
        ) {
            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // line1Number can be null or empty when the SIM does not store the number.
                phoneNumber = tm.line1Number
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        return phoneNumber
    }
}
