/*
 * An extension that installs a ThrottledItemClickListener as a BaseQuickAdapter's item click
 * listener.
 */
package app.dialog

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.concurrent.TimeUnit

/**
 * Replaces any existing item click listener. The delay and unit default to 2000 milliseconds.
 */
fun <T, VH : BaseViewHolder> BaseQuickAdapter<T, VH>.setThrottledItemClickListener(
    listener: (adapter: BaseQuickAdapter<*, *>, view: View, position: Int) -> Unit,
    delay: Long = 2000,
    unit: TimeUnit = TimeUnit.MILLISECONDS
) {
    this.onItemClickListener = ThrottledItemClickListener(listener, delay, unit)
}
