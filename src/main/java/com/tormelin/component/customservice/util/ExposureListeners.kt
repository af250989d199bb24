/*
 * Both classes only decide when RecyclerViewExposureHelper2.checkExposure runs: one when scrolling
 * comes to rest, the other after notifyDataSetChanged.
 */
package com.tormelin.component.customservice.util

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView

/**
 * Checks exposure once a scroll settles, so one fling gives one report.
 */
class ScrollListener(private val helper: RecyclerViewExposureHelper2) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerViewExposureHelper2.checkExposure(helper)
        }
    }
}

/**
 * After a full data change, checks exposure once the new items are laid out.
 */
class ExposureAdapterObserver(private val helper: RecyclerViewExposureHelper2) : RecyclerView.AdapterDataObserver() {
    /**
     * Only whole-set changes are handled, so item range notifications trigger no check; with no
     * RecyclerView on the helper, nothing happens.
     */
    override fun onChanged() {
        val rv = helper.recyclerView ?: return
        rv.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself on its first call, so it fires once per change; the
                // post defers the check until this layout pass ends.
                rv.viewTreeObserver.removeOnGlobalLayoutListener(this)
                rv.post { RecyclerViewExposureHelper2.checkExposure(helper) }
            }
        })
    }
}
