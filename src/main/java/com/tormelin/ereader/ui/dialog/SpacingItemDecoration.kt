/*
 * Lays out a four-column grid: regular cells share equal horizontal gaps and get top spacing after
 * the first row, while view type 2 cells get top spacing and no horizontal inset.
 */
package com.tormelin.ereader.ui.dialog

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil

class SpacingItemDecoration : RecyclerView.ItemDecoration() {

    private val spanCount = 4
    private val spacing: Int = DisplayUtil.dp2pxInt(CDApplication.getInstance(), 5f)
    private val edgeSpacing: Int = DisplayUtil.dp2pxInt(CDApplication.getInstance(), 9f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val viewType = parent.adapter?.getItemViewType(position) ?: 1

        val column = position % spanCount
        if (viewType == 2) {
            // 最后一个 ViewHolder 占据2列，设置水平间距为 0
            outRect.top = spacing
            outRect.left = 0
            outRect.right = 0
        } else {
            // With e = edgeSpacing and column c, left is e*c/4 and right is e-(c+1)*e/4, so each
            // cell's right plus the next cell's left equals e; for e = 36px, column 0 gets 0/27
            // and column 1 gets 9/18.
            outRect.left = edgeSpacing * column / spanCount
            outRect.right = edgeSpacing - (column + 1) * edgeSpacing / spanCount
            if (position >= spanCount) {
                outRect.top = spacing
            }
        }
    }
}
