package com.tormelin.ereader.core.widget

import android.os.SystemClock
import android.view.View

import java.util.concurrent.TimeUnit

/**
 * Repeated clicks within the duration, 2000 ms by default, are meant to be dropped; this replaces
 * any click listener already set.
 */
fun View.throttleClick(listener: (View) -> Unit, duration: Long = 2000, unit: TimeUnit = TimeUnit.MILLISECONDS){
    this.setOnClickListener(ThrottleClickListener(listener, duration, unit))
}

/**
 * Runs block on a click only when at least interval has passed since the last click it let
 * through; clicks inside that window are dropped.
 */
class ThrottleClickListener(
    private val block: (View) -> Unit,
    interval: Long,
    unit: TimeUnit
) : View.OnClickListener {
    private val intervalMillis = unit.toMillis(interval)
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < intervalMillis) return
        lastClickTime = now
        block(v)
    }
}
