/*
 * Wraps ViewPager so swipe paging can be turned off at run time and one-argument setCurrentItem
 * calls use a settable animation flag.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

class NoScrollableViewPager(context: Context, attrs: AttributeSet):ViewPager(context, attrs) {

    private var viewCache:MutableMap<Int,View> = mutableMapOf()

    private var smoothScroll = true
    private var gesturePagingEnable = true

    /**
     * With paging off, false is returned without consulting the superclass, so swipes stay with
     * the children; an exception thrown by the superclass also yields false.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        try {
            return gesturePagingEnable && super.onInterceptTouchEvent(ev)
        }catch (e:Exception){}
        return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        try {
            return gesturePagingEnable && super.onTouchEvent(ev)
        }catch (e:Exception){}
        return false
    }

    /**
     * Routes the one-argument form to the two-argument one, so smoothScroll, true until changed,
     * decides whether the jump animates.
     */
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, smoothScroll)
    }

    fun setIsGesturePagingEnable(enable: Boolean) {
        gesturePagingEnable = enable
    }

    fun setIsSmoothScroll(smooth: Boolean) {
        smoothScroll = smooth
    }
}
