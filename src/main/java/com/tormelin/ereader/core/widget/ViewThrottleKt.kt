/*
 * Installs a ThrottleClickListener built from block, interval and unit, replacing any click
 * listener the view already had.
 */
package com.tormelin.ereader.core.widget

import android.view.View
import java.util.concurrent.TimeUnit

fun View.throttleClick(
    interval: Long = 1000,
    unit: TimeUnit = TimeUnit.MILLISECONDS,
    block: (View) -> Unit
) {
    val throttleClickListener = ThrottleClickListener(block, interval, unit)
    this.setOnClickListener(throttleClickListener)
}
