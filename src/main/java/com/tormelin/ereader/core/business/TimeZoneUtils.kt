package com.tormelin.ereader.core.business

import java.util.TimeZone

object TimeZoneUtils {

    /**
     * 获取客户端时区对应的偏移量时间（秒）
     */
    fun getOffsetSeconds(): Long {
        val calendar = TimeZone.getDefault()
        // dstSavings is added even when daylight time is not in effect, e.g. 3600 extra seconds in
        // winter.
        return ((calendar.rawOffset) + calendar.dstSavings) / 1000L
    }
}
