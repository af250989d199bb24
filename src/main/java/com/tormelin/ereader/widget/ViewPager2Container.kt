/*
 * Wraps a ViewPager2 that sits inside another scrolling parent, and decides through
 * requestDisallowInterceptTouchEvent when that parent may take a gesture. onFinishInflate finds
 * the first ViewPager2 child. A down event stores the start point. Each move compares the
 * horizontal and vertical distance against the pager's orientation and its position at the first
 * or last page. Up or cancel hands control back to the parent, and every path returns the
 * superclass result.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

class ViewPager2Container @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    private var viewCache:MutableMap<Int, View> = mutableMapOf()

    private var viewPager: ViewPager2? = null
    private var downX = 0
    private var downY =0

    private var interceptEnabled = true

    /**
     * Throws if no direct child is a ViewPager2, so the later non-null assertions on viewPager
     * hold once inflation has finished.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            if (getChildAt(i) is ViewPager2) {
                viewPager = getChildAt(i) as ViewPager2
                break
            }
        }
        if (viewPager == null) {
            throw IllegalStateException(
                "The root child of ViewPager2Container must contains a ViewPager2"
            )
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // With user input off or at most one page there is nothing to page, so the parent decides;
        // a null adapter does not take this exit and is handled in the move helpers instead.
        if (!viewPager!!.isUserInputEnabled || (viewPager?.adapter != null && viewPager?.adapter!!.itemCount <= 1)) {
            return super.onInterceptTouchEvent(ev)
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x.toInt()
                downY = ev.y.toInt()
                // With interceptEnabled true this passes false, so the parent may intercept until
                // a move decides otherwise.
                parent.requestDisallowInterceptTouchEvent(!interceptEnabled)
            }
            MotionEvent.ACTION_UP -> parent.requestDisallowInterceptTouchEvent(false)
            MotionEvent.ACTION_MOVE -> {
                val moveX = ev.x.toInt()
                val moveY = ev.y.toInt()
                val disX = abs(moveX - downX)
                val disY = abs(moveY - downY)



                if (viewPager!!.orientation == ViewPager2.ORIENTATION_VERTICAL)  {
                    handleVerticalMove(moveY, disX, disY)
                } else if (viewPager!!.orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                    handleHorizontalMove(moveX, disX, disY)
                }
            }
            MotionEvent.ACTION_CANCEL -> parent.requestDisallowInterceptTouchEvent(false)
        }
        return super.onInterceptTouchEvent(ev)
    }



    private fun handleVerticalMove(moveY: Int, disX: Int, disY: Int) {
        viewPager?.adapter?:return

        val current = viewPager?.currentItem
        val itemCount = viewPager?.adapter!!.itemCount
        // Example: current item 0, downY 100, moveY 140 and disX 10 give disY 40 > 10 and a
        // downward pull, so the parent may take it; on a middle page the pager keeps it. Equal
        // distances change nothing.
        if (disY > disX) {       // 认定为竖直滑动
            if (current == 0 && moveY - downY > 0) {        // 如果是第一个且是往下滑，则解除拦截
                parent.requestDisallowInterceptTouchEvent(false)
            } else {
                // 最后一页如果往上滑，则解除拦截
                if (current == itemCount - 1 && moveY - downY < 0) {
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
        }else if(disX > disY){
            parent.requestDisallowInterceptTouchEvent(false)
        }
    }

    private fun handleHorizontalMove(moveX: Int, disX: Int, disY: Int) {
        viewPager?.adapter?:return

        // Mirrors the vertical case on the x axis: a rightward drag at the first page or a
        // leftward drag at the last page is released to the parent, and a mostly vertical drag is
        // always released.
        if (disX > disY) {
            val current = viewPager?.currentItem
            val itemCount = viewPager?.adapter!!.itemCount

            if (current == 0 && moveX - downX > 0) {        // 如果是第一个且是往右滑，则解除拦截
                parent.requestDisallowInterceptTouchEvent(false)
            } else {
                // 最后一页如果往左滑，则解除拦截
                if (current == itemCount - 1 && moveX - downX < 0) {
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
        }else if(disY > disX){
            parent.requestDisallowInterceptTouchEvent(false)
        }
    }
}
