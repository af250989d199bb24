/*
 * Ties a RecyclerViewExposureHelper2 to its owner's lifecycle. On resume it turns the helper's
 * enabled flag on and schedules an exposure check, and on pause it turns the flag off. On destroy
 * it clears the counts and callback and detaches the helper's observer and scroll listener.
 */
package com.tormelin.component.customservice.util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 曝光辅助类的生命周期Observer
 */
class RecyclerViewExposureHelperLifecycleObserver (
    private val helper: RecyclerViewExposureHelper2
) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        helper.enabled = true
        // The check runs 500 ms after resume on the recycler view's message queue. If recyclerView
        // is null, no check is scheduled, but enabled still becomes true.
        helper.recyclerView?.postDelayed({ triggerExposure(helper) }, 500)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        helper.enabled = false
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        helper.exposureCounts.clear()
        helper.callback = null
        // The observer is removed through lifecycleOwner before the next line nulls that field.
        // Swapping the two lines would leave the observer registered.
        helper.lifecycleOwner?.lifecycle?.removeObserver(helper.lifecycleObserver)
        helper.lifecycleOwner = null
        helper.recyclerView?.removeOnScrollListener(helper.scrollListener)
    }

    companion object{
        /**
         * 触发曝光检查
         */
        fun triggerExposure(helper: RecyclerViewExposureHelper2) {
            // Forwards to the helper's companion-level check.
            RecyclerViewExposureHelper2.checkExposure(helper)
        }
    }
}
