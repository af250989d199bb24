/*
 * Converts between date strings, Date instants and display text using SimpleDateFormat and
 * GregorianCalendar. Helpers that parse UTC input set the formatter's zone to UTC. Formatting and
 * week calculations use the device's default zone, with any Locale passed on to SimpleDateFormat.
 * Failures are swallowed: parsers return null, 0 or the input unchanged, and formatters return an
 * empty string. Week helpers treat Monday as the first day, and the year-and-week overloads
 * delegate to the Date overloads.
 */
package com.tormelin.ereader.core.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

object DateTimeUtil {

    /**
     * Used both as seconds per minute and as minutes per hour.
     */
    private const val TIME_UNIT = 60
    private const val HOUR_OF_DAY = 24
    /**
     * Day differences below this count as "昨天".
     */
    private const val DAY_OF_YESTERDAY = 2

    /**
     * 日期转换
     *
     * @param millis 毫秒时间戳
     * @param pattern yyyy-MM-dd HH:mm:ss
     * */
    fun dateConvert(millis: Long, pattern: String): String  =
        Date(millis).let {
            // A new formatter is built per call, so no SimpleDateFormat instance is shared between
            // threads. It formats in the default zone.
            SimpleDateFormat(pattern).format(it)
        }

    /**
     * 获取Utc日期到本地日期
     *
     * @param utcDateStr yyyy-MM-dd
     * */
    fun utcDateStrToLocalDate(utcDateStr: String, locale: Locale? = null): Date? {
        if (utcDateStr.isNullOrBlank())
            return null
        var localDate: Date? = null
        try {
            (if (locale == null) SimpleDateFormat("yyyy-MM-dd") else SimpleDateFormat("yyyy-MM-dd", locale)).apply {
                // The string is read as UTC midnight, so "2024-03-01" becomes 2024-03-01T00:00Z,
                // which a UTC+8 device shows as 08:00 that day.
                timeZone = TimeZone.getTimeZone("UTC")
            }.let {
                localDate = it.parse(utcDateStr)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return localDate
    }

    /**
     * 获取指定Locale格式带时分秒的本地时间
     *
     * @param locale 语言环境
     * */
    fun getLocalDateTimeStr(date: Date, locale: Locale? = null): String? =
        try {
            (if (locale == null) SimpleDateFormat("yyyy-MM-dd HH:mm:ss") else SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                locale
            ))
                .format(date)
        } catch (ex: Exception) {
            ex.printStackTrace()
            String()
        }

    /**
     * 获取指定Locale格式的本地日期[yyyy-MM-dd]
     *
     * @param locale 语言环境
     * */
    fun getLocalDateStr(date: Date, locale: Locale? = null): String? =
        try {
            (if (locale == null) SimpleDateFormat("yyyy-MM-dd") else SimpleDateFormat(
                "yyyy-MM-dd",
                locale
            ))
                .format(date)
        } catch (ex: Exception) {
            ex.printStackTrace()
            String()
        }

    /**
     * 按指定Locale格式重新格式化日期字符串[yyyy-MM-dd]，解析失败时原样返回
     *
     * @param locale 语言环境
     * */
    fun getLocalDateStr(utcDateStr: String, locale: Locale? = null): String {
        var localDateStr = utcDateStr
        try {
            (if (locale == null) SimpleDateFormat("yyyy-MM-dd") else SimpleDateFormat(
                "yyyy-MM-dd",
                locale
            ))
                .let {
                    // Parse and format share one formatter and zone, so a valid value comes back
                    // unchanged. A lenient parse normalises the rest, e.g. "2024-2-30" becomes
                    // "2024-03-01".
                    localDateStr = it.format(it.parse(utcDateStr))
                }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return localDateStr
    }

    /**
     * 按指定Locale格式重新格式化日期时间字符串[yyyy-MM-dd HH:mm:ss]，解析失败时原样返回
     *
     * @param locale 语言环境
     * */
    fun getLocalDateTimeStr(utcDateTimeStr: String, locale: Locale? = null): String {
        var localDateTimeStr = utcDateTimeStr
        try {
            (if (locale == null) SimpleDateFormat("yyyy-MM-dd HH:mm:ss") else SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                locale
            ))
                .let {
                    // The same round trip with time, e.g. "2024-01-05 9:5:0" becomes "2024-01-05
                    // 09:05:00".
                    localDateTimeStr = it.format(it.parse(utcDateTimeStr))
                }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return localDateTimeStr
    }

    /**
     * 获取Utc时间日期到本地时间
     *
     * @param utcDateTimeStr yyyy-MM-dd HH:mm:ss
     * */
    fun utcDateTimeStrToLocalDate(utcDateTimeStr: String, locale: Locale? = null): Date? {
        if (utcDateTimeStr.isNullOrBlank())
            return null
        var localDate: Date? = null
        try {
            (if (locale == null) SimpleDateFormat("yyyy-MM-dd HH:mm:ss") else SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                locale
            )).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.let {
                localDate = it.parse(utcDateTimeStr)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return localDate
    }

    /**
     * 获取Utc时间日期到Unix时间戳
     *
     * @param utcDateTimeStr yyyy-MM-dd HH:mm:ss
     * */
    fun utcDateTimeStrToUnixTimestamp(utcDateTimeStr: String, locale: Locale? = null): Long {
        if (utcDateTimeStr.isNullOrBlank())
            return 0
        var unixTimestamp = 0L
        try {
            (if (locale == null) SimpleDateFormat("yyyy-MM-dd HH:mm:ss") else SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                locale
            )).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.let {
                // Date.time is milliseconds since the epoch, so "1970-01-01 00:00:01" gives 1000,
                // not 1.
                unixTimestamp = it.parse(utcDateTimeStr).time
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return unixTimestamp
    }

    /**
     * 获取Locale所在时区该日期周的第一天日期
     * */
    fun getFirstDayOfWeek(date: Date): Date {
        with(GregorianCalendar()) {
            // With Monday first, setting DAY_OF_WEEK to firstDayOfWeek moves to the Monday of the
            // same Monday-to-Sunday week and keeps the time of day. A Sunday goes back six days.
            firstDayOfWeek = Calendar.MONDAY
            time = date
            set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
            return time
        }
    }

    /**
     * 获取Locale所在时区该日期周的最后一天日期
     * */
    fun getLastDayOfWeek(date: Date): Date {
        with(GregorianCalendar()) {
            firstDayOfWeek = Calendar.MONDAY
            // firstDayOfWeek + 6 is 8, because Calendar.MONDAY is 2. The default lenient calendar
            // normalises that value instead of throwing.
            time = date
            set(Calendar.DAY_OF_WEEK, firstDayOfWeek + 6)
            return time
        }
    }

    /**
     * 获取Locale所在时区年份指定周的第一天日期
     *
     * @param week 周
     * @param year 年
     * */
    fun getFirstDayOfWeek(year: Int, week: Int): Date =
        GregorianCalendar().apply {
            set(year, 0, 1)
        }.let {
            // The calendar holds January 1 of year at the current time of day. Adding week * 7
            // days and snapping to Monday gives January 1's own week for week 0, the following
            // week for week 1, and so on.
            val cal = it.clone() as GregorianCalendar
            cal.add(Calendar.DATE, week * 7)
            getFirstDayOfWeek(cal.time)
        }

    /**
     * 获取Locale所在时区年份指定周的最后一天日期
     *
     * @param week 周
     * @param year 年
     * */
    fun getLastDayOfWeek(year: Int, week: Int): Date =
        GregorianCalendar().apply {
            set(year, 0, 1)
        }.let {
            val cal = it.clone() as GregorianCalendar
            // Uses the same offset as the first-day overload, so the two return bounds of the same
            // week.
            cal.add(Calendar.DATE, week * 7)
            getLastDayOfWeek(cal.time)
        }

    /**
     * 获取日期是一年中的第几周
     * */
    fun getWeekOfYear(date: Date): Int =
        GregorianCalendar().apply {
            firstDayOfWeek = Calendar.MONDAY
            // A seven-day minimum makes week 1 the first Monday-to-Sunday week wholly inside the
            // year. If January 1 is a Wednesday, January 1 to 5 count as the previous year's last
            // week and week 1 starts on January 6.
            minimalDaysInFirstWeek = 7
            time = date
        }.get(Calendar.WEEK_OF_YEAR)

    /**
     * 获取最大周
     * */
    fun getMaxWeekNumberOfYear(year: Int): Int =
        GregorianCalendar().apply {
            set(year, Calendar.DECEMBER, 31, 23, 59, 59)
        }.let {
            // The week containing December 31 begins on or before that day, so under these rules
            // it is never week 1 of the next year.
            getWeekOfYear(it.time)
        }

    /**
     * 获取本地时间所在时区
     * */
    fun getZoneOffset(): Int =
        System.currentTimeMillis().let {
            // Raw offset plus DST offset in milliseconds, negated, so UTC+8 gives -28800000.
            val cal = Calendar.getInstance(Locale.getDefault())
            -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET))
        }

    /**
     * 获取本地时间Utc时差
     * */
    fun getUTCOffset(): Int =
        TimeZone.getDefault().let {
            // Seconds east of UTC including any DST now in force, so UTC+8 gives 28800. That is
            // the opposite sign and a different unit from getZoneOffset.
            it.getOffset(System.currentTimeMillis()) / 1000
        }

    /**
     * 日期转换
     *
     * @param pattern yyyy-MM-dd HH:mm:ss
     * */
    fun dateConvert(dateTimeStr: String, pattern: String): String {
        // An invalid pattern throws here, outside the try, and only ParseException is caught
        // below.
        val sdf = SimpleDateFormat(pattern)
        val cal = Calendar.getInstance() //用于获取当前系统的时间（格林尼治时间到现在的毫秒数）
        val chinaDate: Date
        try {
            chinaDate = sdf.parse(dateTimeStr)
            val nowDate = cal.timeInMillis
            cal.time = chinaDate
            val targetDate = chinaDate.time
            // abs makes past and future times alike read as "…前". For example, 90 seconds gives
            // intervalTime 90 and interval 1, so "1分钟前".
            val intervalTime = abs((nowDate - targetDate) / 1000)                        //相差时间
            val interval = intervalTime / TIME_UNIT                            //相差时间（分）
            val hour = interval / TIME_UNIT                                //相差时间（时）
            val day = hour / HOUR_OF_DAY                                //相差时间（天）
            // Calendar.HOUR_OF_DAY uses a 24-hour clock, so it is 0 only at midnight.
            when (cal.get(Calendar.HOUR_OF_DAY)) {
                // When the parsed time is in hour 0, only the day count matters. Under 24 hours
                // gives "今天", 24 to 47 hours gives "昨天", and anything longer gives the date.
                0 -> //小时为0时，需要判断天来确定
                    return when {
                        day == 0L -> "今天"
                        day < DAY_OF_YESTERDAY -> "昨天"
                        else -> SimpleDateFormat("yyyy-MM-dd").format(chinaDate) //其余按照yyyy-MM-dd显示
                    }

                else -> return when {
                    intervalTime < TIME_UNIT -> "${intervalTime}秒前"    //如果相差1分钟内 则显示  intervalTime 秒前
                    interval < TIME_UNIT -> "${interval}分钟前"   //如果相差1小时内 则显示  interval 分钟前
                    // For example, 7200 seconds gives hour 2, so "2小时前"; 24 to 47 hours falls
                    // through to "昨天".
                    hour < HOUR_OF_DAY -> "${hour}小时前"
                    day < DAY_OF_YESTERDAY -> "昨天"
                    else -> SimpleDateFormat("yyyy-MM-dd").format(chinaDate)
                }
            }
        } catch (ex: ParseException) {
            ex.printStackTrace()
        }
        // Reached only after a ParseException.
        return String()
    }

    /**
     * 将毫秒时间转换成时分秒
     * */
    fun getCountdownTimeByMillis(millis: Long, separator: String = ":"): String =
        millis.div(1000).let {
            // Integer division truncates, so 1999 ms counts as 1 second.
            getCountdownTimeBySeconds(it, separator)
        }

    /**
     * 将秒时间转换成时分秒
     * */
    fun getCountdownTimeBySeconds(seconds: Long, separator: String = ":"): String {
        var nowTime = seconds
        val secondPart = 60
        val minutePart = 60

        // 3725 seconds gives hour 1, leaving 125, then minute 2, leaving second 5, printed
        // "01:02:05". Hours above 99 print all their digits, and negative input ends as
        // "00:00:00".
        val hour = if (nowTime >= minutePart * secondPart) nowTime / (minutePart * secondPart) else 0L
        nowTime -= (hour * (minutePart * secondPart))
        val minute = if (nowTime >= 60) nowTime / 60 else 0L
        nowTime -= (minute * minutePart)
        val second = if (nowTime >= 0) nowTime else 0L
        return StringBuilder().apply {
            append(
                if (hour < 10) "0${hour}$separator" else "$hour$separator"
            )
            append(
                if (minute < 10) "0${minute}$separator" else "$minute$separator"
            )
            append(
                if (second < 10) "0${second}" else "$second"
            )
        }.toString()
    }
}
