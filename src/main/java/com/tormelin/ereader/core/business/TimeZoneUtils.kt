package com.tormelin.ereader.core.business

import java.util.TimeZone

object TimeZoneUtils {

    /**
     * 获取客户端时区对应的偏移量时间（秒）
     */
    fun getOffsetSeconds(): Long {
        val calendar = TimeZone.getDefault()
        // getOffset includes daylight savings only when daylight time is in effect at the current
        // time.
        return calendar.getOffset(System.currentTimeMillis()) / 1000L
    }
}
