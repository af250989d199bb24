/*
 * A ViewPager whose swipe paging can be switched off and whose one-argument setCurrentItem uses a
 * configurable smooth-scroll flag.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * 适合分页（上下页）浏览的ViewPager。
 */
class PagingViewPager @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet?) : ViewPager(context, attrs) {
    private var isGesturePagingEnable = true
    private var isSmoothScroll = true

    /**
     * When paging is disabled, both touch methods return false without calling super, so the pager
     * neither intercepts nor consumes touches and its children still receive them.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return isGesturePagingEnable && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return isGesturePagingEnable && super.onTouchEvent(ev)
    }

    /**
     * The two-argument overload is not overridden and does not use isSmoothScroll.
     */
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, isSmoothScroll)
    }

    fun setIsGesturePagingEnable(enable: Boolean) {
        isGesturePagingEnable = enable
    }

    fun setIsSmoothScroll(smoothScroll: Boolean) {
        isSmoothScroll = smoothScroll
    }
}
