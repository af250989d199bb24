/*
 * RecyclerView that records where each gesture starts and declines to intercept moves that have
 * drifted more sideways than up or down.
 */
package com.tormelin.ereader.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Vertical list that hosts horizontally scrolling rows: a drag that is more horizontal than
 * vertical is left to the row under the finger instead of being taken as a list scroll.
 */
class NestedRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var downX = 0f
    private var downY = 0f

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Example: down at (100,100), then a move to (130,110). 30 across beats 10 down,
                // so the child row keeps the events.
                if (abs(e.x - downX) > abs(e.y - downY)) return false
            }
        }
        // Mostly vertical moves go to RecyclerView's own interception rules.
        return super.onInterceptTouchEvent(e)
    }
}
