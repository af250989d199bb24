/*
 * Wraps a Job so that it is cancelled once its View detaches from the window, or immediately if
 * the View is not attached when wrapped. Job calls delegate to the wrapped job, and the listener
 * is removed when the job completes.
 */
package com.tormelin.ereader.core.kt.coroutine

import android.view.View

import kotlinx.coroutines.Job

internal class AutoDisposableJob(
    private val view: View,
    private val wrappedJob: Job
) : Job by wrappedJob,
    View.OnAttachStateChangeListener {
    init {
        // Cancel the job if the View is not attached.
        if (isViewAttached()) {
            view.addOnAttachStateChangeListener(this)
        } else {
            cancel()
        }
        invokeOnCompletion { view.removeOnAttachStateChangeListener(this) }
    }

    override fun onViewAttachedToWindow(v: View) = Unit

    override fun onViewDetachedFromWindow(v: View) {
        cancel()
        view.removeOnAttachStateChangeListener(this)
    }

    private fun isViewAttached() = view.isAttachedToWindow || view.windowToken != null
}
