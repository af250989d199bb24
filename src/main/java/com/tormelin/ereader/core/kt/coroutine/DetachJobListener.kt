/*
 * Ties a coroutine Job to a View. When the view detaches from its window, the job is cancelled,
 * and when the job completes, this listener is unregistered. Job calls are passed on to the
 * wrapped job.
 */
package com.tormelin.ereader.core.kt.coroutine

import android.view.View
import kotlinx.coroutines.Job

/**
 * 在Job和View之间建立联系,当View被removeFromWindow时，则Job会被取消；
 * Job结束时，会移除View上的这个监听。
 */
class DetachJobListener(
    private val job: Job,
    private val view: View
) : Job by job,
    View.OnAttachStateChangeListener {

    init {
        // Runs when the job ends, including by cancellation, so the view drops this listener.
        job.invokeOnCompletion(DetachCallback(this))
    }

    private class DetachCallback(
        private val listener: DetachJobListener
    ) : (Throwable?) -> Unit {

        override fun invoke(th: Throwable?) {
            listener.view.removeOnAttachStateChangeListener(listener)
        }
    }

    override fun onViewAttachedToWindow(v: View) {
    }

    override fun onViewDetachedFromWindow(v: View) {
        // Cancelling the job also triggers the completion callback's removal.
        cancel()
        view.removeOnAttachStateChangeListener(this)
    }

}
