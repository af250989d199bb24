/*
 * Picks one of two SimpleDateFormat patterns for a date: the short pattern with a quoted day word
 * for today or yesterday, and the full pattern for any other date.
 */
package com.tormelin.ereader.util

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader3.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Formats a date of today or yesterday with format, "##" standing for that day's word; any other
 * date with fullFormat.
 */
class PrettyDateFormat(private val format: String, private val fullFormat: String) {

    fun format(date: Date): String {
        val day = Calendar.getInstance().apply { time = date }
        val today = Calendar.getInstance()
        // Counts calendar days, not 24-hour spans, so 23:59 yesterday and 00:01 today are 1 apart.
        // A future date gives a negative number and falls through to fullFormat.
        val daysAgo = today.get(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR)
        val word = when {
            today.get(Calendar.YEAR) != day.get(Calendar.YEAR) -> null
            daysAgo == 0 -> CDApplication.RESOURCE_CONTEXT.getString(R.string.pretty_date_today)
            daysAgo == 1 -> CDApplication.RESOURCE_CONTEXT.getString(R.string.pretty_date_yesterday)
            else -> null
        } ?: return SimpleDateFormat(fullFormat).format(date)
        return SimpleDateFormat(format.replace("##", "'$word'")).format(date)
    }
}
