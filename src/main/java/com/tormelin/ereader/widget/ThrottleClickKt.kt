/*
 * Sets a throttled item-click listener on a BaseQuickAdapter, so that taps arriving too close
 * after an accepted tap are dropped.
 */
package com.tormelin.ereader.widget

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.concurrent.TimeUnit

inline fun <T, VH : BaseViewHolder> BaseQuickAdapter<T, VH>.throttleClick(
    noinline block: (BaseQuickAdapter<*, *>?, View, Int) -> Unit,
    interval: Long = 2000,
    unit: TimeUnit = TimeUnit.MILLISECONDS
) {
    // Replaces any item-click listener already on the adapter; with the defaults, taps within 2000
    // ms of the last accepted one are ignored.
    this.setOnItemClickListener(ThrottleItemClickListener(block, interval, unit))
}
