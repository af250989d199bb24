/*
 * Wraps an item-click callback and forwards a click only when more than the given interval has
 * passed since the last forwarded click.
 */
package com.tormelin.ereader.widget

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import java.util.concurrent.TimeUnit

class ThrottleItemClickListener(
    private var block: (BaseQuickAdapter<*, *>?, View, Int) -> Unit,
    private val interval: Long,
    private val unit: TimeUnit
) :
    BaseQuickAdapter.OnItemClickListener {


    /**
     * Starting at 0 lets the first click pass, since the current time far exceeds any normal
     * interval.
     */
    private var lastClickTime = 0L


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        val current = System.currentTimeMillis()
        // The comparison is strict, and only accepted clicks move lastClickTime. For example, with
        // 2 SECONDS (2000 ms), a click 1500 ms later is dropped without restarting the wait, while
        // a click at 2001 ms passes.
        if (current - lastClickTime > unit.toMillis(interval)) {
            lastClickTime = current
            block.invoke(adapter, view, position)
        }
    }


}
