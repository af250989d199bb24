/*
 * RecyclerView decoration that splits each column gap between neighbouring cells so every cell
 * loses the same width.
 */
package com.tormelin.ereader.core.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.util.DisplayUtil

/**
 * Even gaps for a grid of spanCount columns: horizontalSpaceDp between columns and
 * verticalSpaceDp between rows, none on the outer edges.
 */
class CommonGridSpaceItemDecoration(
    private val spanCount: Int,
    private val horizontalSpaceDp: Int,
    private val verticalSpaceDp: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val horizontalSpace = DisplayUtil.dp2pxInt(parent.context, horizontalSpaceDp.toFloat())
        // The column comes from the adapter position alone, so every item is taken to fill one
        // span.
        val column = position % spanCount
        // Each cell gives up the same total width, so all columns stay equally wide.
        outRect.left = column * horizontalSpace / spanCount
        // Example: 3 columns and 30px give lefts 0, 10 and 20 and rights 20, 10 and 0, so each
        // cell loses 20px and every inner gap is 30px.
        outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount
        if (position >= spanCount) {
            outRect.top = DisplayUtil.dp2pxInt(parent.context, verticalSpaceDp.toFloat())
        }
    }
}
