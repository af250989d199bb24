/*
 * Tracks which RecyclerView items count as exposed. Each check takes the visible position range
 * from the layout manager, tests every item view in that range against a minimum visible-area
 * percentage, and bumps a per-position counter. It then reports the positions that passed through
 * ExposureCallback. The constructor attaches a scroll listener, an adapter data observer and, when
 * a LifecycleOwner is given, a lifecycle observer, each constructed with this helper. Nothing is
 * checked until enabled is set to true.
 */
package com.tormelin.component.customservice.util

import android.graphics.Rect
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * 曝光工具: 兼容RecyclerView的三大布局管理器; 按条目曝光。
 */
class RecyclerViewExposureHelper2 @JvmOverloads constructor(
    val recyclerView: RecyclerView?,
    var callback: ExposureCallback? = null,
    var lifecycleOwner: LifecycleOwner? = null
) {
    /**
     * 是否启用检测
     */
    var enabled = false

    var scrollListener: RecyclerView.OnScrollListener = ScrollListener(this)

    var lifecycleObserver: RecyclerViewExposureHelperLifecycleObserver =
        RecyclerViewExposureHelperLifecycleObserver(this)

    /**
     * 曝光次数记录
     */
    val exposureCounts = ConcurrentHashMap<Int, Int>()

    /**
     * This is compared against the truncated integer percent of an item's area on screen; with the
     * default 1, an item with 0.9% showing does not count.
     */
    var minVisiblePercent = 1  // 可见百分比

    /**
     * The clamp runs here on the value held at construction. The listeners are attached only when
     * a RecyclerView is given, and the adapter observer only if an adapter is already set at that
     * moment.
     */
    init {
        // 用户设置只能1-100
        when {
            minVisiblePercent < 1 -> minVisiblePercent = 1
            minVisiblePercent > 100 -> minVisiblePercent = 100
            else -> minVisiblePercent
        }
        recyclerView?.let { rv ->
            rv.addOnScrollListener(scrollListener)
            rv.adapter?.registerAdapterDataObserver(ExposureAdapterObserver(this))
            lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
        }
    }

    companion object {
        /**
         * 检测曝光
         *
         * @param helper, helper.enabled==false时(默认), 不会检测.
         */
        @JvmStatic
        fun checkExposure(helper: RecyclerViewExposureHelper2) {
            // Returns at once when disabled, or when the RecyclerView is not visible, not shown,
            // or has no part on screen.
            if (!helper.enabled) return
            helper.recyclerView?.let { rv ->
                if (rv.visibility != View.VISIBLE ||
                    !rv.isShown ||
                    !rv.getGlobalVisibleRect(Rect())
                ) {
                    return
                }
                try {
                    // 找出当前显示区域视野内, 有曝光效果的条目索引们
                    val layoutManager = rv.layoutManager
                    // Linear and grid managers give a first/last visible pair, and staggered grids
                    // use the span-wide minimum and maximum. Any other manager yields [0, 0], so
                    // only position 0 is checked.
                    val positions = when (layoutManager) {
                        is LinearLayoutManager -> {
                            intArrayOf(
                                layoutManager.findFirstVisibleItemPosition(),
                                layoutManager.findLastVisibleItemPosition()
                            )
                        }
                        is GridLayoutManager -> {
                            intArrayOf(
                                layoutManager.findFirstVisibleItemPosition(),
                                layoutManager.findLastVisibleItemPosition()
                            )
                        }
                        is StaggeredGridLayoutManager -> helper.findStaggeredVisibleRange(layoutManager)
                        else -> {
                            IntArray(2) // 用占位的值
                        }
                    }
                    if (positions.isEmpty() || positions.size < 2) return
                    // 执行曝光
                    val result = arrayListOf<Int>()
                    for (i in positions[0]..positions[1]) {
                        // A position with no attached view gives null, which recordIfVisible
                        // rejects.
                        val view = layoutManager!!.findViewByPosition(i)
                        // 曝光了
                        if (helper.recordIfVisible(i, view)) {
                            result.add(i)
                        }
                    }
                    // The callback fires only when at least one position passed, and it receives
                    // every passing position, including ones counted on earlier checks.
                    if (result.isNotEmpty()) {
                        helper.callback?.onExposed(result)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 条目可见面积百分比不低于minVisiblePercent时, 记录一次曝光并返回true。
     */
    fun recordIfVisible(position: Int, view: View?): Boolean {
        val visibleRect = Rect()
        // An item counts only if its view exists, is VISIBLE, is shown up the hierarchy and has
        // some on-screen rectangle, which getGlobalVisibleRect writes into visibleRect.
        val visible = view != null
                && view.visibility == View.VISIBLE
                && view.isShown
                && view.getGlobalVisibleRect(visibleRect)
        if (!visible) return false
        // 可见百分比
        val visibleArea = view!!.width * view.height
        // A zero-size view returns false here, which also avoids dividing by zero below.
        if (visibleArea == 0) return false
        val visibleWidth = visibleRect.right - visibleRect.left
        val visibleHeight = visibleRect.bottom - visibleRect.top
        // Multiplying by 1f makes the ratio a float division. For example, a 200×100 view with
        // 200×30 on screen gives 6000 / 20000 × 100 = 30%, which passes any threshold up to 30.
        val totalVisibleArea = visibleWidth * visibleHeight * 1f
        val percent = totalVisibleArea / visibleArea * 100
        if (percent.toInt() < minVisiblePercent) return false
        // The count starts at 1 and grows by one on every check in which the item passes, so it
        // counts checks rather than distinct appearances.
        exposureCounts[position] =
            if (exposureCounts.containsKey(position)) (exposureCounts[position]!!.plus(1)) else 1
        return true
    }

    /**
     * 基于findFirstVisibleItemPositions(int[])、findLastVisibleItemPositions(int[])找出合适的范围
     */
    fun findStaggeredVisibleRange(layoutManager: StaggeredGridLayoutManager): IntArray {
        // Each span reports its own first and last visible position, and the range takes the
        // smallest first and the largest last. With first = [4, 3] and last = [9, 10], the result
        // is [3, 10].
        val spanCount = layoutManager.spanCount
        val first = IntArray(spanCount)
        val last = IntArray(layoutManager.spanCount)
        layoutManager.findFirstVisibleItemPositions(first)
        layoutManager.findLastVisibleItemPositions(last)
        var min = first[0]
        var max = last[0]
        for (i in 1 until spanCount) {
            if (min > first[i]) min = first[i]
        }
        for (i in 1 until last.size) {
            if (max < last[i]) max = last[i]
        }
        return intArrayOf(min, max)
    }

    /**
     * 曝光回调接口
     */
    fun interface ExposureCallback {
        /**
         * Receives, in ascending order, the positions that passed the visibility test during one
         * check.
         */
        fun onExposed(positions: ArrayList<Int>)
    }
}
