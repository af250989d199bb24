package com.tormelin.ereader.core.widget

import android.view.View

import java.util.concurrent.TimeUnit

/**
 * Repeated clicks within the duration, 2000 ms by default, are meant to be dropped; this replaces
 * any click listener already set.
 */
fun View.throttleClick(listener: (View) -> Unit, duration: Long = 2000, unit: TimeUnit = TimeUnit.MILLISECONDS){
    this.setOnClickListener(ThrottleClickListener(listener, duration, unit))
}
