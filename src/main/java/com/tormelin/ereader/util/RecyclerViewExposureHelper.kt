/*
 * Reports which RecyclerView items are at least a given percentage visible on screen, passing
 * their adapter positions to an ExposureCallback. A check runs when scrolling stops, 500 ms after
 * the lifecycle owner resumes, and after the next layout that follows a full adapter data change.
 * Every check is skipped while the owner is not resumed. Each check takes the visible position
 * range from the layout manager, compares each item's on-screen area with its full size, counts
 * the items that pass, and reports them together. release runs on lifecycle destroy and detaches
 * the scroll and lifecycle listeners.
 */
package com.tormelin.ereader.util

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmOverloads

/**
 * The percent threshold is clamped into 1..100 during construction. The scroll, adapter and
 * lifecycle hooks are attached in init.
 */
class RecyclerViewExposureHelper @JvmOverloads constructor(
    private val recyclerView: RecyclerView?,
    private var minExposurePercent: Int,
    private var callback: ExposureCallback?,
    private var lifecycleOwner: LifecycleOwner?,
) {

    /**
     * Maps each adapter position to the number of checks in which it passed the threshold. It is
     * cleared by release.
     */
    private val exposureCounts = ConcurrentHashMap<Int, Int>()

    /**
     * Receives the positions that passed in one check, in ascending order. It is never called with
     * an empty list.
     */
    interface ExposureCallback {
        fun onExposed(positions: ArrayList<Int>)
    }

    /**
     * Gates every check, so nothing is reported between onPause and the next onResume.
     */
    private var isResumed = false

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Checks run only once scrolling settles to idle, not on every onScrolled frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                checkExposure()
            }
        }
    }

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
        }

        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            isResumed = true
            // The check runs 500 ms later. It still returns early if a pause has cleared isResumed
            // in the meantime.
            recyclerView?.postDelayed(
                {
                    checkExposure()
                }, 500
            )
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
            isResumed = false
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            // Destroying the owner releases the helper, so no callback outlives the screen.
            release()
        }
    }

    init {
        // For example, 0 becomes 1 and 150 becomes 100.
        if (minExposurePercent < 1) {
            minExposurePercent = 1
        } else if (minExposurePercent > 100) {
            minExposurePercent = 100
        }
        recyclerView?.apply {
            addOnScrollListener(scrollListener)

            // The observer is attached only to the adapter present at construction. If the adapter
            // is null here, data changes never trigger a check.
            adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {

                override fun onChanged() {
                    // A one-shot layout listener waits until the new data has been laid out,
                    // removes itself and posts a check. Each onChanged call adds its own listener.
                    recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            val recyclerView = recyclerView ?: return
                            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            recyclerView.post { checkExposure() }
                        }
                    })
                }

                // Range-level changes do not trigger a check. Only onChanged does.
                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                }

                override fun onItemRangeChanged(
                    positionStart: Int,
                    itemCount: Int,
                    payload: Any?
                ) {
                }

                override fun onItemRangeInserted(
                    positionStart: Int,
                    itemCount: Int
                ) {
                }

                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                }

                override fun onItemRangeRemoved(
                    positionStart: Int,
                    itemCount: Int
                ) {
                }
            })
        }
        lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
    }

    /**
     * The helper stops reporting after this call, because the callback is nulled.
     */
    fun release() {
        exposureCounts.clear()
        callback = null
        lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
        lifecycleOwner = null
        recyclerView?.removeOnScrollListener(scrollListener)
    }

    /**
     * The guards run from cheapest to most expensive. A hidden, off-screen or unresumed list ends
     * the check before any positions are examined.
     */
    private fun checkExposure() {
        if (!isResumed) {
            return
        }

        val recyclerView = recyclerView ?: return

        if (recyclerView.visibility != View.VISIBLE || !recyclerView.isShown) {
            return
        }

        val rect = Rect()
        // This returns false when no part of the list is visible on screen.
        if (!recyclerView.getGlobalVisibleRect(rect)) {
            return
        }

        try {
            // With a layout manager not matched below, the array stays [0, 0], so only position 0
            // is examined.
            var initRange: IntArray? = IntArray(2)
            when (val layoutManager = recyclerView.layoutManager) {
                is LinearLayoutManager -> {
                    initRange = getLinearVisibleRange(layoutManager)
                }

                is GridLayoutManager -> {
                    initRange = getGridVisibleRange(layoutManager)
                }

                is StaggeredGridLayoutManager -> {
                    initRange = getStaggeredVisibleRange(layoutManager)
                }
            }

            val startFirst: Int
            val endLast: Int
            if (initRange == null || initRange.size < 2) {
                return
            } else {
                startFirst = initRange[0]
                endLast = initRange[1]
            }

            val exposedPositions = ArrayList<Int>()
            // The range is inclusive. Positions with no attached view get a null child, which
            // tryExpose rejects.
            for (i in startFirst..endLast) {
                val child = recyclerView.layoutManager!!.findViewByPosition(i)
                if (tryExpose(i, child)) {
                    exposedPositions.add(i)
                }
            }
            // A position is reported on every check it passes, not only the first time.
            if (exposedPositions.isNotEmpty()) {
                callback?.onExposed(exposedPositions)
            }

        } catch (e: Exception) {
            // Any exception ends the check without calling the callback.
            e.printStackTrace()
        }
    }

    /**
     * Across spans, the smallest first position and the largest last position are taken. For
     * example, firsts [4, 3] and lasts [9, 10] give 3..10.
     */
    private fun getStaggeredVisibleRange(layoutManager: StaggeredGridLayoutManager): IntArray {
        val startPositions = IntArray(layoutManager.spanCount)
        val endPositions = IntArray(layoutManager.spanCount)
        layoutManager.findFirstVisibleItemPositions(startPositions)
        layoutManager.findLastVisibleItemPositions(endPositions)
        var startFirst = startPositions[0]
        var endLast = endPositions[0]
        for (i in 1 until layoutManager.spanCount) {
            if (startFirst > startPositions[i]) startFirst = startPositions[i]
        }
        for (i in 1 until layoutManager.spanCount) {
            if (endLast < endPositions[i]) endLast = endPositions[i]
        }
        return intArrayOf(startFirst, endLast)
    }

    /**
     * The first and last positions include items that are only partly visible. tryExpose filters
     * these by percentage.
     */
    private fun getLinearVisibleRange(layoutManager: LinearLayoutManager): IntArray {
        return intArrayOf(
            layoutManager.findFirstVisibleItemPosition(),
            layoutManager.findLastVisibleItemPosition()
        )
    }

    private fun getGridVisibleRange(layoutManager: GridLayoutManager): IntArray {
        return intArrayOf(
            layoutManager.findFirstVisibleItemPosition(),
            layoutManager.findLastVisibleItemPosition()
        )
    }

    // Counts the view as exposed when at least minExposurePercent of its area is visible on screen.
    private fun tryExpose(position: Int, view: View?): Boolean {
        val visibleRect = Rect()
        if (view == null || view.visibility != View.VISIBLE || !view.isShown || !view.getGlobalVisibleRect(
                visibleRect
            )
        ) {
            return false
        }
        // A view with zero width or height never counts as exposed, which also avoids dividing by
        // zero.
        val viewArea = view.width * view.height
        if (viewArea == 0) {
            return false
        }
        val visibleArea =
            (visibleRect.right - visibleRect.left) * (visibleRect.bottom - visibleRect.top)
        // Example: a 200x100 view with a visible 200x40 rectangle gives 8000 / 20000, or 40
        // percent. The result is truncated, so 49.9 becomes 49.
        val exposedInPercent = (visibleArea * 1f / viewArea * 100).toInt()
        if (exposedInPercent < minExposurePercent) {
            return false
        } else {
            // The count is incremented only for passing positions, before the position is added to
            // the reported list.
            exposureCounts[position] = exposureCounts.getOrDefault(position, 0) + 1
            return true
        }
    }
}
