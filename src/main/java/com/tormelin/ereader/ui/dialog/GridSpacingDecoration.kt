/*
 * Sets item insets for a four-column grid: ordinary items share a horizontal gap across columns
 * and get top spacing from the second row on, while view type 2 items get no side insets.
 */
package com.tormelin.ereader.ui.dialog

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil

class GridSpacingDecoration : RecyclerView.ItemDecoration() {

    private val spanCount = 4

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // With no adapter the item is treated as view type 1.
        val itemViewType = parent.adapter?.getItemViewType(position) ?: 1

        val column = position % spanCount

        if (itemViewType == 2) {
            outRect.left = 0
            outRect.right = 0
            outRect.top = smallSpacing
        } else {
            // With integer division, e.g. largeSpacing 9 and column 1: left = 9*1/4 = 2 and right
            // = 9 - 2*9/4 = 5, so the column-0 right of 7 plus 2 gives 9 between neighbours.
            outRect.left = largeSpacing * column / spanCount
            outRect.right = largeSpacing - (column + 1) * largeSpacing / spanCount

            if (position >= spanCount) {
                outRect.top = smallSpacing
            }
        }
    }


    private val smallSpacing = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 5f)
    private val largeSpacing = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 9f)

}
