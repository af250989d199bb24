/*
 * Reports which RecyclerView positions show at least a minimum percentage of their area, each time
 * scrolling settles and after adapter-wide changes are laid out. checkExposure gets the first and
 * last visible positions from the layout manager and tests each child with tryRecordExposure. It
 * passes the positions that pass to the listener in one list. tryRecordExposure also keeps a
 * per-position tally of how many checks found the item exposed. Hooks are installed at
 * construction, and release runs on lifecycle destroy to clear the tally and drop the listener and
 * scroll hook.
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

class RecyclerViewExposureSimpleHelper @JvmOverloads constructor(
    private val recyclerView: RecyclerView?,
    private var minVisiblePercent: Int = 50,
    private var visibleItemsListener: VisibleItemsListener?,
    private var lifecycleOwner: LifecycleOwner?,
    private var observeAdapterChanges: Boolean = true
) {
    /**
     * Maps each adapter position to the number of checks in which it met the visibility threshold.
     */
    private val exposedCounts = ConcurrentHashMap<Int, Int>()
    private var recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Only the settle to idle triggers a check, so positions that pass by during a fling
            // are not counted.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                checkExposure()
            }
        }

    }

    private var lifecycleObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStop(owner: LifecycleOwner) = Unit
        override fun onCreate(owner: LifecycleOwner) = Unit
        override fun onPause(owner: LifecycleOwner) = Unit
        override fun onResume(owner: LifecycleOwner) = Unit
        override fun onStart(owner: LifecycleOwner) = Unit

        // Ties cleanup to the owner's destruction, and the other lifecycle events are ignored.
        override fun onDestroy(owner: LifecycleOwner) {
            release()
        }
    }

    fun interface VisibleItemsListener {
        fun onVisibleItemsChanged(visibleItems: ArrayList<Int>)
    }

    init {
        // Keep the visibility threshold within 1..100 percent
        if (minVisiblePercent < 1) {
            minVisiblePercent = 1
        } else if (minVisiblePercent > 100) {
            minVisiblePercent = 100
        }
        // Without a RecyclerView no hooks are installed, and checkExposure returns at once.
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(recyclerViewOnScrollListener)
            if (observeAdapterChanges) {
                // Uses the adapter attached at construction time, so an adapter set later is not
                // observed.
                recyclerView.adapter?.registerAdapterDataObserver(object :
                    RecyclerView.AdapterDataObserver() {
                    override fun onChanged() {
                        // Only a full onChanged schedules a check, and the range callbacks below
                        // do nothing. The check waits for the next layout pass, because child
                        // views do not match the new data until it is laid out.
                        recyclerView.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                val recycler = this@RecyclerViewExposureSimpleHelper.recyclerView ?: return
                                // Removing itself means each onChanged produces one check, and
                                // post runs that check after the current layout pass finishes.
                                recycler.viewTreeObserver.removeOnGlobalLayoutListener(
                                    this
                                )
                                recycler.post {
                                    checkExposure()
                                }
                            }
                        })
                    }

                    override fun onItemRangeChanged(
                        positionStart: Int,
                        itemCount: Int
                    ) {}

                    override fun onItemRangeChanged(
                        positionStart: Int,
                        itemCount: Int,
                        payload: Any?
                    ) {}

                    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {}
                    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {}
                    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {}
                }
                )
            }
            lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
        }
    }

    fun release() {
        exposedCounts.clear()
        visibleItemsListener = null
        lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
        lifecycleOwner = null
        recyclerView?.removeOnScrollListener(recyclerViewOnScrollListener)
    }

    fun checkExposure() {
        val recyclerView = recyclerView ?: return
        // A hidden list, or one entirely off screen with no global visible rect, produces no
        // report.
        if (recyclerView.visibility != View.VISIBLE || !recyclerView.isShown) return
        val globalVisibleRect = Rect()
        if (recyclerView.getGlobalVisibleRect(globalVisibleRect)) {
            try {
                var layoutRange = IntArray(2)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    layoutRange = getLinearVisibleRange(layoutManager)
                } else if (layoutManager is GridLayoutManager) {
                    layoutRange = getGridVisibleRange(layoutManager)
                } else if (layoutManager is StaggeredGridLayoutManager) {
                    layoutRange = getStaggeredVisibleRange(layoutManager)
                }
                if (layoutRange.size < 2) return
                val visibleItems = ArrayList<Int>()
                // The range is inclusive. findViewByPosition returns null for positions without a
                // laid-out child, and tryRecordExposure rejects those.
                for (position in layoutRange[0]..layoutRange[1]) {
                    val child = layoutManager!!.findViewByPosition(position)
                    if(tryRecordExposure(position, child)) {
                        visibleItems.add(position)
                    }
                }
                // The listener is called once per check with all passing positions, and not at all
                // when none pass.
                if(visibleItems.isNotEmpty()) {
                    visibleItemsListener?.onVisibleItemsChanged(visibleItems)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun getStaggeredVisibleRange(layoutManager: StaggeredGridLayoutManager): IntArray {
        // Each span reports its own first and last visible item, and the range runs from the
        // smallest first to the largest last. For example, firsts [3, 4] and lasts [9, 11] give
        // 3..11.
        val spanCount = layoutManager.spanCount
        val firstVisibleItems = IntArray(spanCount)
        val lastVisibleItems = IntArray(layoutManager.spanCount)
        layoutManager.findFirstVisibleItemPositions(firstVisibleItems)
        layoutManager.findLastVisibleItemPositions(lastVisibleItems)
        var firstVisibleItem = firstVisibleItems[0]
        var lastVisibleItem = lastVisibleItems[0]
        for (i in 1 until spanCount) {
            if (firstVisibleItem > firstVisibleItems[i]) {
                firstVisibleItem = firstVisibleItems[i]
            }
        }
        for (i in 1 until layoutManager.spanCount) {
            if (lastVisibleItem < lastVisibleItems[i]) {
                lastVisibleItem = lastVisibleItems[i]
            }
        }
        return intArrayOf(firstVisibleItem, lastVisibleItem)
    }

    fun getLinearVisibleRange(layoutManager: LinearLayoutManager): IntArray {
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        return intArrayOf(firstVisibleItem, lastVisibleItem)
    }

    fun getGridVisibleRange(layoutManager: GridLayoutManager): IntArray {
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        return intArrayOf(firstVisibleItem, lastVisibleItem)
    }

    /**
     * Returns true and increments the position's tally when the view's on-screen rectangle covers
     * at least minVisiblePercent of its full width times height.
     */
    fun tryRecordExposure(position: Int, view: View?): Boolean {
        val visibleRect = Rect()
        if (view != null
            && view.visibility == View.VISIBLE
            && view.isShown
            && view.getGlobalVisibleRect(visibleRect)
        ) {
            val area = view.width * view.height
            // A zero-size view would divide by zero, so it is never counted.
            if (area == 0) {
                return false
            }
            val visibleArea = (visibleRect.right - visibleRect.left) * (visibleRect.bottom - visibleRect.top)
            // The result is truncated toward zero. A 200x100 view showing 200x60 gives 12000/20000
            // = 60 percent and passes the default of 50, while 49.9 percent becomes 49 and fails.
            val percent = (visibleArea * 1f / area * 100).toInt()
            if (percent < minVisiblePercent) {
                return false
            }
            // The first exposure stores 1, and each later one adds 1 to the stored count.
            exposedCounts[position] = if (!exposedCounts.containsKey(position)) {
                1
            } else {
                exposedCounts[position]!! + 1
            }
            return true
        }
        return false
    }
}
