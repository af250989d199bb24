/*
 * Signs strings through native code from the urlsign library, which is loaded once when the object
 * initializes; sign serializes its calls.
 */
package com.tormelin.common

import android.content.Context

object UrlSign {

    // 使用 native 签名
    external fun getNativeData(indata: String?, context: Context?): String?

    @Synchronized
    fun sign(indata: String, context: Context?): String? {
        if (null == context) {
            return ""
        }
        try {
            return getNativeData(indata, context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The exception path also yields an empty string.
        return ""
    }

    init {
        System.loadLibrary("urlsign")
    }
}
