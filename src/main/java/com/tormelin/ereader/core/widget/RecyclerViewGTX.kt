/*
 * RecyclerView that, when built with a LifecycleOwner context, observes that owner and drops its
 * adapter when the owner is destroyed; any linear layout manager set on it recycles its children
 * on detach.
 */
package com.tormelin.ereader.core.widget

import android.content.Context
import android.util.AttributeSet

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class RecyclerViewGTX : RecyclerView, LifecycleObserver {
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    private fun init(context: Context) {
        // Other contexts register no observer, so the adapter is never cleared here.
        if (context is LifecycleOwner) {
            (context as LifecycleOwner).lifecycle.addObserver(this)
        }
    }

    override fun setLayoutManager(layout: LayoutManager?) {
        super.setLayoutManager(layout)
        if (layout is LinearLayoutManager) {
            // Children go back to the recycled view pool when this view detaches from its window.
            layout.setRecycleChildrenOnDetach(true)
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Clearing the adapter unhooks it and its views from this view once the owner is
        // destroyed.
        adapter = null
    }
}
