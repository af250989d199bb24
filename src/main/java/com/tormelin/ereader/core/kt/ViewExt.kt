/*
 * Estimates what percentage of a view's own area is currently visible on screen, optionally minus
 * the part hidden by other views. The view's global visible rect is measured, and each visible
 * excluded view's rect is clipped to it. The largest clipped overlap is then subtracted before
 * dividing by width times height.
 */
package com.tormelin.ereader.core.kt

import android.graphics.Rect
import android.view.View

/**
 * @param exclude 主要指遮挡物，计算结果刨除这部分面积，例如 ListView, RecyclerView等
 * @return [0, 100]
 */
fun getVisibleAreaPercent(view: View?, exclude: List<View>? = null): Int {
    // A null view is reported as 0% visible.
    if (view == null) {
        return 0
    }

    val globalRect = Rect()

    // 是否展示、旗下是否可展示以及屏幕可见
    if (view.visibility == View.VISIBLE
        && view.isShown
        && view.getGlobalVisibleRect(globalRect)
    ) {
        var intersectedArea = 0
        // Only the single largest overlap is kept, not a sum, so two excluders covering different
        // parts of the view do not add up.
        exclude?.run {
            val excludedRects: MutableList<Rect> =
                ArrayList()
            for (excludeView in this) {
                if (excludeView.visibility == View.VISIBLE) {
                    val rect =
                        Rect()
                    excludeView.getGlobalVisibleRect(rect)
                    excludedRects.add(rect)
                }
            }

            for (excludedRect in excludedRects) {
                if (Rect.intersects(globalRect, excludedRect)) {
                    // Clipping the excluded rect to the view's visible rect makes the overlap area
                    // count only pixels inside the visible region.
                    if (excludedRect.left < globalRect.left) {
                        excludedRect.left = globalRect.left
                    }
                    if (excludedRect.top < globalRect.top) {
                        excludedRect.top = globalRect.top
                    }
                    if (excludedRect.right > globalRect.right) {
                        excludedRect.right = globalRect.right
                    }
                    if (excludedRect.bottom > globalRect.bottom) {
                        excludedRect.bottom = globalRect.bottom
                    }
                    val area =
                        (excludedRect.right - excludedRect.left) * (excludedRect.bottom - excludedRect.top)
                    if (intersectedArea < area) {
                        intersectedArea = area
                    }
                }
            }
        }

        val viewArea = view.width * view.height
        // An unmeasured view with zero width or height would divide by zero, so it returns 0
        // instead.
        if (viewArea == 0) {
            return 0
        }

        // Example: a 100x100 view whose visible rect is 100x50 (5000) with a 50x20 overlap (1000)
        // gives (5000-1000)/10000*100 = 40.
        return (((globalRect.right - globalRect.left) * (globalRect.bottom - globalRect.top) - intersectedArea) * 1.0f / viewArea * 100).toInt()
    } else {
        return 0
    }
}
