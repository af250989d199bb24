package com.tormelin.component.customservice.view

import android.content.Context
import android.text.format.DateUtils

/**
 * A message's server time (epoch millis) as the device shows a date and time.
 */
fun Context.formatMessageServerTime(timeInMillis: Long): String =
    DateUtils.formatDateTime(this, timeInMillis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
