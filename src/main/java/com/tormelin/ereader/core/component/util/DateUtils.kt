/*
 * Converts between Date values, epoch milliseconds and fixed "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"
 * strings. Each call builds its own SimpleDateFormat, so no formatter state is shared between
 * calls or threads. The two UTC parsers read text as UTC, while the formatting and normalizing
 * methods use the device's default time zone, so a parsed value printed back can shift by the
 * local offset. Except in formatMillis, failures are caught and printed, and null, an empty string
 * or the original input is returned.
 */
package com.tormelin.ereader.core.component.util

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * DateUtils
 * 提供一组实用日期/时间格式化与 UTC 解析的方法。
 *
 * 设计目标：
 * 1. 统一日期字符串格式（`yyyy-MM-dd HH:mm:ss` 或 `yyyy-MM-dd`）。
 * 2. UTC 解析方法采用 UTC 时区避免本地偏移误差。
 * 3. 解析/格式化失败时不抛异常影响调用链。
 *
 * 注意：
 * - 解析方法均返回 `null` 代表输入为空白或解析失败。
 * - locale 为 null 时使用系统默认 Locale。
 */
@SuppressLint("SimpleDateFormat")
object DateUtils {


    /**
     * 将毫秒时间戳格式化为指定模式字符串。
     * @param millis 毫秒时间戳（[System.currentTimeMillis] 或外部缓存）。
     * @param pattern 目标格式模式。
     * @return 格式化后的日期字符串。
     */
    fun formatMillis(millis: Long, pattern: String): String {
        val date = Date(millis)
        // No locale or zone is set, so the same millis give different strings on devices in
        // different time zones.
        val sdf = SimpleDateFormat(pattern)
        return sdf.format(date)
    }

    fun parseUtcDateTime(utcDateTimeStr: String, locale: Locale?): Date? {
        if (utcDateTimeStr.isBlank()) return null
        try {
            val sdf = if (locale == null) {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            } else {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale)
            }
            // With UTC set, a "00:00:00" time maps to a millis value that is an exact multiple of
            // 86,400,000, whatever the device zone.
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            // parse reads from the start of the string and ignores trailing text, and the default
            // lenient mode rolls out-of-range fields over instead of failing.
            return sdf.parse(utcDateTimeStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun parseUtcDate(utcDateStr: String, locale: Locale? = null): Date? {
        if (utcDateStr.isBlank()) return null
        try {
            val sdf = if (locale == null) {
                SimpleDateFormat("yyyy-MM-dd")
            } else {
                SimpleDateFormat("yyyy-MM-dd", locale)
            }
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            return sdf.parse(utcDateStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun formatDateTime(date: Date, locale: Locale?) : String {
        return try {
            val formatter = if (locale == null) {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            } else {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale)
            }
            // No UTC zone is set here, so a Date from parseUtcDateTime at 00:00:00 prints as
            // 08:00:00 on a UTC+8 device.
            formatter.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun normalizeDateTime(dateStr: String, locale: Locale? = null): String {
        return try {
            val sdf = if (locale == null) {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            } else {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale)
            }
            // Parsing and formatting share this formatter and zone, so a valid string comes back
            // zero-padded, for example hour 3 as 03, while blank or unparsable input reaches the
            // catch and is returned unchanged.
            val date = sdf.parse(dateStr)
            sdf.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            dateStr
        }
    }

    fun formatDate(date: Date, locale: Locale?) : String {
        return try {
            val formatter = if (locale == null) {
                SimpleDateFormat("yyyy-MM-dd")
            } else {
                SimpleDateFormat("yyyy-MM-dd", locale)
            }
            formatter.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun normalizeDate(dateStr: String, locale: Locale? = null): String {
        return try {
            val sdf = if (locale == null) {
                SimpleDateFormat("yyyy-MM-dd")
            } else {
                SimpleDateFormat("yyyy-MM-dd", locale)
            }
            // This is the same round trip as normalizeDateTime, but on date fields only.
            val date = sdf.parse(dateStr)
            sdf.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            dateStr
        }
    }
}
